// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer; not the game's code.
package net.minecraft.network.syncher;

// The kind of value a synced data slot holds; copies a value when it is stored.
public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}
