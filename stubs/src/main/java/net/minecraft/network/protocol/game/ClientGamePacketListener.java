// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener; not the game's code.
package net.minecraft.network.protocol.game;

// The client's handler of game packets from the server.
public interface ClientGamePacketListener {
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
}
