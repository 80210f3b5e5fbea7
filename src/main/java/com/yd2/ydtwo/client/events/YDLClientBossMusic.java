/*
 * Keeps at most one boss music track alive on the client and remembers which sound id it plays.
 * start reuses a matching track by cancelling its fade-out; otherwise it force-stops the old track
 * and queues a new instance. stop requests a gradual fade, stopNow cuts the track off, and
 * tickClient force-stops when f_91073_ or f_91074_ is null or m_6084_ is false.
 */
package com.yd2.ydtwo.client.events;

import com.yd2.ydtwo.client.audio.YDLBossLoopMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class YDLClientBossMusic {
    /**
     * The sound instance reads this to answer m_7767_, so it must point at the live instance or be
     * null.
     */
    public static YDLBossLoopMusic CURRENT_BOSS_MUSIC;

    private static ResourceLocation currentSoundId;

    private YDLClientBossMusic() {
    }

    public static void start(ResourceLocation soundId, SoundEvent soundEvent) {
        if (soundId == null || soundEvent == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // For the same id, even mid fade-out, the existing track is kept and its fade-out undone
        // instead of restarting the music.
        if (CURRENT_BOSS_MUSIC != null && soundId.equals(currentSoundId)) {
            CURRENT_BOSS_MUSIC.cancelFadeOut();
            return;
        }

        stopNow();

        currentSoundId = soundId;
        minecraft.m_91397_().m_120186_();

        YDLBossLoopMusic instance = new YDLBossLoopMusic(soundEvent);
        CURRENT_BOSS_MUSIC = instance;
        minecraft.m_91106_().m_120367_(instance);
    }

    public static void stop() {
        if (CURRENT_BOSS_MUSIC != null) {
            CURRENT_BOSS_MUSIC.beginFadeOut();
        }
    }

    public static void stopNow() {
        if (CURRENT_BOSS_MUSIC != null) {
            CURRENT_BOSS_MUSIC.forceStopNow();
            CURRENT_BOSS_MUSIC = null;
        }
        currentSoundId = null;
    }

    public static void tickClient() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || !minecraft.f_91074_.m_6084_()) {
            stopNow();
        }
    }

    public static boolean isPlayingOrFading() {
        return CURRENT_BOSS_MUSIC != null;
    }

    /**
     * The identity check ignores callbacks from an instance that has already been replaced, so a
     * late finish cannot clear the newer track.
     */
    public static void onInstanceFinished(YDLBossLoopMusic instance) {
        if (CURRENT_BOSS_MUSIC == instance) {
            CURRENT_BOSS_MUSIC = null;
            currentSoundId = null;
        }
    }
}
