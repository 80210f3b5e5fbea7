// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal; not the game's code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

// Targets whoever last hurt the mob (unless of an ignored class); with alerting on, nearby mobs of
// the same type take the attacker as target too.
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];
    private int timestamp;

    public HurtByTargetGoal(Mob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = this.mob.m_21188_();
        if (attacker == null || this.mob.getLastHurtByMobTimestamp() == this.timestamp) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        return this.canAttack(attacker) || attacker.m_6084_() && this.mob.m_6779_(attacker);
    }

    // nearby mobs of the same type (but not of these classes) take the attacker as target too
    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void m_8056_() {
        LivingEntity attacker = this.mob.m_21188_();
        this.mob.m_6710_(attacker);
        this.targetMob = attacker;
        // The game also raises the unseen memory to 300 ticks here; this stub keeps 60.
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        if (this.alertSameType && attacker != null) {
            double range = this.getFollowDistance();
            for (Mob other : this.mob.m_9236_().m_6443_(this.mob.getClass(), this.mob.m_20191_().m_82377_(range, 10.0D, range), m -> m != this.mob)) {
                // The game also skips, for tamed mobs, those with another owner.
                if (other.m_5448_() == null && !other.m_7307_(attacker) && !isIgnored(other)) {
                    other.m_6710_(attacker);
                }
            }
        }
        super.m_8056_();
    }

    private boolean isIgnored(Mob other) {
        for (Class<?> ignored : this.toIgnoreAlert) {
            if (ignored.isInstance(other)) {
                return true;
            }
        }
        return false;
    }
}
