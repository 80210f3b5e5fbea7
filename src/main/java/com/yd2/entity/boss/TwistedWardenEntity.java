package com.yd2.entity.boss;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Monster;

public class TwistedWardenEntity extends Monster {

    private static final double VOMIT_PROJECTILE_SWALLOW_RADIUS = 30.0D;
    /**
     * Square of VOMIT_PROJECTILE_SWALLOW_RADIUS (30 * 30 = 900), so squared distances can be
     * compared without a square root. Change both values together.
     */
    private static final double VOMIT_PROJECTILE_SWALLOW_RADIUS_SQR = 900.0D;
    private static final double VOMIT_PROJECTILE_CAPTURE_DISTANCE = 1.0D;
    private static final double VOMIT_PROJECTILE_SUCTION_MIN_SPEED = 0.3D;
    private static final double VOMIT_PROJECTILE_SUCTION_MAX_SPEED = 0.85D;
    private static final double MOB_TOP_PUSH_SPEED = 0.4D;
    private static final double MOB_TOP_VERTICAL_TOLERANCE = 0.35D;
    private static final double MOB_TOP_SEARCH_HEIGHT = 1.5D;
    private static final double MOB_TOP_HORIZONTAL_MARGIN = 0.1D;
    /**
     * A compile-time constant, so branches on it are fixed at build time.
     */
    private static final boolean START_INTRO_IMMEDIATELY_ON_SPAWN = true;
    private boolean configuredMaxHealthApplied;
    public static final float MAX_HEALTH = 500.0F;
    public static final float BASE_ATTACK_DAMAGE = 20.0F;
    private static final double SHRIEKER_BOUND_AUTOMATIC_RISE_EPSILON = 0.0001D;
    private static final int SPECIAL_ABILITY_GAP_MIN_TICKS = 80;
    private static final int SPECIAL_ABILITY_GAP_MAX_TICKS = 140;
    private static final int TARGET_UNSEEN_MEMORY_TICKS = 200;
    private static final int SHRIEKER_RETURN_NO_TARGET_TICKS = 400;
    private static final int SHRIEKER_RECOVERY_HEAL_INTERVAL_TICKS = 20;
    private static final float SHRIEKER_RECOVERY_HEAL_AMOUNT = 50.0F;
    private static final float NORMAL_MAX_UP_STEP = 1.25F;
    private static final float SHRIEKER_BOUND_MAX_UP_STEP = 0.0F;
    private static final float SONIC_BOOM_PLAYER_DAMAGE_MULTIPLIER = 0.75F;
    private static final int INITIAL_SONIC_COOLDOWN_MIN_TICKS = 100;
    private static final int INITIAL_SONIC_COOLDOWN_MAX_TICKS = 240;
    private static final int INITIAL_SPIN_COOLDOWN_MIN_TICKS = 160;
    private static final int INITIAL_SPIN_COOLDOWN_MAX_TICKS = 320;
    private static final int INITIAL_VOMIT_COOLDOWN_MIN_TICKS = 80;
    private static final int INITIAL_VOMIT_COOLDOWN_MAX_TICKS = 200;
    private static final float MAX_DAMAGE_PER_HIT = 30.0F;
    /**
     * Used with DAMAGE_LIMIT_WINDOW_TICKS: 20 ticks is one second, so the per-second cap and the
     * window must stay consistent.
     */
    private static final float MAX_DAMAGE_PER_SECOND = 30.0F;
    private static final int DAMAGE_LIMIT_WINDOW_TICKS = 20;
    private static final double DORMANT_WAKE_RANGE = 30.0D;
    private static final int DORMANT_WAKE_CHECK_INTERVAL_TICKS = 5;
    private static final float PROJECTILE_DAMAGE_MULTIPLIER = 0.5F;
    private static final float GOLEM_MOB_THRESHOLD = 90.0F;
    private static final float GOLEM_MOB_MAX_DAMAGE = 10.0F;
    public static final float SWIPE_DAMAGE = 41.67F;
    public static final double SWIPE_RANGE = 9.0D;
    public static final double SWIPE_HEIGHT = 8.0D;
    public static final double SWIPE_HALF_ANGLE_DEGREES = 16.0D;
    public static final double SWIPE_MIN_KNOCKBACK = 1.4D;
    public static final double SWIPE_MAX_KNOCKBACK = 2.35D;
    public static final double SWIPE_UPWARD_KNOCKBACK = 0.85D;
    public static final double SWIPE_START_RANGE = 8.0D;
    /**
     * Math.round on a float literal yields an int tick count. Fractional keyframe times round to
     * the nearest tick, so 56.6 becomes 57.
     */
    public static final int SWIPE_ONE_TOTAL_TICKS = Math.round(70.0F);
    public static final int SWIPE_ONE_FIRST_START_TICK = Math.round(26.0F);
    public static final int SWIPE_ONE_FIRST_END_TICK = Math.round(30.0F);
    public static final int SWIPE_ONE_SECOND_START_TICK = Math.round(52.0F);
    public static final int SWIPE_ONE_SECOND_END_TICK = Math.round(56.6F);
    public static final int SWIPE_TWO_TOTAL_TICKS = Math.round(105.0F);
    /**
     * The second swipe reuses the first swipe's opening hit window (ticks 26 to 30), and only its
     * second window differs.
     */
    public static final int SWIPE_TWO_FIRST_START_TICK = SWIPE_ONE_FIRST_START_TICK;
    public static final int SWIPE_TWO_FIRST_END_TICK = SWIPE_ONE_FIRST_END_TICK;
    /**
     * Rounded, the second window runs from tick 53 to 58, inside the 105 tick total.
     */
    public static final int SWIPE_TWO_SECOND_START_TICK = Math.round(53.4F);
    public static final int SWIPE_TWO_SECOND_END_TICK = Math.round(58.4F);
    private static final int SWIPE_EXTRA_COOLDOWN_TICKS = 10;
    /**
     * These double literals are 0.4 and -0.1. The trailing digits are float-to-double noise and
     * have no meaning of their own.
     */
    private static final double ROAR_MOUTH_HEIGHT_RATIO = 0.40000000000000002D;
    private static final double ROAR_MOUTH_FORWARD_RATIO = -0.10000000000000001D;
    private static final double VOMIT_SOUL_DESTINATION_FORWARD_OFFSET = 0.2D;
    private static final double ROAR_PUSH_ZONE_WIDTH = 5.0D;
    /**
     * Half of ROAR_PUSH_ZONE_WIDTH (5 / 2 = 2.5). Keep the two in step.
     */
    private static final double ROAR_PUSH_ZONE_HALF_WIDTH = 2.5D;
    private static final double ROAR_PUSH_ZONE_HEIGHT = 8.0D;
    private static final double ROAR_PUSH_ZONE_LENGTH = 8.0D;
    private static final double ROAR_PUSH_NEAR_SPEED = 0.22D;
    private static final double ROAR_PUSH_FAR_SPEED = 0.12D;
    private static final double SWIPE_LUNGE_MAX_DISTANCE = 3.0D;
    private static final double SWIPE_LUNGE_SAMPLE_STEP = 0.5D;
    private static final int SWIPE_LUNGE_DURATION_TICKS = 4;
    private static final double SWIPE_LUNGE_BLOCKED_EPSILON = 0.0001D;
    private static final double SWIPE_LUNGE_START_RANGE = 12.0D;
    private static final double SWIPE_COMPLETE_HALF_ANGLE_DEGREES = 81.0D;
    private static final double REAR_PROJECTILE_DOT_THRESHOLD = 0.0D;
    private static final double REAR_PROJECTILE_BOUNCE_SPEED_MULTIPLIER = 0.55D;
    private static final double REAR_PROJECTILE_MINIMUM_BOUNCE_SPEED = 0.6D;
    private static final double REAR_PROJECTILE_UPWARD_BOUNCE = 0.12D;
    private static final int REAR_PROJECTILE_EXIT_GRACE_TICKS = 3;
    private static final int FIRST_PLAYER_KILL_XP = 15000;
    private static final int REPEAT_PLAYER_KILL_XP = 1000;
    /**
     * This string and the TAG_ keys below are used as lookup keys. Changing one breaks matching
     * against values stored under the old key.
     */
    private static final String PLAYER_DATA_TWISTED_WARDEN_KILLS = "TwistedWardenKills";
    private static final String TAG_REAR_PROJECTILE_DEFLECTOR = "TwistedWardenRearProjectileDeflector";
    private static final String TAG_REAR_PROJECTILE_DEFLECT_UNTIL = "TwistedWardenRearProjectileDeflectUntil";
    private static final String TAG_BOUND_SHRIEKER_POS = "TwistedWardenBoundShriekerPos";
    private static final String TAG_SPECIAL_ABILITY_GAP = "TwistedWardenSpecialAbilityGap";

