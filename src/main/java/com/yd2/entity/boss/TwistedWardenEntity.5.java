package com.yd2.entity.boss;
import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;
import com.yd2.ydtwo.YDTwo;
import com.yd2.ydtwo.data.TwistedWardenRoarSummonData;
import com.yd2.ydtwo.registry.ModEntities;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class TwistedWardenEntity extends Monster {
    public static final int SWIPE_ONE_TOTAL_TICKS = Math.round(70.0F);
    public static final int SWIPE_TWO_TOTAL_TICKS = Math.round(105.0F);
    public static final int ROAR_EFFECT_START_TICK = Math.round(15.0F);
    public static final int ROAR_EFFECT_END_TICK = Math.round(46.0F);
    public static final int SONIC_BOOM_TOTAL_TICKS = Math.round(80.834F);

    private final IntSet firstSwipeHitIds = new IntOpenHashSet();
    private final IntSet secondSwipeHitIds = new IntOpenHashSet();

    private final IntSet swipeTwoFirstHitIds = new IntOpenHashSet();
    private final IntSet swipeTwoSecondHitIds = new IntOpenHashSet();

    private final IntSet sonicBoomRingHitKeys = new IntOpenHashSet();

    private final LongSet soulVomitPlacedPositions = new LongOpenHashSet();

    private final Int2LongOpenHashMap spinTargetNextHitGameTime = new Int2LongOpenHashMap();

    private int swipeCooldown;
    private int sonicBoomCooldown;

    private int roarSummonTargetCount;
    private int roarSummonSlotsProcessed;

    private float spinMovementYaw;
    private boolean spinMovementInitialized;
    private int spinStraightTicksRemaining;
    private int spinBounceCooldownTicks;
    private Vec3 spinLastCommandedMovement = Vec3.f_82478_;

    private int sonicProjectilesSpawned;
    private int sonicProjectileStyle = -1;
    private boolean sonicBoomDirectionLocked;
    private boolean sonicBoomFired;

    private Vec3 sonicBoomOrigin = Vec3.f_82478_;
    private Vec3 sonicBoomDirection = Vec3.f_82478_;

    private static Vec3 beamLeft(Vec3 forward) {
        Vec3 left = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // Straight up or down gives a zero cross product, so world X is used as the side axis.
        if (left.m_82556_() < 1.0E-6D) {
            left = new Vec3(1.0D, 0.0D, 0.0D);
        }

        return left.m_82541_();
    }

    private static Vec3 beamUp(Vec3 forward, Vec3 left) {
        Vec3 up = left.m_82537_(forward);
        // Fallback in case left and forward turn out parallel.
        if (up.m_82556_() < 1.0E-6D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }

        return up.m_82541_();
    }

    private void tickPlaceholderAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();

        // Does nothing but count ticks in place until the action's length is reached.
        int tick = this.getActionTick() + 1;
        this.setActionTick(tick);

        if (tick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    private void doSwipeTick(float progress, double startAngle, double endAngle, IntSet alreadyHit) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // The wedge sweeps from startAngle to endAngle as progress goes from 0 to 1.
            double yaw = Mth.m_14139_(progress, startAngle, endAngle);
            Vec3 swipeDirection = rotateFlat(getBodyForwardFlat(), yaw);

            AABB searchBox = this.m_20191_().m_82377_(11.0D, 8.0D, 11.0D);
            List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, this::canAttackEntity);
            double halfAngleCosine = Math.cos(Math.toRadians(16.0D));

            for (LivingEntity target : targets) {
                // Each target is hit at most once per swipe; the set is cleared only when a new
                // swipe starts.
                if (alreadyHit.contains(target.m_19879_())) {
                    continue;
                }

                Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
                Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);

                double distance = flatToTarget.m_82553_();

                // A target almost exactly at the center has no usable direction, so it is skipped
                // rather than normalizing a near-zero vector.
                if (distance < 1.0E-3D) {
                    continue;
                }

                if (distance > 9.0D) {
                    continue;
                }

                Vec3 targetDirection = flatToTarget.m_82541_();

                // Keeps only targets within 16 degrees either side of the current swipe direction,
                // a 32 degree wedge.
                if (targetDirection.m_82526_(swipeDirection) < halfAngleCosine) {
                    continue;
                }

                // Base damage unless the target's max health is above 200; then 5 percent of max
                // health if larger, so 1000 max health gives 50.
                float damage = scaleSwipeDamage(target, 41.67F);

                // The target is recorded as hit only if the damage landed, so a target that took
                // no damage can still be hit later in the same sweep.
                if (hurtWithShieldBreak(target, damage)) {
                    alreadyHit.add(target.m_19879_());

                    // Closer targets are knocked back harder
                    double closeness = 1.0D - Mth.m_14008_(distance / 9.0D, 0.0D, 1.0D);
                    // Knockback runs from 1.4 at 9 blocks to 2.35 at point-blank, plus a fixed
                    // 0.85 upward.
                    double push = Mth.m_14139_(closeness, 1.4D, 2.35D);

                    target.m_20256_(
                            targetDirection
                                    .m_82490_(push)
                                    .m_82520_(0.0D, 0.85D, 0.0D)
                    );

                    syncVelocity(target);
                }
            }

            spawnSwipeGroundParticles(serverLevel, swipeDirection, halfAngleCosine);
        }
    }

    private void spawnSwipeGroundParticles(ServerLevel serverLevel, Vec3 swipeDirection, double halfAngleCosine) {
        // Samples every second block column in a square of radius 9 and then applies the same
        // distance and wedge tests as the hit check, so particles trace the swipe's reach.
        int minX = Mth.m_14107_(this.m_20185_() - 9.0D);
        int maxX = Mth.m_14107_(this.m_20185_() + 9.0D);
        int minZ = Mth.m_14107_(this.m_20189_() - 9.0D);
        int maxZ = Mth.m_14107_(this.m_20189_() + 9.0D);

        int step = 2;

        for (int x = minX; x <= maxX; x += step) {
            for (int z = minZ; z <= maxZ; z += step) {
                Vec3 candidate = new Vec3(
                        x + 0.5D,
                        this.m_20186_(),
                        z + 0.5D
                );

                Vec3 flat = candidate.m_82546_(this.m_20182_());
                flat = new Vec3(flat.f_82479_, 0.0D, flat.f_82481_);

                double distance = flat.m_82553_();

                if (distance < 1.0E-3D) {
                    continue;
                }

                if (distance > 9.0D) {
                    continue;
                }

                Vec3 direction = flat.m_82541_();

                if (direction.m_82526_(swipeDirection) < halfAngleCosine) {
                    continue;
                }

                // Starts 2 blocks above the warden's feet and searches up to 7 more below, so
                // ground from 2 above to 5 below the feet is found.
                BlockPos samplePos = BlockPos.m_274561_(
                        candidate.f_82479_,
                        this.m_20186_() + 2.0D,
                        candidate.f_82481_
                );

                BlockPos surface = findSurfaceBelow(serverLevel, samplePos, 7);

                if (surface == null) {
                    continue;
                }

                BlockState state = serverLevel.m_8055_(surface);

                if (state.m_60795_()) {
                    continue;
                }

                serverLevel.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, state),
                        surface.m_123341_() + 0.5D,
                        surface.m_123342_() + 1.05D,
                        surface.m_123343_() + 0.5D,
                        2,
                        0.25D,
                        0.06D,
                        0.25D,
                        0.04D
                );
            }
        }
    }

    @Nullable
    private static BlockPos findSurfaceBelow(ServerLevel serverLevel, BlockPos start, int maxDown) {
        BlockPos.MutableBlockPos mutable = start.m_122032_();

        // Checks maxDown + 1 blocks including the start, returning the first whose top face is
        // sturdy; a copy is returned because the cursor keeps changing.
        for (int i = 0; i <= maxDown; i++) {
            BlockState state = serverLevel.m_8055_(mutable);

            if (!state.m_60795_()
                    && state.m_60783_(serverLevel, mutable, Direction.UP)) {
                return mutable.m_7949_();
            }

            mutable.m_122173_(Direction.DOWN);
        }

        return null;
    }

    /**
     * Progress from 0 to 1 across the window, clamped outside it; the divisor is kept at least 1
     * so a zero-length window does not divide by zero.
     */
    private static float progressInsideWindow(int tick, int start, int end) {
        return Mth.m_14036_((float) (tick - start) / Math.max(1, end - start), 0.0F, 1.0F);
    }

    private static float scaleSwipeDamage(LivingEntity target, float baseDamage) {
        if (target.m_21233_() <= 200.0F) {
            return baseDamage;
        }

        return Math.max(baseDamage, target.m_21233_() * 0.05F);
    }

    private boolean hurtWithShieldBreak(LivingEntity target, float damage) {
        // Blocking is read before the hit, since taking damage may change the shield state.
        boolean wasBlocking = target instanceof Player player && player.m_21254_();
        boolean hurt = this.hurtIgnoringTargetInvulnerability(target, damage);

        if (wasBlocking && target instanceof Player player) {
            this.disableBlockingShield(player);
        }

        return hurt;
    }

    private void disableBlockingShield(Player player) {
        if (player.m_9236_().f_46443_ || player.m_21211_().m_41619_()) {
            return;
        }

        // Puts the used item on a 100-tick cooldown, stops its use, and sends entity event 30 to
        // clients.
        player.m_36335_().m_41524_(player.m_21211_().m_41720_(), 100);
        player.m_5810_();
        player.m_9236_().m_7605_(player, (byte) 30);
    }

    private static void syncVelocity(LivingEntity target) {
        // Marks the motion as changed so it is sent to clients; players also get the motion packet
        // directly.
        target.f_19864_ = true;
        target.f_19812_ = true;

        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(target));
        }
    }

    public void startSwipeOne(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.swipeCooldown > 0) {
            return;
        }

        // All four hit sets are cleared so no entity carries over as already hit into the new
        // swipe.
        this.clearAllSwipeHitCaches();
        // The cooldown is the swipe length plus 10 ticks, so another swipe can start only 10 ticks
        // after this one ends.
        this.swipeCooldown = SWIPE_ONE_TOTAL_TICKS + 10;
        this.startAction(1, SWIPE_ONE_TOTAL_TICKS);
        this.bindActionTarget(target);
    }

    public void startSwipeTwo(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.swipeCooldown > 0) {
            return;
        }

        this.clearAllSwipeHitCaches();
        this.swipeCooldown = SWIPE_TWO_TOTAL_TICKS + 10;
        this.startAction(2, SWIPE_TWO_TOTAL_TICKS);
        this.bindActionTarget(target);
    }

    public void startSwipeTwo() {
        this.startSwipeTwo(this.m_5448_());
    }

    public void startSonicBoom(@Nullable LivingEntity target) {
        if (this.isDoingAction() || this.sonicBoomCooldown > 0) {
            return;
        }

        this.clearSonicBoomState();
        this.sonicBoomCooldown = 300;
        this.startAction(5, SONIC_BOOM_TOTAL_TICKS);
        this.bindActionTarget(target);
        // The aim direction is set at start; the locked and fired flags cleared above say whether
        // it may still change and whether the boom has gone off.
        this.syncSonicBoomDirection(this.sonicBoomAimDirection(target));

        this.m_5496_(
                SoundEvents.f_215772_,
                6.5F,
                0.9F + this.m_217043_().m_188501_() * 0.12F
        );
    }

    public void startSonicBoom() {
        this.startSonicBoom(this.m_5448_());
    }

    private void bindActionTarget(@Nullable LivingEntity target) {
        // A missing or dead target leaves the current target and facing unchanged.
        if (target != null && target.m_6084_()) {
            this.m_6710_(target);
            this.turnTowardTargetInPlace(target, 20.0F, 7.0F);
        }
    }

    private void clearAllSwipeHitCaches() {
        this.firstSwipeHitIds.clear();
        this.secondSwipeHitIds.clear();
        this.swipeTwoFirstHitIds.clear();
        this.swipeTwoSecondHitIds.clear();
        this.clearSwipeLungeState();
    }

    private void clearSonicBoomState() {
        this.sonicBoomDirectionLocked = false;
        this.sonicBoomFired = false;
        this.sonicBoomOrigin = Vec3.f_82478_;
        this.sonicBoomDirection = Vec3.f_82478_;

        this.sonicBoomRingHitKeys.clear();
        this.soulVomitPlacedPositions.clear();

        this.sonicProjectilesSpawned = 0;
        this.sonicProjectileStyle = -1;
    }

    private void clearSpinAttackMovementState() {
        // Movement yaw restarts from the body's current yaw.
        this.spinMovementYaw = this.f_20883_;
        this.spinMovementInitialized = false;
        this.spinStraightTicksRemaining = 0;
        this.spinBounceCooldownTicks = 0;
        this.spinLastCommandedMovement = Vec3.f_82478_;
        this.spinTargetNextHitGameTime.clear();
    }

    private void tickRoarAction() {
        this.m_21573_().m_26573_();
        this.stopHorizontalMovementButKeepGravity();

        int tick = this.getActionTick() + 1;
        this.setActionTick(tick);

        if (tick == ROAR_EFFECT_START_TICK) {
            this.m_5496_(
                    SoundEvents.f_215769_,
                    8.0F,
                    0.5F
            );

            this.applyRoarDebuffs();
        }

        if (tick >= ROAR_EFFECT_START_TICK && tick <= ROAR_EFFECT_END_TICK) {
            this.applyRoarFrontPressure();
        }

        // Spread the summons evenly over the roar's effect window
        if (tick >= ROAR_EFFECT_START_TICK
                && tick <= ROAR_EFFECT_END_TICK
                && this.roarSummonTargetCount > 0) {
            // Inclusive on both ends, so with start 15 and end 46 the window is 32 ticks and
            // windowTick runs 1 to 32.
            int windowLength = ROAR_EFFECT_END_TICK - ROAR_EFFECT_START_TICK + 1;
            int windowTick = tick - ROAR_EFFECT_START_TICK + 1;

            // Ceiling of windowTick * count / windowLength is how many summons should exist by
            // this tick. With a 32-tick window and 5 summons, tick 1 gives ceil(5/32) = 1 and tick
            // 32 gives exactly 5, so the first spawns at once and the last lands on the final
            // window tick.
            int expectedProcessed = Mth.m_14045_(
                    (int) Math.ceil((double) (windowTick * this.roarSummonTargetCount) / windowLength),
                    0,
                    this.roarSummonTargetCount
            );

            // Catches up on every slot owed by this tick, so the total reaches the target even if
            // the count exceeds the window length and several spawn in one tick.
            while (this.roarSummonSlotsProcessed < expectedProcessed) {
                this.spawnOneRoarMinion();
                this.roarSummonSlotsProcessed++;
            }
        }

        if (tick >= this.getActionTotalTicks()) {
            this.finishCurrentAction();
        }
    }

    private void applyRoarDebuffs() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AABB area = this.m_20191_().m_82400_(10.0D);

            // The box is cut to a sphere of radius 10 (100 squared) around the warden.
            List<LivingEntity> targets = serverLevel.m_6443_(
                    LivingEntity.class,
                    area,
                    target -> this.canAttackEntity(target)
                            && this.m_20280_(target) <= 100.0D
            );

            for (LivingEntity target : targets) {
                target.m_147207_(
                        new MobEffectInstance(
                                MobEffects.f_216964_,
                                60,
                                0,
                                false,
                                true,
                                true
                        ),
                        this
                );

                target.m_147207_(
                        new MobEffectInstance(
                                MobEffects.f_19613_,
                                100,
                                0,
                                false,
                                true,
                                true
                        ),
                        this
                );
            }
        }
    }

    private void applyRoarFrontPressure() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 forward = this.getBodyForwardFlat();

            // A zero forward vector cannot be normalized, so no pressure is applied that tick.
            if (forward.m_82556_() < 1.0E-6D) {
                return;
            }

            forward = forward.m_82541_();

            // Forward rotated a quarter turn in the horizontal plane; only its absolute dot
            // product is used, so which side it points to does not matter.
            Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
            if (right.m_82556_() < 1.0E-6D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            } else {
                right = right.m_82541_();
            }

            // The pressure zone starts at the front edge of the body
            Vec3 zoneOrigin = this.m_20182_()
                    .m_82549_(forward.m_82490_(this.m_20205_() * 0.5D));

            AABB searchBox = this.m_20191_()
                    .m_82377_(
                            11.5D,
                            8.0D,
                            11.5D
                    );

            List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, this::canAttackEntity);

            double minimumY = this.m_20186_();
            double maximumY = minimumY + 8.0D;

            for (LivingEntity target : targets) {
                AABB targetBox = target.m_20191_();

                // Skips targets whose box lies wholly below the warden's feet or more than 8
                // blocks above them.
                if (targetBox.f_82292_ < minimumY || targetBox.f_82289_ > maximumY) {
                    continue;
                }

                Vec3 targetCenter = targetBox.m_82399_();
                Vec3 offset = targetCenter.m_82546_(zoneOrigin);

                double forwardDistance = offset.m_82526_(forward);
                double sideDistance = Math.abs(offset.m_82526_(right));

                // The zone is widened by half the target's width, at least 0.3, so a wide target
                // counts once its edge reaches the zone rather than its center.
                double extraMargin = Math.max(0.30D, target.m_20205_() * 0.5D);

                if (forwardDistance < -extraMargin) {
                    continue;
                }

                if (forwardDistance > 8.0D + extraMargin) {
                    continue;
                }

                if (sideDistance > 2.5D + extraMargin) {
                    continue;
                }

                this.applyRoarPressureToTarget(target, forward, forwardDistance);
            }
        }
    }

    private void applyRoarPressureToTarget(LivingEntity target, Vec3 forward, double forwardDistance) {
        Vec3 oldMovement = target.m_20184_();
        Vec3 oldFlatMovement = new Vec3(oldMovement.f_82479_, 0.0D, oldMovement.f_82481_);

        double oldForwardSpeed = oldFlatMovement.m_82526_(forward);
        // The part of the old horizontal motion perpendicular to forward, kept as is.
        Vec3 sideMovement = oldFlatMovement.m_82546_(forward.m_82490_(oldForwardSpeed));

        // Targets at the zone origin are pushed at 0.22 per tick, those 8 blocks out at 0.12,
        // linear in between; beyond 8 the clamp holds it at 0.12.
        double distanceProgress = Mth.m_14008_(forwardDistance / 8.0D, 0.0D, 1.0D);
        double requiredOutwardSpeed = Mth.m_14139_(
                distanceProgress,
                0.22D,
                0.12D
        );

        // Only raises the forward component, never lowers it: a target already moving away faster
        // keeps its speed, and sideways and vertical motion are kept.
        double finalForwardSpeed = Math.max(oldForwardSpeed, requiredOutwardSpeed);

        Vec3 finalFlatMovement = sideMovement.m_82549_(
                forward.m_82490_(finalForwardSpeed)
        );

        target.m_20334_(
                finalFlatMovement.f_82479_,
                oldMovement.f_82480_,
                finalFlatMovement.f_82481_
        );

        syncVelocity(target);
    }

    private int calculateRoarSummonCount() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // Only living players in survival or adventure within 64 blocks (4096 squared) count
            // toward the summon count.
            List<Player> nearbyPlayers = serverLevel.m_6443_(
                    Player.class,
                    this.m_20191_().m_82400_(64.0D),
                    player -> player.m_6084_()
                            && !player.m_7500_()
                            && !player.m_5833_()
                            && this.m_20280_(player) <= 4096.0D
            );

            return TwistedWardenRoarSummonData.rollTotalSummonCount(
                    serverLevel.m_46791_(),
                    nearbyPlayers.size(),
                    this.f_19796_
            );
        }

        // Returns 0 when not on the server, so no summons are scheduled there.
        return 0;
    }

    private void spawnOneRoarMinion() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            // Up to 24 tries to find a valid spot; one summon at most per call, and a call that
            // finds no spot spawns nothing while its slot is still counted.
            for (int attempt = 0; attempt < 24; attempt++) {
                BlockPos spawnPosition = this.findRoarMinionSpawnPosition(serverLevel);

                if (spawnPosition == null) {
                    continue;
                }

                TwistedWardenRoarSummonData.SummonDefinition summonDefinition =
                        TwistedWardenRoarSummonData.pickSummon(this.f_19796_);

                if (summonDefinition == null) {
                    return;
                }

                Entity createdEntity = summonDefinition.entityType().m_20615_(serverLevel);

                // A definition whose entity is not a Mob is logged and dropped for this slot
                // rather than retried.
                if (!(createdEntity instanceof Mob summon)) {
                    YDTwo.LOGGER.error(
                            "Twisted Warden roar summon '{}' is not a Mob and cannot be used.",
                            summonDefinition.entityId()
                    );
                    return;
                }

                summon.m_7678_(
                        spawnPosition.m_123341_() + 0.5D,
                        spawnPosition.m_123342_(),
                        spawnPosition.m_123343_() + 0.5D,
                        this.f_19796_.m_188501_() * 360.0F,
                        0.0F
                );

                ForgeEventFactory.onFinalizeSpawn(
                        summon,
                        serverLevel,
                        serverLevel.m_6436_(spawnPosition),
                        MobSpawnType.MOB_SUMMONED,
                        null,
                        null
                );

                TwistedWardenRoarSummonData.applyEquipment(
                        summon,
                        summonDefinition,
                        this.f_19796_
                );

                // An obstructed spot is retried with a new position and a new pick.
                if (!serverLevel.m_45786_(summon)) {
                    continue;
                }

                // Marked and given a target before being added so it joins the world already set
                // up.
                TwistedWardenMinionHandler.markAsMinion(summon, this);

                LivingEntity target = this.findClosestRoarTargetFor(summon);
                summon.m_6710_(target);

                // If adding to the world fails, the slot ends with no marker.
                if (!serverLevel.m_7967_(summon)) {
                    return;
                }

                TwistedWardenSummonMarkerEntity marker =
                        (TwistedWardenSummonMarkerEntity) ModEntities.TWISTED_WARDEN_SUMMON_MARKER
                                .get()
                                .m_20615_(serverLevel);

                if (marker != null) {
                    marker.initialize(summon);
                    serverLevel.m_7967_(marker);
                }

                return;
            }
        }
    }

    @Nullable
    private BlockPos findRoarMinionSpawnPosition(ServerLevel serverLevel) {
        // Interpolating the squared distance spreads positions evenly over the ring between 5 and 10 blocks
        double distanceSquared = Mth.m_14139_(
                this.f_19796_.m_188500_(),
                25.0D,
                100.0D
        );

        double distance = Math.sqrt(distanceSquared);
        double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;

        double x = this.m_20185_() + Math.cos(angle) * distance;
        double z = this.m_20189_() + Math.sin(angle) * distance;

        BlockPos sampleAbove = BlockPos.m_274561_(
                x,
                this.m_20186_() + 5.0D,
                z
        );

        // Ground is searched from 5 above the warden's feet down to 12 below.
        BlockPos below = findSurfaceBelow(serverLevel, sampleAbove, 17);

        if (below == null) {
            return null;
        }

        BlockPos spawnPosition = below.m_7494_();

        // The summon spot must have an empty collision shape and no fluid.
        if (!serverLevel.m_8055_(spawnPosition).m_60812_(serverLevel, spawnPosition).m_83281_()) {
            return null;
        }

        if (!serverLevel.m_6425_(spawnPosition).m_76178_()) {
            return null;
        }

        return spawnPosition;
    }
}
