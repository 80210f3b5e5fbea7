// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener; not the game's code.
package net.minecraft.network.protocol.game;

// The client's side of game packets (names the packets' target only).
public interface ClientGamePacketListener {
}
