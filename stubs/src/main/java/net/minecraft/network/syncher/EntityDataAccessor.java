// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor; not the game's code.
package net.minecraft.network.syncher;

// Names one synced data slot of an entity class: its id and value kind.
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
