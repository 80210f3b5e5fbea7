// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager; not the game's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

// Keeps the sounds that play (no audio here) and ticks the tickable ones; a sound leaves when it
// stops or may no longer play.
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    // play
    public void m_120367_(SoundInstance sound) {
        // Records the sound only; the game plays it through its sound engine.
        if (sound.m_7767_() && !playing.contains(sound)) {
            playing.add(sound);
        }
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable && !tickable.isStopped()) {
                tickable.m_7788_();
            }
            boolean stopped = sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped();
            if (stopped || !sound.m_7767_()) {
                playing.remove(sound);
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public List<SoundInstance> getPlaying() {
        return Collections.unmodifiableList(playing);
    }
}
