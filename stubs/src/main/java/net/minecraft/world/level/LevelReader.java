// Stand-in for Minecraft's net.minecraft.world.level.LevelReader; not the game's code.
package net.minecraft.world.level;

/**
 * Empty here, while the game's interface declares many reading methods.
 */
public interface LevelReader extends BlockGetter {
}
