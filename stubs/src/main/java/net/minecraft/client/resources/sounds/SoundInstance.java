// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance; not the game's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

// A sound to be played by the sound manager.
public interface SoundInstance {
    // a new random source
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    // whether it may (still) play
    default boolean m_7767_() {
        return true;
    }

    // whether it may start at zero volume
    default boolean m_7784_() {
        return false;
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
