// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl; not the game's code.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

// A player's connection.
public class ServerGamePacketListenerImpl {
    // send: the client shares the server's world here, so there is nothing to deliver
    public void m_9829_(Packet<?> packet) {
    }
}
