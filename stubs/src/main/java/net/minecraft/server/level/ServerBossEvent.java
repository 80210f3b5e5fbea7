// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent; not the game's code.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

// A boss bar on the server and the players who see it; the client's own player's bars are shown on
// its HUD.
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && isClientPlayer(player)) {
            Minecraft.m_91087_().f_91065_.showBossEvent(this);
        }
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player) && isClientPlayer(player)) {
            Minecraft.m_91087_().f_91065_.hideBossEvent(m_18860_());
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) {
            m_6539_(player);
        }
    }

    private static boolean isClientPlayer(ServerPlayer player) {
        return Minecraft.m_91087_().f_91074_ == player;
    }
}
