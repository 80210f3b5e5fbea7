/*
 * Starts and stops the layered action sounds of every twisted warden in the client level, once per
 * client tick. At the end of each tick it first drops all sounds if the level changed. It then
 * scans the level's entities, picks the profile each live warden needs, with spin taking priority
 * over vomit, and keeps, replaces or creates an ActiveSoundBundle under that warden's entity id. A
 * final sweep stops and removes bundles whose warden was not picked this tick or whose action has
 * ended. The bundle map and the remembered level are private static state read and written only by
 * these methods.
 */
package com.yd2.client.sound;

import com.yd2.entity.boss.TwistedWardenEntity;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TwistedWardenActionSoundManager {
    /**
     * Holds at most one bundle per entity id. Entries leave the map in the sweep, or all at once
     * when the level changes.
     */
    private static final Int2ObjectMap<ActiveSoundBundle> ACTIVE_SOUNDS = new Int2ObjectOpenHashMap<>();
    /**
     * The level seen on the previous tick. A mismatch means the client has switched to another
     * level or left one.
     */
    private static ClientLevel activeLevel;

    private TwistedWardenActionSoundManager() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in more than one phase, so filtering on END keeps the work to once
        // per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // The reference comparison also catches a change to null, so sounds from the old level
        // never outlive it.
        if (level != activeLevel) {
            stopAll();
            activeLevel = level;
        }

        if (level == null) {
            return;
        }

        // The ids collected here decide which bundles survive the sweep below.
        IntSet wardenIdsNeedingSound = new IntOpenHashSet();
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof TwistedWardenEntity warden) || !warden.m_6084_() || warden.m_213877_()) {
                continue;
            }

            TwistedWardenActionSoundInstance.Profile requiredProfile = findRequiredProfile(warden);
            if (requiredProfile == null) {
                continue;
            }

            int entityId = warden.m_19879_();
            wardenIdsNeedingSound.add(entityId);

            ActiveSoundBundle existing = ACTIVE_SOUNDS.get(entityId);
            // A bundle is kept only for the same entity object and profile while it is still
            // active. An id now held by a different entity, or a warden switching from vomit to
            // spin, falls through to a replacement.
            if (existing != null && existing.matches(warden, requiredProfile) && existing.shouldKeepPlaying()) {
                continue;
            }

            // The old layers must be stopped before the new bundle replaces them under this id, or
            // they would keep playing with nothing tracking them.
            if (existing != null) {
                existing.stopAll();
            }

            ActiveSoundBundle replacement = ActiveSoundBundle.create(warden, requiredProfile);
            ACTIVE_SOUNDS.put(entityId, replacement);
            replacement.playAll(minecraft);
        }

        ObjectIterator<Int2ObjectMap.Entry<ActiveSoundBundle>> iterator = ACTIVE_SOUNDS.int2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Int2ObjectMap.Entry<ActiveSoundBundle> entry = iterator.next();
            ActiveSoundBundle bundle = entry.getValue();
            // Removal goes through the iterator so the map can change during the loop. A bundle is
            // stopped here if its warden was skipped in the scan or its action has just ended.
            if (!wardenIdsNeedingSound.contains(entry.getIntKey()) || !bundle.shouldKeepPlaying()) {
                bundle.stopAll();
                iterator.remove();
            }
        }
    }

    @Nullable
    private static TwistedWardenActionSoundInstance.Profile findRequiredProfile(TwistedWardenEntity warden) {
        if (warden.isSpinLoopSoundActive()) {
            return TwistedWardenActionSoundInstance.Profile.SPIN;
        }

        if (warden.isVomitSoundActive()) {
            return TwistedWardenActionSoundInstance.Profile.VOMIT;
        }

        return null;
    }

    private static void stopAll() {
        // Every layer is stopped before the map is cleared; clearing alone would leave the sounds
        // playing.
        for (ActiveSoundBundle bundle : ACTIVE_SOUNDS.values()) {
            bundle.stopAll();
        }
        ACTIVE_SOUNDS.clear();
    }

    /**
     * All layers started together for one warden and profile. They are stopped as a unit when the
     * bundle is replaced or dropped.
     */
    private static final class ActiveSoundBundle {
        private final TwistedWardenEntity warden;
        private final TwistedWardenActionSoundInstance.Profile profile;
        private final List<TwistedWardenActionSoundInstance> sounds;

        private ActiveSoundBundle(
                TwistedWardenEntity warden,
                TwistedWardenActionSoundInstance.Profile profile,
                List<TwistedWardenActionSoundInstance> sounds
        ) {
            this.warden = warden;
            this.profile = profile;
            this.sounds = sounds;
        }

        private static ActiveSoundBundle create(
                TwistedWardenEntity warden,
                TwistedWardenActionSoundInstance.Profile profile
        ) {
            List<TwistedWardenActionSoundInstance> sounds = new ArrayList<>();
            // Any profile other than SPIN builds the vomit layers.
            if (profile == TwistedWardenActionSoundInstance.Profile.SPIN) {
                sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.SPIN_MAIN));
                sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.SPIN_WHISPERS));
            } else {
                sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.VOMIT_WIND));
                sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.VOMIT_WHISPERS));
                sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.VOMIT_ECHOES));
                // The mouth-open layer is added only if this check is true when the bundle is
                // built. A bundle rebuilt later in the same action is checked again.
                if (warden.shouldStartVomitMouthOpenSound()) {
                    sounds.add(new TwistedWardenActionSoundInstance(warden, TwistedWardenActionSoundInstance.Layer.VOMIT_MOUTH_OPEN));
                }
            }
            return new ActiveSoundBundle(warden, profile, sounds);
        }

        private boolean matches(TwistedWardenEntity warden, TwistedWardenActionSoundInstance.Profile profile) {
            return this.warden == warden && this.profile == profile;
        }

        /**
         * Matches the instance's own check without the level comparison; the tick handler covers a
         * level change by stopping everything.
         */
        private boolean shouldKeepPlaying() {
            if (warden.m_213877_() || !warden.m_6084_()) {
                return false;
            }

            return switch (profile) {
                case SPIN -> warden.isSpinLoopSoundActive();
                case VOMIT -> warden.isVomitSoundActive();
            };
        }

        private void playAll(Minecraft minecraft) {
            for (TwistedWardenActionSoundInstance sound : sounds) {
                // Each layer is passed to m_120367_ on minecraft.m_91106_(). After that, each
                // layer can also end itself through its own tick checks.
                minecraft.m_91106_().m_120367_(sound);
            }
        }

        private void stopAll() {
            for (TwistedWardenActionSoundInstance sound : sounds) {
                sound.stopImmediately();
            }
        }
    }
}
