// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager; not the game's code.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

// The game's background music; here it only knows what it plays, which the mod can stop.
public class MusicManager {
    private SoundInstance currentMusic;

    public void play(SoundInstance music) {
        this.currentMusic = music;
    }

    // stopPlaying
    public void m_120186_() {
        this.currentMusic = null;
    }

    public SoundInstance getCurrentMusic() {
        return currentMusic;
    }
}
