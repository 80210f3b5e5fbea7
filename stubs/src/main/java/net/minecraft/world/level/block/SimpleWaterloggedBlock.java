// Stand-in for Minecraft's net.minecraft.world.level.block.SimpleWaterloggedBlock; not the game's code.
package net.minecraft.world.level.block;

// Marks blocks that can hold water; the holding itself is the block's WATERLOGGED property.
public interface SimpleWaterloggedBlock {
}
