/*
 * Keeps the darkness effect off players fighting an active twisted warden, both by denying new
 * darkness and by stripping existing darkness at the end of each player tick. Both handlers use
 * one check: walk the player's level for a TwistedWardenEntity that passes m_6084_, is not in its
 * death sequence, and whose bound shrieker position still holds the TWISTED_SHRIEKER block, then
 * test whether the player is within 50 blocks of that shrieker's center.
 */
package com.yd2.ydtwo.event;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * twisted warden 附近解除黑暗
 */
@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenDarknessEvents {
    private static final double DARKNESS_SUPPRESSION_RADIUS = 50.0D;
    /**
     * Squared radius, 2500, compared with the squared distance from m_82557_ so no square root is
     * taken.
     */
    private static final double DARKNESS_SUPPRESSION_RADIUS_SQUARED = DARKNESS_SUPPRESSION_RADIUS * DARKNESS_SUPPRESSION_RADIUS;

    private TwistedWardenDarknessEvents() {
    }

    //给效果时拦截黑暗
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        // LOWEST priority makes this handler run after the others, so its DENY stands.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Every effect other than MobEffects.f_216964_ passes through untouched.
        if (event.getEffectInstance().m_19544_() != MobEffects.f_216964_) {
            return;
        }
        if (!isInsideActiveTwistedWardenFight(player)) {
            return;
        }

        // deny掉给效果
        event.setResult(Event.Result.DENY);
    }

    //每tick检查玩家身上是否有黑暗效果，优先级最低，在战斗范围内就把效果清了
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the check happens once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // The cheap effect check comes first because the fight check scans every entity.
        if (!player.m_21023_(MobEffects.f_216964_)) {
            return;
        }
        if (!isInsideActiveTwistedWardenFight(player)) {
            return;
        }
        player.m_21195_(MobEffects.f_216964_);
    }

    private static boolean isInsideActiveTwistedWardenFight(ServerPlayer player) {
        ServerLevel server = player.m_284548_();
        Vec3 playerPosition = player.m_20182_();
        for (Entity entity : server.m_8583_()) {
            if (!(entity instanceof TwistedWardenEntity warden)) {
                continue;
            }

            if (!warden.m_6084_() || warden.isDeathSequenceActive()) {
                continue;
            }

            BlockPos shriekerPos = warden.getBoundShriekerPos();
            // Skips a warden with no bound shrieker, or whose shrieker block has been replaced.
            if (shriekerPos == null || !server.m_8055_(shriekerPos).m_60713_(ModBlocks.TWISTED_SHRIEKER.get())) {
                continue;
            }

            Vec3 shriekerCenter = Vec3.m_82512_(shriekerPos);
            if (playerPosition.m_82557_(shriekerCenter) <= DARKNESS_SUPPRESSION_RADIUS_SQUARED) {
                return true;
            }
        }
        return false;
    }
}