    /**
     * The action ids must stay distinct, since each one selects a different action. ACTION_NONE is
     * 0.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_SWIPE_ONE = 1;

    public static final int ACTION_SWIPE_TWO = 2;

    public static final int ACTION_ROAR = 3;

    public static final int ACTION_SPIN_ATTACK = 4;

    public static final int ACTION_SONIC_BOOM = 5;

    public static final int ACTION_EMERGE = 6;

    public static final int ACTION_DEATH = 7;

    public static final int ACTION_VOMIT = 8;

    public static final int ACTION_INTRO = 9;

    private final Set<UUID> retaliationTargets = new HashSet<>();
    @Nullable
    private BlockPos boundShriekerPos;
    private int noTargetTicks;
    private boolean recoveringAtShrieker;
    private int recoveryHealTicks;

    public static final int ROAR_TOTAL_TICKS = Math.round(70.0F);
    public static final int ROAR_EFFECT_START_TICK = Math.round(15.0F);
    public static final int ROAR_EFFECT_END_TICK = Math.round(46.0F);
    private static final double ROAR_EFFECT_RADIUS = 10.0D;
    private static final int ROAR_DARKNESS_DURATION_TICKS = 60;
    private static final int ROAR_WEAKNESS_DURATION_TICKS = 100;
    private static final int ROAR_WEAKNESS_AMPLIFIER = 0;
    private static final int ROAR_BASE_SUMMON_COUNT = 5;
    private static final int ROAR_HARD_MAX_SUMMON_COUNT = 8;
    private static final double ROAR_PLAYER_COUNT_RADIUS = 64.0D;
    private static final double ROAR_MINION_SPAWN_MIN_RADIUS = 5.0D;
    private static final double ROAR_MINION_SPAWN_MAX_RADIUS = 10.0D;
    private static final int ROAR_MINION_SPAWN_ATTEMPTS = 24;
    private static final int ROAR_MINION_GROUND_SCAN_UP = 5;
    private static final int ROAR_MINION_GROUND_SCAN_DOWN = 12;
    private static final double ROAR_MINION_SEARCH_RADIUS = 160.0D;
    private static final int ROAR_MINION_TARGET_REFRESH_TICKS = 10;
    public static final float SPIN_WINDUP_SECONDS = 2.1667F;
    public static final float SPIN_LOOP_ANIMATION_SECONDS = 0.5333F;
    public static final float SPIN_END_SECONDS = 4.75F;
    public static final int SPIN_LOOP_CYCLE_COUNT = 20;
    // Visual ticks: seconds * 20, the loop spanning SPIN_LOOP_CYCLE_COUNT animation cycles
    public static final float SPIN_LOOP_START_VISUAL_TICK = 43.334F;
    public static final float SPIN_LOOP_DURATION_VISUAL_TICKS = 213.31999F;
    public static final float SPIN_LOOP_END_VISUAL_TICK = 256.654F;
    /**
     * Ceil moves the loop start to the first whole tick at or after the visual start. 43.334
     * becomes 44 and 256.654 becomes 257, so the loop is 213 ticks.
     */
    public static final int SPIN_LOOP_START_TICK = (int) Math.ceil(SPIN_LOOP_START_VISUAL_TICK);
    public static final int SPIN_WINDUP_TICKS = SPIN_LOOP_START_TICK;
    public static final int SPIN_LOOP_END_TICK = (int) Math.ceil(SPIN_LOOP_END_VISUAL_TICK);
    public static final int SPIN_LOOP_TICKS = SPIN_LOOP_END_TICK - SPIN_LOOP_START_TICK;
    /**
     * 4.75 s * 20 = 95 ticks. The whole spin is 257 + 95 = 352 ticks.
     */
    public static final int SPIN_END_TICKS = Math.round(SPIN_END_SECONDS * 20.0F);
    public static final int SPIN_ATTACK_TOTAL_TICKS = SPIN_LOOP_END_TICK + SPIN_END_TICKS;
    public static final int SONIC_BOOM_TOTAL_TICKS = Math.round(80.834F);
    public static final int EMERGE_TOTAL_TICKS = Math.round(80.0F);
    public static final int DEATH_TOTAL_TICKS = Math.round(160.0F);
    public static final int DEATH_DISSOLVE_START_TICK = Math.round(60.0F);
    public static final int VOMIT_TOTAL_TICKS = Math.round(110.0F);
    private static final int VOMIT_EFFECT_START_TICK = Math.round(49.0F);
    private static final int VOMIT_EFFECT_END_TICK = Math.round(80.0F);
    public static final int VOMIT_SOUND_FADE_START_TICK = Math.round(65.0F);
    /**
     * The sound ends with the effect window at tick 80. Fading begins at tick 65, so fade start
     * must stay below this.
     */
    public static final int VOMIT_SOUND_END_TICK = VOMIT_EFFECT_END_TICK;
    public static final int VOMIT_MOUTH_OPEN_START_GRACE_TICKS = 10;
    /**
     * 110 + 400 = 510 ticks. The cooldown includes the action's own length.
     */
    private static final int VOMIT_COOLDOWN_TICKS = VOMIT_TOTAL_TICKS + 400;

