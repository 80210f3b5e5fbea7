/*
 * Builds the flame construct's animation definitions, each wrapping one keyframe animation and
 * optionally listing sound keyframes by time. The sleep, awaken and breathe stages each carry a
 * single cue, while the movement definitions layer two sounds at each footfall. RUN builds its
 * cues through two private helpers that fix the sound and the fourth argument, so only time and
 * pitch vary per step.
 */
package com.yd2.client.anim.keyframe.sound;

import com.yd2.client.anim.entity.FlameConstructKeyframeAnimations;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlSoundKeyframe;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class FlameConstructSoundAnimations {
    private FlameConstructSoundAnimations() {
    }

    /**
     * ASLEEP and IDLE have no sound keyframes, so their motion plays silently.
     */
    public static final YdlAnimationDefinition ASLEEP = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCASLEEP).build();

    public static final YdlAnimationDefinition AWAKEN = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCAWAKEN)
            .sound(new YdlSoundKeyframe(0.05F, SoundEvents.f_11701_, SoundSource.HOSTILE, 1.0F, 0.75F))
            .build();

    public static final YdlAnimationDefinition SLEEP = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCSLEEP)
            .sound(new YdlSoundKeyframe(0.16F, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.65F, 1.15F))
            .build();

    public static final YdlAnimationDefinition IDLE = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCIDLE).build();

    /**
     * Each footfall time, 0.21 and 0.75, gets two keyframes, one for each sound, and the second
     * sound is always pitched lower. At 0.21, for example, the pitches are 0.82 and 0.68.
     */
    public static final YdlAnimationDefinition WALK = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCWALK)
            .sound(new YdlSoundKeyframe(0.21F, SoundEvents.f_11727_, SoundSource.HOSTILE, 0.70F, 0.82F))
            .sound(new YdlSoundKeyframe(0.21F, SoundEvents.f_12450_, SoundSource.HOSTILE, 0.55F, 0.68F))
            .sound(new YdlSoundKeyframe(0.75F, SoundEvents.f_11727_, SoundSource.HOSTILE, 0.70F, 0.88F))
            .sound(new YdlSoundKeyframe(0.75F, SoundEvents.f_12450_, SoundSource.HOSTILE, 0.55F, 0.72F))
            .build();

    /**
     * Four footfalls at 0.17, 0.42, 0.71 and 0.96, each built as a stepBasalt and stepStone pair.
     * The stepBasalt pitches stay between 0.88 and 0.94, and the stepStone pitches between 0.74
     * and 0.80.
     */
    public static final YdlAnimationDefinition RUN = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCRUN)
            .sound(stepBasalt(0.17F, 0.90F))
            .sound(stepStone(0.17F, 0.76F))
            .sound(stepBasalt(0.42F, 0.94F))
            .sound(stepStone(0.42F, 0.80F))
            .sound(stepBasalt(0.71F, 0.88F))
            .sound(stepStone(0.71F, 0.74F))
            .sound(stepBasalt(0.96F, 0.93F))
            .sound(stepStone(0.96F, 0.79F))
            .build();

    public static final YdlAnimationDefinition DETONATE = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCDETONATE)
            .sound(new YdlSoundKeyframe(0.10F, SoundEvents.f_11837_, SoundSource.HOSTILE, 1.0F, 1.25F))
            .build();

    public static final YdlAnimationDefinition BREATHE_START = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCBREATHE_START)
            .sound(new YdlSoundKeyframe(0.72F, SoundEvents.f_11705_, SoundSource.HOSTILE, 1.0F, 0.82F))
            .build();

    /**
     * A single keyframe at 0.02, just after the loop clip starts.
     */
    public static final YdlAnimationDefinition BREATHE_LOOP = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCBREATHE_LOOP)
            .sound(new YdlSoundKeyframe(0.02F, SoundEvents.f_11936_, SoundSource.HOSTILE, 0.75F, 0.92F))
            .build();

    /**
     * Uses the same sound as SLEEP, but at pitch 1.40 against 1.15 and with 0.60 against 0.65 as
     * the fourth argument.
     */
    public static final YdlAnimationDefinition BREATHE_DONE = YdlAnimationDefinition.builder(FlameConstructKeyframeAnimations.FCBREATHE_DONE)
            .sound(new YdlSoundKeyframe(0.05F, SoundEvents.f_11937_, SoundSource.HOSTILE, 0.60F, 1.40F))
            .build();

    /**
     * Fixes the sound, the source and the fourth argument at 0.78, so RUN supplies only timing and
     * pitch. Changing this value retunes every RUN footfall at once.
     */
    private static YdlSoundKeyframe stepBasalt(float time, float pitch) {
        return new YdlSoundKeyframe(time, SoundEvents.f_11727_, SoundSource.HOSTILE, 0.78F, pitch);
    }

    /**
     * Has the same shape as stepBasalt but uses the other sound and a lower fixed value of 0.56.
     * Each RUN pair therefore always differs in that argument as well as in pitch.
     */
    private static YdlSoundKeyframe stepStone(float time, float pitch) {
        return new YdlSoundKeyframe(time, SoundEvents.f_12450_, SoundSource.HOSTILE, 0.56F, pitch);
    }
}
