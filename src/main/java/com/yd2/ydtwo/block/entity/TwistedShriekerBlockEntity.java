/*
 * Block entity that stores souls moved in from a Wraithlight lantern, listens for nearby
 * vibrations and, once the soul count meets the current requirement, starts a shriek that may end
 * in a TwistedWardenEntity spawn. Vibrations pass the inner user's filter and reach tryShriek,
 * which sets the SHRIEKING block state and schedules a block tick SHRIEKING_TICKS later;
 * finishShrieking then applies darkness, checks difficulty, game rule, readiness and target
 * player, and tries up to SPAWN_ATTEMPTS positions. A successful spawn spends souls, stores the
 * warden UUID and registers it with TwistedShriekerBossTracker. serverTick copies the tracker's
 * entry back every 20 game ticks, and onSummonedWardenGone clears it for a matching UUID. Every
 * state change goes through setChangedAndSync so the saved tag and clients see it.
 */
package com.yd2.ydtwo.block.entity;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.advancement.ModAdvancementTriggers;
import com.yd2.ydtwo.block.TwistedShriekerBlock;
import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.ModBlockEntities;
import com.yd2.ydtwo.registry.ModEntities;
import com.yd2.ydtwo.saveddata.TwistedShriekerBossTracker;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ShriekParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.GameEventTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.level.gameevent.vibrations.VibrationSystem;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * 畸形尖啸体方块实体。
 *
 * 交互流程说明：
 * 1) 玩家手持“夜语提灯(Wraithlight Lantern)”右键方块 -> 盗取其中残魂并积攒到尖啸体中；
 * 2) 残魂达到门槛（首次5、复用10）后，玩家在附近产生振动 -> 触发尖啸；
 * 3) 若判定通过，则在尖啸体附近召唤“畸形监守者实体(Twisted Warden)”；
 * 4) 召唤过一次后，方块进入“复用模式”，子实体消失后可重新充能并再次召回。
 *
 * 本类负责的功能：
 * - 残魂存储（最大 10，首次 5，复用 10）
 * - 作为振动系统监听器处理玩家触发
 * - 剧变警告等级与冷却管理（0~4）
 * - 在合适条件下生成 {@link TwistedWardenEntity}
 * - 将召回实体 UUID 持久化并支持重载后对比失效
 */
public class TwistedShriekerBlockEntity extends BlockEntity implements GameEventListener.Holder<VibrationSystem.Listener>, VibrationSystem {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** 首次召回所需残魂。 */
    public static final int FIRST_SOUL_REQUIREMENT = 5;

    /** 二次及以后召回所需残魂（最大 10）。 */
    public static final int REPEAT_SOUL_REQUIREMENT = 10;
    /**
     * Storage is capped at the repeat requirement, so a full store always satisfies either
     * threshold.
     */
    public static final int MAX_STORED_SOULS = REPEAT_SOUL_REQUIREMENT;

    /**
     * tryShriek sets the level straight to this value; finishShrieking only attempts a spawn when
     * the level is at least this.
     */
    public static final int MAX_WARNING_LEVEL = 4;
    /** 尖啸持续的刻数，结束后再处理实际召回 */
    public static final int SHRIEKING_TICKS = 90;

    /**
     * Set both when a shriek starts and after a successful spawn; while positive, tryShriek and
     * the vibration filter refuse new triggers.
     */
    private static final int WARNING_COOLDOWN_TICKS = 200;
    /**
     * Returned as the vibration listener radius by the inner user.
     */
    private static final int LISTENER_RADIUS = 8;
    /** 借鉴尖啸体：尖啸结束时，对 40 格内生物施加监守者黑暗效果。 */
    private static final int DARKNESS_RADIUS = 40;
    /** 借鉴尖啸体：召唤时在给定范围内多次尝试寻找可落脚位置。 */
    private static final int SPAWN_ATTEMPTS = 32;
    /** 召唤时与方块之间的距离上下限 */
    private static final double SPAWN_MIN_DISTANCE = 5.0D;
    /** 召唤时与方块之间的距离上下限 */
    private static final double SPAWN_MAX_DISTANCE = 8.0D;

