/*
 * Renders the flame construct with a fire glow layer and a texture that steps through 31 numbered
 * frames, one per tick of the entity's f_19797_ counter. The superclass draw is bracketed by push
 * and pop on YdlRenderContext, with the pop in a finally block.
 */
package com.yd2.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.model.entity.FlameConstructModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.renderer.entity.layer.FlameConstructFireGlowLayer;
import com.yd2.entity.mob.construct.FlameConstructEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class FlameConstructRenderer extends MobRenderer<FlameConstructEntity, FlameConstructModel> {
    private static final int FRAME_COUNT = 31;
    private static final int FRAME_TICKS = 1;
    private static final ResourceLocation[] TEXTURES = createTextures();

    public FlameConstructRenderer(EntityRendererProvider.Context context) {
        super(context, new FlameConstructModel(context.m_174023_(FlameConstructModel.LAYER_LOCATION)), 0.48F);
        this.m_115326_(new FlameConstructFireGlowLayer(this));
    }

    private static ResourceLocation[] createTextures() {
        ResourceLocation[] textures = new ResourceLocation[FRAME_COUNT];
        // File names are numbered from 1, but the array is filled from index 0.
        for (int frame = 1; frame <= FRAME_COUNT; frame++) {
            textures[frame - 1] = new ResourceLocation(
                    "ydtwo",
                    "textures/entity/flame_construct/flame_construct" + frame + ".png"
            );
        }
        return textures;
    }

    @Override
    public ResourceLocation m_5478_(FlameConstructEntity entity) {
        // floorMod keeps the index in 0..30 even for a negative count; a count of 40 gives 40 % 31
        // = 9, which selects flame_construct10.png. With FRAME_TICKS at 1, the division leaves the
        // count unchanged.
        int frame = Math.floorMod(entity.f_19797_ / FRAME_TICKS, FRAME_COUNT);
        return TEXTURES[frame];
    }

    @Override
    public void m_7392_(FlameConstructEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Animation side effects (sounds, particles, clocks) run only inside this world render.
        YdlRenderContext.pushRealWorldEntityRender();
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
        }
    }
}
