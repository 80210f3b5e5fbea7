// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory; not the game's code.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    MISC
}
