/*
 * Keeps a warden's summoned minions from fighting the warden or one another. markAsMinion writes
 * the owner's id into the minion's persistent data, and every ownership check reads that id back
 * through getOwnerUuid. Two Forge listeners apply the rules: when a minion picks its own warden or
 * a minion of the same warden as its new target, the target is reset to null, and attacks between
 * a warden and its own minions, or between minions of the same warden, are cancelled.
 */
package com.yd2.entity.boss;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Minion mutual-immunity rules:
 * - Summoned minions cannot damage the warden that owns them.
 * - Warden cannot damage its own minions.
 * - Minions spawned by the same warden cannot damage each other.
 * - Minions spawned by the same warden cannot target each other.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenMinionHandler {
    /**
     * The mere presence of this key makes a Mob count as a minion in isMinion, whichever warden
     * owns it.
     */
    private static final String TAG_MINION_OWNER = "TwistedWardenMinionOwner";
    private static final String SCOREBOARD_MINION_TAG = "ydtwo.twisted_warden_minion";

    private TwistedWardenMinionHandler() {
    }

    public static void markAsMinion(Mob minion, TwistedWardenEntity owner) {
        minion.getPersistentData().m_128362_(TAG_MINION_OWNER, owner.m_20148_());
        minion.m_20049_(SCOREBOARD_MINION_TAG);
        minion.m_21530_();
    }

    /**
     * A null entity fails the instanceof test, and non-Mob entities return false even if they
     * carry the key.
     */
    public static boolean isMinion(@Nullable Entity entity) {
        if (!(entity instanceof Mob)) {
            return false;
        }
        return entity.getPersistentData().m_128403_(TAG_MINION_OWNER);
    }

    /**
     * Returns false for null or unmarked entities, because getOwnerUuid returns null for them.
     */
    public static boolean isOwnedBy(@Nullable Entity entity, TwistedWardenEntity owner) {
        UUID entityOwner = getOwnerUuid(entity);
        return entityOwner != null && entityOwner.equals(owner.m_20148_());
    }

    /**
     * a's owner must be non-null, so two unmarked entities never count as sharing an owner; if
     * only b is unmarked, equals(null) is false.
     */
    public static boolean haveSameOwner(@Nullable Entity a, @Nullable Entity b) {
        UUID aOwner = getOwnerUuid(a);
        UUID bOwner = getOwnerUuid(b);
        return aOwner != null && aOwner.equals(bOwner);
    }

    /**
     * Unlike isMinion, this accepts any entity type, so a non-Mob carrying the key still yields an
     * owner id.
     */
    @Nullable
    public static UUID getOwnerUuid(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128403_(TAG_MINION_OWNER)) {
            return null;
        }

        return data.m_128342_(TAG_MINION_OWNER);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity sourceEntity = event.getEntity();

        // Only targets chosen by marked minions are filtered; a warden's own target choices pass
        // through untouched.
        if (!(sourceEntity instanceof Mob minion) || !isMinion(minion)) {
            return;
        }

        LivingEntity newTarget = event.getNewTarget();
        // A null new target means the minion is dropping its target, which needs no filtering.
        if (newTarget == null) {
            return;
        }

        // The owner case is checked separately because the warden itself carries no owner key, so
        // haveSameOwner would never match it.
        if (newTarget instanceof TwistedWardenEntity owner && isOwnedBy(minion, owner)) {
            event.setNewTarget(null);
            return;
        }

        if (haveSameOwner(minion, newTarget)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        Entity attacker = event.getSource().m_7639_();
        // Without an attacking entity there is no ownership to compare, so the attack is left
        // alone.
        if (attacker == null) {
            return;
        }

        // Both directions are needed because isOwnedBy reads the key only from its first argument:
        // first a minion hitting its warden, then the warden hitting its minion.
        if (target instanceof TwistedWardenEntity warden && isOwnedBy(attacker, warden)) {
            event.setCanceled(true);
            return;
        }

        if (attacker instanceof TwistedWardenEntity warden && isOwnedBy(target, warden)) {
            event.setCanceled(true);
            return;
        }

        // Covers hits between minions; for an unmarked attacker haveSameOwner is false, so
        // ordinary attacks are untouched.
        if (haveSameOwner(attacker, target)) {
            event.setCanceled(true);
        }
    }
}
