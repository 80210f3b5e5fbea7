/*
 * Tracks boss encounters on the server and, per player, which boss bars they see and which boss
 * music they hear. Callers register a boss, then call updateBoss repeatedly; each call refreshes
 * bar progress, adds players in range and view, drops those who left, and lets reconcileMusic pick
 * the nearest visible boss that has music. Three static maps hold the shared state, and
 * removeBoss, forceStopFor, forgetPlayer and clearAll tear it down. Everything uses plain HashMap
 * and HashSet with no synchronization.
 */
package com.yd2.ydtwo.manager;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.YDTwo;
import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.network.ModNetworking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps per-player boss encounter state.
 *
 * <p>Important rules:</p>
 * <ul>
 *   <li>A boss shows its own bar to players within its radius that have line of sight to it
 *       (the Twisted Warden needs no line of sight).</li>
 *   <li>The boss music is per player: it follows the nearest visible boss that has music.</li>
 *   <li>When no visible boss has music anymore, stop the music. If a victory stinger is provided
 *       and the boss was defeated, play it to viewers that have no other active boss.</li>
 * </ul>
 */
public final class BossEncounterManager {
    /**
     * Encounters keyed by the boss's UUID; removeBoss deletes the entry first, so later music
     * checks no longer find that boss.
     */
    private static final Map<UUID, Encounter> ENCOUNTERS = new HashMap<>();
    /**
     * Per player, the UUIDs of bosses whose bar they currently see; an empty set is removed rather
     * than kept, so absence means no active boss.
     */
    private static final Map<UUID, Set<UUID>> ACTIVE_BOSSES_BY_PLAYER = new HashMap<>();
    /**
     * The music id last sent to each player, used to avoid resending the same start packet and to
     * know whether a stop packet is needed.
     */
    private static final Map<UUID, ResourceLocation> CURRENT_MUSIC_BY_PLAYER = new HashMap<>();

    private BossEncounterManager() {
    }

    /**
     * Shorthand for a boss with neither music nor victory sound.
     */
    public static void registerBoss(Mob boss, BossBarStyle style, BossEvent.BossBarColor color, double radius) {
        registerBoss(boss, style, color, radius, null, null);
    }

    public static void registerBoss(Mob boss, BossBarStyle style, BossEvent.BossBarColor color, double radius, @Nullable SoundEvent music) {
        registerBoss(boss, style, color, radius, music, null);
    }

    /**
     * Registering an already known boss UUID updates its settings in place and keeps the existing
     * bar and its viewers, so calling this again is harmless. Off a ServerLevel it does nothing.
     */
    public static void registerBoss(Mob boss, BossBarStyle style, BossEvent.BossBarColor color, double radius, @Nullable SoundEvent music, @Nullable SoundEvent victorySound) {
    	Objects.requireNonNull(boss, "boss");
    	Objects.requireNonNull(style, "style");
    	Objects.requireNonNull(color, "color");
    	if (!(boss.m_9236_() instanceof ServerLevel)) {
    		return;
    	}
    	
    	UUID bossId = boss.m_20148_();
        Encounter existing = ENCOUNTERS.get(bossId);
        if (existing != null) {
            existing.boss = boss;
            existing.style = style;
            // The radius is stored squared and floored at 1.0: radius 32 gives 1024, radius 0.5
            // gives 1.0, and a negative radius such as -10 squares to 100.
            existing.radiusSqr = Math.max(1.0D, radius * radius);
            existing.music = music;
            existing.victorySound = victorySound;
            existing.bossBar.m_6451_(color);
            existing.bossBar.m_6456_(boss.m_5446_());
            return;
        }
        
        // New bars start with no viewers; players are added only by updateBoss.
        ServerBossEvent bossBar = new ServerBossEvent(boss.m_5446_(), color, BossEvent.BossBarOverlay.PROGRESS);
        bossBar.m_7003_(false);
        bossBar.m_7006_(false);
        bossBar.m_7005_(false);
        ENCOUNTERS.put(bossId, new Encounter(boss, bossBar, style, Math.max(1.0D, radius * radius), music, victorySound));
    }

    /**
     * Reports whether registerBoss stored an encounter for this boss.
     */
    public static boolean isRegistered(Mob boss) {
        return boss != null && ENCOUNTERS.containsKey(boss.m_20148_());
    }

