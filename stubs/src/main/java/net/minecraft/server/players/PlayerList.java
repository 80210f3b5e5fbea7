// Stand-in for Minecraft's net.minecraft.server.players.PlayerList; not the game's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

// The players logged in to the server.
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    // logs the player in: into the list and into its level
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            player.m_284548_().m_7967_(player);
        }
    }

    // logs the player out, posting the logged-out event first
    public void remove(ServerPlayer player) {
        if (players.remove(player)) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.m_284548_().removeEntity(player);
        }
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            remove(player);
        }
    }

    public List<ServerPlayer> getPlayers() {
        // A copy, unlike the game, whose player list is returned live.
        return List.copyOf(players);
    }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // moves a player to another level of the server
    public void changeDimension(ServerPlayer player, ServerLevel target) {
        ServerLevel from = player.m_284548_();
        if (from == target) {
            return;
        }
        from.removeEntity(player);
        player.setLevel(target);
        target.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }
}
