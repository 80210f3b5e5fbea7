/*
 * Adds a second pass over the Flame Construct that draws only the parts chosen by
 * renderFieryGlowParts, using the entity's normal texture with a custom render type and fixed
 * light. The nested class creates one such render type per texture and caches it.
 */
package com.yd2.client.renderer.entity.layer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.client.model.entity.FlameConstructModel;
import com.yd2.client.renderer.entity.FlameConstructRenderer;
import com.yd2.entity.mob.construct.FlameConstructEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class FlameConstructFireGlowLayer extends RenderLayer<FlameConstructEntity, FlameConstructModel> {
    /**
     * Kept as the concrete renderer so the glow pass reuses the exact texture its m_5478_ picks
     * for the entity.
     */
    private final FlameConstructRenderer renderer;

    public FlameConstructFireGlowLayer(FlameConstructRenderer renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            FlameConstructEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ResourceLocation texture = renderer.m_5478_(entity);
        VertexConsumer consumer = buffer.m_6299_(NoCullEyesRenderTypes.noCullEyes(texture));
        // A fixed packed light value replaces packedLight, so these parts do not darken with the
        // surrounding light.
        m_117386_().renderFieryGlowParts(poseStack, consumer, 15728880, OverlayTexture.f_118083_);
    }

    /**
     * Extends RenderType only to reach its protected state shards, the CompositeState builder and
     * m_173215_ from static code. The constructor throws right after super, so any attempt to
     * create an instance fails.
     */
    private static final class NoCullEyesRenderTypes extends RenderType {
        /**
         * Holds one RenderType per texture, created on first request and reused afterwards;
         * entries are never removed.
         */
        private static final Map<ResourceLocation, RenderType> CACHE = new HashMap<>();

        private NoCullEyesRenderTypes(
                String name,
                com.mojang.blaze3d.vertex.VertexFormat format,
                com.mojang.blaze3d.vertex.VertexFormat.Mode mode,
                int bufferSize,
                boolean affectsCrumbling,
                boolean sortOnUpload,
                Runnable setupState,
                Runnable clearState
        ) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("NoCullEyesRenderTypes should not be constructed");
        }

        public static RenderType noCullEyes(ResourceLocation texture) {
            return CACHE.computeIfAbsent(texture, NoCullEyesRenderTypes::createNoCullEyes);
        }

        private static RenderType createNoCullEyes(ResourceLocation texture) {
            // Every cached type shares the name ydtwo:flame_construct_fire_glow and differs only
            // in its texture shard. The other shards are RenderType's own static fields.
            CompositeState state = CompositeState.m_110628_()
                    .m_173292_(f_173073_)
                    .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                    .m_110685_(f_110135_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);
            return m_173215_(
                    "ydtwo:flame_construct_fire_glow",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    state
            );
        }
    }
}
