/*
 * Spawns WraithlightSoulEntity instances from three server-side triggers: a Warden dying releases
 * a small burst of souls, breaking a Blocks.f_220858_ block may release one, and once every 20
 * ticks shriekers near players may send a soul to another nearby shrieker. The periodic path
 * gathers shriekers from loaded chunks around each player and keeps a per-level schedule of next
 * attempt times keyed by packed block position. It picks each destination with a single-pass
 * random choice. The schedule lives in a WeakHashMap keyed by level and is pruned on every pass.
 */
package com.yd2.ydtwo.event;

import com.yd2.ydtwo.entity.WraithlightSoulEntity;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SculkShriekerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WraithlightSoulSpawnEvents {

    /**
     * Chance gate for onSculkShriekerBroken: a roll at or above 0.10 spawns nothing.
     */
    private static final float SCULK_SHRIEKER_SOUL_CHANCE = 0.10F;

    /**
     * Bounds for the per-shrieker wait between transfer attempts are 7 and 20 seconds, which is
     * 140 and 400 ticks, passed to Mth.m_216287_.
     */
    private static final int SHRIEKER_TRANSFER_MIN_INTERVAL_TICKS = 7 * 20;

    private static final int SHRIEKER_TRANSFER_MAX_INTERVAL_TICKS = 20 * 20;

    /**
     * Each due attempt rolls once against this, and a miss still uses up the attempt and its new
     * delay.
     */
    private static final float SHRIEKER_TRANSFER_CHANCE = 0.30F;

    /**
     * Per-level schedule mapping a packed shrieker position to the game time of its next attempt;
     * weak level keys let a dropped ServerLevel take its schedule with it.
     */
    private static final Map<ServerLevel, Long2LongOpenHashMap> SHRIEKER_NEXT_TRANSFER_ATTEMPTS = new WeakHashMap<>();

    /**
     * A shrieker must be within this distance of a player to take part; it is compared squared, as
     * 4096.
     */
    private static final double SHRIEKER_DISCOVERY_RADIUS = 64.0D;

    /**
     * Offsets from -4 to 4 scan a 9 by 9 square of 81 chunks around the player's chunk, which
     * reaches at least 64 blocks horizontally in every direction and so covers
     * SHRIEKER_DISCOVERY_RADIUS.
     */
    private static final int SHRIEKER_DISCOVERY_CHUNK_RADIUS = 4;

    /**
     * Destinations must lie between 3 and 48 blocks from the source, centre to centre, compared as
     * the squares 9 and 2304.
     */
    private static final double SHRIEKER_TRANSFER_MAX_DISTANCE = 48.0D;

    private static final double SHRIEKER_TRANSFER_MIN_DISTANCE = 3.0D;

    private static final int SHRIEKER_TRANSFER_PAIR_ATTEMPTS = 24;

    private WraithlightSoulSpawnEvents() {
    }

    /**
     * Lowest priority makes this run after other listeners of the event. Souls start around the
     * Warden's mid-height point, its position raised by half of m_20206_, and the count is 3 plus
     * a draw from level.f_46441_ with bound 2.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onWardenDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Warden)) {
            return;
        }

        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        int soulCount = 3 + level.f_46441_.m_188503_(2);
        Vec3 center = event.getEntity().m_20182_().m_82520_(0.0D, event.getEntity().m_20206_() * 0.50D, 0.0D);

        for (int i = 0; i < soulCount; ++i) {
            // Each soul gets a random heading over a full turn, a horizontal speed of 0.025 plus a
            // draw scaled by 0.045, and an upward part of 0.035 plus a draw scaled by 0.055, so
            // the souls drift outward and up.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double horizontalSpeed = 0.025D + level.f_46441_.m_188500_() * 0.045D;

            Vec3 initialMotion = new Vec3(
                    Math.cos(angle) * horizontalSpeed,
                    0.035D + level.f_46441_.m_188500_() * 0.055D,
                    Math.sin(angle) * horizontalSpeed
            );

            // Spawn points are jittered around the centre by draws shifted by -0.5, scaled by 0.65
            // horizontally and 0.50 vertically, which spreads the souls apart.
            Vec3 spawnPosition = center.m_82520_(
                    (level.f_46441_.m_188500_() - 0.5D) * 0.65D,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.50D,
                    (level.f_46441_.m_188500_() - 0.5D) * 0.65D
            );

            WraithlightSoulEntity.spawn(level, spawnPosition, initialMotion);
        }
    }

    /**
     * Lowest priority, like onWardenDeath; only the Blocks.f_220858_ state in a server level can
     * lead to a spawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSculkShriekerBroken(BlockEvent.BreakEvent event) {
        if (!event.getState().m_60713_(Blocks.f_220858_)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (level.f_46441_.m_188501_() >= SCULK_SHRIEKER_SOUL_CHANCE) {
            return;
        }

        // The soul appears at the block centre raised by 0.35 and moves at a fixed 0.035
        // horizontally in a random direction and 0.055 upward.
        Vec3 spawnPosition = Vec3.m_82512_(event.getPos()).m_82520_(0.0D, 0.35D, 0.0D);

        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        Vec3 initialMotion = new Vec3(
                Math.cos(angle) * 0.035D,
                0.055D,
                Math.sin(angle) * 0.035D
        );

        WraithlightSoulEntity.spawn(level, spawnPosition, initialMotion);
    }

    /**
     * Runs the transfer pass only in the END phase, only on ticks where m_46467_ is a multiple of
     * 20, and only when the level has players, which keeps the chunk scan off most ticks.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!(event.level instanceof ServerLevel level)) {
            return;
        }

        if (level.m_46467_() % 20L != 0L) {
            return;
        }

        if (level.m_6907_().isEmpty()) {
            return;
        }

        List<BlockPos> shriekers = findLoadedShriekersNearPlayers(level);

        if (shriekers.isEmpty()) {
            return;
        }

        Long2LongOpenHashMap nextAttemptTimes = SHRIEKER_NEXT_TRANSFER_ATTEMPTS.computeIfAbsent(
                level,
                ignored -> new Long2LongOpenHashMap()
        );

        long currentGameTime = level.m_46467_();
        // Every discovered key is added here, even one whose state check below fails, so the
        // pruning after the loop keeps exactly the shriekers seen in this pass.
        LongSet currentlyLoadedShriekers = new LongOpenHashSet();

        for (BlockPos source : shriekers) {
            long sourceKey = source.m_121878_();
            currentlyLoadedShriekers.add(sourceKey);

            if (!level.m_8055_(source).m_60713_(Blocks.f_220858_)) {
                continue;
            }

            // A newly seen shrieker is scheduled but not tried. For example, if it is seen at time
            // 1000 and the drawn interval is 200, its first attempt comes on the pass at time
            // 1200.
            if (!nextAttemptTimes.containsKey(sourceKey)) {
                nextAttemptTimes.put(
                        sourceKey,
                        currentGameTime + randomShriekerTransferInterval(level)
                );

                continue;
            }

            long nextAttemptTime = nextAttemptTimes.get(sourceKey);

            if (currentGameTime < nextAttemptTime) {
                continue;
            }

            // Rescheduling comes before the chance roll, so a failed roll or a missing destination
            // still waits a full new interval.
            nextAttemptTimes.put(
                    sourceKey,
                    currentGameTime + randomShriekerTransferInterval(level)
            );

            if (level.f_46441_.m_188501_() >= SHRIEKER_TRANSFER_CHANCE) {
                continue;
            }

            // Candidates come from the same list, so only shriekers found near players in this
            // pass can be destinations.
            BlockPos destination = findRandomTransferDestination(level, source, shriekers);

            if (destination == null) {
                continue;
            }

            WraithlightSoulEntity.spawnShriekerTransfer(level, source, destination);
        }

        // Drops schedule entries for shriekers not found in this pass, whether broken, unloaded or
        // out of player range; such a shrieker gets a fresh first delay when it is seen again.
        nextAttemptTimes.long2LongEntrySet().removeIf(
                entry -> !currentlyLoadedShriekers.contains(entry.getLongKey())
        );
    }

    /**
     * Draws the next wait from level.f_46441_ through Mth.m_216287_ with the 140 and 400 tick
     * bounds.
     */
    private static int randomShriekerTransferInterval(ServerLevel level) {
        return Mth.m_216287_(
                level.f_46441_,
                SHRIEKER_TRANSFER_MIN_INTERVAL_TICKS,
                SHRIEKER_TRANSFER_MAX_INTERVAL_TICKS
        );
    }

    /**
     * Walks the block entities of the chunks around each player and skips any chunk for which
     * m_7131_ returns null. Players standing close together scan overlapping chunks, so
     * alreadyFound removes duplicate positions by their packed key.
     */
    private static List<BlockPos> findLoadedShriekersNearPlayers(ServerLevel level) {
        LongSet alreadyFound = new LongOpenHashSet();
        List<BlockPos> shriekers = new ArrayList<>();

        double discoveryRadiusSquared = SHRIEKER_DISCOVERY_RADIUS * SHRIEKER_DISCOVERY_RADIUS;

        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos playerChunk = player.m_146902_();

            for (int chunkOffsetX = -SHRIEKER_DISCOVERY_CHUNK_RADIUS; chunkOffsetX <= SHRIEKER_DISCOVERY_CHUNK_RADIUS; ++chunkOffsetX) {
                for (int chunkOffsetZ = -SHRIEKER_DISCOVERY_CHUNK_RADIUS; chunkOffsetZ <= SHRIEKER_DISCOVERY_CHUNK_RADIUS; ++chunkOffsetZ) {
                    int chunkX = playerChunk.f_45578_ + chunkOffsetX;
                    int chunkZ = playerChunk.f_45579_ + chunkOffsetZ;

                    LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);

                    if (chunk == null) {
                        continue;
                    }

                    for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                        if (!(blockEntity instanceof SculkShriekerBlockEntity)) {
                            continue;
                        }

                        BlockPos pos = blockEntity.m_58899_();

                        // A position is kept only when it has both a SculkShriekerBlockEntity and
                        // the Blocks.f_220858_ state.
                        if (!level.m_8055_(pos).m_60713_(Blocks.f_220858_)) {
                            continue;
                        }

                        Vec3 center = Vec3.m_82512_(pos);

                        if (center.m_82557_(player.m_20182_()) > discoveryRadiusSquared) {
                            continue;
                        }

                        long packedPosition = pos.m_121878_();

                        if (!alreadyFound.add(packedPosition)) {
                            continue;
                        }

                        shriekers.add(pos.m_7949_());
                    }
                }
            }
        }

        return shriekers;
    }

    /**
     * Chooses among shriekers other than the source that still have the block state and lie 3 to
     * 48 blocks away, in one pass. The running count of qualifying candidates is the bound of each
     * draw, and a zero draw replaces the current choice. Returns null when nothing qualifies.
     */
    @Nullable
    private static BlockPos findRandomTransferDestination(ServerLevel level, BlockPos source, List<BlockPos> shriekers) {
        double minimumDistanceSquared = SHRIEKER_TRANSFER_MIN_DISTANCE * SHRIEKER_TRANSFER_MIN_DISTANCE;
        double maximumDistanceSquared = SHRIEKER_TRANSFER_MAX_DISTANCE * SHRIEKER_TRANSFER_MAX_DISTANCE;

        Vec3 sourceCenter = Vec3.m_82512_(source);
        BlockPos chosenDestination = null;
        int validDestinationCount = 0;

        for (BlockPos destination : shriekers) {
            if (destination.equals(source)) {
                continue;
            }

            if (!level.m_8055_(destination).m_60713_(Blocks.f_220858_)) {
                continue;
            }

            double distanceSquared = sourceCenter.m_82557_(Vec3.m_82512_(destination));

            // For example, shriekers 2 blocks apart give 4, which is below 9, and are skipped,
            // while shriekers 40 blocks apart give 1600, which lies between 9 and 2304.
            if (distanceSquared < minimumDistanceSquared || distanceSquared > maximumDistanceSquared) {
                continue;
            }

            validDestinationCount++;

            if (level.f_46441_.m_188503_(validDestinationCount) == 0) {
                chosenDestination = destination;
            }
        }

        return chosenDestination;
    }
}
