// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderTarget; not Mojang's code.
package com.mojang.blaze3d.pipeline;

// A framebuffer of a size; no GL, so its textures are plain ids and binding does nothing.
public class RenderTarget {
    private static int nextTextureId = 1;

    public int f_83915_; // width
    public int f_83916_; // height
    private final int depthTextureId = nextTextureId++;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    // depth texture id
    public int m_83980_() {
        return depthTextureId;
    }

    // binds the target for drawing; no GL, so nothing happens
    public void m_83947_(boolean setViewport) {
    }
}