    private static final double VOMIT_ZONE_RADIUS = 30.0D;
    private static final double VOMIT_MINIMUM_BLOCK_RADIUS = 2.75D;
    /**
     * The band min, max and count arrays are parallel and indexed together, so they must keep the
     * same length (4). In each band the min must stay below the max. Bands sit between
     * VOMIT_MINIMUM_BLOCK_RADIUS and VOMIT_ZONE_RADIUS.
     */
    private static final double[] VOMIT_PATCH_BAND_MIN_RADII = {4.0D, 9.5D, 16.0D, 23.0D};
    private static final double[] VOMIT_PATCH_BAND_MAX_RADII = {8.5D, 15.0D, 22.0D, 27.0D};
    private static final int[] VOMIT_PATCH_BAND_COUNTS = {8, 12, 16, 20};
    private static final int VOMIT_PATCH_COUNT_JITTER = 1;
    private static final int VOMIT_WALK_CORRIDOR_COUNT = 5;
    private static final double VOMIT_WALK_CORRIDOR_START_RADIUS = 2.75D;
    private static final double VOMIT_WALK_CORRIDOR_INNER_HALF_WIDTH = 1.25D;
    private static final double VOMIT_WALK_CORRIDOR_OUTER_HALF_WIDTH = 1.85D;
    private static final double VOMIT_PATCH_ANGLE_JITTER_RATIO = 0.58D;
    private static final int VOMIT_MIN_PATCH_BLOCKS = 4;
    private static final int VOMIT_MIN_PATCH_SIDE = 2;
    private static final int VOMIT_MAX_PATCH_SIDE = 6;
    private static final int VOMIT_MAX_PATCH_HEIGHT_DIFFERENCE = 2;
    private static final int VOMIT_PATCH_PLACEMENT_ATTEMPTS = 72;
    private static final int VOMIT_LOCAL_GROWTH_ATTEMPTS = 1024;

