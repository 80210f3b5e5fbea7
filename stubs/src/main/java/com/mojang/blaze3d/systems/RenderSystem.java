// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem; not Mojang's code.
package com.mojang.blaze3d.systems;

// No GL here: these calls do nothing.
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
