// Stand-in for Mojang's com.mojang.blaze3d.Blaze3D; not Mojang's code.
package com.mojang.blaze3d;

public class Blaze3D {
    private static final long START = System.nanoTime();

    // seconds since start
    public static double m_83640_() {
        return (System.nanoTime() - START) / 1.0E9D;
    }
}
