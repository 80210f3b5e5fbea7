// Stand-in for Minecraft's net.minecraft.client.gui.Gui; not the game's code.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.BossEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

// The in-game HUD; it counts the client ticks it has seen and keeps the boss bars the server showed
// this client. Drawing a frame posts the boss-bar and post-GUI events into a recording GuiGraphics.
public class Gui {
    private static final int BOSS_BAR_TOP = 12;
    private static final int BOSS_BAR_STEP = 19;

    private int tickCount;
    private final Map<UUID, BossEvent> bossEvents = new LinkedHashMap<>();
    private GuiGraphics lastFrame = new GuiGraphics();

    public void tick() {
        tickCount++;
    }

    // gui ticks
    public int m_93079_() {
        return tickCount;
    }

    public void showBossEvent(BossEvent event) {
        bossEvents.put(event.m_18860_(), event);
    }

    public void hideBossEvent(UUID id) {
        bossEvents.remove(id);
    }

    // One frame: each boss bar from the top (a cancelled event skips the default bar, which is not
    // drawn here), the increment moving the next one down; then the post event.
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics();
        int y = BOSS_BAR_TOP;
        // Every bar is handled; the game stops once y reaches a third of the scaled screen height.
        for (BossEvent event : bossEvents.values().toArray(new BossEvent[0])) {
            CustomizeGuiOverlayEvent.BossEventProgress progress =
                    new CustomizeGuiOverlayEvent.BossEventProgress(graphics, event, y, BOSS_BAR_STEP);
            MinecraftForge.EVENT_BUS.post(progress);
            y += progress.getIncrement();
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        lastFrame = graphics;
        return graphics;
    }

    // what the last frame drew
    public GuiGraphics lastFrame() {
        return lastFrame;
    }
}
