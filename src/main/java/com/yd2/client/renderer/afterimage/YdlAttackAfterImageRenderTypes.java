/*
 * Defines the one render type used for the pickaxe after-image: quads in the same vertex format
 * the shader is registered with, drawn by the shader that YdlAttackAfterImageShaders loads.
 * Subclassing RenderType gives access to its protected state constants and builder method.
 */
package com.yd2.client.renderer.afterimage;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

public final class YdlAttackAfterImageRenderTypes extends RenderType {

    /**
     * The method reference fetches the shader each time the shard is set up, so this field can be
     * built before shaders load; the layer checks ready() before it asks for this type.
     */
    private static final RenderStateShard.ShaderStateShard SHADER =
            new RenderStateShard.ShaderStateShard(
                    YdlAttackAfterImageShaders::shader
            );

    /**
     * The vertex format must match the one passed when the shader is registered, and QUADS matches
     * the four vertices emitGradientQuad writes per quad.
     */
    private static final RenderType ATTACK_AFTER_IMAGE =
            RenderType.m_173215_(
                    "ydl_attack_after_image",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    1024,
                    false,
                    true,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(SHADER)
                            .m_110685_(f_110139_)

                            // No culling: the ribbon is visible from both sides.
                            .m_110661_(f_110110_)

                            .m_110663_(f_110113_)

                            // Colour writes only; no depth writes.
                            .m_110687_(f_110114_)

                            .m_110675_(f_110125_)
                            .m_110691_(false)
            );

    private YdlAttackAfterImageRenderTypes(final String name,
                                           final VertexFormat format,
                                           final VertexFormat.Mode mode,
                                           final int bufferSize,
                                           final boolean affectsCrumbling,
                                           final boolean sortOnUpload,
                                           final Runnable setupState,
                                           final Runnable clearState) {
        super(
                name,
                format,
                mode,
                bufferSize,
                affectsCrumbling,
                sortOnUpload,
                setupState,
                clearState
        );
    }

    public static RenderType attackAfterImage() {
        return ATTACK_AFTER_IMAGE;
    }
}
