// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData; not the game's code.
package net.minecraft.world.entity;

// Data shared by the mobs of one spawn group; a marker.
public interface SpawnGroupData {
}
