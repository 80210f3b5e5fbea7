// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction; not the game's code.
package net.minecraft.world.level.material;

/**
 * Only two of the game's reactions; DESTROY, IGNORE and PUSH_ONLY are absent here.
 */
public enum PushReaction {
    NORMAL,
    BLOCK
}
