// Stand-in for Minecraft's net.minecraft.sounds.SoundSource; not the game's code.
package net.minecraft.sounds;

// The sound categories the project plays in.
public enum SoundSource {
    /**
     * The game has more categories.
     */
    MUSIC,
    BLOCKS,
    HOSTILE,
    PLAYERS
}
