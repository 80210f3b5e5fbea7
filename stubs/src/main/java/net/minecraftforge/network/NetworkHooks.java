// Stand-in for Forge's net.minecraftforge.network.NetworkHooks; not Forge's code.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class NetworkHooks {
    // The packet that spawns a modded entity on clients, with its IEntityAdditionalSpawnData bytes.
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        ByteBuf additional = Unpooled.buffer();
        if (entity instanceof IEntityAdditionalSpawnData data) {
            data.writeSpawnData(new FriendlyByteBuf(additional));
        }
        return new SpawnEntity(entity, additional);
    }

    public static final class SpawnEntity implements Packet<ClientGamePacketListener> {
        private final Entity entity;
        private final ByteBuf additionalData;

        SpawnEntity(Entity entity, ByteBuf additionalData) {
            this.entity = entity;
            this.additionalData = additionalData;
        }

        public Entity getEntity() {
            return entity;
        }

        // A fresh reader over the extra spawn data, for readSpawnData.
        public FriendlyByteBuf getAdditionalData() {
            return new FriendlyByteBuf(additionalData.duplicate());
        }

        // Client and server share the level's entities in this process, so there is nothing to spawn.
        @Override
        public void handle(ClientGamePacketListener listener) {
        }
    }
}
