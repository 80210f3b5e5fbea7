// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions; not the game's code.
package net.minecraft.core.particles;

// What a particle to emit is (particles are not drawn in the stand-in).
public interface ParticleOptions {
}
