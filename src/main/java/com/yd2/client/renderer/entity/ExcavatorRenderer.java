/*
 * Renders the excavator mob with four extra layers and a texture chosen by whether it carries a
 * backpack. The superclass draw is bracketed by YdlRenderContext push and pop calls, with the pop
 * in a finally block. The culling override reports the entity visible for any frustum and camera
 * position.
 */
package com.yd2.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.client.renderer.afterimage.ExcavatorPickaxeAfterImageLayer;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.renderer.entity.layer.ExcavatorArmorLayer;
import com.yd2.client.renderer.entity.layer.ExcavatorFlameParticleLayer;
import com.yd2.client.renderer.entity.layer.ExcavatorHeldItemLayer;
import com.yd2.entity.mob.illager.ExcavatorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class ExcavatorRenderer extends MobRenderer<ExcavatorEntity, ExcavatorModel> {
    private static final ResourceLocation NORMAL_TEXTURE = new ResourceLocation("ydtwo", "textures/entity/illager/excavator/excavator.png");
    private static final ResourceLocation BACKPACK_TEXTURE = new ResourceLocation("ydtwo", "textures/entity/illager/excavator/excavator_backback.png");

    public ExcavatorRenderer(EntityRendererProvider.Context context) {
        super(context, new ExcavatorModel(context.m_174023_(ExcavatorModel.LAYER_LOCATION)), 0.5F);
        // Layers keep the order they are added in: pickaxe after-image first, then armor, held
        // item and flame particles.
        this.m_115326_(new ExcavatorPickaxeAfterImageLayer(this));
        // The armor layer gets two separate humanoid models, each baked from its own vanilla model
        // layer.
        this.m_115326_(new ExcavatorArmorLayer(this,
                new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel(context.m_174023_(ModelLayers.f_171165_))));
        this.m_115326_(new ExcavatorHeldItemLayer(this, context.m_234598_()));
        this.m_115326_(new ExcavatorFlameParticleLayer(this));
    }

    @Override
    public boolean m_5523_(ExcavatorEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Returning true for every input keeps the entity from being skipped by the frustum test.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(ExcavatorEntity entity) {
        // Read from hasBackpack() on each call, so a change on the entity shows on the next
        // render.
        return entity.hasBackpack() ? BACKPACK_TEXTURE : NORMAL_TEXTURE;
    }

    @Override
    public void m_7392_(ExcavatorEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Animation side effects (sounds, particles, clocks) run only inside this world render.
        YdlRenderContext.pushRealWorldEntityRender();
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
        }
    }
}
