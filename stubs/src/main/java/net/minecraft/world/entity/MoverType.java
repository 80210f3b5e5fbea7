// Stand-in for Minecraft's net.minecraft.world.entity.MoverType; not the game's code.
package net.minecraft.world.entity;

// Who moves an entity; the project moves its entities itself.
public enum MoverType {
    SELF
}
