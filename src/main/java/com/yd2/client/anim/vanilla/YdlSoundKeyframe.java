/*
 * Describes a sound cue with a time in seconds, source, volume and pitch. The sound itself is
 * chosen by a function of the entity each time it is looked up. The fixed-sound constructor wraps
 * one SoundEvent in a constant function. The random helper builds a function that picks one of
 * count numbered variants through a caller-given getter.
 */
package com.yd2.client.anim.vanilla;

import java.util.function.Function;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class YdlSoundKeyframe {
    private final float timeSeconds;
    private final Function<Entity, SoundEvent> soundResolver;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    public YdlSoundKeyframe(
            float timeSeconds,
            SoundEvent sound,
            SoundSource source,
            float volume,
            float pitch) {
        this(timeSeconds, entity -> sound, source, volume, pitch);
    }

    public YdlSoundKeyframe(
            float timeSeconds,
            Function<Entity, SoundEvent> soundResolver,
            SoundSource source,
            float volume,
            float pitch) {
        this.timeSeconds = timeSeconds;
        this.soundResolver = soundResolver;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float timeSeconds() {
        return timeSeconds;
    }

    public SoundEvent sound() {
        // Passes null as the entity. A resolver from random then takes the non-living branch and
        // draws from a freshly created RandomSource.
        return soundResolver.apply(null);
    }

    public SoundEvent sound(Entity entity) {
        return soundResolver.apply(entity);
    }

    public SoundSource source() {
        return source;
    }

    public float volume() {
        return volume;
    }

    public float pitch() {
        return pitch;
    }

    public static Function<Entity, SoundEvent> random(
            Function<Integer, SoundEvent> getter,
            int count) {
        return entity -> {
            // Living entities draw from their own random source. Any other entity, and null, uses
            // RandomSource's static factory instead.
            net.minecraft.util.RandomSource random = entity instanceof LivingEntity living
                    ? living.m_217043_()
                    : net.minecraft.util.RandomSource.m_216327_();
            // The bounded draw yields 0 to count-1, so the getter receives 1 to count. For
            // example, count 3 gives 1, 2 or 3. count must be at least 1 for the draw.
            return getter.apply(random.m_188503_(count) + 1);
        };
    }
}
