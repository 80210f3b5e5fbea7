// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns; not the game's code.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// Per-player cooldowns of items, in ticks; ticked with the player.
public class ItemCooldowns {
    private final Map<Item, Integer> ticksLeft = new HashMap<>();

    // addCooldown
    public void m_41524_(Item item, int ticks) {
        this.ticksLeft.put(item, ticks);
    }

    public boolean isOnCooldown(Item item) {
        return this.ticksLeft.getOrDefault(item, 0) > 0;
    }

    public void tick() {
        this.ticksLeft.replaceAll((item, ticks) -> ticks - 1);
        this.ticksLeft.values().removeIf(ticks -> ticks <= 0);
    }
}
