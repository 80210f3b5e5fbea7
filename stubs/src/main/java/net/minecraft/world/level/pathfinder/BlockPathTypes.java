// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.BlockPathTypes; not the game's code.
package net.minecraft.world.level.pathfinder;

/**
 * Only four of the game's many path types are given here.
 */
public enum BlockPathTypes {
    OPEN,
    WATER,
    WATER_BORDER,
    LAVA
}
