// Stand-in for Minecraft's net.minecraft.core.particles.ShriekParticleOption; not the game's code.
package net.minecraft.core.particles;

// A shriek ring that starts after delay ticks.
public record ShriekParticleOption(int delay) implements ParticleOptions {
}
