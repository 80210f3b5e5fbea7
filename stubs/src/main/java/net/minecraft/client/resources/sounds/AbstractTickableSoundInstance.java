// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

// A sound ticked each client tick while it plays, until it stops itself.
public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    // tick
    public abstract void m_7788_();

    // stop
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }

    public boolean isStopped() {
        return stopped;
    }
}
