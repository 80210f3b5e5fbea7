/*
 * An immutable value that pairs a time in seconds with a particle, an anchor, a count, spread
 * values and a speed.
 */
package com.yd2.client.anim.vanilla;

import net.minecraft.core.particles.ParticleOptions;

public record YdlParticleKeyframe(
        float timeSeconds,
        String anchor,
        ParticleOptions particle,
        int count,
        double spreadXZ,
        double spreadY,
        double speed) {}
