// Stand-in for Minecraft's net.minecraft.client.sounds.MusicManager; not the game's code.
package net.minecraft.client.sounds;

// The game's background music; the stand-in plays none, so stopping it does nothing.
public class MusicManager {
    // stops the music
    public void m_120186_() {
    }
}
