// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape; not the game's code.
package net.minecraft.world.level.block;

public enum RenderShape {
    /**
     * Lacks the game's ENTITYBLOCK_ANIMATED.
     */
    INVISIBLE,
    MODEL
}
