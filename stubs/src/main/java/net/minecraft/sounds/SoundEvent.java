// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent; not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// A sound by its id (playback is not modelled, so its range is not kept).
public class SoundEvent {
    private final ResourceLocation location;

    SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    // a sound event by id
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
