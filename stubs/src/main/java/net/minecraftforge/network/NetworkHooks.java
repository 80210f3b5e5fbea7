// Stand-in for Forge's net.minecraftforge.network.NetworkHooks; not Forge's code.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    // The packet that would spawn a modded entity on clients; client and server share the entity here.
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // The entity argument is ignored, unlike Forge, which writes its spawn data.
        return new SpawnEntity();
    }

    public static final class SpawnEntity implements Packet<ClientGamePacketListener> {
    }
}
