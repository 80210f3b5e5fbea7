/*
 * Builds, once at class load, the single RenderType used for soul vomit quads and hands it out
 * through core(). It uses quad mode and a 256 buffer. Its shader state holds a supplier that asks
 * YdlWardenShaders for the shader when the state is applied, not when the type is built.
 */
package com.yd2.client.renderer.block;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;

import net.minecraft.client.renderer.RenderType;

/**
 * Subclassing RenderType gives access to its protected state classes used below; the private
 * constructor only forwards to super and is never called here.
 */
public final class YdlSoulVomitRenderTypes extends RenderType {
    private static final ShaderStateShard SHADER =
            new ShaderStateShard(YdlWardenShaders::soulVomitShader);
    /**
     * Quad mode matches the four vertices SoulVomitRenderer writes per block entity, so each call
     * yields exactly one quad.
     */
    private static final RenderType CORE = RenderType.m_173215_(
            "ydl_soul_vomit_core",
            DefaultVertexFormat.f_85820_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_110685_(RenderType.f_110134_)
                    .m_110661_(RenderType.f_110110_)
                    .m_110663_(RenderType.f_110113_)
                    .m_110687_(RenderType.f_110114_)
                    .m_110675_(RenderType.f_110123_)
                    .m_110691_(false));

    private YdlSoulVomitRenderTypes(String name,
                                    VertexFormat format,
                                    VertexFormat.Mode mode,
                                    int bufferSize,
                                    boolean affectsCrumbling,
                                    boolean sortOnUpload,
                                    Runnable setupState,
                                    Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType core() {
        return CORE;
    }
}
