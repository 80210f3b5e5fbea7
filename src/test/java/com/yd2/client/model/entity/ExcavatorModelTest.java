/*
 * Drives a real excavator through the client's entity render dispatcher, so its renderer's own
 * model runs setupAnim, and checks the heavy attack raises the right arm well beyond its idle
 * angle.
 */
package com.yd2.client.model.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.renderer.entity.ExcavatorRenderer;
import com.yd2.entity.mob.illager.ExcavatorEntity;
import com.yd2.ydtwo.registry.ModEntities;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.Test;

// Issue client-anim: setupAnim of an excavator in its heavy attack swings the pickaxe arm overhead.
class ExcavatorModelTest {
    @Test
    void heavyAttackMovesTheArm() {
        StandInLauncher.Started s = StandInLauncher.start();
        ExcavatorEntity excavator = ModEntities.EXCAVATOR.get().m_20615_(s.client().f_91073_);
        excavator.m_6034_(5020.5D, 64.0D, 0.5D);
        s.client().f_91073_.m_7967_(excavator);
        EntityRenderDispatcher dispatcher = s.client().getEntityRenderDispatcher();
        // The arm comes from the renderer's model, since that is the instance the dispatcher
        // animates each render.
        ModelPart arm = ((ExcavatorRenderer) dispatcher.getRenderer(excavator)).m_7200_().m_142109_().m_171324_("upper_body").m_171324_("right_arm");
        try {
            // Three rendered ticks settle the idle pose before the attack starts.
            float idle = renderTicks(s, dispatcher, excavator, arm, 3);
            excavator.startHeavyAttack(null);
            assertEquals(ExcavatorEntity.ACTION_HEAVY_ATTACK, excavator.getActionId());
            // past the 10-tick blend, 0.55 s into the swing the arm is raised past -150 degrees
            float swing = renderTicks(s, dispatcher, excavator, arm, 12);
            // The idle check above -90 degrees makes sure the raised arm comes from the attack and
            // not from a pose that was already high.
            assertTrue(swing < Math.toRadians(-150.0D) && idle > Math.toRadians(-90.0D), idle + " -> " + swing);
        } finally {
            // Discarded in finally so the entity does not linger in the shared client level.
            excavator.m_146870_();
        }
    }

    /**
     * Advances one tick and renders once per loop, at full-bright light 0xF000F0, so the model is
     * set up from each new tick; returns the arm's x rotation after the final render.
     */
    private static float renderTicks(StandInLauncher.Started s, EntityRenderDispatcher dispatcher, ExcavatorEntity e, ModelPart arm, int ticks) {
        for (int i = 0; i < ticks; i++) {
            StandInLauncher.tick(s, 1);
            dispatcher.render(e, 0, 0, 0, 0, 0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        }
        return arm.f_104203_;
    }
}