    /** 借鉴尖啸体：找落脚点时的竖向扫描范围（包含上下）。 */
    private static final int SPAWN_SCAN_UP = 8;
    private static final int SPAWN_SCAN_DOWN = 18;

    private static final float SHRIEK_PITCH = 0.65F;

    /**
     * NBT keys; load and save must use the same names or stored state silently resets to defaults.
     */
    private static final String TAG_SOULS = "Souls";
    private static final String TAG_HAS_SUMMONED_BEFORE = "HasSummonedBefore";
    private static final String TAG_WARNING_LEVEL = "WarningLevel";
    private static final String TAG_WARNING_COOLDOWN = "WarningCooldown";
    private static final String TAG_SUMMONED_WARDEN = "SummonedTwistedWarden";
    private static final String TAG_PENDING_PLAYER = "PendingTriggerPlayer";
    private static final String TAG_SHRIEK_START_GAME_TIME = "ShriekStartGameTime";
    private static final String TAG_VIBRATION_LISTENER = "VibrationListener";

    /**
     * Kept within 0..MAX_STORED_SOULS by the clamps in transferSoulsFromLantern and load.
     */
    private int souls;
    /**
     * Once true the requirement switches from 5 to 10 for all later charges.
     */
    private boolean hasSummonedBefore;
    private int warningLevel;
    private int warningCooldown;
    /**
     * Non-null means a summoned warden is considered alive; this blocks charging and shrieking
     * until cleared.
     */
    @Nullable private UUID summonedWardenUuid;
    /**
     * Player who caused the pending shriek; finishShrieking prefers this player as the spawn
     * target.
     */
    @Nullable private UUID pendingTriggerPlayerUuid;
    
    /** 动画起始时间戳，用于客户端同步 */
    private long shriekStartGameTime = Long.MIN_VALUE;

    /**
     * Not final because load replaces it with decoded data.
     */
    private VibrationSystem.Data vibrationData = new VibrationSystem.Data();
    private final VibrationSystem.User vibrationUser = new TwistedShriekerVibrationUser();
    private final VibrationSystem.Listener vibrationListener = new VibrationSystem.Listener(this);

