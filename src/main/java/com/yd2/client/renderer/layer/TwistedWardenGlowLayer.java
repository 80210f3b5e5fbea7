/*
 * Draws the Twisted Warden model a second time with a glow texture and full-bright light, using a
 * dissolve render type while the death sequence is active.
 */
package com.yd2.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.client.renderer.TwistedWardenRenderTypes;
import com.yd2.client.renderer.vanilla.YdlWardenRenderTypes;
import com.yd2.entity.boss.TwistedWardenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class TwistedWardenGlowLayer extends RenderLayer<TwistedWardenEntity, TwistedWardenModel> {
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation(
            "ydtwo",
            "textures/entity/twisted_warden/twisted_warden_glow.png");
    /**
     * Built once when the class loads and reused for every normal frame.
     */
    private static final RenderType NORMAL_GLOW_RENDER_TYPE = TwistedWardenRenderTypes.eyesNoCull(GLOW_TEXTURE);

    public TwistedWardenGlowLayer(
            RenderLayerParent<TwistedWardenEntity, TwistedWardenModel> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            TwistedWardenEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // When entity.m_20145_() is true the layer returns early, so no glow is drawn.
        if (entity.m_20145_()) {
            return;
        }
        // During death the dissolve render type is fetched on each call rather than held in a
        // field, so it is not cached here.
        RenderType renderType = entity.isDeathSequenceActive()
                ? YdlWardenRenderTypes.wardenDeathGlowDissolve(GLOW_TEXTURE)
                : NORMAL_GLOW_RENDER_TYPE;
        // The model is then drawn into this buffer with white, fully opaque colour arguments.
        VertexConsumer glow = buffers.m_6299_(renderType);
        // Full-bright packed light so the glow ignores world lighting.
        this.m_117386_().m_7695_(
                poseStack,
                glow,
                15728880,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F);
    }
}
