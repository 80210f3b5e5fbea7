// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryStatus; not the game's code.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT,
    VALUE_ABSENT,
    REGISTERED
}
