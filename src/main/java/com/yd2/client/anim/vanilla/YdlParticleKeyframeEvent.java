/*
 * An immutable holder that bundles an entity, a particle animation definition, one keyframe and an
 * animation time in seconds. It only stores and returns these values and does no work of its own.
 */
package com.yd2.client.anim.vanilla;

import net.minecraft.world.entity.Entity;

public final class YdlParticleKeyframeEvent<E extends Entity> {
    private final E entity;
    private final YdlParticleAnimationDefinition animation;
    private final YdlParticleKeyframe keyframe;
    /**
     * The animation time is supplied by the creator. Nothing here ties it to the keyframe's own
     * timeSeconds.
     */
    private final float animationSeconds;

    public YdlParticleKeyframeEvent(
            E entity,
            YdlParticleAnimationDefinition animation,
            YdlParticleKeyframe keyframe,
            float animationSeconds) {
        this.entity = entity;
        this.animation = animation;
        this.keyframe = keyframe;
        this.animationSeconds = animationSeconds;
    }

    public E getEntity() {
        return entity;
    }

    public YdlParticleAnimationDefinition getAnimation() {
        return animation;
    }

    public YdlParticleKeyframe getKeyframe() {
        return keyframe;
    }

    public float getAnimationSeconds() {
        return animationSeconds;
    }
}
