/*
 * Builds damage sources for the twisted warden from two damage-type keys, resolved against the
 * given level's registry on every call. It also runs an anti-heal effect kept in a target's
 * persistent data. applyAntiHealIfHighHealth stores a health cap and a tick count, and each call
 * of tickAntiHeal pulls health down to that cap and counts down until both keys are removed. Both
 * of these return early when the level's f_46443_ flag is true. hasAntiHeal reads the same two
 * keys.
 */
package com.yd2.entity.util;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class TwistedWardenCombatUtil {
    /**
     * The comparison is strict: a target with a max health of exactly 200 gets no anti-heal, while
     * one with 200.5 does.
     */
    public static final float ANTI_HEAL_MAX_HEALTH_THRESHOLD = 200.0F;
    /**
     * 400 counts, which at 20 game ticks per second is 20 seconds if tickAntiHeal runs once per
     * tick.
     */
    public static final int ANTI_HEAL_DURATION_TICKS = 20 * 20;
    public static final String TAG_ANTI_HEAL_TICKS = "YD2_TwistedWardenAntiHealTicks";
    public static final String TAG_ANTI_HEAL_CAP = "YD2_TwistedWardenAntiHealCap";

    public static final ResourceKey<DamageType> TWISTED_WARDEN_ATTACK_DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("ydtwo", "twisted_warden_attack")
    );

    public static final ResourceKey<DamageType> SOUL_VOMIT_DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("ydtwo", "soul_vomit")
    );

    private TwistedWardenCombatUtil() {
    }

    public static DamageSource createDirectDamageSource(LivingEntity source) {
        Holder<DamageType> type = getDamageType(source.m_9236_(), TWISTED_WARDEN_ATTACK_DAMAGE_TYPE);
        return new DamageSource(type, source);
    }

    /**
     * The projectile is the direct entity and the owner the cause; the owner may be null.
     */
    public static DamageSource createProjectileDamageSource(Entity projectile, @Nullable Entity owner) {
        Holder<DamageType> type = getDamageType(projectile.m_9236_(), TWISTED_WARDEN_ATTACK_DAMAGE_TYPE);
        return new DamageSource(type, projectile, owner);
    }

    public static DamageSource createSoulVomitDamageSource(Level level, @Nullable Entity owner) {
        Holder<DamageType> type = getDamageType(level, SOUL_VOMIT_DAMAGE_TYPE);
        // With no owner, the source carries no entity at all.
        if (owner == null) {
            return new DamageSource(type);
        }
        return new DamageSource(type, owner);
    }

    private static Holder<DamageType> getDamageType(Level level, ResourceKey<DamageType> key) {
        return level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(key);
    }

    public static void applyAntiHealIfHighHealth(LivingEntity target) {
        if (target.m_9236_().f_46443_) {
            return;
        }

        float maxHealth = target.m_21233_();
        if (maxHealth <= ANTI_HEAL_MAX_HEALTH_THRESHOLD) {
            return;
        }

        CompoundTag tag = target.getPersistentData();
        // The cap starts at current health, and an existing cap is replaced only by a lower value,
        // so repeated hits never raise it. For example, with a stored cap of 300: health 350 keeps
        // the cap at 300, while health 250 lowers it to 250.
        float cap = target.m_21223_();

        if (tag.m_128441_(TAG_ANTI_HEAL_CAP)) {
            cap = Math.min(cap, tag.m_128457_(TAG_ANTI_HEAL_CAP));
        }

        tag.m_128350_(TAG_ANTI_HEAL_CAP, cap);
        // Each application restarts the full 400 rather than adding to what is left.
        tag.m_128405_(TAG_ANTI_HEAL_TICKS, ANTI_HEAL_DURATION_TICKS);
    }

    public static boolean hasAntiHeal(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // Both keys must be present; a missing tick key reads as 0.
        return tag.m_128451_(TAG_ANTI_HEAL_TICKS) > 0 && tag.m_128441_(TAG_ANTI_HEAL_CAP);
    }

    public static void tickAntiHeal(LivingEntity target) {
        if (target.m_9236_().f_46443_) {
            return;
        }

        CompoundTag tag = target.getPersistentData();
        int ticks = tag.m_128451_(TAG_ANTI_HEAL_TICKS);

        // A leftover state with no ticks or no cap is wiped, so the two keys always disappear
        // together.
        if (ticks <= 0 || !tag.m_128441_(TAG_ANTI_HEAL_CAP)) {
            clearAntiHeal(tag);
            return;
        }

        float cap = tag.m_128457_(TAG_ANTI_HEAL_CAP);

        // Health is only ever lowered to the cap, never raised, so damage that takes it below the
        // cap stands.
        if (target.m_21223_() > cap) {
            target.m_21153_(cap);
        }

        // The clamp runs before the decrement, so the last count still enforces the cap; at 0 both
        // keys are removed rather than a 0 being stored.
        ticks--;
        if (ticks <= 0) {
            clearAntiHeal(tag);
        } else {
            tag.m_128405_(TAG_ANTI_HEAL_TICKS, ticks);
        }
    }

    private static void clearAntiHeal(CompoundTag tag) {
        tag.m_128473_(TAG_ANTI_HEAL_TICKS);
        tag.m_128473_(TAG_ANTI_HEAL_CAP);
    }
}
