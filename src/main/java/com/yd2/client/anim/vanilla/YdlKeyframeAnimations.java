/*
 * Applies a keyframe animation definition to a hierarchical model by handing pose sampling to the
 * game's KeyframeAnimations routine, then optionally ticks a sound keyframe player for the same
 * elapsed time. Both overloads keep one order: a null animation returns at once, posing comes
 * next, and sounds run only when YdlRenderContext allows animation side effects and both a player
 * and a handler are given.
 */
package com.yd2.client.anim.vanilla;

import com.yd2.client.render.YdlRenderContext;

import javax.annotation.Nullable;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.world.entity.Entity;

import org.joml.Vector3f;

public final class YdlKeyframeAnimations {
    private YdlKeyframeAnimations() {}

    public static <E extends net.minecraft.world.entity.Entity> void animate(
            HierarchicalModel<?> model,
            YdlAnimationDefinition animation,
            long accumulatedTimeMs,
            float scale,
            Vector3f animationVecCache,
            E entity,
            YdlAnimationSoundKeyframePlayer<E> soundPlayer,
            YdlAnimationSoundKeyframePlayer.YdlSoundKeyframeHandler<E> soundHandler) {
        if (animation == null) {
            return;
        }
        // Posing happens before the side-effect check, so the model still animates in render
        // contexts where sounds are suppressed.
        KeyframeAnimations.m_232319_(model, animation.vanillaAnimation(), accumulatedTimeMs, scale, animationVecCache);
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (soundPlayer != null && soundHandler != null) {
            soundPlayer.tick(entity, animation, accumulatedTimeMs, soundHandler);
        }
    }

    /**
     * Same flow as the first overload, but it also forwards firePassedKeyframesOnStart to the
     * player. That flag decides whether keyframes already behind the start time should fire.
     */
    public static <E extends net.minecraft.world.entity.Entity> void animate(
            HierarchicalModel<?> model,
            YdlAnimationDefinition animation,
            long accumulatedTimeMs,
            float weight,
            Vector3f cache,
            E entity,
            @Nullable YdlAnimationSoundKeyframePlayer<E> soundPlayer,
            boolean firePassedKeyframesOnStart,
            YdlAnimationSoundKeyframePlayer.YdlSoundKeyframeHandler<E> soundHandler) {
        if (animation == null) {
            return;
        }
        KeyframeAnimations.m_232319_(model, animation.vanillaAnimation(), accumulatedTimeMs, weight, cache);
        if (!YdlRenderContext.allowAnimationSideEffects()) {
            return;
        }
        if (soundPlayer != null && soundHandler != null) {
            soundPlayer.tick(entity, animation, accumulatedTimeMs, firePassedKeyframesOnStart, soundHandler);
        }
    }
}
