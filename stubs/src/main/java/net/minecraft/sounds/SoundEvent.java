// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent; not the game's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

// A sound by its id and how far it carries (playback is not modelled).
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;

    private SoundEvent(ResourceLocation location, float range) {
        this.location = location;
        this.range = range;
    }

    // createFixedRangeEvent
    public static SoundEvent m_262856_(ResourceLocation location, float range) {
        return new SoundEvent(location, range);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public float getRange() {
        return range;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
