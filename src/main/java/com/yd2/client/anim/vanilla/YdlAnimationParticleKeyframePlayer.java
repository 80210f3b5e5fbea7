/*
 * Fires particle keyframe callbacks as an animation clock advances. Each tick maps accumulated
 * milliseconds onto the animation timeline and compares that position with the one remembered from
 * the previous tick. Every keyframe whose time lies in the crossed interval (exclusive start,
 * inclusive end) is handed to the handler. The instance holds the current animation, last position
 * and last loop index, so one player tracks one playback stream. Nothing changes while
 * YdlRenderContext disallows animation side effects.
 */
package com.yd2.client.anim.vanilla;

import com.yd2.client.render.YdlRenderContext;

import net.minecraft.world.entity.Entity;

/**
 * Particle keyframe player using accumulated visual time in milliseconds.
 */
public final class YdlAnimationParticleKeyframePlayer<E extends Entity> {
    private YdlParticleAnimationDefinition currentAnimation;
    /**
     * -1 means no position is tracked yet. At start it becomes -0.001, so a keyframe at exactly 0
     * is still crossed despite the exclusive lower bound.
     */
    private float lastSeconds = -1f;
    private int lastLoopIndex = -1;

    public void stop() {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        currentAnimation = null;
        lastSeconds = -1f;
        lastLoopIndex = -1;
    }

    public void tick(E entity,
                     YdlParticleAnimationDefinition animation,
                     long accumulatedTimeMs,
                     YdlParticleKeyframeHandler<E> handler) {
        // Defaults to firing keyframes the clock has already passed when an animation starts.
        tick(entity, animation, accumulatedTimeMs, true, handler);
    }

    public void tick(E entity,
                     YdlParticleAnimationDefinition animation,
                     long accumulatedTimeMs,
                     boolean firePassedKeyframesOnStart,
                     YdlParticleKeyframeHandler<E> handler) {
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (animation == null || handler == null) {
            stop();
            return;
        }
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
            stop();
            return;
        }
        // Unlike the checks above, this returns without stop(), so the tracked position survives
        // until the f_46443_ condition holds again.
        if (entity.m_9236_() == null || !entity.m_9236_().f_46443_) {
            return;
        }

        float length = animation.lengthSeconds();
        if (length <= 0f) {
            stop();
            return;
        }

        float rawSeconds = accumulatedTimeMs / 1000.0f;
        float seconds;
        int loopIndex = 0;

        if (animation.looping()) {
            // Example: with a 2 s loop and 5.5 s elapsed, loopIndex is 2 and seconds is 1.5. A
            // non-looping clock is clamped at length instead.
            loopIndex = (int) Math.floor(rawSeconds / length);
            seconds = rawSeconds % length;
        } else {
            seconds = Math.min(rawSeconds, length);
        }

        // Compared by identity, so an equal but distinct definition object restarts tracking.
        boolean changedAnimation = currentAnimation != animation;
        if (changedAnimation) {
            currentAnimation = animation;
            lastLoopIndex = loopIndex;
            // Without firing on start, the current position counts as already played, and only
            // keyframes after it fire later.
            if (!firePassedKeyframesOnStart) {
                lastSeconds = seconds;
                return;
            }
            lastSeconds = -0.001f;
        }

        // A non-looping clock that moved backwards is resynced silently instead of replaying
        // keyframes.
        if (!animation.looping() && lastSeconds >= 0f && seconds < lastSeconds) {
            lastSeconds = seconds;
            lastLoopIndex = loopIndex;
            return;
        }

        // On a new loop pass, the old pass's tail up to length fires, then the new pass from just
        // before 0. Example: last 1.8, now 0.3 in a 2 s loop fires (1.8, 2] and (-0.001, 0.3].
        // Whole passes skipped within one tick are not replayed.
        if (animation.looping() && loopIndex != lastLoopIndex) {
            playCrossed(entity, animation, lastSeconds, length, handler);
            playCrossed(entity, animation, -0.001f, seconds, handler);
        } else {
            playCrossed(entity, animation, lastSeconds, seconds, handler);
        }

        lastSeconds = seconds;
        lastLoopIndex = loopIndex;
    }

    private void playCrossed(E entity,
                             YdlParticleAnimationDefinition animation,
                             float fromSeconds,
                             float toSeconds,
                             YdlParticleKeyframeHandler<E> handler) {
        // A reversed range fires nothing; an equal from and to also matches no keyframe.
        if (toSeconds < fromSeconds) {
            return;
        }
        for (YdlParticleKeyframe keyframe : animation.particleKeyframes()) {
            float keyTime = keyframe.timeSeconds();
            if (keyTime > fromSeconds && keyTime <= toSeconds) {
                // The event carries the current playhead time, not the keyframe's own time.
                handler.handle(new YdlParticleKeyframeEvent<>(entity, animation, keyframe, toSeconds));
            }
        }
    }

    @FunctionalInterface
    public interface YdlParticleKeyframeHandler<E extends Entity> {
        void handle(YdlParticleKeyframeEvent<E> event);
    }
}
