/*
 * Builds the twisted warden's animation definitions from two keyframe animation holders, attaches
 * timed sound keyframes, and resolves entity action ids to definitions through forAction. Most
 * definitions are wired directly. EMERGE is instead looked up by field name at class load through
 * optionalAnimation, so it is null whenever the holder has no usable field of that name, and
 * forAction then returns null for the emerge action as well.
 */
package com.yd2.client.anim.keyframe.sound;

import com.yd2.client.anim.entity.boss.TwistedWardenKeyframeAnimations1;
import com.yd2.client.anim.entity.boss.TwistedWardenKeyframeAnimations2;
import com.yd2.client.anim.vanilla.YdlAnimationDefinition;
import com.yd2.client.anim.vanilla.YdlSoundKeyframe;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class TwistedWardenSoundAnimations {
    /**
     * Holds only constants and lookups, so the private constructor stops instances from being
     * made.
     */
    private TwistedWardenSoundAnimations() {
    }

    public static final YdlAnimationDefinition IDLE = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWIDLE).build();

    public static final YdlAnimationDefinition MOUTH_LOOP = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWLOOP).build();

    /**
     * Four keyframes of one sound at 0.46, 0.80, 1.46 and 1.80, forming two pairs spaced 1.0
     * apart. The pitch stays near 1.0: 1.00, 0.96, 1.04 and 1.04.
     */
    public static final YdlAnimationDefinition WALK = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations2.TWWALK)
            .sound(new YdlSoundKeyframe(0.46F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 1.00F))
            .sound(new YdlSoundKeyframe(0.80F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 0.96F))
            .sound(new YdlSoundKeyframe(1.46F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 1.04F))
            .sound(new YdlSoundKeyframe(1.80F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.5F, 1.04F))
            .build();

    /**
     * Two keyframes of one sound at pitch 0.50. SWIPE_TWO differs only in its second time, 2.67
     * against 2.60.
     */
    public static final YdlAnimationDefinition SWIPE_ONE = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSWIPE1)
            .sound(new YdlSoundKeyframe(1.17F, SoundEvents.f_215778_, SoundSource.HOSTILE, 5.5F, 0.50F))
            .sound(new YdlSoundKeyframe(2.60F, SoundEvents.f_215778_, SoundSource.HOSTILE, 5.5F, 0.50F))
            .build();

    public static final YdlAnimationDefinition SWIPE_TWO = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSWIPE2)
            .sound(new YdlSoundKeyframe(1.17F, SoundEvents.f_215778_, SoundSource.HOSTILE, 5.5F, 0.50F))
            .sound(new YdlSoundKeyframe(2.67F, SoundEvents.f_215778_, SoundSource.HOSTILE, 5.5F, 0.50F))
            .build();

    /**
     * A single cue at 2.00 with pitch 1.50 and 7.0 as the fourth argument, the largest such value
     * in this class.
     */
    public static final YdlAnimationDefinition SPIN_WINDUP = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSPIN_WINDUP)
            .sound(new YdlSoundKeyframe(2.00F, SoundEvents.f_215769_, SoundSource.HOSTILE, 7.0F, 1.50F))
            .build();

    public static final YdlAnimationDefinition SPIN_LOOP = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSPIN_LOOP).build();

    /**
     * Opens with one sound at 0.10, then plays another sound at 1.75 and 2.00 with the pitch
     * rising from 0.94 to 1.03.
     */
    public static final YdlAnimationDefinition SPIN_END = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSPIN_END)
            .sound(new YdlSoundKeyframe(0.10F, SoundEvents.f_215765_, SoundSource.HOSTILE, 5.8F, 0.94F))
            .sound(new YdlSoundKeyframe(1.75F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 0.94F))
            .sound(new YdlSoundKeyframe(2.00F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 1.03F))
            .build();

    public static final YdlAnimationDefinition SONIC_BOOM = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWSONICBOOM).build();

    public static final YdlAnimationDefinition ROAR = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWROAR).build();

    /**
     * Two keyframes with the same time, 2.45, and the same sound, differing only in pitch (0.88
     * and 1.04), so both are scheduled together.
     */
    public static final YdlAnimationDefinition VOMIT = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations1.TWVOMIT)
            .sound(new YdlSoundKeyframe(2.45F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 0.88F))
            .sound(new YdlSoundKeyframe(2.45F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 1.04F))
            .build();

    public static final YdlAnimationDefinition INTRO = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations2.TWINTRO).build();

    /**
     * Evaluated once during class initialization, in declaration order. It is null whenever
     * optionalAnimation cannot resolve the field.
     */
    @Nullable
    public static final YdlAnimationDefinition EMERGE = optionalAnimation("TWEMERGE");

    public static final YdlAnimationDefinition HIDDEN = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations2.TWHIDDEN).build();

    public static final YdlAnimationDefinition DEATH = YdlAnimationDefinition.builder(TwistedWardenKeyframeAnimations2.TWDEATH)
            .sound(new YdlSoundKeyframe(2.70F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 0.92F))
            .sound(new YdlSoundKeyframe(2.80F, SoundEvents.f_215773_, SoundSource.HOSTILE, 5.8F, 1.04F))
            .build();

    @Nullable
    public static YdlAnimationDefinition forAction(int actionId) {
        // Case labels must be compile-time constants with distinct values, or the switch fails to
        // compile. EMERGE may itself be null, so a matched action can still yield null, and any
        // unlisted id also returns null. IDLE, WALK, HIDDEN and the spin and mouth definitions are
        // never returned here.
        return switch (actionId) {
            case TwistedWardenEntity.ACTION_INTRO -> INTRO;
            case TwistedWardenEntity.ACTION_SWIPE_ONE -> SWIPE_ONE;
            case TwistedWardenEntity.ACTION_SWIPE_TWO -> SWIPE_TWO;
            case TwistedWardenEntity.ACTION_ROAR -> ROAR;
            case TwistedWardenEntity.ACTION_VOMIT -> VOMIT;
            case TwistedWardenEntity.ACTION_SONIC_BOOM -> SONIC_BOOM;
            case TwistedWardenEntity.ACTION_EMERGE -> EMERGE;
            case TwistedWardenEntity.ACTION_DEATH -> DEATH;
            default -> null;
        };
    }

    // Looks the field up reflectively; null when it is missing or not an AnimationDefinition.
    @Nullable
    private static YdlAnimationDefinition optionalAnimation(String fieldName) {
        try {
            // getField finds only public fields, including inherited ones. An unknown name throws
            // NoSuchFieldException, which the catch below handles.
            Field field = TwistedWardenKeyframeAnimations1.class.getField(fieldName);
            // The null receiver is how a static field's value is read.
            Object value = field.get(null);
            // A null value and a value of another type both fail this test. The pattern binds the
            // cast result that the builder receives.
            if (!(value instanceof AnimationDefinition animationDefinition)) {
                return null;
            }
            return YdlAnimationDefinition.builder(animationDefinition).build();
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
