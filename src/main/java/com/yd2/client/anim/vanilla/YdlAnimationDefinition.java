/*
 * Pairs a vanilla AnimationDefinition with an immutable list of sound keyframes. The length and
 * looping flag are read straight from the vanilla definition. The Builder collects keyframes in
 * call order, and build hands them to the private constructor, which copies them.
 */
package com.yd2.client.anim.vanilla;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Vanilla animation definition paired with YDL sound keyframes.
 */
public final class YdlAnimationDefinition {
    private final AnimationDefinition vanillaAnimation;
    private final List<YdlSoundKeyframe> soundKeyframes;

    private YdlAnimationDefinition(AnimationDefinition vanillaAnimation, List<YdlSoundKeyframe> soundKeyframes) {
        this.vanillaAnimation = vanillaAnimation;
        // List.copyOf takes a snapshot, so later sound() calls on the same builder do not reach an
        // already built definition; it throws if any keyframe is null.
        this.soundKeyframes = List.copyOf(soundKeyframes);
    }

    public AnimationDefinition vanillaAnimation() {
        return vanillaAnimation;
    }

    public float lengthInSeconds() {
        return vanillaAnimation.f_232255_();
    }

    public boolean looping() {
        return vanillaAnimation.f_232256_();
    }

    public List<YdlSoundKeyframe> soundKeyframes() {
        return soundKeyframes;
    }

    public static Builder builder(AnimationDefinition vanillaAnimation) {
        return new Builder(vanillaAnimation);
    }

    public static final class Builder {
        private final AnimationDefinition vanillaAnimation;
        private final List<YdlSoundKeyframe> soundKeyframes = new ArrayList<>();

        private Builder(AnimationDefinition vanillaAnimation) {
            this.vanillaAnimation = vanillaAnimation;
        }

        /**
         * Keyframes keep insertion order, with no sorting or duplicate check, and the players walk
         * them in this order.
         */
        public Builder sound(YdlSoundKeyframe keyframe) {
            this.soundKeyframes.add(keyframe);
            return this;
        }

        /**
         * The builder can be reused: each build copies the keyframes added so far.
         */
        public YdlAnimationDefinition build() {
            return new YdlAnimationDefinition(vanillaAnimation, soundKeyframes);
        }
    }
}
