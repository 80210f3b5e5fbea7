/*
 * Builds the warden's animation definitions from two keyframe animation holders and pairs each one
 * with sound keyframes at fixed times where needed. Unlike the other sound animation classes in
 * this package, it has no action lookup, so callers reach every definition through its field. Many
 * of the definitions carry no sound at all.
 */
package com.yd2.client.anim.keyframe.sound;

import com.yd2.client.anim.entity.WardenKeyframeAnimations;
import com.yd2.client.anim.entity.WardenKeyframeAnimations2;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlSoundKeyframe;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class WardenSoundAnimations {
    /**
     * Holds only constants, so the private constructor stops instances from being made.
     */
    private WardenSoundAnimations() {
    }

    public static final YdlAnimationDefinition IDLE = YdlAnimationDefinition.builder(WardenKeyframeAnimations.IDLE).build();

    /**
     * Footfalls at 1.00 and 3.00, two time units apart, with identical settings. RUN below uses
     * the same sound much closer together, at 0.08 and 0.33, with pitch 1.05 and 5.5 as the fourth
     * argument.
     */
    public static final YdlAnimationDefinition WALK = YdlAnimationDefinition.builder(WardenKeyframeAnimations.WALK)
            .sound(new YdlSoundKeyframe(1.00F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.0F, 1.00F))
            .sound(new YdlSoundKeyframe(3.00F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.0F, 1.00F))
            .build();

    public static final YdlAnimationDefinition RUN = YdlAnimationDefinition.builder(WardenKeyframeAnimations2.RUN)
            .sound(new YdlSoundKeyframe(0.08F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 1.05F))
            .sound(new YdlSoundKeyframe(0.33F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 1.05F))
            .build();

    /**
     * LEFT_SWIPE and RIGHT_SWIPE carry identical keyframes at 0.54, so editing one without the
     * other makes the two swipes sound different.
     */
    public static final YdlAnimationDefinition LEFT_SWIPE = YdlAnimationDefinition.builder(WardenKeyframeAnimations.LEFTSWIPE)
            .sound(new YdlSoundKeyframe(0.54F, SoundEvents.f_215778_, SoundSource.HOSTILE, 4.0F, 1.00F))
            .build();

    public static final YdlAnimationDefinition RIGHT_SWIPE = YdlAnimationDefinition.builder(WardenKeyframeAnimations.RIGHTSWIPE)
            .sound(new YdlSoundKeyframe(0.54F, SoundEvents.f_215778_, SoundSource.HOSTILE, 4.0F, 1.00F))
            .build();

    /**
     * Uses the same sound as the swipes but later, at 0.88, with a larger fourth argument (5.0
     * against 4.0) and a lower pitch of 0.90.
     */
    public static final YdlAnimationDefinition SLAM = YdlAnimationDefinition.builder(WardenKeyframeAnimations.SLAM)
            .sound(new YdlSoundKeyframe(0.88F, SoundEvents.f_215778_, SoundSource.HOSTILE, 5.0F, 0.90F))
            .build();

    public static final YdlAnimationDefinition COMBAT_DIG = YdlAnimationDefinition.builder(WardenKeyframeAnimations.COMBATDIG).build();

    public static final YdlAnimationDefinition COMBAT_EMERGE = YdlAnimationDefinition.builder(WardenKeyframeAnimations.COMBATEMERGE).build();

    public static final YdlAnimationDefinition DIG = YdlAnimationDefinition.builder(WardenKeyframeAnimations.DIG).build();

    /**
     * EMERGE and ROAR each fire one cue at 0.05, right after their clips start. Their settings
     * match, but they use different sounds.
     */
    public static final YdlAnimationDefinition EMERGE = YdlAnimationDefinition.builder(WardenKeyframeAnimations.EMERGE)
            .sound(new YdlSoundKeyframe(0.05F, SoundEvents.f_215781_, SoundSource.HOSTILE, 5.0F, 1.00F))
            .build();

    public static final YdlAnimationDefinition ROAR = YdlAnimationDefinition.builder(WardenKeyframeAnimations.ROAR)
            .sound(new YdlSoundKeyframe(0.05F, SoundEvents.f_215769_, SoundSource.HOSTILE, 5.0F, 1.00F))
            .build();

    public static final YdlAnimationDefinition SONIC_BOOM = YdlAnimationDefinition.builder(WardenKeyframeAnimations.SONIC_BOOM).build();

    public static final YdlAnimationDefinition STAGGER = YdlAnimationDefinition.builder(WardenKeyframeAnimations.STAGGER).build();

    public static final YdlAnimationDefinition BATTLECRY = YdlAnimationDefinition.builder(WardenKeyframeAnimations2.BATTLECRY).build();

    public static final YdlAnimationDefinition NOVELTY = YdlAnimationDefinition.builder(WardenKeyframeAnimations.NOVELTY).build();

    /**
     * Two cues of the sound WALK uses, with pitch falling from 0.90 at 1.04 to 0.85 at 1.38.
     */
    public static final YdlAnimationDefinition DEATH = YdlAnimationDefinition.builder(WardenKeyframeAnimations2.DEATH)
            .sound(new YdlSoundKeyframe(1.04F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 0.90F))
            .sound(new YdlSoundKeyframe(1.38F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 0.85F))
            .build();
}
