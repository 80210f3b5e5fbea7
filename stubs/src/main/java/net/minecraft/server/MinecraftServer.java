// Stand-in for Minecraft's net.minecraft.server.MinecraftServer; not the game's code.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// Holds the levels and the player list; each server tick ticks every level between the level tick events.
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    // a new level of this server (the first one is the overworld)
    public ServerLevel createLevel() {
        ServerLevel level = new ServerLevel(this);
        levels.add(level);
        return level;
    }

    public ServerLevel overworld() {
        return levels.isEmpty() ? createLevel() : levels.get(0);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        // No ServerTickEvent is posted, unlike Forge's server, which posts one before and after
        // the level ticks.
        tickCount++;
        for (ServerLevel level : List.copyOf(levels)) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.START));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.END));
        }
    }

    // logs every player out and saves every level
    public void stopServer() {
        playerList.removeAll();
        for (ServerLevel level : levels) {
            level.save();
        }
    }
}
