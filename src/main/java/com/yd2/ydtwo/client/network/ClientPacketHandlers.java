/*
 * Client-side handlers for boss-bar and boss-music packets. A bar packet is routed to
 * BossBarOverlayHandler as either a removal or an addition, depending on its remove flag. Music
 * start/stop packets drive YDLClientBossMusic.
 */
package com.yd2.ydtwo.client.network;

import com.yd2.ydtwo.YDTwo;
import com.yd2.ydtwo.client.events.YDLClientBossMusic;
import com.yd2.ydtwo.client.gui.BossBarOverlayHandler;
import com.yd2.ydtwo.network.packet.BossMusicStartPacket;
import com.yd2.ydtwo.network.packet.BossMusicStopPacket;
import com.yd2.ydtwo.network.packet.CUpdateBossBar;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {
    /**
     * Static handlers only, so construction is closed off.
     */
    private ClientPacketHandlers() {
    }

    public static void handleBossBar(CUpdateBossBar message) {
        if (message.remove()) {
            BossBarOverlayHandler.removeBossBar(message.barId(), message.style(), message.defeated());
        } else {
            BossBarOverlayHandler.addBossBar(message.barId(), message.style());
        }
    }

    public static void handleBossMusicStart(BossMusicStartPacket message) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(message.soundId());
        // An id with no entry in the client's sound registry is logged and dropped, so start is
        // only ever reached with a resolved SoundEvent.
        if (sound == null) {
            YDTwo.LOGGER.warn("Received unknown boss music SoundEvent: {}", message.soundId());
            return;
        }
        YDLClientBossMusic.start(message.soundId(), sound);
    }

    public static void handleBossMusicStop(BossMusicStopPacket message) {
        YDLClientBossMusic.stop();
    }
}
