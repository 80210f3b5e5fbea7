// Stand-in for Minecraft's net.minecraft.core.particles.ParticleType; not the game's code.
package net.minecraft.core.particles;

// A kind of particle; identity only (particles are not drawn in the stand-in).
public class ParticleType<T extends ParticleOptions> {
}
