/*
 * Plays boss music while recomputing its level every tick. It ramps up over FADE_IN_TICKS; once a
 * fade-out is requested, it holds full level for REMOVE_HOLD_TICKS and then ramps down over
 * FADE_OUT_TICKS. The instance stays tied to YDLClientBossMusic through the static
 * CURRENT_BOSS_MUSIC reference and calls onInstanceFinished when its fade completes. forceStopNow
 * cuts it short instead.
 */
package com.yd2.ydtwo.client.audio;

import com.yd2.ydtwo.client.events.YDLClientBossMusic;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class YDLBossLoopMusic extends AbstractTickableSoundInstance {
    private static final int FADE_IN_TICKS = 10;
    private static final int REMOVE_HOLD_TICKS = 20;
    private static final int FADE_OUT_TICKS = 10;
    private static final float BASE_VOLUME = 1.0F;

    /**
     * ageTicks counts calls to m_7788_, and fadeOutStartedTick is -1 while no fade-out is pending,
     * otherwise the age at which one was requested.
     */
    private int ageTicks;
    private int fadeOutStartedTick = -1;
    private boolean forceStopping;

    public YDLBossLoopMusic(SoundEvent soundEvent) {
        super(soundEvent, SoundSource.MUSIC, SoundInstance.m_235150_());
        this.f_119578_ = true;
        this.f_119579_ = 0;
        // updateVolume later overwrites this field with the fade alpha scaled by BASE_VOLUME; it
        // starts just above zero.
        this.f_119573_ = 0.001F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
        this.f_119580_ = Attenuation.NONE;
        this.f_119575_ = 0.0D;
        this.f_119576_ = 0.0D;
        this.f_119577_ = 0.0D;
    }

    /**
     * True only while this object is the one YDLClientBossMusic holds, so an instance that has
     * been replaced reports false.
     */
    @Override
    public boolean m_7767_() {
        return YDLClientBossMusic.CURRENT_BOSS_MUSIC == this;
    }

    @Override
    public void m_7788_() {
        ageTicks++;

        if (forceStopping) {
            m_119609_();
            return;
        }

        updateVolume();

        // Only a completed fade notifies the controller. A force stop returns earlier without
        // calling onInstanceFinished, because stopNow, its shown caller, clears the reference
        // itself.
        if (isFadeOutFinished()) {
            m_119609_();
            YDLClientBossMusic.onInstanceFinished(this);
        }
    }

    /**
     * Keeps the tick of the first request, so repeated stop calls do not restart the hold period.
     */
    public void beginFadeOut() {
        if (fadeOutStartedTick < 0) {
            fadeOutStartedTick = ageTicks;
        }
    }

    public void cancelFadeOut() {
        fadeOutStartedTick = -1;
    }

    public boolean isFadingOut() {
        return fadeOutStartedTick >= 0;
    }

    public void forceStopNow() {
        forceStopping = true;
        m_119609_();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    private void updateVolume() {
        float alpha;

        // After a fade-out request, hold full volume for a while, then fade linearly to silence.
        if (fadeOutStartedTick >= 0) {
            int fadeAge = ageTicks - fadeOutStartedTick;
            if (fadeAge < REMOVE_HOLD_TICKS) {
                alpha = 1.0F;
            } else {
                // For example, with a request at age 50, at age 75 fadeAge is 25, progress is (25
                // - 20) / 10 = 0.5 and alpha is 0.5. By age 80 alpha reaches 0 and
                // isFadeOutFinished turns true.
                float progress = (fadeAge - REMOVE_HOLD_TICKS) / (float) FADE_OUT_TICKS;
                alpha = 1.0F - clamp01(progress);
            }
        } else {
            // During fade-in, age 5 gives alpha 0.5, and from age 10 on alpha stays clamped at 1.
            alpha = clamp01(ageTicks / (float) FADE_IN_TICKS);
        }

        this.f_119573_ = BASE_VOLUME * alpha;
    }

    private boolean isFadeOutFinished() {
        if (fadeOutStartedTick < 0) {
            return false;
        }

        int fadeAge = ageTicks - fadeOutStartedTick;
        return fadeAge >= REMOVE_HOLD_TICKS + FADE_OUT_TICKS;
    }

    private static float clamp01(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }
}
