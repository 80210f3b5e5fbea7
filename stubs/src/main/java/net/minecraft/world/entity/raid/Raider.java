// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raider; not the game's code.
package net.minecraft.world.entity.raid;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

// A monster that may belong to a raid.
public abstract class Raider extends Monster {
    @Nullable
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    // equips the raider for a wave
    public abstract void m_7895_(int wave, boolean unused);

    // the sound it celebrates with
    public abstract SoundEvent m_7930_();

    @Nullable
    public Raid m_37885_() {
        return this.raid;
    }

    // Joins the raid and takes the buffs of its first wave.
    public void joinRaid(Raid raid) {
        this.raid = raid;
        this.m_7895_(0, false);
    }

    // celebrating a won raid: no raid is won in the plain model
    public boolean m_37888_() {
        // Always false here; Minecraft's Raider reads a synced celebrating flag.
        return false;
    }
}
