package com.yd2.client.anim.vanilla;

import java.util.List;

/**
 * Particle keyframes of one animation clip, with the clip's length and looping flag.
 */
public record YdlParticleAnimationDefinition(
        float lengthSeconds,
        boolean looping,
        List<YdlParticleKeyframe> particleKeyframes) {

    /**
     * The stored list is unmodifiable, and a null list or a null keyframe throws
     * NullPointerException here.
     */
    public YdlParticleAnimationDefinition {
        // Copied, as the sound definition copies its keyframes, so later changes to the caller's
        // list do not reach a built definition.
        particleKeyframes = List.copyOf(particleKeyframes);
    }
}
