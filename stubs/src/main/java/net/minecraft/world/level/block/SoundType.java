// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType; not the game's code.
package net.minecraft.world.level.block;

// A named set of block sounds; sound playback is not modelled, so only the name is kept.
public class SoundType {
    public static final SoundType f_154677_ = new SoundType("f_154677_");
    public static final SoundType f_222475_ = new SoundType("f_222475_");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
