// Stand-in for Mojang's com.mojang.blaze3d.shaders.Uniform; not Mojang's code.
package com.mojang.blaze3d.shaders;

// A shader uniform; with no GL the values set on it go nowhere.
public class Uniform {
    public void m_7971_(float x, float y) {
    }

    public void m_5889_(float x, float y, float z) {
    }
}
