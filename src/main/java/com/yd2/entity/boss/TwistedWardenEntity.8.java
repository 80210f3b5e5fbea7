package com.yd2.entity.boss;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {

    private final Set<UUID> retaliationTargets = new HashSet<>();
    @Nullable
    private BlockPos boundShriekerPos;

    private static final EntityDataAccessor<Integer> ACTION_ID =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TOTAL_TICKS =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> INTRO_FACING_YAW =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DEATH_FACING_YAW =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> INTRO_COMPLETED_VISUAL =
            SynchedEntityData.m_135353_(TwistedWardenEntity.class, EntityDataSerializers.f_135035_);

    private int deathExperienceTotal;
    private int deathExperienceDropped;

    private int swipeCooldown;
    private int sonicBoomCooldown;
    private int spinAttackCooldown;
    private int roarCooldown;
    private int specialAbilityGapTicks;
    private boolean roarCooldownWaitingForMinions;

    private boolean introHasBegun;
    private boolean introCompleted;

    private int roarSummonTargetCount;
    private int roarSummonSlotsProcessed;
    private int vomitCooldown;
    private final List<BlockPos> vomitPendingPlacements = new ArrayList<>();
    private boolean vomitLayoutPrepared;
    private int vomitPlacementsProcessed;

    public boolean isTargetClose(LivingEntity target) {
        if (target == null) {
            return false;
        }
        double distanceSquared = m_20280_(target);
        // The 8-block radius is compared squared, so no square root is taken. The inflated-box
        // overlap also counts a large target whose centre is farther than 8 blocks but whose
        // hitbox is within 2 blocks.
        return distanceSquared <= 8.0D * 8.0D
                || m_20191_().m_82400_(2.0D).m_82381_(target.m_20191_());
    }

    @Nullable
    public LivingEntity findClosestValidTarget(double range) {
        if (isDormantBeforeIntro()) {
            return null;
        }
        AABB searchBox = m_20191_().m_82377_(range, range, range);
        LivingEntity closest = null;
        double closestDistanceSquared = Double.MAX_VALUE;

        for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class, searchBox, this::canAggroEntity)) {
            if (!m_142582_(candidate)) {
                continue;
            }

            double distanceSquared = m_20280_(candidate);
            // The search box is a cube, so its corners reach beyond the range. The squared check
            // keeps only candidates within a true sphere.
            if (distanceSquared <= range * range && distanceSquared < closestDistanceSquared) {
                closestDistanceSquared = distanceSquared;
                closest = candidate;
            }
        }

        return closest;
    }

    // =========================================================
    // Intelligent targeting / aggression rules
    // =========================================================

    private boolean isValidCombatEntity(@Nullable LivingEntity target) {
        // This check runs before every aggro decision. Removed, dead or spectating entities and
        // other wardens are always excluded, as are allies in either direction.
        if (target == null || target == this || target.m_213877_() || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (target instanceof TwistedWardenEntity) {
            return false;
        }

        if (m_7307_(target) || target.m_7307_(this)) {
            return false;
        }

        if (target instanceof Player player) {
            // Creative and spectator players are never valid targets, even after hitting the
            // warden.
            return !player.m_7500_() && !player.m_5833_();
        }

        return true;
    }

    public boolean canAutomaticallyTarget(@Nullable LivingEntity target) {
        if (!isValidCombatEntity(target)) {
            return false;
        }

        // Automatic targeting is limited to players and golems. Other mobs are attacked only
        // through retaliation or an existing target.
        return target instanceof Player || target instanceof AbstractGolem;
    }

    private boolean canRetaliateAgainst(@Nullable LivingEntity target) {
        return isValidCombatEntity(target);
    }

    /**
     * Retaliation targets are stored by UUID. This lets the set outlive the entity reference, and
     * re-adding the same attacker has no effect.
     */
    private void rememberRetaliationTarget(LivingEntity attacker) {
        if (!canRetaliateAgainst(attacker)) {
            return;
        }
        retaliationTargets.add(attacker.m_20148_());
    }

    private boolean isRetaliationTarget(LivingEntity target) {
        return retaliationTargets.contains(target.m_20148_());
    }

    public boolean canAttackEntity(LivingEntity target) {
        if (!isValidCombatEntity(target)) {
            return false;
        }

        // Anything valid can be attacked once it has hit this entity or is already the current
        // target, even if it is neither a player nor a golem.
        return canAutomaticallyTarget(target)
                || isRetaliationTarget(target)
                || target == m_5448_();
    }

    /**
     * This is the filter used by the target search. A dead or dormant warden never picks up
     * anything, whatever the retaliation state.
     */
    public boolean canAggroEntity(@Nullable LivingEntity target) {
        return !isDeathSequenceActive()
                && !isDormantBeforeIntro()
                && target != null
                && canAttackEntity(target);
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        if (isDormantBeforeIntro()) {
            super.m_7023_(Vec3.f_82478_);
            // Movement is zeroed, but the travel call still runs so gravity keeps applying while
            // idle or mid-action.
            stopHorizontalMovementButKeepGravity();
            return;
        }

        // A spin loop skips the horizontal stop, so movement set by the spin itself is kept.
        if (isSpinLoopActive()) {
            super.m_7023_(Vec3.f_82478_);
            return;
        }

        if (isDoingAction() || isPreTurning()) {
            super.m_7023_(Vec3.f_82478_);
            stopHorizontalMovementButKeepGravity();
            return;
        }

        super.m_7023_(travelVector);
    }

    // =========================================================
    // Rear projectile deflection
    // =========================================================

    public boolean shouldBlockRearProjectile(Projectile projectile) {
        if (projectile == null || projectile.m_213877_()) {
            return false;
        }

        if (isSpinAttackActive()) {
            return true;
        }

        // The recent-deflection tag keeps a projectile blocked for the short window after its
        // velocity has been flipped to point away. Without it, the next hit check would see it
        // moving differently and could let it through.
        return wasRecentlyDeflectedByThis(projectile) || isProjectileApproachingFromBehind(projectile);
    }

    private boolean isProjectileApproachingFromBehind(Projectile projectile) {
        Vec3 bodyForward = getBodyForwardFlat();
        // A near-zero forward vector cannot be normalised, so no direction is treated as behind.
        if (bodyForward.m_82556_() < 1.0E-6) {
            return false;
        }
        bodyForward = bodyForward.m_82541_();

        Vec3 movement = projectile.m_20184_();
        Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);

        if (horizontalMovement.m_82556_() >= 1.0E-6) {
            // A positive dot product means the projectile travels the same way the body faces,
            // which means it is coming from behind.
            double movementDot = horizontalMovement.m_82541_().m_82526_(bodyForward);
            return movementDot > 0.0D;
        }

        // A stationary projectile counts as behind when it sits on the rear side of the body.
        Vec3 projectileOffset = projectile.m_20182_().m_82546_(m_20182_());
        Vec3 horizontalOffset = new Vec3(projectileOffset.f_82479_, 0.0D, projectileOffset.f_82481_);
        if (horizontalOffset.m_82556_() < 1.0E-6) {
            return false;
        }

        return horizontalOffset.m_82541_().m_82526_(bodyForward) < -0.0D;
    }

    public void deflectRearProjectile(Projectile projectile) {
        // Skipping projectiles already deflected by this warden prevents reversing the same
        // projectile twice, which would send it back toward the body.
        if (projectile == null || projectile.m_213877_() || wasRecentlyDeflectedByThis(projectile)) {
            return;
        }

        Vec3 oldMovement = projectile.m_20184_();
        Vec3 reflectedMovement;

        if (oldMovement.m_82556_() >= 1.0E-6) {
            // Reversing and scaling by 0.55 turns a velocity of (1, -0.5, 0) into (-0.55, 0.275,
            // 0). The vertical part is then raised to at least 0.12, so a deflected shot always
            // leaves with some upward lift.
            reflectedMovement = oldMovement.m_82490_(-0.55D);
            reflectedMovement = new Vec3(
                    reflectedMovement.f_82479_,
                    Math.max(reflectedMovement.f_82480_, 0.12D),
                    reflectedMovement.f_82481_
            );
        } else {
            Vec3 awayFromWarden = projectile.m_20182_().m_82546_(m_20191_().m_82399_());
            if (awayFromWarden.m_82556_() < 1.0E-6) {
                // When the projectile sits exactly at the box centre there is no offset to push
                // along, so it is pushed out the rear instead.
                awayFromWarden = getBodyForwardFlat().m_82490_(-1.0D);
            } else {
                awayFromWarden = awayFromWarden.m_82541_();
            }
            reflectedMovement = awayFromWarden.m_82490_(0.60D).m_82520_(0.0D, 0.12D, 0.0D);
        }

        projectile.m_20256_(reflectedMovement);
        // These flags mark the velocity change so it is pushed to clients rather than lost on the
        // next sync.
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
        markProjectileAsRecentlyDeflected(projectile);

        if (!m_9236_().f_46443_) {
            m_5496_(
                    SoundEvents.f_12346_,
                    1.75F,
                    0.72F + this.m_217043_().m_188501_() * 0.12F
            );
        }
    }

    // Tags the projectile so it keeps being blocked for a few ticks after deflection.
    private void markProjectileAsRecentlyDeflected(Projectile projectile) {
        CompoundTag persistentData = projectile.getPersistentData();
        persistentData.m_128362_("TwistedWardenRearProjectileDeflector", m_20148_());
        // The window lasts until the current game time plus 3 ticks, inclusive in the check below,
        // covering four consecutive ticks.
        persistentData.m_128356_("TwistedWardenRearProjectileDeflectUntil", m_9236_().m_46467_() + 3L);
    }

    private boolean wasRecentlyDeflectedByThis(Projectile projectile) {
        CompoundTag persistentData = projectile.getPersistentData();
        if (!persistentData.m_128403_("TwistedWardenRearProjectileDeflector")) {
            return false;
        }
        // Only this warden's own tag counts. A projectile deflected by another warden is not
        // treated as recently deflected here.
        if (!m_20148_().equals(persistentData.m_128342_("TwistedWardenRearProjectileDeflector"))) {
            return false;
        }
        return persistentData.m_128454_("TwistedWardenRearProjectileDeflectUntil") >= m_9236_().m_46467_();
    }

    // =========================================================
    // Damage handling
    // =========================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Check order matters. Emergence immunity comes first, then the swallow window, then rear
        // deflection, then the bypass path. A deflected or swallowed projectile never reaches the
        // damage cap, and bypassing sources still cannot get through emergence immunity.
        if (isEmergenceDamageImmune() && !bypassesCustomDamageLimit(source)) {
            return false;
        }

        Entity attackingEntity = source.m_7639_();
        Entity directEntity = source.m_7640_();

        // While the swallow window is open, a projectile hitting directly is discarded rather than
        // deflected, and any projectile-tagged damage without a projectile entity is also ignored.
        if (isVomitProjectileSwallowWindow()) {
            if (directEntity instanceof Projectile projectile) {
                if (!projectile.m_213877_()) {
                    projectile.m_146870_();
                }
                return false;
            }

            if (source.m_269533_(DamageTypeTags.f_268524_)) {
                return false;
            }
        }

        if (directEntity instanceof Projectile projectile && shouldBlockRearProjectile(projectile)) {
            deflectRearProjectile(projectile);
            return false;
        }

        // Damage that bypasses the custom limit skips the type filter, the budget, the projectile
        // halving and the per-hit cap.
        if (bypassesCustomDamageLimit(source)) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt && !m_9236_().f_46443_ && attackingEntity instanceof LivingEntity attacker) {
                rememberRetaliationTarget(attacker);
            }
            return hurt;
        }

        if (source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268549_)) {
            return false;
        }

        // The budget is only enforced on the server side, where it is checked.
        if (!m_9236_().f_46443_ && getRemainingDamageBudget() <= 0.0F) {
            return false;
        }

        // NaN fails every comparison, so it is rejected explicitly. Zero and negative hits are
        // dropped before they can reach the superclass.
        if (Float.isNaN(amount) || amount <= 0.0F) {
            return false;
        }

        // Infinite damage is reduced to the cap before halving, so an infinite projectile hit
        // deals 15.
        if (Float.isInfinite(amount)) {
            amount = 30.0F;
        }

        // Projectile damage is halved, and every hit is capped.
        float adjustedAmount = amount;
        boolean projectileDamage = directEntity instanceof Projectile
                || source.m_269533_(DamageTypeTags.f_268524_);

        if (projectileDamage) {
            adjustedAmount *= 0.5F;
        }

        adjustedAmount = Math.min(adjustedAmount, 30.0F);
        if (adjustedAmount <= 0.0F) {
            return false;
        }

        boolean hurt = super.m_6469_(source, adjustedAmount);
        // Only attackers that actually landed a hit are remembered, and only on the server.
        if (hurt && !m_9236_().f_46443_ && attackingEntity instanceof LivingEntity attacker) {
            rememberRetaliationTarget(attacker);
        }
        return hurt;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    public boolean m_213824_() {
        return true;
    }

    public boolean m_5829_() {
        return !isDormantBeforeIntro();
    }

    public boolean m_6087_() {
        return !isDormantBeforeIntro();
    }

    public boolean m_6094_() {
        return false;
    }

    protected void m_7324_(Entity entity) {
        if (m_20365_(entity)) {
            return;
        }

        entity.m_7334_(this);
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    protected void m_7840_(double yMotion, boolean onGround, BlockState state, BlockPos position) {
    }

    protected SoundEvent m_7515_() {
        // No ambient sound plays while dormant, acting or turning, so idle sounds do not overlap
        // action audio.
        if (isDormantBeforeIntro() || isDoingAction() || isPreTurning()) {
            return null;
        }
        return SoundEvents.f_215776_;
    }

    protected SoundEvent m_7975_(DamageSource damageSource) {
        return SoundEvents.f_215763_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_215779_;
    }

    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        if (boundShriekerPos != null) {
            tag.m_128356_("TwistedWardenBoundShriekerPos", boundShriekerPos.m_121878_());
        }
        tag.m_128405_("TwistedWardenSpecialAbilityGap", specialAbilityGapTicks);
        tag.m_128405_("TwistedWardenActionId", getActionId());
        tag.m_128405_("TwistedWardenActionTick", getActionTick());
        tag.m_128405_("TwistedWardenActionTotal", getActionTotalTicks());
        tag.m_128405_("TwistedWardenSwipeCooldown", swipeCooldown);
        tag.m_128405_("TwistedWardenSonicCooldown", sonicBoomCooldown);
        tag.m_128405_("TwistedWardenSpinCooldown", spinAttackCooldown);
        tag.m_128405_("TwistedWardenRoarCooldown", roarCooldown);
        tag.m_128405_("TwistedWardenDeathExperienceTotal", deathExperienceTotal);
        tag.m_128405_("TwistedWardenDeathExperienceDropped", deathExperienceDropped);
        tag.m_128405_("TwistedWardenRoarSummonTargetCount", roarSummonTargetCount);
        tag.m_128405_("TwistedWardenRoarSummonSlotsProcessed", roarSummonSlotsProcessed);
        tag.m_128405_("TwistedWardenVomitCooldown", vomitCooldown);
        tag.m_128379_("TwistedWardenVomitLayoutPrepared", vomitLayoutPrepared);
        tag.m_128405_("TwistedWardenVomitPlacementsProcessed", vomitPlacementsProcessed);
        // Placements are written only while a layout is prepared, matching the load side, which
        // reads them only under the same flag.
        if (vomitLayoutPrepared) {
            long[] packedPlacements = new long[vomitPendingPlacements.size()];
            for (int index = 0; index < vomitPendingPlacements.size(); index++) {
                packedPlacements[index] = vomitPendingPlacements.get(index).m_121878_();
            }
            tag.m_128388_("TwistedWardenVomitPlacements", packedPlacements);
        }
        tag.m_128379_("TwistedWardenIntroHasBegun", introHasBegun);
        tag.m_128379_("TwistedWardenIntroCompleted", introCompleted);
        tag.m_128350_("TwistedWardenIntroFacingYaw", f_19804_.m_135370_(INTRO_FACING_YAW));
        tag.m_128350_("TwistedWardenDeathFacingYaw", f_19804_.m_135370_(DEATH_FACING_YAW));
        tag.m_128405_("TwistedWardenRoarCooldown", roarCooldown);
        tag.m_128379_("TwistedWardenRoarCooldownWaitingForMinions", roarCooldownWaitingForMinions);
        tag.m_128405_("TwistedWardenRoarSummonTargetCount", roarSummonTargetCount);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // The presence of a bound shrieker position decides the value passed here: 0.0 when bound,
        // 1.25 when free. Saving without the key therefore always reloads as unbound.
        if (tag.m_128441_("TwistedWardenBoundShriekerPos")) {
            boundShriekerPos = BlockPos.m_122022_(tag.m_128454_("TwistedWardenBoundShriekerPos"));
            m_274367_(0.0F);
        } else {
            boundShriekerPos = null;
            m_274367_(1.25F);
        }

        if (tag.m_128441_("TwistedWardenActionId")) {
            f_19804_.m_135381_(ACTION_ID, tag.m_128451_("TwistedWardenActionId"));
        }
        // Loaded before the dropped count because that count's clamp uses this value as its upper
        // bound.
        deathExperienceTotal = Math.max(0, tag.m_128451_("TwistedWardenDeathExperienceTotal"));
        // The dropped count is clamped to 0..total, so a damaged tag can never report more
        // experience dropped than the total, and the rest to drop is never negative.
        deathExperienceDropped = Mth.m_14045_(tag.m_128451_("TwistedWardenDeathExperienceDropped"), 0, deathExperienceTotal);
        if (tag.m_128441_("TwistedWardenActionTick")) {
            f_19804_.m_135381_(ACTION_TICK, tag.m_128451_("TwistedWardenActionTick"));
        }
        if (tag.m_128441_("TwistedWardenActionTotal")) {
            f_19804_.m_135381_(ACTION_TOTAL_TICKS, tag.m_128451_("TwistedWardenActionTotal"));
        }
        if (tag.m_128441_("TwistedWardenSwipeCooldown")) {
            swipeCooldown = tag.m_128451_("TwistedWardenSwipeCooldown");
        }
        if (tag.m_128441_("TwistedWardenSonicCooldown")) {
            sonicBoomCooldown = tag.m_128451_("TwistedWardenSonicCooldown");
        }
        if (tag.m_128441_("TwistedWardenSpinCooldown")) {
            spinAttackCooldown = tag.m_128451_("TwistedWardenSpinCooldown");
        }
        if (tag.m_128441_("TwistedWardenRoarCooldown")) {
            roarCooldown = tag.m_128451_("TwistedWardenRoarCooldown");
        }
        roarCooldownWaitingForMinions = tag.m_128471_("TwistedWardenRoarCooldownWaitingForMinions");
        if (tag.m_128441_("TwistedWardenVomitCooldown")) {
            vomitCooldown = tag.m_128451_("TwistedWardenVomitCooldown");
        }
        if (tag.m_128441_("TwistedWardenRoarSummonTargetCount")) {
            roarSummonTargetCount = tag.m_128451_("TwistedWardenRoarSummonTargetCount");
        }
        if (tag.m_128441_("TwistedWardenRoarSummonSlotsProcessed")) {
            roarSummonSlotsProcessed = tag.m_128451_("TwistedWardenRoarSummonSlotsProcessed");
        }
        if (tag.m_128441_("TwistedWardenSpecialAbilityGap")) {
            specialAbilityGapTicks = Math.max(0, tag.m_128451_("TwistedWardenSpecialAbilityGap"));
        }

        // Transient attack state is not saved, so it is reset here. An action resumed from its
        // saved tick then starts with empty hit caches and no leftover movement.
        clearAllSwipeHitCaches();
        clearSpinAttackMovementState();
        clearSonicBoomState();
        // Clearing the vomit state must come before the layout is rebuilt below. Otherwise the
        // restored placements would be wiped or appended onto stale entries.
        clearVomitActionState();

        if (tag.m_128471_("TwistedWardenVomitLayoutPrepared")) {
            vomitLayoutPrepared = true;
            long[] packedPlacements = tag.m_128467_("TwistedWardenVomitPlacements");
            for (long packedPosition : packedPlacements) {
                vomitPendingPlacements.add(BlockPos.m_122022_(packedPosition));
            }
            // The cursor is clamped to the size of the list just rebuilt. If the saved array is
            // shorter or missing, placement resumes at the end instead of indexing past it.
            vomitPlacementsProcessed = Mth.m_14045_(
                    tag.m_128451_("TwistedWardenVomitPlacementsProcessed"),
                    0,
                    vomitPendingPlacements.size()
            );
        }

        boolean containsIntroState = tag.m_128441_("TwistedWardenIntroHasBegun")
                || tag.m_128441_("TwistedWardenIntroCompleted");

        // The intro flags are read together only when at least one is saved. Each missing flag
        // then reads as false.
        if (containsIntroState) {
            introHasBegun = tag.m_128471_("TwistedWardenIntroHasBegun");
            introCompleted = tag.m_128471_("TwistedWardenIntroCompleted");
            float savedIntroYaw = tag.m_128441_("TwistedWardenIntroFacingYaw")
                    ? tag.m_128457_("TwistedWardenIntroFacingYaw")
                    : m_146908_();
            f_19804_.m_135381_(INTRO_FACING_YAW, Mth.m_14177_(savedIntroYaw));
        } else {
            // Data without intro state is treated as having finished the intro, so it never stays dormant.
            introHasBegun = true;
            introCompleted = true;
            f_19804_.m_135381_(INTRO_FACING_YAW, Mth.m_14177_(m_146908_()));
        }
        // The synced visual flag mirrors introCompleted after every load, so watchers match the
        // server-side flag.
        f_19804_.m_135381_(INTRO_COMPLETED_VISUAL, introCompleted);

        // A missing death yaw falls back to the current facing, wrapped into the normal degree
        // range.
        float savedDeathYaw = tag.m_128441_("TwistedWardenDeathFacingYaw")
                ? tag.m_128457_("TwistedWardenDeathFacingYaw")
                : m_146908_();
        f_19804_.m_135381_(DEATH_FACING_YAW, Mth.m_14177_(savedDeathYaw));

        // This runs last because the dormant check depends on the intro flags restored above.
        if (isDormantBeforeIntro()) {
            enterDormantState();
        } else {
            this.m_6842_(false);
        }
    }

}
