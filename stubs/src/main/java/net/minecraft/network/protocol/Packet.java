// Stand-in for Minecraft's net.minecraft.network.protocol.Packet; not the game's code.
package net.minecraft.network.protocol;

// A message to the other side, handled there by its listener.
public interface Packet<T> {
    void handle(T listener);
}
