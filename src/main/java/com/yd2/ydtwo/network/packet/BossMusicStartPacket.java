/*
 * Carries one ResourceLocation from server to client to start boss music. encode and decode move
 * it through the buffer with one matching pair of calls, and handle passes the decoded message to
 * ClientPacketHandlers on the client's main thread.
 */
package com.yd2.ydtwo.network.packet;

import com.yd2.ydtwo.client.network.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class BossMusicStartPacket {
    private final ResourceLocation soundId;

    public BossMusicStartPacket(ResourceLocation soundId) {
        this.soundId = soundId;
    }

    public ResourceLocation soundId() {
        return soundId;
    }

    public static void encode(BossMusicStartPacket message, FriendlyByteBuf buffer) {
        // This write and the read in decode must stay a matching pair, or the client reads the
        // wrong bytes.
        buffer.m_130085_(message.soundId);
    }

    public static BossMusicStartPacket decode(FriendlyByteBuf buffer) {
        return new BossMusicStartPacket(buffer.m_130281_());
    }

    @SuppressWarnings("deprecation")
    public static void handle(BossMusicStartPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call off the network thread, and unsafeRunWhenOn runs it only on
        // the client dist, so ClientPacketHandlers is never loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleBossMusicStart(message)
        ));
        // The packet is marked handled right away, while the queued work runs later.
        context.setPacketHandled(true);
    }
}
