// Stand-in for Minecraft's net.minecraft.advancements.critereon.PlayerTrigger; not the game's code.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

// An advancement trigger fired for a player with no further conditions; counts its firings per player.
public class PlayerTrigger {
    private final ResourceLocation id;
    private final Map<ServerPlayer, Integer> triggered = new WeakHashMap<>();

    public PlayerTrigger(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    // trigger
    public synchronized void m_222618_(ServerPlayer player) {
        triggered.merge(player, 1, Integer::sum);
    }

    public synchronized int timesTriggered(ServerPlayer player) {
        return triggered.getOrDefault(player, 0);
    }
}
