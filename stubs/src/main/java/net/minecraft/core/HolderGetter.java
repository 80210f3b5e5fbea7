// Stand-in for Minecraft's net.minecraft.core.HolderGetter; not the game's code.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

// Looks entries of one registry up by key (handed to NbtUtils to read block states).
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
