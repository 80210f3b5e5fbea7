package com.yd2.entity.boss;
import com.yd2.entity.util.TwistedWardenCombatUtil;
import com.yd2.ydtwo.block.TwistedShriekerBlock;
import com.yd2.ydtwo.config.YDTwoCommonConfig;
import com.yd2.ydtwo.integration.TwistedWardenShriekerIntegration;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {
    private boolean configuredMaxHealthApplied;

    @Nullable
    private BlockPos boundShriekerPos;
    private int noTargetTicks;
    private boolean recoveringAtShrieker;
    private int recoveryHealTicks;

    private static final int VOMIT_EFFECT_START_TICK = Math.round(49.0F);
    private static final int VOMIT_EFFECT_END_TICK = Math.round(80.0F);

    private int sonicBoomCooldown;
    private int spinAttackCooldown;

    private int damageLimitWindowTicks;
    private float damageTakenInCurrentWindow;

    private int vomitCooldown;

    private final List<BlockPos> vomitPendingPlacements = new ArrayList<>();
    private boolean vomitLayoutPrepared;
    private int vomitPlacementsProcessed;

    private void placeVomitPatchesForTick(int actionTick) {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (vomitPendingPlacements.isEmpty()) return;

        // Patches are spread evenly over the effect window, ticks 49 to 80 inclusive (32 ticks).
        // With 64 pending positions, at tick 49 the expected count is ceil(1*64/32) = 2, and by
        // tick 80 it reaches all 64.
        int effectWindowLength = VOMIT_EFFECT_END_TICK - VOMIT_EFFECT_START_TICK + 1;
        int elapsedEffectTicks = actionTick - VOMIT_EFFECT_START_TICK + 1;
        // The count is clamped to the list size, so calls before the window place nothing and
        // calls after it never index past the end. Each position is placed at most once because
        // vomitPlacementsProcessed only grows until clearVomitActionState resets it.
        int expectedPlacementCount = Mth.m_14045_(
                (int) Math.ceil((double) (elapsedEffectTicks * vomitPendingPlacements.size()) / effectWindowLength),
                0,
                vomitPendingPlacements.size()
        );

        while (vomitPlacementsProcessed < expectedPlacementCount) {
            BlockPos placementPosition = vomitPendingPlacements.get(vomitPlacementsProcessed);
            placeSoulVomitBlock(server, placementPosition);
            vomitPlacementsProcessed++;
        }
    }

    /**
     * The key puts x in the high 32 bits and the low 32 bits of z in the low half. z is masked so
     * that a negative z cannot sign-extend over x.
     */
    private static long localVomitCellKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private static long horizontalVomitCellKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private void clearVomitActionState() {
        vomitPendingPlacements.clear();
        vomitLayoutPrepared = false;
        vomitPlacementsProcessed = 0;
    }

    protected void m_7355_(BlockPos position, BlockState blockState) {
        // No step sounds.
    }

    public float m_6100_() {
        return 0.5F;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof TwistedWardenEntity) return true;
        if (TwistedWardenMinionHandler.isOwnedBy(entity, this)) return true;
        return super.m_7307_(entity);
    }

    /**
     * Invulnerability frames are cleared so this hit lands even right after another one. The old
     * value is restored only when the hit fails. On success the target keeps whatever frames the
     * hurt call set.
     */
    private boolean hurtIgnoringTargetInvulnerability(LivingEntity target, float damage) {
        int oldInvulnerableTime = target.f_19802_;
        target.f_19802_ = 0;
        boolean hurt = target.m_6469_(TwistedWardenCombatUtil.createDirectDamageSource(this), damage);
        if (!hurt) {
            target.f_19802_ = oldInvulnerableTime;
            return false;
        }
        TwistedWardenCombatUtil.applyAntiHealIfHighHealth(target);
        return true;
    }

    public boolean bypassesCustomDamageLimit(DamageSource source) {
        return source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_);
    }

    /**
     * When no window is open, the full 30 is reported even if damageTakenInCurrentWindow still
     * holds a stale value.
     */
    public float getRemainingDamageBudget() {
        if (damageLimitWindowTicks <= 0) return 30.0F;
        return Math.max(0.0F, 30.0F - damageTakenInCurrentWindow);
    }

    /**
     * The cap is 30 damage per 20-tick window, and a single hit is limited to 30. A non-player
     * attacker with more than 90 max health is limited to 10 per hit. For example, with 25 already
     * taken in the window, a 12-damage hit is cut to 5.
     */
    public float reserveFinalIncomingDamage(DamageSource source, float finalDamage) {
        // NaN, zero and negative damage reserve nothing. Infinite damage is treated as a full 30
        // and then capped like any other hit.
        if (Float.isNaN(finalDamage) || finalDamage <= 0.0F) return 0.0F;
        if (Float.isInfinite(finalDamage)) finalDamage = 30.0F;

        float perHitDamageLimit = 30.0F;
        Entity attackingEntity = source.m_7639_();
        if (attackingEntity instanceof LivingEntity attacker) {
            if (!(attacker instanceof Player) && attacker.m_21233_() > 90.0F) {
                perHitDamageLimit = Math.min(perHitDamageLimit, 10.0F);
            }
        }

        // The window starts on the first hit after it has expired, not on a fixed schedule, and it
        // clears the running total.
        if (damageLimitWindowTicks <= 0) {
            damageLimitWindowTicks = 20;
            damageTakenInCurrentWindow = 0.0F;
        }

        float remainingBudget = Math.max(0.0F, 30.0F - damageTakenInCurrentWindow);
        float allowedDamage = Math.min(perHitDamageLimit, remainingBudget);
        float cappedDamage = Math.min(finalDamage, allowedDamage);
        if (cappedDamage > 0.0F) {
            // The running total is clamped to 30, so getRemainingDamageBudget never reports a
            // negative remainder.
            damageTakenInCurrentWindow = Math.min(30.0F,
                    damageTakenInCurrentWindow + cappedDamage);
        }
        return cappedDamage;
    }

    @Nullable
    private ServerPlayer findResponsibleKiller(DamageSource damageSource) {
        Entity attackingEntity = damageSource.m_7639_();
        if (attackingEntity instanceof ServerPlayer attackerPlayer) return attackerPlayer;

        Player lastPlayer = f_20888_;
        if (lastPlayer instanceof ServerPlayer lastServerPlayer) return lastServerPlayer;

        LivingEntity killCredit = m_21232_();
        if (killCredit instanceof ServerPlayer killCreditServerPlayer) return killCreditServerPlayer;

        return null;
    }

    /**
     * The first kill by a player is worth 15000 experience and every later kill 1000. The counter
     * is raised here, so calling this twice for one death counts two kills.
     */
    private int preparePlayerKillExperience(DamageSource damageSource) {
        if (m_9236_().f_46443_) return 0;
        ServerPlayer killer = findResponsibleKiller(damageSource);
        if (killer == null) return 0;

        CompoundTag playerRootData = killer.getPersistentData();
        CompoundTag persistedData = playerRootData.m_128469_("PlayerPersisted");
        CompoundTag modData = persistedData.m_128469_("ydtwo");
        // A missing or negative stored count is treated as zero, which grants the first-kill
        // reward.
        int previousKillCount = Math.max(0, modData.m_128451_("TwistedWardenKills"));
        int experienceReward = previousKillCount == 0 ? 15000 : 1000;

        // The nested tags are written back explicitly, so the count is stored even when the child
        // compounds were freshly created.
        modData.m_128405_("TwistedWardenKills", previousKillCount + 1);
        persistedData.m_128365_("ydtwo", modData);
        playerRootData.m_128365_("PlayerPersisted", persistedData);
        return experienceReward;
    }

    public void bindToTwistedShrieker(BlockPos shriekerPos) {
        if (shriekerPos == null) return;
        // An immutable copy is stored so that a mutable position passed in cannot shift the
        // binding later. Step height is set to 0 so that a bound warden does not walk up blocks.
        boundShriekerPos = shriekerPos.m_7949_();
        m_274367_(0.0F);

        TwistedWardenShriekerIntegration.bind(this, shriekerPos);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_ && reason.m_146965_() && m_9236_() instanceof ServerLevel server) {
            TwistedWardenShriekerIntegration.notifyOwnerGone(this, server);
        }
        super.m_142687_(reason);
    }

    private void applyPostIntroSpecialCooldowns() {
        if (m_9236_().f_46443_) return;
        sonicBoomCooldown = Mth.m_216287_(f_19796_, 100, 240);
        spinAttackCooldown = Mth.m_216287_(f_19796_, 160, 320);
        vomitCooldown = Mth.m_216287_(f_19796_, 80, 200);
    }

    /**
     * A live, attackable target resets all recovery state. After 400 ticks without one, the warden
     * teleports to its shrieker and then heals 50 every 20 ticks until full, if the config allows
     * it. The counter only advances while no action or pre-turn is running.
     */
    private void tickShriekerReturnAndRecovery() {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (boundShriekerPos == null || isDeathSequenceActive() || isDormantBeforeIntro() || isIntroActive()) return;

        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_() && canAttackEntity(target)) {
            noTargetTicks = 0;
            recoveringAtShrieker = false;
            recoveryHealTicks = 0;
            return;
        }

        if (isDoingAction() || isPreTurning()) return;

        noTargetTicks++;
        // The teleport is attempted once per tick after the threshold. If the shrieker block is
        // gone, recoveringAtShrieker stays false and it keeps retrying.
        if (!recoveringAtShrieker && noTargetTicks >= 400) returnToBoundShrieker(server);
        if (!recoveringAtShrieker) return;

        m_21573_().m_26573_();
        stopHorizontalMovementButKeepGravity();
        if (!YDTwoCommonConfig.TWISTED_WARDEN_RECOVERY_HEALING.get()) {
            recoveryHealTicks = 0;
            return;
        }
        if (m_21223_() >= m_21233_()) {
            recoveryHealTicks = 0;
            return;
        }

        recoveryHealTicks++;
        if (recoveryHealTicks < 20) return;
        recoveryHealTicks = 0;
        m_5634_(50.0F);
    }

    private void returnToBoundShrieker(ServerLevel server) {
        if (boundShriekerPos == null) return;

        BlockState shriekerState = server.m_8055_(boundShriekerPos);
        // The teleport happens only if the bound position still holds a TwistedShriekerBlock.
        if (!(shriekerState.m_60734_() instanceof TwistedShriekerBlock)) return;

        double destinationX = boundShriekerPos.m_123341_() + 0.5D;
        double destinationY = boundShriekerPos.m_123342_() + 1.0D;
        double destinationZ = boundShriekerPos.m_123343_() + 0.5D;

        m_21573_().m_26573_();
        // Velocity is zeroed both before and after the teleport so that no momentum carries over
        // to the new position.
        m_20256_(Vec3.f_82478_);
        m_6021_(destinationX, destinationY, destinationZ);
        m_20256_(Vec3.f_82478_);
        f_19812_ = true;
        recoveringAtShrieker = true;
        recoveryHealTicks = 0;
    }

    @Override
    protected void m_6135_() {
        // A bound warden never jumps.
        if (boundShriekerPos != null) return;
        super.m_6135_();
    }

    @Override
    public void m_6478_(MoverType moverType, Vec3 movement) {
        if (boundShriekerPos == null || m_9236_().f_46443_ || moverType != MoverType.SELF) {
            super.m_6478_(moverType, movement);
            return;
        }
        double oldX = m_20185_();
        double oldY = m_20186_();
        double oldZ = m_20189_();
        super.m_6478_(moverType, movement);

        boolean hadHorizontalMovement = Math.abs(movement.f_82479_) > 1.0E-6D || Math.abs(movement.f_82481_) > 1.0E-6D;
        boolean automaticallyClimbed = hadHorizontalMovement && movement.f_82480_ <= 0.0D && m_20186_() > oldY + 0.0001D;
        if (!automaticallyClimbed) return;

        m_6034_(oldX, oldY, oldZ);
        Vec3 currentVelocity = m_20184_();
        m_20334_(0.0D, Math.min(0.0D, currentVelocity.f_82480_), 0.0D);
        f_19812_ = true;
    }

    /**
     * The current health fraction is kept across the change. For example, 300 of 600 health
     * becomes 500 after the maximum changes to 1000. This runs once, on the server only.
     */
    private void applyConfiguredMaxHealth() {
        if (m_9236_().f_46443_) return;
        if (configuredMaxHealthApplied) return;

        AttributeInstance maxHealthAttribute = m_21051_(Attributes.f_22276_);
        if (maxHealthAttribute == null) return;

        double oldMaximum = m_21233_();
        float oldHealth = m_21223_();
        // A non-positive old maximum is treated as full health, which avoids dividing by zero.
        double healthPercentage = oldMaximum > 0.0D ? oldHealth / oldMaximum : 1.0D;
        double configuredMaximum = YDTwoCommonConfig.TWISTED_WARDEN_MAX_HEALTH.get();
        maxHealthAttribute.m_22100_(configuredMaximum);

        float newMaximum = m_21233_();
        m_21153_(Mth.m_14036_((float) (newMaximum * healthPercentage), 0.0F, newMaximum));
        configuredMaxHealthApplied = true;
    }

    public boolean m_6129_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    @Nullable
    public BlockPos getBoundShriekerPos() {
        return boundShriekerPos;
    }

    /**
     * Projectiles are swallowed only during an active vomit before tick 49, which is when patch
     * placement begins.
     */
    public boolean isVomitProjectileSwallowWindow() {
        return isVomitActive() && getActionTick() < VOMIT_EFFECT_START_TICK;
    }

    private void tickVomitProjectileSwallowing() {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        if (!isVomitProjectileSwallowWindow()) return;

        Vec3 mouthPosition = getVomitSoulVisualDestination(1.0F);
        AABB searchBox = m_20191_().m_82400_(30.0D);
        List<Projectile> projectiles = server.m_6443_(Projectile.class, searchBox, nearbyProjectile -> !nearbyProjectile.m_213877_()
                && m_20280_(nearbyProjectile) <= 30.0D * 30.0D);

        for (Projectile projectile : projectiles) {
            Vec3 toMouth = mouthPosition.m_82546_(projectile.m_20182_());
            double distanceSquared = toMouth.m_82556_();
            // A projectile that is already at the mouth or within its capture distance (1 plus
            // half its width) is discarded, not pulled.
            if (distanceSquared < 1.0E-8D) {
                projectile.m_146870_();
                continue;
            }

            double distance = Math.sqrt(distanceSquared);
            double captureDistance = 1.0D + projectile.m_20205_() * 0.5D;
            if (distance <= captureDistance) {
                projectile.m_146870_();
                continue;
            }

            // Suction speed goes from 0.30 at 30 blocks up to 0.85 at the mouth, and it is set
            // fresh each tick rather than added to existing motion.
            double proximity = 1.0D - Mth.m_14008_(distance / 30.0D, 0.0D, 1.0D);
            double suctionSpeed = 0.30D + 0.55D * proximity;
            Vec3 direction = toMouth.m_82490_(1.0D / distance);
            projectile.m_20256_(direction.m_82490_(suctionSpeed));
            projectile.f_19812_ = true;
            projectile.f_19864_ = true;
        }
    }

    private void pushMobsOffTop() {
        if (!(m_9236_() instanceof ServerLevel server) || m_213877_()) return;

        AABB wardenBox = m_20191_();
        double topY = wardenBox.f_82292_;
        AABB searchArea = new AABB(
                wardenBox.f_82288_ - 0.1D,
                topY - 0.35D,
                wardenBox.f_82290_ - 0.1D,
                wardenBox.f_82291_ + 0.1D,
                topY + 1.5D,
                wardenBox.f_82293_ + 0.1D
        );

        List<Mob> mobs = server.m_6443_(Mob.class, searchArea, nearbyMob -> nearbyMob != this
                && nearbyMob.m_6084_()
                && !nearbyMob.m_213877_()
                && !m_20365_(nearbyMob));

        for (Mob mob : mobs) {
            AABB mobBox = mob.m_20191_();
            double mobFeetY = mobBox.f_82289_;
            // Only mobs whose feet lie within 0.35 of the warden's top and that overlap it
            // horizontally are pushed.
            if (mobFeetY < topY - 0.35D || mobFeetY > topY + 0.35D) continue;

            boolean overlapsX = mobBox.f_82291_ > wardenBox.f_82288_ && mobBox.f_82288_ < wardenBox.f_82291_;
            boolean overlapsZ = mobBox.f_82293_ > wardenBox.f_82290_ && mobBox.f_82290_ < wardenBox.f_82293_;
            if (!overlapsX || !overlapsZ) continue;

            double deltaX = mob.m_20185_() - m_20185_();
            double deltaZ = mob.m_20189_() - m_20189_();
            double horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;

            // When the mob is centered on the warden, it is pushed along the body's facing
            // direction instead, and along +X if that is zero too. This avoids normalizing a zero
            // vector.
            if (horizontalDistanceSquared < 1.0E-6D) {
                Vec3 fallback = getBodyForwardFlat();
                deltaX = fallback.f_82479_;
                deltaZ = fallback.f_82481_;
                horizontalDistanceSquared = deltaX * deltaX + deltaZ * deltaZ;
            }
            if (horizontalDistanceSquared < 1.0E-6D) {
                deltaX = 1.0D;
                deltaZ = 0.0D;
                horizontalDistanceSquared = 1.0D;
            }

            double inverseDistance = 1.0D / Math.sqrt(horizontalDistanceSquared);
            double pushX = deltaX * inverseDistance * 0.4D;
            double pushZ = deltaZ * inverseDistance * 0.4D;

            Vec3 oldMovement = mob.m_20184_();
            // Existing horizontal motion is damped to 20% and then the push is added. Upward
            // motion is removed, so the mob slides off rather than riding up.
            mob.m_20334_(
                    oldMovement.f_82479_ * 0.20D + pushX,
                    Math.min(oldMovement.f_82480_, 0.0D),
                    oldMovement.f_82481_ * 0.20D + pushZ
            );
            syncVelocity(mob);
        }
    }

    public boolean isEmergenceDamageImmune() {
        int action = getActionId();
        // Emergence action ids.
        return action == 9 || action == 6;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // During the emergence actions the warden ignores every damage source except the two types
        // that also bypass the damage limit.
        if (isEmergenceDamageImmune() && !bypassesCustomDamageLimit(source)) {
            return true;
        }
        return super.m_6673_(source);
    }
}
