// Stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType; not the game's code.
package net.minecraft.world.entity;

public enum MobSpawnType {
    MOB_SUMMONED,
    SPAWN_EGG,
    TRIGGERED
}
