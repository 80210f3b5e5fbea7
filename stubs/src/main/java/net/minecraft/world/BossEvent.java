// Stand-in for Minecraft's net.minecraft.world.BossEvent; not the game's code.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

// A boss bar: id, name, progress, colour, overlay and three screen flags.
public abstract class BossEvent {
    private final UUID id;
    private Component name;
    private float progress = 1.0F;
    private BossBarColor color;
    private BossBarOverlay overlay;
    private boolean darkenScreen;
    private boolean playBossMusic;
    private boolean createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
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

    public BossBarColor getColor() {
        return color;
    }

    public void m_6451_(BossBarColor color) {
        this.color = color;
    }

    public BossBarOverlay getOverlay() {
        return overlay;
    }

    public boolean shouldDarkenScreen() {
        return darkenScreen;
    }

    public void m_7003_(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
    }

    public boolean shouldPlayBossMusic() {
        return playBossMusic;
    }

    public void m_7006_(boolean playBossMusic) {
        this.playBossMusic = playBossMusic;
    }

    public boolean shouldCreateWorldFog() {
        return createWorldFog;
    }

    public void m_7005_(boolean createWorldFog) {
        this.createWorldFog = createWorldFog;
    }

    public enum BossBarColor {
        BLUE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
