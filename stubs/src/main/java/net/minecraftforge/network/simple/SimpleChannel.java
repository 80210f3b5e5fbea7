// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel; not Forge's code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// In process: a sent message is encoded to bytes, decoded and handled as the other side would.
public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> networkProtocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byId = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    // Messages each player's client received, in order, as decoded there.
    private final Map<ServerPlayer, List<Object>> received = new IdentityHashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.networkProtocolVersion = networkProtocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byId.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " or id " + index + " already registered on " + name);
        }
        Codec<MSG> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        byId.put(index, codec);
        byType.put(messageType, codec);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        // Forge compares versions once, against the remote side's, at login. Here every send tests
        // this channel's own version against both predicates.
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        Codec<?> codec = byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        for (ServerPlayer player : target.getPlayers()) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            buffer.m_130130_(codec.index);
            codec.encode(message, buffer);
            // The receiving side: read the id, decode, handle.
            Codec<?> remote = byId.get(buffer.m_130242_());
            Object decoded = remote.decoder.apply(buffer);
            int left = buffer.readableBytes();
            buffer.release();
            if (left > 0) {
                throw new IllegalStateException(left + " bytes left unread after decoding " + decoded.getClass().getName());
            }
            received.computeIfAbsent(player, p -> new ArrayList<>()).add(decoded);
            // The handler runs inside send, on the sender's thread, before send returns. Forge
            // instead hands a received packet to the receiving side's network thread.
            remote.handle(decoded, new NetworkEvent.Context());
        }
    }

    // message id -> message class name, for the launcher's report
    public Map<Integer, String> getMessageTypes() {
        Map<Integer, String> types = new java.util.TreeMap<>();
        byType.forEach((type, codec) -> types.put(codec.index, type.getName()));
        return types;
    }

    /**
     * This method does not exist in Forge's SimpleChannel. It returns a read-only list of the
     * messages decoded for this player, which is empty if none arrived.
     */
    public List<Object> getReceived(ServerPlayer player) {
        return Collections.unmodifiableList(received.getOrDefault(player, List.of()));
    }

    private static final class Codec<MSG> {
        final int index;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        Codec(int index, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.consumer = consumer;
        }

        @SuppressWarnings("unchecked")
        void encode(Object message, FriendlyByteBuf buffer) {
            encoder.accept((MSG) message, buffer);
        }

        @SuppressWarnings("unchecked")
        void handle(Object message, NetworkEvent.Context context) {
            consumer.accept((MSG) message, () -> context);
        }
    }
}
