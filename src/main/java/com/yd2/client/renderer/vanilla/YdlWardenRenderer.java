/*
 * Renders the warden with a custom model, five emissive overlay layers and an attack after-image
 * layer, and adds a death dissolve. Each frame, the render method computes how much of a dying
 * warden is still visible. It publishes that value through YdlWardenDeathRenderState and marks the
 * superclass render as a real-world entity render in YdlRenderContext, undoing both in a finally
 * block. While death time is positive, the body's render type is swapped for the dissolve type.
 */
package com.yd2.client.renderer.vanilla;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.access.WardenReworkAccess;
import com.yd2.client.ModModelLayers;
import com.yd2.client.model.vanilla.YdlWardenModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.client.renderer.layer.YdlWardenAttackAfterImageLayer;
import com.yd2.client.renderer.layer.YdlWardenEmissiveLayer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.warden.Warden;

public class YdlWardenRenderer extends MobRenderer<Warden, YdlWardenModel<Warden>> {
   private static final ResourceLocation TEXTURE = new ResourceLocation("ydtwo", "textures/entity/warden/warden.png");
   private static final ResourceLocation BIOLUMINESCENT_LAYER_TEXTURE = new ResourceLocation("minecraft", "textures/entity/warden/warden_bioluminescent_layer.png");
   private static final ResourceLocation HEART_TEXTURE = new ResourceLocation("minecraft", "textures/entity/warden/warden_heart.png");
   private static final ResourceLocation PULSATING_SPOTS_TEXTURE_1 = new ResourceLocation("minecraft", "textures/entity/warden/warden_pulsating_spots_1.png");
   private static final ResourceLocation PULSATING_SPOTS_TEXTURE_2 = new ResourceLocation("minecraft", "textures/entity/warden/warden_pulsating_spots_2.png");
   /**
    * These are the death animation length and the dissolve start, in ticks; the start rounds 32.6
    * to 33, which leaves 47 ticks of fade.
    */
   private static final int YDL_DEATH_TOTAL_TICKS = 80;
   private static final int YDL_DEATH_DISSOLVE_START_TICKS = Math.round(32.6F);

   public YdlWardenRenderer(EntityRendererProvider.Context context) {
      super(context, new YdlWardenModel<>(context.m_174023_(ModModelLayers.YDL_WARDEN)), 0.9F);
      this.m_115326_(new YdlWardenEmissiveLayer(this,
              BIOLUMINESCENT_LAYER_TEXTURE,
              (warden, partialTick, ageInTicks) -> 1.0F,
              YdlWardenModel::getBioluminescentLayerModelParts));
      // The two spot layers use the same cosine with a half-period phase shift, so they pulse in
      // turn. Each peaks at 0.25 and stays at zero while its cosine is negative.
      this.m_115326_(new YdlWardenEmissiveLayer(this,
              PULSATING_SPOTS_TEXTURE_1,
              (warden, partialTick, ageInTicks) -> Math.max(0.0F, Mth.m_14089_(ageInTicks * 0.045F) * 0.25F),
              YdlWardenModel::getPulsatingSpotsLayerModelParts));
      this.m_115326_(new YdlWardenEmissiveLayer(this,
              PULSATING_SPOTS_TEXTURE_2,
              (warden, partialTick, ageInTicks) -> Math.max(0.0F, Mth.m_14089_(ageInTicks * 0.045F + (float)Math.PI) * 0.25F),
              YdlWardenModel::getPulsatingSpotsLayerModelParts));
      this.m_115326_(new YdlWardenEmissiveLayer(this,
              TEXTURE,
              (warden, partialTick, ageInTicks) -> warden.m_219467_(partialTick),
              YdlWardenModel::getTendrilsLayerModelParts));
      // The heart takes whichever value is brighter, the warden's own value or the action glow;
      // the action glow is zero when no listed action is active.
      this.m_115326_(new YdlWardenEmissiveLayer(this,
              HEART_TEXTURE,
              (warden, partialTick, ageInTicks) -> Math.max(warden.m_219469_(partialTick), ydl$actionHeartGlow(warden, partialTick)),
              YdlWardenModel::getHeartLayerModelParts));
      this.m_115326_(new YdlWardenAttackAfterImageLayer(this));
   }

