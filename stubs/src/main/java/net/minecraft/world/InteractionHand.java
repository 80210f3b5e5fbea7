// Stand-in for Minecraft's net.minecraft.world.InteractionHand; not the game's code.
package net.minecraft.world;

/**
 * The game also has OFF_HAND.
 */
public enum InteractionHand {
    MAIN_HAND
}
