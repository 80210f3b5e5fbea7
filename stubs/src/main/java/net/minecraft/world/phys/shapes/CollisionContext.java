// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext; not the game's code.
package net.minecraft.world.phys.shapes;

/**
 * A bare marker here; the game's interface also carries queries such as isDescending and isAbove.
 */
public interface CollisionContext {
}
