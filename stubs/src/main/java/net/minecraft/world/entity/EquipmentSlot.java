// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot; not the game's code.
package net.minecraft.world.entity;

/**
 * There is no OFFHAND slot here, unlike the game.
 */
public enum EquipmentSlot {
    MAINHAND,
    HEAD,
    CHEST,
    LEGS,
    FEET
}
