// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raider; not the game's code.
package net.minecraft.world.entity.raid;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

// A monster that may belong to a raid and celebrates when it wins one.
public abstract class Raider extends Monster {
    @Nullable
    private Raid raid;
    private boolean celebrating;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    // applyRaidBuffs for a wave
    public abstract void m_7895_(int wave, boolean unused);

    // getCelebrateSound
    public abstract SoundEvent m_7930_();

    // getCurrentRaid
    @Nullable
    public Raid m_37885_() {
        return this.raid;
    }

    // Joins the raid and takes the buffs of its current wave.
    public void joinRaid(Raid raid) {
        this.raid = raid;
        this.m_7895_(raid.getWave(), false);
    }

    // isCelebrating
    public boolean m_37888_() {
        return this.celebrating;
    }

    public void setCelebrating(boolean celebrating) {
        if (celebrating && !this.celebrating) {
            this.m_5496_(this.m_7930_(), 1.0F, 1.0F);
        }
        this.celebrating = celebrating;
    }
}
