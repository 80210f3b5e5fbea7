// Stand-in for Minecraft's net.minecraft.core.particles.VibrationParticleOption; not the game's code.
package net.minecraft.core.particles;

import net.minecraft.world.level.gameevent.PositionSource;

// A vibration travelling to destination, arriving after arrivalInTicks.
public record VibrationParticleOption(PositionSource destination, int arrivalInTicks) implements ParticleOptions {
}
