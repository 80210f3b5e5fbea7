// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType; not the game's code.
package net.minecraft.core.particles;

// A particle type without parameters is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
