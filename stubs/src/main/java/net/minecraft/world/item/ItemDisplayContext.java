// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext; not the game's code.
package net.minecraft.world.item;

/**
 * Has fewer constants than Minecraft's enum, so ordinals differ.
 */
public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    GUI
}
