// Stand-in for Minecraft's net.minecraft.world.BossEvent; not the game's code.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

// A boss bar: id, name and progress. Its colour and screen effects are the client's drawing,
// which the plain model leaves out, so they are not kept.
public abstract class BossEvent {
    private final UUID id;
    private Component name;
    private float progress = 1.0F;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
    }

    public UUID m_18860_() {
        return id;
    }

    public Component m_18861_() {
        return name;
    }

    public void m_6456_(Component name) {
        this.name = name;
    }

    public float m_142717_() {
        return progress;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public void m_6451_(BossBarColor color) {
    }

    public void m_7003_(boolean darkenScreen) {
    }

    /**
     * Ignored here; the game keeps the boss-music flag.
     */
    public void m_7006_(boolean playBossMusic) {
    }

    public void m_7005_(boolean createWorldFog) {
    }

    public enum BossBarColor {
        BLUE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
