// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm; not the game's code.
package net.minecraft.world.entity;

/**
 * Only RIGHT here; the game also has LEFT.
 */
public enum HumanoidArm {
    RIGHT
}
