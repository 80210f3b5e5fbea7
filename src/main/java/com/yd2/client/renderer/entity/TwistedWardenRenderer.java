/*
 * Renders the twisted warden boss with three extra layers and a death dissolve. Before each draw
 * it publishes a visible amount to YdlWardenDeathRenderState: the dissolve value while the death
 * sequence runs, and 1 otherwise. It clears that amount after the superclass draw. While dying,
 * the visible body uses the dissolve render type built from the normal texture, and the m_6441_
 * override returns 0. The entity passes every culling check and always uses one texture.
 */
package com.yd2.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.model.boss.TwistedWardenModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.renderer.layer.TwistedWardenAttackAfterImageLayer;
import com.yd2.client.renderer.layer.TwistedWardenGlowLayer;
import com.yd2.client.renderer.layer.TwistedWardenMouthAnchorLayer;
import com.yd2.client.renderer.vanilla.YdlWardenDeathRenderState;
import com.yd2.client.renderer.vanilla.YdlWardenRenderTypes;
import com.yd2.entity.boss.TwistedWardenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class TwistedWardenRenderer extends MobRenderer<TwistedWardenEntity, TwistedWardenModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("ydtwo", "textures/entity/twisted_warden/twisted_warden.png");

    public TwistedWardenRenderer(EntityRendererProvider.Context context) {
        super(context, new TwistedWardenModel(context.m_174023_(TwistedWardenModel.LAYER_LOCATION)), 2.25F);
        this.m_115326_(new TwistedWardenGlowLayer(this));
        this.m_115326_(new TwistedWardenAttackAfterImageLayer(this));
        this.m_115326_(new TwistedWardenMouthAnchorLayer(this));
    }

    @Override
    public void m_7392_(TwistedWardenEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float visibleAmount = entity.isDeathSequenceActive()
                ? entity.getDeathDissolveVisibleAmount(partialTick)
                : 1.0F;
        // Published as static state, so it must be set before the superclass draw and describes
        // only the entity being drawn now.
        YdlWardenDeathRenderState.setVisibleAmount(visibleAmount);
        // Animation side effects (sounds, particles, clocks) run only inside this world render.
        YdlRenderContext.pushRealWorldEntityRender();
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
            // Cleared in finally after the context pop, so the value never carries over to another
            // entity's render, even after an exception.
            YdlWardenDeathRenderState.clear();
        }
    }

    @Override
    protected RenderType m_7225_(TwistedWardenEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Only the visible body switches to the dissolve type; every other case goes to the
        // superclass with the same flags.
        if (bodyVisible && entity.isDeathSequenceActive()) {
            return YdlWardenRenderTypes.wardenDeathDissolve(this.m_5478_(entity));
        }
        return super.m_7225_(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected float m_6441_(TwistedWardenEntity entity) {
        if (entity.isDeathSequenceActive()) {
            return 0.0F;
        }
        return super.m_6441_(entity);
    }

    @Override
    protected void m_7546_(TwistedWardenEntity entity, PoseStack poseStack, float partialTick) {
        // Scales by 1 on every axis, leaving the pose unchanged.
        poseStack.m_85841_(1.0F, 1.0F, 1.0F);
    }

    @Override
    public boolean m_5523_(TwistedWardenEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // True for every frustum and camera position, so the boss is never skipped by culling.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(TwistedWardenEntity entity) {
        return TEXTURE;
    }
}