    public static final int PRETURN_NONE = 0;

    public static final int PRETURN_SWIPE_ONE = 1;

    /**
     * Pre-turn ids are chained as +1 so they stay consecutive: 1, 2, 3, 4. PRETURN_NONE is 0.
     */
    public static final int PRETURN_SWIPE_TWO = PRETURN_SWIPE_ONE + 1;

    public static final int PRETURN_SONIC_BOOM = PRETURN_SWIPE_TWO + 1;

    public static final int PRETURN_SPIN_ATTACK = PRETURN_SONIC_BOOM + 1;

    public static final int PRETURN_MAX_TICKS = 18;

    public static final float PRETURN_TURN_SPEED = 20.0F;

    public static final float PRETURN_DONE_ANGLE = 7.0F;

    public static final int SONIC_BOOM_PRETURN_MAX_TICKS = 80;

    public static final float SONIC_BOOM_PRETURN_TURN_SPEED = 12.0F;

    public static final float SONIC_BOOM_PRETURN_DONE_ANGLE = 1.75F;

    private static final float SONIC_BOOM_LOCK_TURN_SPEED = 10.0F;

    private static final float SONIC_BOOM_LOCK_DONE_ANGLE = 1.25F;

    private static final float SONIC_BOOM_CLIENT_TURN_SPEED = 16.0F;