    @Override
    public void m_7392_(Warden entity, float entityYaw, float partialTick,
            com.mojang.blaze3d.vertex.PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // The value is set before the superclass render so that code running inside it on this
        // thread can read the current visibility.
        float visibleAmount = ydl$deathVisibleAmount(entity, partialTick);
        YdlWardenDeathRenderState.setVisibleAmount(visibleAmount);
        // Animation side effects (sounds, particles, clocks) run only inside this world render.
        YdlRenderContext.pushRealWorldEntityRender();
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
            YdlWardenDeathRenderState.clear();
        }
    }

    @Override
    protected float m_6441_(Warden entity) {
        // Returns zero for the whole death sequence, both once death time has started and when the
        // entity is only flagged as dead or dying.
        if (entity.f_20919_ > 0 || entity.m_21224_()) {
            return 0.0F;
        }
        return super.m_6441_(entity);
    }

    // Fully visible until the dissolve start tick, then fades linearly to zero by the end of the death animation.
    private static float ydl$deathVisibleAmount(Warden entity, float partialTick) {
        if (entity.f_20919_ <= 0 && !entity.m_21224_()) {
            return 1.0F;
        }
        // Subtracting one and adding the partial tick interpolates between ticks. For example,
        // death time 57 at partial 0.5 gives 56.5, progress (56.5 - 33) / 47 = 0.5, so visibility
        // is 0.5; from tick 80 on, visibility stays at 0.
        float deathTicks = Math.max(0.0F, entity.f_20919_ - 1.0F + partialTick);
        if (deathTicks <= YDL_DEATH_DISSOLVE_START_TICKS) {
            return 1.0F;
        }
        float dissolveTicks = YDL_DEATH_TOTAL_TICKS - YDL_DEATH_DISSOLVE_START_TICKS;
        float dissolveProgress = (deathTicks - YDL_DEATH_DISSOLVE_START_TICKS) / dissolveTicks;
        return 1.0F - Mth.m_14036_(dissolveProgress, 0.0F, 1.0F);
    }

    @Override
    protected RenderType m_7225_(Warden entity, boolean visible, boolean hasEffect, boolean glowing) {
        // Only a positive death time selects the dissolve type; the dead-or-dying flag alone does
        // not. The factory still returns a stock type if the shader is missing.
        if (visible && entity.f_20919_ > 0) {
            return YdlWardenRenderTypes.wardenDeathDissolve(m_5478_(entity));
        }
        return super.m_7225_(entity, visible, hasEffect, glowing);
    }

    /**
     * Returns zero for wardens without WardenReworkAccess. Otherwise it returns the largest timed
     * glow among the active sonic boom, echo roar and battlecry actions, each with its own cap.
     */
    private static float ydl$actionHeartGlow(Warden warden, float partialTick) {
        if (warden instanceof WardenReworkAccess access) {
            float glow = 0.0F;
            if (access.ydl$isWardenReworkedSonicBoomClient()) {
                glow = Math.max(glow, ydl$timedGlow(
                        access.ydl$getWardenReworkedSonicBoomTotalTicksClient(),
                        access.ydl$getWardenReworkedSonicBoomTicksClient(),
                        partialTick,
                        0.88F
                ));
            }
            if (access.ydl$isWardenEchoRoarClient()) {
                glow = Math.max(glow, ydl$timedGlow(
                        access.ydl$getWardenEchoRoarTotalTicksClient(),
                        access.ydl$getWardenEchoRoarTicksClient(),
                        partialTick,
                        0.82F
                ));
            }
            if (access.ydl$isWardenBattlecryClient()) {
                glow = Math.max(glow, ydl$timedGlow(
                        access.ydl$getWardenBattlecryTotalTicksClient(),
                        access.ydl$getWardenBattlecryTicksClient(),
                        partialTick,
                        0.78F
                ));
            }
            return glow;
        }
        return 0.0F;
    }

    /**
     * Maps remaining ticks to a progress t from 0 to 1, fades in over the first 18% and out over
     * the last 25%, and applies a three-cycle pulse between 0.64 and 1.0. For example, total 20,
     * 10 left and partial 0 give t = 0.5, both fades are 1 and the pulse is 0.82, so a 0.88 cap
     * yields about 0.72.
     */
    private static float ydl$timedGlow(int totalTicks, int ticksLeft, float partialTick, float maxGlow) {
        // The total is raised to at least 1 so that a zero or negative total cannot cause a
        // division by zero.
        int total = Math.max(1, totalTicks);
        float elapsed = total - (ticksLeft - partialTick);
        float t = Mth.m_14036_(elapsed / total, 0.0F, 1.0F);
        float fadeIn = Mth.m_14036_(t / 0.18F, 0.0F, 1.0F);
        float fadeOut = Mth.m_14036_((1.0F - t) / 0.25F, 0.0F, 1.0F);
        float pulse = 0.82F + Mth.m_14031_(t * ((float) Math.PI * 2.0F) * 3.0F) * 0.18F;
        return maxGlow * fadeIn * fadeOut * pulse;
    }

   public boolean m_5523_(Warden entity, Frustum frustum, double camX, double camY, double camZ) {
      return true;
   }

   public ResourceLocation m_5478_(Warden entity) {
      return TEXTURE;
   }
}
