/*
 * Adds or removes one boss bar on the client. The bar is identified by a UUID and carries a
 * BossBarStyle plus remove and defeated flags. encode writes the four fields and decode reads them
 * back in the same order. handle then queues ClientPacketHandlers.handleBossBar on the client
 * thread. ModNetworking builds the message with remove set to false for an add and true for a
 * removal.
 */
package com.yd2.ydtwo.network.packet;

import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.client.network.ClientPacketHandlers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class CUpdateBossBar {
    private final UUID barId;
    private final BossBarStyle style;
    /**
     * True asks the client to drop the bar with this id, and false asks it to add the bar.
     */
    private final boolean remove;
    private final boolean defeated;

    public CUpdateBossBar(UUID barId, BossBarStyle style, boolean remove, boolean defeated) {
        this.barId = barId;
        this.style = style;
        this.remove = remove;
        this.defeated = defeated;
    }

    public UUID barId() {
        return this.barId;
    }

    public BossBarStyle style() {
        return this.style;
    }

    public boolean remove() {
        return this.remove;
    }

    public boolean defeated() {
        return this.defeated;
    }

    public static void encode(CUpdateBossBar message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.barId);
        // Only the style's id crosses the wire. style must not be null here, and BossBarStyle.byId
        // on the client has to map that id back to the same constant.
        buffer.m_130070_(message.style.id());
        buffer.writeBoolean(message.remove);
        buffer.writeBoolean(message.defeated);
    }

    public static CUpdateBossBar decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the reads happen in write order:
        // UUID, style id, remove, then defeated. Swapping the two booleans in either method would
        // flip them without any error.
        return new CUpdateBossBar(
                buffer.m_130259_(),
                BossBarStyle.byId(buffer.m_130277_()),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    @SuppressWarnings("deprecation")
    public static void handle(CUpdateBossBar message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Uses the same client-only dispatch as the music packets: the call is queued onto the
        // main thread and skipped on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleBossBar(message)
        ));
        context.setPacketHandled(true);
    }
}