    public static final double SONIC_BOOM_MAX_RANGE = 45.0D;
    public static final double SONIC_BOOM_MIN_START_RANGE = 9.0D;
    private static final double SONIC_BOOM_LEVEL_TARGET_Y_TOLERANCE = 3.0D;
    public static final int SONIC_BOOM_BLAST_START_TICK = Math.round(32.0F);
    /**
     * 32 / 2 = 16. Math.max keeps the lock tick at least 1 if the blast start is moved very early.
     */
    public static final int SONIC_BOOM_DIRECTION_LOCK_TICK = Math.max(1, SONIC_BOOM_BLAST_START_TICK / 2);
    /**
     * Tracking stops the tick before the direction locks, at tick 15.
     */
    private static final int SONIC_BOOM_TRACKING_END_TICK = SONIC_BOOM_DIRECTION_LOCK_TICK - 1;
    public static final int SONIC_BOOM_BLAST_END_TICK = Math.round(55.0F);
    private static final int SONIC_BOOM_RING_COUNT = 3;
    public static final double SONIC_BOOM_RING_OUTER_RADIUS = 3.5D;
    public static final double SONIC_BOOM_RING_INNER_RADIUS = 2.1D;
    private static final float SONIC_BOOM_RING_DAMAGE = 30.0F;
    private static final double SONIC_BOOM_TOTAL_KNOCKBACK = 2.5D;
    /**
     * SONIC_BOOM_TOTAL_KNOCKBACK split over SONIC_BOOM_RING_COUNT rings: 2.5 / 3 = 0.8333. Update
     * it if either value changes.
     */
    private static final double SONIC_BOOM_RING_KNOCKBACK = 0.8333333333333334D;
    /**
     * round(9.2) = 9. Math.max keeps travel time at least one tick.
     */
    public static final int SONIC_BOOM_RING_TRAVEL_TICKS = Math.max(1, Math.round(9.2F));
    /**
     * Rings start at ticks 39, 42 and 46, each offset from the blast start.
     */
    public static final int SONIC_BOOM_RING_0_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(7.0F);
    public static final int SONIC_BOOM_RING_1_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(10.4F);
    public static final int SONIC_BOOM_RING_2_START_TICK = SONIC_BOOM_BLAST_START_TICK + Math.round(13.8F);
    /**
     * 46 + 9 = 55, which equals SONIC_BOOM_BLAST_END_TICK. Moving a ring start or the travel time
     * can push the last ring past the blast end.
     */
    private static final int SONIC_BOOM_LAST_RING_END_TICK = SONIC_BOOM_RING_2_START_TICK + SONIC_BOOM_RING_TRAVEL_TICKS;
    private static final double SONIC_BOOM_START_DISTANCE = 0.25D;
    private static final int SONIC_BOOM_COOLDOWN_TICKS = 300;
    private static final int SOUL_VOMIT_SPILL_TICKS = Math.round(10.0F);
    private static final int SOUL_VOMIT_SPILL_LENGTH_BLOCKS = 15;
    private static final int SOUL_VOMIT_SPILL_HALF_WIDTH_BLOCKS = 1;
    private static final double SOUL_VOMIT_SPILL_STEP = 0.5D;
    private static final int SOUL_VOMIT_GROUND_SCAN_UP = 3;
    private static final int SOUL_VOMIT_GROUND_SCAN_DOWN = 8;
    private static final int SONIC_PROJECTILE_COUNT = 8;
    /**
     * Projectile spawning shares the blast window, ticks 32 to 55.
     */
    private static final int SONIC_PROJECTILE_SPAWN_START_TICK = SONIC_BOOM_BLAST_START_TICK;
    private static final int SONIC_PROJECTILE_SPAWN_END_TICK = SONIC_BOOM_BLAST_END_TICK;
    private static final double SONIC_PROJECTILE_TARGET_RANGE = 42.0D;
    private static final int SONIC_PROJECTILE_STYLE_UNDECIDED = -1;
    private static final int SONIC_PROJECTILE_STYLE_HOMING = 0;
    private static final int SONIC_PROJECTILE_STYLE_WILD = 1;
    public static final double SPIN_ATTACK_MIN_START_RANGE = 10.0D;
    public static final double SPIN_ATTACK_MAX_START_RANGE = 45.0D;
    private static final double SPIN_MOVE_SPEED = 0.48D;
    private static final double SPIN_CLOSE_TURN_RADIUS = 6.0D;
    private static final double SPIN_FAR_TURN_RADIUS = 14.0D;
    private static final float SPIN_CLOSE_TURN_SPEED_DEGREES_PER_TICK = 1.0F;
    private static final float SPIN_FAR_TURN_SPEED_DEGREES_PER_TICK = 4.0F;
    private static final int SPIN_DAMAGE_INTERVAL_TICKS = 10;
    private static final int SPIN_TARGET_HIT_COOLDOWN_TICKS = 30;
    private static final int SPIN_POST_HIT_STRAIGHT_TICKS = 14;
    private static final double SPIN_DAMAGE_RADIUS = 7.0D;
    private static final double SPIN_DAMAGE_VERTICAL_RADIUS = 7.0D;
    private static final float SPIN_DAMAGE_FLAT = 15.0F;
    private static final float SPIN_DAMAGE_MAX_HEALTH_FRACTION = 0.01875F;
    private static final double SPIN_KNOCKBACK = 1.6875D;
    private static final double SPIN_UPWARD_KNOCKBACK = 0.55D;
    private static final int SPIN_TRAIL_PARTICLE_INTERVAL_TICKS = 2;
    private static final double SPIN_TRAIL_HALF_WIDTH = 1.35D;
    private static final double SPIN_TRAIL_BACK_OFFSET = 0.45D;
    private static final int SPIN_TRAIL_GROUND_SCAN_DOWN = 8;
    private static final int SPIN_TRAIL_BLOCK_PARTICLE_COUNT = 8;
    private static final int SPIN_TRAIL_SOUL_PARTICLE_COUNT = 3;
    private static final int SPIN_TRAIL_FLAME_PARTICLE_COUNT = 2;
    private static final int SPIN_INITIAL_STRAIGHT_TICKS = 10;
    private static final int SPIN_POST_BOUNCE_STRAIGHT_TICKS = 8;
    private static final int SPIN_BOUNCE_COOLDOWN_TICKS = 4;
    private static final double SPIN_COLLISION_PROGRESS_RATIO = 0.35D;
    /**
     * 352 + 600 = 952 ticks, counted to include the spin itself.
     */
    private static final int SPIN_ATTACK_COOLDOWN_TICKS = SPIN_ATTACK_TOTAL_TICKS + 600;
    private static final int ROAR_COOLDOWN_TICKS = 400;
    public static final int INTRO_TOTAL_TICKS = Math.round(130.0F);
    private static final int INTRO_DIG_SOUND_TICK = 1;
    private static final int INTRO_COMING_UP_SOUND_TICK = Math.round(10.0F);
}
