/*
 * Network message with an empty body that, on arrival, schedules the client's boss-music stop
 * handler on the main thread.
 */
package com.yd2.ydtwo.network.packet;

import com.yd2.ydtwo.client.network.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells a client to stop whatever boss music is playing; it carries no data.
 */
public final class BossMusicStopPacket {

    public BossMusicStopPacket() {
    }

    /**
     * Writes nothing, so decode reads nothing back.
     */
    public static void encode(BossMusicStopPacket message, FriendlyByteBuf buffer) {
    }

    public static BossMusicStopPacket decode(FriendlyByteBuf buffer) {
        return new BossMusicStopPacket();
    }

    /**
     * Runs the stop on the game thread through enqueueWork, and through DistExecutor only on the
     * client, so the client handler class is referenced only inside the nested lambda and the
     * server never runs it.
     */
    @SuppressWarnings("deprecation")
    public static void handle(BossMusicStopPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleBossMusicStop(message)
        ));
        // Marked handled at once, before the queued work runs.
        context.setPacketHandled(true);
    }
}
