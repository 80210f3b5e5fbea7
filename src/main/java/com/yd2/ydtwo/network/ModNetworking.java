/*
 * Builds one Forge SimpleChannel for three server-to-client messages about boss bars and boss
 * music, and offers static helpers that wrap each message and send it to a single player.
 * register() must run during setup before any send helper is used, because it is what gives each
 * packet class its numeric id on the channel. The send helpers share only the static CHANNEL and
 * keep no other state.
 */
package com.yd2.ydtwo.network;

import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.network.packet.BossMusicStartPacket;
import com.yd2.ydtwo.network.packet.BossMusicStopPacket;
import com.yd2.ydtwo.network.packet.CUpdateBossBar;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both acceptance predicates require the exact string "1", so a client or server that reports
     * any other version string for this channel is refused when it connects.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ydtwo", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Guards register() so a second call returns early instead of registering the same classes
     * again under new ids.
     */
    private static boolean registered;

    private ModNetworking() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        // Ids follow call order: 0 for CUpdateBossBar, 1 for music start and 2 for music stop.
        // Both sides must register in this same order, or the ids in incoming packets select the
        // wrong decoder.
        int id = 0;
        CHANNEL.registerMessage(
                id++,
                CUpdateBossBar.class,
                CUpdateBossBar::encode,
                CUpdateBossBar::decode,
                CUpdateBossBar::handle
        );

        CHANNEL.registerMessage(
                id++,
                BossMusicStartPacket.class,
                BossMusicStartPacket::encode,
                BossMusicStartPacket::decode,
                BossMusicStartPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                BossMusicStopPacket.class,
                BossMusicStopPacket::encode,
                BossMusicStopPacket::decode,
                BossMusicStopPacket::handle
        );
    }

    public static void sendBossBarAdd(ServerPlayer player, UUID barId, BossBarStyle style) {
        // An add is a CUpdateBossBar with remove and defeated both false.
        sendToPlayer(player, new CUpdateBossBar(barId, style, false, false));
    }

    public static void sendBossBarRemove(ServerPlayer player, UUID barId, BossBarStyle style, boolean defeated) {
        // A removal sets remove to true and passes defeated through, so the client learns whether
        // the bar went away because the boss was defeated.
        sendToPlayer(player, new CUpdateBossBar(barId, style, true, defeated));
    }

    public static void sendBossMusicStart(ServerPlayer player, ResourceLocation soundId) {
        sendToPlayer(player, new BossMusicStartPacket(soundId));
    }

    public static void sendBossMusicStop(ServerPlayer player) {
        sendToPlayer(player, new BossMusicStopPacket());
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // PacketDistributor.PLAYER sends to this one player's connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