    /**
     * Does nothing for a boss that was never registered, so updateBoss cannot create an encounter
     * by itself.
     */
    public static void updateBoss(Mob boss) {
        if (boss == null) {
            return;
        }
        Encounter encounter = ENCOUNTERS.get(boss.m_20148_());
        if (encounter == null) {
            return;
        }
        if (!(boss.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        
        encounter.boss = boss;
        encounter.bossBar.m_6456_(boss.m_5446_());
        
        // The first check ends the encounter without a victory, while the second ends it as
        // defeated, which can trigger the victory sound in removeBoss. The order decides which of
        // the two applies.
        if (boss.m_213877_()) {
            removeBoss(boss, false);
            return;
        }
        if (!boss.m_6084_()) {
            removeBoss(boss, true);
            return;
        }

        // Bar fill is the ratio of the two values clamped to 0..1, or 0 when the divisor is not
        // positive; 150 over 300 gives 0.5, and 350 over 300 clamps to 1.0.
        float progress = boss.m_21233_() <= 0.0F ? 0.0F : Mth.m_14036_(boss.m_21223_() / boss.m_21233_(), 0.0F, 1.0F);
        encounter.bossBar.m_142711_(progress);

        Set<UUID> activeThisTick = new HashSet<>();

        // Track who should see this boss bar.
        for (ServerPlayer player : level.m_6907_()) {
            if (!canPlayerSeeEncounter(player, encounter)) {
                continue;
            }
            UUID playerId = player.m_20148_();
            activeThisTick.add(playerId);
            // Only a newly added viewer gets the mod's add packet and is passed to the bar, so
            // repeated calls do not resend it.
            if (encounter.viewers.add(playerId)) {
                ModNetworking.sendBossBarAdd(player, encounter.bossBar.m_18860_(), encounter.style);
                encounter.bossBar.m_6543_(player);
            }
            addActiveBoss(playerId, boss.m_20148_());
            // Music is reconciled on every update for every visible player, so the closest boss
            // with music can take over as the player moves.
            reconcileMusic(player);
        }

        // Remove players who can no longer see/are no longer near this boss.
        for (UUID oldViewerId : new HashSet<>(encounter.viewers)) {
            if (activeThisTick.contains(oldViewerId)) {
                continue;
            }
            encounter.viewers.remove(oldViewerId);
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(oldViewerId);
            if (player != null) {
                ModNetworking.sendBossBarRemove(player, encounter.bossBar.m_18860_(), encounter.style, false);
                encounter.bossBar.m_6539_(player);
            }
            removeActiveBoss(oldViewerId, boss.m_20148_());
            // An offline viewer gets no packets; only their music entry is dropped.
            if (player != null) {
                reconcileMusic(player);
            } else {
                CURRENT_MUSIC_BY_PLAYER.remove(oldViewerId);
            }
        }
    }

    /**
     * Removes the encounter before notifying viewers, so reconcileMusic for each viewer already
     * ignores this boss and switches to another boss's music or stops.
     */
    public static void removeBoss(Mob boss, boolean defeated) {
        if (boss == null) {
            return;
        }
        Encounter encounter = ENCOUNTERS.remove(boss.m_20148_());
        if (encounter == null) {
            return;
        }

        // Without a ServerLevel no player can be looked up, so only the per-player maps are
        // cleaned.
        ServerLevel level = boss.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null;
        for (UUID viewerId : new HashSet<>(encounter.viewers)) {
            ServerPlayer player = level == null ? null : level.m_7654_().m_6846_().m_11259_(viewerId);
            if (player != null) {
                ModNetworking.sendBossBarRemove(player, encounter.bossBar.m_18860_(), encounter.style, defeated);
                encounter.bossBar.m_6539_(player);
            }
            removeActiveBoss(viewerId, boss.m_20148_());

            // Victory stinger is only played once the player has no remaining bossbars.
            boolean hasOtherBosses = hasAnyActiveBoss(viewerId);
            if (player != null) {
                reconcileMusic(player);
                if (defeated && encounter.victorySound != null && !hasOtherBosses) {
                    player.m_6330_(encounter.victorySound, SoundSource.MUSIC, 0.8F, 1.0F);
                }
            } else {
                CURRENT_MUSIC_BY_PLAYER.remove(viewerId);
            }
        }
        encounter.viewers.clear();
    }

    /**
     * Removes the player from every bar with explicit remove packets and sends a music stop only
     * if music had been started for them.
     */
    public static void forceStopFor(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        for (Encounter encounter : ENCOUNTERS.values()) {
            if (encounter.viewers.remove(playerId)) {
                ModNetworking.sendBossBarRemove(player, encounter.bossBar.m_18860_(), encounter.style, false);
                encounter.bossBar.m_6539_(player);
            }
        }
        ACTIVE_BOSSES_BY_PLAYER.remove(playerId);
        if (CURRENT_MUSIC_BY_PLAYER.remove(playerId) != null) {
            ModNetworking.sendBossMusicStop(player);
        }
    }

    /**
     * Like forceStopFor but sends none of the mod's packets, only passes the player to each bar's
     * m_6539_ and drops their map entries.
     */
    public static void forgetPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        for (Encounter encounter : ENCOUNTERS.values()) {
            if (encounter.viewers.remove(playerId)) {
                encounter.bossBar.m_6539_(player);
            }
        }
        ACTIVE_BOSSES_BY_PLAYER.remove(playerId);
        CURRENT_MUSIC_BY_PLAYER.remove(playerId);
    }

    /**
     * Drops all state without telling any player, so bars or music already shown on clients are
     * not removed by this call.
     */
    public static void clearAll() {
        ENCOUNTERS.clear();
        ACTIVE_BOSSES_BY_PLAYER.clear();
        CURRENT_MUSIC_BY_PLAYER.clear();
    }

    private static boolean canPlayerSeeEncounter(ServerPlayer player, Encounter encounter) {
        Mob boss = encounter.boss;
        // A player sees an encounter only if both are alive, neither is removed, both are in the
        // same level, and the player is within the squared radius.
        if (player == null || boss == null || !player.m_6084_() || !boss.m_6084_() || boss.m_213877_() || player.m_9236_() != boss.m_9236_()) {
            return false;
        }
        if (player.m_20280_(boss) > encounter.radiusSqr) {
            return false;
        }
        // TwistedWardenEntity skips the line-of-sight ray.
        if (boss instanceof TwistedWardenEntity) {
            return true;
        }
        return hasBossLineOfSight(player, boss);
    }

    private static boolean hasBossLineOfSight(ServerPlayer player, Mob boss) {
        Vec3 from = player.m_146892_();
        Vec3 to = boss.m_146892_();
        // Casts a ray between the two m_146892_ points against block colliders only, ignoring
        // fluids.
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss counts as visible, and so does a hit whose position is within the 1.0 threshold
        // of the target point.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(to) <= 1.0D;
    }

    private static void addActiveBoss(UUID playerId, UUID bossId) {
        ACTIVE_BOSSES_BY_PLAYER.computeIfAbsent(playerId, ignored -> new HashSet<>()).add(bossId);
    }

    /**
     * Deletes the player's set once it becomes empty, keeping the rule that a present set is never
     * empty.
     */
    private static void removeActiveBoss(UUID playerId, UUID bossId) {
        Set<UUID> active = ACTIVE_BOSSES_BY_PLAYER.get(playerId);
        if (active == null) {
            return;
        }
        active.remove(bossId);
        if (active.isEmpty()) {
            ACTIVE_BOSSES_BY_PLAYER.remove(playerId);
        }
    }

    private static boolean hasAnyActiveBoss(UUID playerId) {
        Set<UUID> active = ACTIVE_BOSSES_BY_PLAYER.get(playerId);
        return active != null && !active.isEmpty();
    }

    /**
     * Prunes ids whose encounter is gone, removed, no longer alive, in another level or no longer
     * viewed by this player, then picks the closest remaining boss with music.
     */
    private static void reconcileMusic(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        Set<UUID> activeIds = ACTIVE_BOSSES_BY_PLAYER.get(playerId);

        Encounter best = null;
        double bestDistanceSqr = Double.MAX_VALUE;
        if (activeIds != null) {
            for (Iterator<UUID> iterator = activeIds.iterator(); iterator.hasNext();) {
                UUID bossId = iterator.next();
                Encounter encounter = ENCOUNTERS.get(bossId);
                if (encounter == null || encounter.boss == null || encounter.boss.m_213877_() || !encounter.boss.m_6084_() || encounter.boss.m_9236_() != player.m_9236_() || !encounter.viewers.contains(playerId)) {
                    iterator.remove();
                    continue;
                }
                if (encounter.music == null) {
                    continue;
                }
                double distanceSqr = player.m_20280_(encounter.boss);
                // The comparison is strict, so on equal distances the boss met first in HashSet
                // order wins.
                if (distanceSqr < bestDistanceSqr) {
                    bestDistanceSqr = distanceSqr;
                    best = encounter;
                }
            }
            if (activeIds.isEmpty()) {
                ACTIVE_BOSSES_BY_PLAYER.remove(playerId);
            }
        }

        ResourceLocation desiredMusicId = null;
        if (best != null && best.music != null) {
            desiredMusicId = ForgeRegistries.SOUND_EVENTS.getKey(best.music);
            // An unregistered sound leaves desiredMusicId null, which then stops any current music
            // for this player.
            if (desiredMusicId == null) {
                YDTwo.LOGGER.warn("Boss music SoundEvent is not registered: {}", best.music);
            }
        }

        ResourceLocation currentMusicId = CURRENT_MUSIC_BY_PLAYER.get(playerId);
        if (desiredMusicId == null) {
            if (currentMusicId != null) {
                CURRENT_MUSIC_BY_PLAYER.remove(playerId);
                ModNetworking.sendBossMusicStop(player);
            }
            return;
        }

        // Same id as before means no packet, so repeated updates do not restart the track.
        if (desiredMusicId.equals(currentMusicId)) {
            return;
        }
        CURRENT_MUSIC_BY_PLAYER.put(playerId, desiredMusicId);
        ModNetworking.sendBossMusicStart(player, desiredMusicId);
    }

    private static final class Encounter {
        Mob boss;
        final ServerBossEvent bossBar;
        BossBarStyle style;
        double radiusSqr;
        @Nullable SoundEvent music;
        @Nullable SoundEvent victorySound;
        final Set<UUID> viewers = new HashSet<>();

        Encounter(Mob boss, ServerBossEvent bossBar, BossBarStyle style, double radiusSqr, @Nullable SoundEvent music, @Nullable SoundEvent victorySound) {
            this.boss = boss;
            this.bossBar = bossBar;
            this.style = style;
            this.radiusSqr = radiusSqr;
            this.music = music;
            this.victorySound = victorySound;
        }
    }
}
