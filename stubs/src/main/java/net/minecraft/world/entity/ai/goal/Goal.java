// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

// One behaviour a mob's goal selector may run: canUse / start / tick / canContinueToUse / stop.
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    // canUse
    public abstract boolean m_8036_();

    // canContinueToUse
    public boolean m_8045_() {
        return this.m_8036_();
    }

    public boolean isInterruptable() {
        return true;
    }

    // start
    public void m_8056_() {
    }

    // stop
    public void m_8041_() {
    }

    // the plain selector ticks every running goal every tick anyway
    public boolean m_183429_() {
        return false;
    }

    // tick
    public void m_8037_() {
    }

    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return this.flags;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
