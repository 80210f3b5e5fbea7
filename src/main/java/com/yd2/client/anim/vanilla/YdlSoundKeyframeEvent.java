/*
 * Bundles the entity, animation definition, sound keyframe and animation time for one sound
 * keyframe. It can also play that keyframe's sound at the entity's current position on the client.
 */
package com.yd2.client.anim.vanilla;

import net.minecraft.world.entity.Entity;

public final class YdlSoundKeyframeEvent<E extends Entity> {
    private final E entity;
    private final YdlAnimationDefinition animation;
    private final YdlSoundKeyframe keyframe;
    private final float animationSeconds;

    public YdlSoundKeyframeEvent(
            E entity,
            YdlAnimationDefinition animation,
            YdlSoundKeyframe keyframe,
            float animationSeconds) {
        this.entity = entity;
        this.animation = animation;
        this.keyframe = keyframe;
        this.animationSeconds = animationSeconds;
    }

    public E getEntity() {
        return entity;
    }

    public YdlAnimationDefinition getAnimation() {
        return animation;
    }

    public YdlSoundKeyframe getKeyframe() {
        return keyframe;
    }

    public float getAnimationSeconds() {
        return animationSeconds;
    }

    public void playDefaultEntityBoundLocal() {
        // Plays only on a client-side level. A null entity, a null level, or a level whose
        // client-side flag is false returns silently.
        if (entity == null || entity.m_9236_() == null || !entity.m_9236_().f_46443_) {
            return;
        }
        // Plays locally at the entity's x, y, z with the keyframe's source, volume and pitch. The
        // entity is passed to the resolver so random variants can use its random source. The final
        // false turns off distance delay.
        entity.m_9236_().m_7785_(
                entity.m_20185_(),
                entity.m_20186_(),
                entity.m_20189_(),
                keyframe.sound(entity),
                keyframe.source(),
                keyframe.volume(),
                keyframe.pitch(),
                false);
    }
}
