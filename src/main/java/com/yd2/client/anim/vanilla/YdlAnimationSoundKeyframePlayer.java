/*
 * Fires sound keyframe callbacks from a YdlAnimationDefinition as an accumulated millisecond clock
 * advances. Each tick converts the clock into a position on the timeline, wrapping it for looping
 * animations. Keyframes whose time lies after the previous position and at or before the new one
 * go to the handler. Per-instance state remembers the current definition, last position and last
 * loop index, so one player should track one playback stream. All state changes are skipped when
 * YdlRenderContext disallows animation side effects.
 */
package com.yd2.client.anim.vanilla;

import com.yd2.client.render.YdlRenderContext;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sound keyframe player using accumulated visual time in milliseconds.
 */
public final class YdlAnimationSoundKeyframePlayer<E extends Entity> {
    private YdlAnimationDefinition currentAnimation;
    /**
     * -1 means nothing is tracked. A start sets -0.001 so that a keyframe at time 0 passes the
     * exclusive lower bound.
     */
    private float lastSeconds = -1f;
    private int lastLoopIndex = -1;

    public void stop() {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        this.currentAnimation = null;
        this.lastSeconds = -1f;
        this.lastLoopIndex = -1;
    }

    public void tick(E entity,
                     YdlAnimationDefinition animation,
                     long accumulatedTimeMs,
                     YdlSoundKeyframeHandler<E> handler) {
        // Uses the default that keyframes already behind the clock fire when a new animation
        // begins.
        tick(entity, animation, accumulatedTimeMs, true, handler);
    }

    public void tick(E entity,
                     YdlAnimationDefinition animation,
                     long accumulatedTimeMs,
                     boolean firePassedKeyframesOnStart,
                     YdlSoundKeyframeHandler<E> handler) {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (animation == null || handler == null) {
            stop();
            return;
        }
        if (entity == null || entity.m_213877_()) {
            stop();
            return;
        }
        // Dead entities keep playing only while a living entity runs its death animation.
        if (!entity.m_6084_()) {
            // Keeps playing while m_6084_ is false only for a LivingEntity whose f_20919_ is
            // positive; any other entity stops tracking.
            boolean dyingLivingEntity = entity instanceof LivingEntity living && living.f_20919_ > 0;
            if (!dyingLivingEntity) {
                stop();
                return;
            }
        }
        // Returns without stop(), so tracking resumes from the stored position once the level
        // check passes.
        if (entity.m_9236_() == null || !entity.m_9236_().f_46443_) {
            return;
        }

        float length = animation.lengthInSeconds();
        if (length <= 0.0f) {
            stop();
            return;
        }

        float rawSeconds = accumulatedTimeMs / 1000.0f;
        float seconds;
        int loopIndex = 0;

        if (animation.looping()) {
            // Example: a 1.5 s loop at 4000 ms gives loopIndex 2 and seconds about 1.0. A
            // non-looping clock at 4000 ms would clamp to 1.5.
            loopIndex = (int) Math.floor(rawSeconds / length);
            seconds = rawSeconds % length;
        } else {
            seconds = Math.min(rawSeconds, length);
        }

        // Reference comparison: passing a different definition object, even one built identically,
        // counts as a switch.
        boolean changedAnimation = this.currentAnimation != animation;
        if (changedAnimation) {
            this.currentAnimation = animation;
            this.lastLoopIndex = loopIndex;
            // Treats everything up to the current position as already heard, so a late start plays
            // no burst of past sounds.
            if (!firePassedKeyframesOnStart) {
                this.lastSeconds = seconds;
                return;
            }
            // Fires keyframes from just before 0 through the current position on this same tick.
            this.lastSeconds = -0.001f;
        }

        // Non-looping playback clamps at the animation length. A clock decrease means the
        // action clock was reset; do not replay stale keyframes.
        if (!animation.looping() && lastSeconds >= 0.0f && seconds < lastSeconds) {
            this.lastSeconds = seconds;
            this.lastLoopIndex = loopIndex;
            return;
        }

        // A wrap plays the rest of the previous pass, then the start of the new one. Example: last
        // 1.4, now 0.2 in a 1.5 s loop covers (1.4, 1.5] and (-0.001, 0.2]. Passes skipped
        // entirely within one tick are not replayed.
        if (animation.looping() && loopIndex != lastLoopIndex) {
            playCrossed(entity, animation, lastSeconds, length, handler);
            playCrossed(entity, animation, -0.001f, seconds, handler);
        } else {
            playCrossed(entity, animation, lastSeconds, seconds, handler);
        }

        this.lastSeconds = seconds;
        this.lastLoopIndex = loopIndex;
    }

    private void playCrossed(E entity,
                             YdlAnimationDefinition animation,
                             float fromSeconds,
                             float toSeconds,
                             YdlSoundKeyframeHandler<E> handler) {
        // Reversed ranges are ignored; equal bounds match nothing because the lower bound is
        // exclusive.
        if (toSeconds < fromSeconds) {
            return;
        }

        for (YdlSoundKeyframe keyframe : animation.soundKeyframes()) {
            float keyTime = keyframe.timeSeconds();
            if (keyTime > fromSeconds && keyTime <= toSeconds) {
                // Every matching keyframe fires, including duplicates at the same time. The event
                // reports the playhead time, not the keyframe time.
                handler.handle(new YdlSoundKeyframeEvent<>(entity, animation, keyframe, toSeconds));
            }
        }
    }

    @FunctionalInterface
    public interface YdlSoundKeyframeHandler<E extends Entity> {
        void handle(YdlSoundKeyframeEvent<E> event);
    }
}
