// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket; not the game's code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

// Would carry a block entity's update tag to the client, which here shares the block entity itself.
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private ClientboundBlockEntityDataPacket() {
    }

    // create
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        // Ignores blockEntity, whose type and update tag Minecraft reads.
        return new ClientboundBlockEntityDataPacket();
    }
}
