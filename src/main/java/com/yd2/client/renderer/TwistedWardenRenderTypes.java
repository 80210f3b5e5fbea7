/*
 * Builds and caches the additive, unculled eyes render type that the Twisted Warden's glow layers
 * draw with, keyed by texture. Callers reach it only through eyesNoCull, which hands each texture
 * to the memoized factory held in EYES_NO_CULL.
 */
package com.yd2.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types of the Twisted Warden. Extends RenderType only to reach its protected factory and
 * state shards; it is never instantiated.
 */
public class TwistedWardenRenderTypes extends RenderType {

    /**
     * Only exists so the class can extend RenderType; with no instances, it is never run.
     */
    private TwistedWardenRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode,
                                     int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                     Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Eyes shader, additive blending, no culling, colour-only writes; memoized per texture.
     */
    private static final Function<ResourceLocation, RenderType> EYES_NO_CULL =
            Util.m_143827_(texture -> {
                // Each texture gets its own composite state around its own texture shard, while
                // the shader, blending, cull, write mask and depth shards are shared.
                CompositeState state = RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_173073_)
                        .m_173290_(new TextureStateShard(texture, false, false))
                        .m_110685_(RenderStateShard.f_110135_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110687_(RenderStateShard.f_110115_)
                        .m_110663_(RenderStateShard.f_110113_)
                        .m_110691_(false);
                // Every texture's type carries the same name, and is drawn as quads with a
                // 256-entry buffer, not used for crumbling, sorted on upload.
                return m_173215_("ydtwo:twisted_warden_eyes_no_cull", DefaultVertexFormat.f_85812_,
                        VertexFormat.Mode.QUADS, 256, false, true, state);
            });

    /**
     * Asking twice with the same texture returns the same RenderType, so batches keyed by render
     * type merge rather than growing per frame.
     */
    public static RenderType eyesNoCull(ResourceLocation texture) {
        return EYES_NO_CULL.apply(texture);
    }
}
