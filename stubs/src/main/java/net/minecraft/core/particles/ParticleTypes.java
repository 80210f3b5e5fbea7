// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes; not the game's code.
package net.minecraft.core.particles;

// The particle kinds the project emits (flame, smoke, block dust, soul ones...); identities only.
public final class ParticleTypes {
    /**
     * Unregistered here, unlike the game's registered particle types.
     */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123745_ = new SimpleParticleType();
    public static final SimpleParticleType f_123746_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    public static final SimpleParticleType f_123777_ = new SimpleParticleType();
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();
    public static final SimpleParticleType f_175834_ = new SimpleParticleType();
    public static final SimpleParticleType f_235898_ = new SimpleParticleType();
    public static final SimpleParticleType f_235900_ = new SimpleParticleType();
}
