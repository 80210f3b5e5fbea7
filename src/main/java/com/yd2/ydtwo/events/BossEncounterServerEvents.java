/*
 * Connects Forge server events to BossEncounterManager for Warden boss bars. Each server-side
 * Warden tick registers the Warden the first time it is seen, with the WARDEN style, blue colour
 * and a 30-block radius, and then updates it. A boss that dies or leaves the level is removed. A
 * player's death, dimension change, respawn or clone force-stops that player's encounter, logout
 * forgets the player, and a server stop clears everything.
 */
package com.yd2.ydtwo.events;

import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.manager.BossEncounterManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossEncounterServerEvents {

    /**
     * Radius passed to registerBoss for every Warden.
     */
    private static final double WARDEN_BAR_RADIUS = 30.0D;

    private BossEncounterServerEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) {
            return;
        }

        if (!(warden.m_9236_() instanceof ServerLevel)) {
            return;
        }

        // Registration is checked on every tick, so a Warden is picked up on its first server tick
        // without needing a spawn hook.
        if (!BossEncounterManager.isRegistered(warden)) {
            BossEncounterManager.registerBoss(
                    warden,
                    BossBarStyle.WARDEN,
                    BossEvent.BossBarColor.BLUE,
                    WARDEN_BAR_RADIUS
            );
        }

        BossEncounterManager.updateBoss(warden);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BossEncounterManager.forceStopFor(player);
            return;
        }

        // Only registered mobs are removed; death passes true to removeBoss, while leaving the
        // level passes false.
        if (event.getEntity() instanceof Mob mob && BossEncounterManager.isRegistered(mob)) {
            BossEncounterManager.removeBoss(mob, true);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Skips the event on levels where m_5776_ returns true.
        if (event.getLevel().m_5776_()) {
            return;
        }

        if (event.getEntity() instanceof Mob mob && BossEncounterManager.isRegistered(mob)) {
            BossEncounterManager.removeBoss(mob, false);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BossEncounterManager.forceStopFor(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            BossEncounterManager.forceStopFor(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both the old and the new player object are force-stopped during the clone.
        if (event.getOriginal() instanceof ServerPlayer original) {
            BossEncounterManager.forceStopFor(original);
        }

        if (event.getEntity() instanceof ServerPlayer replacement) {
            BossEncounterManager.forceStopFor(replacement);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout calls forgetPlayer, unlike the other player events, which call forceStopFor.
        if (event.getEntity() instanceof ServerPlayer player) {
            BossEncounterManager.forgetPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears all manager state when the server stops.
        BossEncounterManager.clearAll();
    }
}
