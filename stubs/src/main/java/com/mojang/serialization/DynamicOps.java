// Stand-in for Mojang's com.mojang.serialization.DynamicOps; not Mojang's code.
package com.mojang.serialization;

// A serialized form a Codec reads and writes (NbtOps: NBT tags); a marker in the stand-in.
public interface DynamicOps<T> {
}
