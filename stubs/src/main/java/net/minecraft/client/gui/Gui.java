// Stand-in for Minecraft's net.minecraft.client.gui.Gui; not the game's code.
package net.minecraft.client.gui;

// The in-game HUD; it counts the client ticks it has seen.
public class Gui {
    private int tickCount;

    public void tick() {
        tickCount++;
    }

    // gui ticks
    public int m_93079_() {
        return tickCount;
    }
}
