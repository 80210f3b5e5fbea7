// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns; not the game's code.
package net.minecraft.world.item;

// Per-player cooldowns of items: nothing here reads them, so none is kept.
public class ItemCooldowns {
    /**
     * Stores nothing; Minecraft keeps the cooldown.
     */
    public void m_41524_(Item item, int ticks) {
    }
}
