// Stand-in for Minecraft's net.minecraft.nbt.NbtOps; not the game's code.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

// The NBT serialized form for codecs.
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {
    }
}
