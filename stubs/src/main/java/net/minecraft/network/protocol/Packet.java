// Stand-in for Minecraft's net.minecraft.network.protocol.Packet; not the game's code.
package net.minecraft.network.protocol;

// A message to the other side; client and server share one world here, so none is delivered.
public interface Packet<T> {
}
