// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.TargetGoal; not the game's code.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

// A goal that picks the mob's target. It keeps the target while it lives, can be attacked, stays
// within follow range and (when it must be seen) is not out of sight longer than the unseen memory.
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double getFollowDistance() {
        return this.mob.m_21133_(Attributes.f_22277_);
    }

    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && target != this.mob && target.m_6084_() && this.mob.m_6779_(target) && !this.mob.m_7307_(target)
                && (!this.mustSee || this.mob.m_142582_(target));
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_() != null ? this.mob.m_5448_() : this.targetMob;
        // The game also stops for a target on the mob's team or an invulnerable player.
        if (target == null || !target.m_6084_() || !this.mob.m_6779_(target)) {
            return false;
        }
        double range = this.getFollowDistance();
        if (this.mob.m_20280_(target) > range * range) {
            return false;
        }
        if (this.mustSee) {
            if (this.mob.m_142582_(target)) {
                this.unseenTicks = 0;
            } else if (++this.unseenTicks > this.unseenMemoryTicks) {
                return false;
            }
        }
        if (this.mob.m_5448_() != target) {
            this.mob.m_6710_(target);
        }
        return true;
    }

    @Override
    public void m_8056_() {
        this.unseenTicks = 0;
    }

    @Override
    public void m_8041_() {
        this.mob.m_6710_(null);
        this.targetMob = null;
    }

    public TargetGoal m_26146_(int ticks) {
        this.unseenMemoryTicks = ticks;
        return this;
    }
}
