// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

// A sound's volume, pitch, position and play settings (no audio here).
public abstract class AbstractSoundInstance implements SoundInstance {
    protected float f_119573_ = 1.0F; // volume
    protected float f_119574_ = 1.0F; // pitch
    protected double f_119575_; // x
    protected double f_119576_; // y
    protected double f_119577_; // z
    protected boolean f_119578_; // looping
    protected int f_119579_; // delay
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_; // relative

    /**
     * Ignores all three; the game's instance stores them.
     */
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
    }

    public float getVolume() {
        return f_119573_;
    }
}
