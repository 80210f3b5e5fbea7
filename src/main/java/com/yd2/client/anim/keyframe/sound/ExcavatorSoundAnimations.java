/*
 * Wraps each excavator keyframe animation in a definition built once at class load, adds timed
 * sound keyframes where the motion needs them, and maps numeric action ids to the attack
 * definitions through forAction.
 */
package com.yd2.client.anim.keyframe.sound;

import com.yd2.client.anim.entity.ExcavatorKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlSoundKeyframe;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class ExcavatorSoundAnimations {
    /**
     * Holds only constants and a lookup, so the private constructor stops instances from being
     * made.
     */
    private ExcavatorSoundAnimations() {
    }

    public static final YdlAnimationDefinition IDLE = YdlAnimationDefinition.builder(ExcavatorKeyframeAnimations.EIDLE).build();

    /**
     * Two keyframes of the same sound at 0.33 and 0.75 that differ only in pitch, 0.94 and then
     * 1.02.
     */
    public static final YdlAnimationDefinition WALK = YdlAnimationDefinition.builder(ExcavatorKeyframeAnimations.EWALK)
            .sound(new YdlSoundKeyframe(0.33F, SoundEvents.f_12450_, SoundSource.HOSTILE, 0.75F, 0.94F))
            .sound(new YdlSoundKeyframe(0.75F, SoundEvents.f_12450_, SoundSource.HOSTILE, 0.75F, 1.02F))
            .build();

    public static final YdlAnimationDefinition ATTACK = YdlAnimationDefinition.builder(ExcavatorKeyframeAnimations.EATTACK)
            .sound(new YdlSoundKeyframe(0.38F, SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.50F))
            .build();

    public static final YdlAnimationDefinition HEAVY_ATTACK = YdlAnimationDefinition.builder(ExcavatorKeyframeAnimations.EHEAVY_ATTACK)
            .sound(new YdlSoundKeyframe(0.71F, SoundEvents.f_12057_, SoundSource.HOSTILE, 1.35F, 0.72F))
            .sound(new YdlSoundKeyframe(0.85F, SoundEvents.f_11668_, SoundSource.HOSTILE, 1.0F, 1.50F))
            .build();

    /**
     * Ids 1 and 3 both give ATTACK, and 2 gives HEAVY_ATTACK. Every other id, including 0 and
     * negatives, returns null, so callers must check the result. IDLE and WALK are never returned
     * here.
     */
    public static YdlAnimationDefinition forAction(int actionId) {
        return switch (actionId) {
            case 1, 3 -> ATTACK;
            case 2 -> HEAVY_ATTACK;
            default -> null;
        };
    }
}
