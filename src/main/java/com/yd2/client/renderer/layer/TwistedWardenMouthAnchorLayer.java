/*
 * Records where the Twisted Warden's mouth is while its sonic boom is active, by passing the
 * current model, pose stack, world render origin and partial tick to
 * TwistedWardenMouthAnchor.capture. When any condition fails, it clears the stored anchor for that
 * entity instead.
 */
package com.yd2.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.visual.TwistedWardenMouthAnchor;
import com.yd2.entity.boss.TwistedWardenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.phys.Vec3;

public final class TwistedWardenMouthAnchorLayer extends RenderLayer<TwistedWardenEntity, TwistedWardenModel> {
    public TwistedWardenMouthAnchorLayer(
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
        // Clearing is keyed by entity.m_19879_() and happens before the side-effect check below,
        // so a stale anchor is removed even on renders that may not capture.
        if (!entity.m_6084_() || entity.m_20145_() || !entity.isSonicBoomActive()) {
            TwistedWardenMouthAnchor.clear(entity.m_19879_());
            return;
        }
        // Renders that do not allow real-entity side effects return without capturing or clearing,
        // so the last captured anchor is kept.
        if (!YdlRenderContext.allowRealEntityRenderSideEffects()) {
            return;
        }
        Vec3 renderOrigin = YdlRenderContext.getCurrentWorldRenderOrigin();
        // Without a world render origin the capture cannot be placed in the world, so the render
        // is skipped.
        if (renderOrigin == null) {
            return;
        }
        TwistedWardenMouthAnchor.capture(
                entity,
                this.m_117386_(),
                poseStack,
                renderOrigin,
                partialTick);
    }
}