    public TwistedShriekerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TWISTED_SHRIEKER.get(), pos, state);
    }

    public int getSouls() {
        return souls;
    }

    /**
     * Example: before the first summon 5 souls are needed; after it, 10.
     */
    public int getSoulRequirement() {
        return hasSummonedBefore ? REPEAT_SOUL_REQUIREMENT : FIRST_SOUL_REQUIREMENT;
    }

    public boolean hasSummonedBefore() {
        return hasSummonedBefore;
    }

    /**
     * 当前是否可触发召回：残魂达到门槛。
     */
    public boolean isReady() {
        return souls >= getSoulRequirement();
    }

    public boolean hasActiveWarden() {
        return summonedWardenUuid != null;
    }

    /**
     * Example: zero souls and no warden gives false; one stored soul gives true.
     */
    public boolean shouldUseAnimatedTexture() {
        return souls > 0 || hasActiveWarden();
    }

    public long getShriekStartGameTime() {
        return shriekStartGameTime;
    }

    @Nullable
    public UUID getSummonedWardenUuid() {
        return summonedWardenUuid;
    }

    /**
     * 从夜语提灯转移残魂到尖啸体。
     *
     * @param player 交互玩家
     * @param lantern 提灯物品
     */
    public void transferSoulsFromLantern(ServerPlayer player, ItemStack lantern) {
        // Only runs server-side and only for a lantern item; anything else is ignored without a
        // message.
        if (!(f_58857_ instanceof ServerLevel serverLevel) || !(lantern.m_41720_() instanceof WraithlightLanternItem)) {
            return;
        }

        // Charging is refused while a summoned warden is tracked, so souls never build up during a
        // fight.
        if (hasActiveWarden()) {
            player.m_5661_(Component.m_237115_("message.ydtwo.twisted_shrieker.warden_active"), true);
            return;
        }

        int requiredSouls = getSoulRequirement();
        // Example: 3 stored, requirement 5, lantern holding 4 gives missing 2 and extractable 2,
        // ending at 5; the lantern keeps its other 2.
        int missingSouls = Math.max(0, requiredSouls - souls);
        int extractable = Math.min(missingSouls, WraithlightLanternItem.getSouls(lantern));
        // Zero extractable means either already full for this requirement or an empty lantern;
        // each gets its own message.
        if (extractable <= 0) {
            if (missingSouls <= 0) {
                player.m_5661_(Component.m_237115_("message.ydtwo.twisted_shrieker.ready"), true);
            } else {
                player.m_5661_(Component.m_237115_("message.ydtwo.twisted_shrieker.lantern_empty"), true);
            }
            return;
        }

        // Captured before adding so the ready sound plays only when this transfer crosses the
        // threshold.
        boolean wasNotReady = !isReady();
        
        // If the lantern cannot give up the souls, the block is left unchanged.
        if (!WraithlightLanternItem.consumeSouls(lantern, extractable)) {
            return;
        }

        souls = Mth.m_14045_(souls + extractable, 0, MAX_STORED_SOULS);
        serverLevel.m_5594_(null, f_58858_, SoundEvents.f_215734_, SoundSource.BLOCKS, 1.0F, 0.75F + serverLevel.f_46441_.m_188501_() * 0.1F);

        // 只有在之前没准备好且现在准备好了时，才播放提示音
        if (wasNotReady && isReady()) {
            serverLevel.m_5594_(null, f_58858_, SoundEvents.f_215740_, SoundSource.BLOCKS, 1.75F, 0.72F);
        }
        player.m_5661_(Component.m_237110_("message.ydtwo.twisted_shrieker.charged", souls, requiredSouls), true);
        setChangedAndSync();
    }

    /**
     * 开始“尖啸动画”。由振动监听（VibrationUser#onReceiveVibration）触发。
     */
    public void tryShriek(ServerLevel serverLevel, @Nullable ServerPlayer player) {
        // Repeats the vibration filter's checks because conditions can change between filtering
        // and delivery.
        if (player == null || player.m_5833_() || !isReady() || hasActiveWarden() || warningCooldown > 0) {
            return;
        }

        BlockState state = this.m_58900_();
        // Refuses a second shriek while the SHRIEKING state is already set, so one shriek runs at
        // a time.
        if (!(state.m_60734_() instanceof TwistedShriekerBlock) || state.m_61143_(TwistedShriekerBlock.SHRIEKING)) {
            return;
        }

        // 触发《剧变的哭泣》进度（发出尖啸之后，在 finishShrieking 内部生成子实体）
        ModAdvancementTriggers.TWISTED_SHRIEKER_TRIGGERED.m_222618_(player);

        // 直接进入最高警告等级，下一阶段将根据残魂与规则决定是否召唤。
        warningLevel = MAX_WARNING_LEVEL;
        // Cooldown starts now, so even a failed spawn blocks retriggering for
        // WARNING_COOLDOWN_TICKS.
        warningCooldown = WARNING_COOLDOWN_TICKS;
        pendingTriggerPlayerUuid = player.m_20148_();
        
        // 记录动画开始时间
        shriekStartGameTime = serverLevel.m_46467_();

        // Setting SHRIEKING here is what the vibration filter reads to reject further events.
        serverLevel.m_7731_(f_58858_, state.m_61124_(TwistedShriekerBlock.SHRIEKING, true), 3);
        // Schedules the block's tick after SHRIEKING_TICKS; finishShrieking is the step that
        // follows the shriek.
        serverLevel.m_186460_(f_58858_, state.m_60734_(), SHRIEKING_TICKS);
        spawnVanillaShriekParticles(serverLevel); // 粒子在服务端生成，并发送给客户端
        serverLevel.m_5594_(null, f_58858_, SoundEvents.f_215750_, SoundSource.BLOCKS, 2.0F, SHRIEK_PITCH);
        // Emits a game event with the player as context so other listeners can react.
        serverLevel.m_220407_(GameEvent.f_223701_, f_58858_, GameEvent.Context.m_223717_(player));
        setChangedAndSync();
    }

    /** 在尖啸结束后进行警告与条件判定，并尝试生成实体。 */
    public void finishShrieking(ServerLevel serverLevel) {
        // 无论是否最终生成，先向周围施加“黑暗”效果（借鉴尖啸体）
        Warden.m_219375_(serverLevel, Vec3.m_82512_(f_58858_), null, DARKNESS_RADIUS);

        // tryShriek sets the level to MAX_WARNING_LEVEL, which leads past this check; a lower
        // level only answers with a warning sound.
        if (warningLevel < MAX_WARNING_LEVEL) {
            playWarningReplySound(serverLevel, warningLevel);
            setChangedAndSync();
            return;
        }

        // On peaceful or with the game rule off, no spawn happens and the level drops to 3; the
        // cooldown from tryShriek still runs.
        if (serverLevel.m_46791_() == Difficulty.PEACEFUL || !serverLevel.m_46469_().m_46207_(GameRules.f_220347_)) {
            warningLevel = 3;
            setChangedAndSync();
            return;
        }

        // Souls or warden state may have changed during the shriek, so readiness is rechecked
        // before spending anything.
        if (!isReady() || hasActiveWarden()) {
            setChangedAndSync();
            return;
        }

        // Failing to find any valid player is treated like a failed spawn: level 3 and the
        // top-tier reply sound.
        ServerPlayer targetPlayer = findTriggerPlayer(serverLevel);
        if (targetPlayer == null) {
            warningLevel = 3;
            playWarningReplySound(serverLevel, MAX_WARNING_LEVEL);
            setChangedAndSync();
            return;
        }

        // 生成“畸形监守者”实体，并扣除残魂
        TwistedWardenEntity warden = trySpawnTwistedWarden(serverLevel, targetPlayer);
        if (warden == null) {
            warningLevel = 3;
            playWarningReplySound(serverLevel, MAX_WARNING_LEVEL);
            setChangedAndSync();
            return;
        }

        // Read before hasSummonedBefore is set, so the first summon spends 5; example: 5 stored
        // leaves 0 and the next charge needs 10.
        int requiredSouls = getSoulRequirement();
        souls = Math.max(0, souls - requiredSouls);
        hasSummonedBefore = true;
        warningLevel = 0;
        warningCooldown = WARNING_COOLDOWN_TICKS;
        pendingTriggerPlayerUuid = null;
        summonedWardenUuid = warden.m_20148_();
        // serverTick reads this tracker entry back every 20 ticks, so registering here keeps the
        // two in step.
        TwistedShriekerBossTracker.get(serverLevel).register(f_58858_, summonedWardenUuid);
        setChangedAndSync();
    }

    @Nullable
    private ServerPlayer findTriggerPlayer(ServerLevel serverLevel) {
        // The player stored by tryShriek wins if still present and passing the m_6084_ and m_5833_
        // checks.
        if (pendingTriggerPlayerUuid != null) {
            Player pendingPlayer = serverLevel.m_46003_(pendingTriggerPlayerUuid);
            if (pendingPlayer instanceof ServerPlayer serverPlayer && serverPlayer.m_6084_() && !serverPlayer.m_5833_()) {
                return serverPlayer;
            }
        }

        ServerPlayer nearestPlayer = null;
        // 最远 64 格
        double nearestDistanceSq = 4096.0D;
        Vec3 shriekerCenter = Vec3.m_82512_(f_58858_);
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }

            double distanceSq = player.m_20182_().m_82557_(shriekerCenter);
            // Uses <= so on equal distance the later player in the list is chosen.
            if (distanceSq <= nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
                nearestPlayer = player;
            }
        }
        return nearestPlayer;
    }

    @Nullable
    private TwistedWardenEntity trySpawnTwistedWarden(ServerLevel serverLevel, ServerPlayer triggerPlayer) {
        Vec3 shriekerCenter = Vec3.m_82512_(f_58858_);
        // Vector from player to block, flattened, so the warden appears on the far side of the
        // shrieker from the player.
        Vec3 directionFromPlayer = shriekerCenter.m_82546_(triggerPlayer.m_20182_());
        directionFromPlayer = new Vec3(directionFromPlayer.f_82479_, 0.0D, directionFromPlayer.f_82481_);
        // If the player stands on the block's vertical axis the vector is near zero; fall back to
        // the look direction, then to +Z.
        if (directionFromPlayer.m_82556_() < 1.0E-6D) {
            Vec3 look = triggerPlayer.m_20154_();
            directionFromPlayer = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (directionFromPlayer.m_82556_() < 1.0E-6D) {
            directionFromPlayer = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            directionFromPlayer = directionFromPlayer.m_82541_();
        }

        for (int attempt = 0; attempt < SPAWN_ATTEMPTS; attempt++) {
            double spawnDistance = Mth.m_14139_(serverLevel.f_46441_.m_188500_(), SPAWN_MIN_DISTANCE, SPAWN_MAX_DISTANCE);
            // Offset in degrees spans -35 to 35, so spawns fan out within a 70 degree cone behind
            // the block.
            double angleOffset = (serverLevel.f_46441_.m_188500_() - 0.5D) * 70.0D;
            Vec3 spawnDirection = rotateFlat(directionFromPlayer, angleOffset);

            double spawnX = shriekerCenter.f_82479_ + spawnDirection.f_82479_ * spawnDistance;
            double spawnZ = shriekerCenter.f_82481_ + spawnDirection.f_82481_ * spawnDistance;
            BlockPos spawnFeetPos = findSpawnFeetPosition(serverLevel, spawnX, spawnZ);
            // Columns with no usable floor or failing the m_6857_ bounds check just use up an
            // attempt.
            if (spawnFeetPos == null || !serverLevel.m_6857_().m_61937_(spawnFeetPos)) {
                continue;
            }

            TwistedWardenEntity warden = ModEntities.TWISTED_WARDEN.get().m_20615_(serverLevel);
            // A null entity ends all attempts at once, since retrying would create the same null.
            if (warden == null) {
                return null;
            }

            // atan2 of the vector from spawn to block, in degrees, minus 90 so the warden faces
            // the shrieker.
            float spawnYaw = (float) (Mth.m_14136_(
                shriekerCenter.f_82481_ - (spawnFeetPos.m_123343_() + 0.5D),
                shriekerCenter.f_82479_ - (spawnFeetPos.m_123341_() + 0.5D)) * (180.0D / Math.PI)
            ) - 90.0F;
            warden.m_7678_(spawnFeetPos.m_123341_() + 0.5D, spawnFeetPos.m_123342_(), spawnFeetPos.m_123343_() + 0.5D, spawnYaw, 0.0F);

            // Checked before and after m_6518_, so the entity is only added if it still passes
            // after setup.
            if (!serverLevel.m_45786_(warden)) {
                continue;
            }

            // 绑定到方块：死亡/区块卸载时方块可清理引用并触发冷却
            warden.bindToTwistedShrieker(f_58858_);
            // Bound to this block before m_6518_ so setup already sees the link back to the
            // shrieker.
            warden.m_6518_(serverLevel, serverLevel.m_6436_(spawnFeetPos), MobSpawnType.TRIGGERED, null, null);
            if (!serverLevel.m_45786_(warden)) {
                continue;
            }

            // If adding fails the loop keeps trying other positions; 32 failures return null.
            if (serverLevel.m_7967_(warden)) {
                return warden;
            }
        }

        return null;
    }

    @Nullable
    private BlockPos findSpawnFeetPosition(ServerLevel serverLevel, double targetX, double targetZ) {
        int blockX = Mth.m_14107_(targetX);
        int blockZ = Mth.m_14107_(targetZ);

        // Example: block at Y 64 scans from Y 72 down to Y 46, limited to two below the build
        // height and to the minimum height.
        int upperY = Math.min(serverLevel.m_151558_() - 2, f_58858_.m_123342_() + SPAWN_SCAN_UP);
        int lowerY = Math.max(serverLevel.m_141937_(), f_58858_.m_123342_() - SPAWN_SCAN_DOWN);

        // 最高处向下找落脚点
        BlockPos.MutableBlockPos cursor = new BlockPos(blockX, upperY, blockZ).m_122032_();
        for (int y = upperY; y >= lowerY; y--) {
            BlockState floorState = serverLevel.m_8055_(cursor);
            // The first non-air block with a sturdy top face is the floor; its upper neighbour
            // becomes the feet position.
            if (!floorState.m_60795_() && floorState.m_60783_(serverLevel, cursor, Direction.UP)) {
                BlockPos candidate = cursor.m_7494_();
                // A fluid at the feet position rejects this whole column instead of looking
                // further down.
                if (!serverLevel.m_6425_(candidate).m_76178_()) {
                    return null;
                }
                return candidate;
            }
            cursor.m_122173_(Direction.DOWN);
        }

        return null;
    }

    /**
     * Standard rotation in the XZ plane; example: (0,0,1) turned by 90 degrees becomes (-1,0,0).
     */
    private static Vec3 rotateFlat(Vec3 direction, double angleDegrees) {
        double angleRadians = Math.toRadians(angleDegrees);
        double cos = Math.cos(angleRadians);
        double sin = Math.sin(angleRadians);
        Vec3 rotated = new Vec3(
            direction.f_82479_ * cos - direction.f_82481_ * sin,
            0.0D,
            direction.f_82479_ * sin + direction.f_82481_ * cos
        );

        // A near-zero result cannot be normalised, so the input direction is returned unchanged.
        if (rotated.m_82556_() < 1.0E-6D) {
            return direction;
        }
        return rotated.m_82541_();
    }

    private void spawnVanillaShriekParticles(ServerLevel serverLevel) {
        // Ten particles at the block top with ShriekParticleOption arguments 0 to 45 in steps of
        // 5.
        for (int i = 0; i < 10; i++) {
            serverLevel.m_8767_(
                new ShriekParticleOption(i * 5),
                f_58858_.m_123341_() + 0.5D,
                f_58858_.m_123342_() + 1.0D,
                f_58858_.m_123343_() + 0.5D,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
    }

    private void playWarningReplySound(ServerLevel serverLevel, int tier) {
        // Tier is clamped to 1..4, so level 0 plays the tier 1 sound and 4 falls to the default
        // case.
        SoundEvent warningSound = switch (Mth.m_14045_(tier, 1, 4)) {
            case 1 -> SoundEvents.f_215766_;
            case 2 -> SoundEvents.f_215767_;
            case 3 -> SoundEvents.f_215768_;
            default -> SoundEvents.f_215765_;
        };

        // Each axis is offset by -10..10, so the reply sounds from a random spot around the block.
        BlockPos samplePos = f_58858_.m_7918_(
            Mth.m_216287_(serverLevel.f_46441_, -10, 10),
            Mth.m_216287_(serverLevel.f_46441_, -10, 10),
            Mth.m_216287_(serverLevel.f_46441_, -10, 10)
        );
        serverLevel.m_6263_(null, samplePos.m_123341_(), samplePos.m_123342_(), samplePos.m_123343_(), warningSound, SoundSource.HOSTILE, 5.0F, 1.0F);
    }

    /** 召唤的监守者消失时调用，清除引用并重置警告状态。 */
    public void onSummonedWardenGone(UUID summonedUuid) {
        // A UUID that does not match is ignored, so a late notice about an older warden cannot
        // clear a newer one.
        if (summonedWardenUuid == null || !summonedWardenUuid.equals(summonedUuid)) {
            return;
        }

        summonedWardenUuid = null;
        pendingTriggerPlayerUuid = null;
        warningLevel = 0;
        // Cooldown is zeroed here, unlike after a spawn, so the block can be recharged and
        // triggered at once.
        warningCooldown = 0;
        setChangedAndSync();
    }

    public static void serverTick(Level level, BlockPos blockPos, BlockState blockState, TwistedShriekerBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The vibration system is ticked here; without this no events would reach the user.
        VibrationSystem.Ticker.m_280259_(serverLevel, blockEntity.vibrationData, blockEntity.vibrationUser);
        if (blockEntity.warningCooldown > 0) {
            blockEntity.warningCooldown--;
        }

        // Every 20 game ticks the tracker is treated as the source of truth: missing entry clears
        // the UUID, a different one replaces it.
        if (serverLevel.m_46467_() % 20L == 0L) {
            UUID trackedBoss = TwistedShriekerBossTracker.get(serverLevel).getBoss(blockPos);
            if (trackedBoss == null && blockEntity.summonedWardenUuid != null) {
                blockEntity.summonedWardenUuid = null;
                blockEntity.setChangedAndSync();
            } else if (trackedBoss != null && !trackedBoss.equals(blockEntity.summonedWardenUuid)) {
                blockEntity.summonedWardenUuid = trackedBoss;
                blockEntity.setChangedAndSync();
            }
        }
    }

    // region Vibration System Implementation

    @Override
    public VibrationSystem.Data m_280002_() {
        return this.vibrationData;
    }

    @Override
    public VibrationSystem.User m_280445_() {
        return this.vibrationUser;
    }

    @Override
    public VibrationSystem.Listener m_280052_() {
        return this.vibrationListener;
    }

    @Nullable
    public static ServerPlayer tryGetPlayer(@Nullable Entity entity) {
        // Resolution order: the entity itself as a player, then its controlling passenger from
        // m_6688_, then the m_19749_ entity of a projectile or item entity.
        if (entity instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        if (entity != null) {
            LivingEntity rider = entity.m_6688_();
            if (rider instanceof ServerPlayer serverPlayer) {
                return serverPlayer;
            }
        }
        if (entity instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        if (entity instanceof ItemEntity itemEntity && itemEntity.m_19749_() instanceof ServerPlayer serverPlayer) {
            return serverPlayer;
        }
        return null;
    }

    /**
     * Supplies the radius, position, event tag, filter and receive handler for this block's
     * vibration listener.
     */
    private final class TwistedShriekerVibrationUser implements VibrationSystem.User {

        private final PositionSource positionSource = new BlockPositionSource(TwistedShriekerBlockEntity.this.f_58858_);

        @Override
        public int m_280351_() {
            return LISTENER_RADIUS;
        }

        @Override
        public PositionSource m_280010_() {
            return this.positionSource;
        }

        @Override
        public TagKey<GameEvent> m_280028_() {
            return GameEventTags.f_215854_;
        }

        @Override
        public boolean m_280080_(ServerLevel serverLevel, BlockPos eventPos, GameEvent event, GameEvent.Context context) {
            BlockState state = TwistedShriekerBlockEntity.this.m_58900_();
            // Mirrors tryShriek's guards so vibrations that could not trigger a shriek are
            // rejected before delivery.
            return !state.m_61143_(TwistedShriekerBlock.SHRIEKING)
                && TwistedShriekerBlockEntity.this.isReady()
                && !TwistedShriekerBlockEntity.this.hasActiveWarden()
                && TwistedShriekerBlockEntity.this.warningCooldown <= 0
                && TwistedShriekerBlockEntity.tryGetPlayer(context.f_223711_()) != null;
        }

        @Override
        public void m_280271_(ServerLevel serverLevel, BlockPos eventPos, GameEvent event, @Nullable Entity sourceEntity, @Nullable Entity projectileOwner, float distance) {
            // The projectile owner is preferred over the direct source when both are given.
            Entity responsibleEntity = projectileOwner != null ? projectileOwner : sourceEntity;
            TwistedShriekerBlockEntity.this.tryShriek(serverLevel, TwistedShriekerBlockEntity.tryGetPlayer(responsibleEntity));
        }

        @Override
        public void m_280022_() {
            // Marks the block entity changed so updated vibration data is saved.
            TwistedShriekerBlockEntity.this.m_6596_();
        }

        @Override
        public boolean m_280215_() {
            return true;
        }
    }

    // endregion

    private void setChangedAndSync() {
        // Marks the entity for saving, then sends a block update with the same old and new state
        // so clients refresh.
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 2);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Stored values are clamped on load, so an edited or corrupt tag cannot push souls or
        // level out of range.
        this.souls = Mth.m_14045_(tag.m_128451_(TAG_SOULS), 0, MAX_STORED_SOULS);
        this.hasSummonedBefore = tag.m_128471_(TAG_HAS_SUMMONED_BEFORE);
        this.warningLevel = Mth.m_14045_(tag.m_128451_(TAG_WARNING_LEVEL), 0, MAX_WARNING_LEVEL);
        this.warningCooldown = Math.max(0, tag.m_128451_(TAG_WARNING_COOLDOWN));
        this.summonedWardenUuid = tag.m_128403_(TAG_SUMMONED_WARDEN) ? tag.m_128342_(TAG_SUMMONED_WARDEN) : null;
        this.pendingTriggerPlayerUuid = tag.m_128403_(TAG_PENDING_PLAYER) ? tag.m_128342_(TAG_PENDING_PLAYER) : null;
        
        // 读取动画起始时间
        this.shriekStartGameTime = tag.m_128441_(TAG_SHRIEK_START_GAME_TIME) ? tag.m_128454_(TAG_SHRIEK_START_GAME_TIME) : Long.MIN_VALUE;

        // Decode errors are logged and the current vibration data is kept.
        if (tag.m_128425_(TAG_VIBRATION_LISTENER, 10)) {
            VibrationSystem.Data.f_279637_
                .parse(new Dynamic<>(NbtOps.f_128958_, tag.m_128469_(TAG_VIBRATION_LISTENER)))
                .resultOrPartial(LOGGER::error)
                .ifPresent(data -> this.vibrationData = data);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(TAG_SOULS, this.souls);
        tag.m_128379_(TAG_HAS_SUMMONED_BEFORE, this.hasSummonedBefore);
        tag.m_128405_(TAG_WARNING_LEVEL, this.warningLevel);
        tag.m_128405_(TAG_WARNING_COOLDOWN, this.warningCooldown);
        // Null UUIDs and the Long.MIN_VALUE shriek time are omitted, which load's presence checks
        // turn back into the same values.
        if (this.summonedWardenUuid != null) {
            tag.m_128362_(TAG_SUMMONED_WARDEN, this.summonedWardenUuid);
        }
        if (this.pendingTriggerPlayerUuid != null) {
            tag.m_128362_(TAG_PENDING_PLAYER, this.pendingTriggerPlayerUuid);
        }
        
        // 保存动画起始时间
        if (this.shriekStartGameTime != Long.MIN_VALUE) {
            tag.m_128356_(TAG_SHRIEK_START_GAME_TIME, this.shriekStartGameTime);
        }

        VibrationSystem.Data.f_279637_
            .encodeStart(NbtOps.f_128958_, this.vibrationData)
            .resultOrPartial(LOGGER::error)
            .ifPresent(encoded -> tag.m_128365_(TAG_VIBRATION_LISTENER, encoded));
    }

    @Override
    public CompoundTag m_5995_() {
        // Client update tag comes from m_187482_, so synced clients get the same fields as the
        // save.
        return this.m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

}
