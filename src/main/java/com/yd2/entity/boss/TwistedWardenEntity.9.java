package com.yd2.entity.boss;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class TwistedWardenEntity extends Monster {

    // Em 49 a Soul Vomit nasce de repente.
    // A poça de almas continua até os 80 ticks.
    private static final int VOMIT_EFFECT_START_TICK = Math.round(49.0F);
    private static final int VOMIT_EFFECT_END_TICK = Math.round(80.0F);

    private static final double[] VOMIT_PATCH_BAND_MIN_RADII = {
            4.0D,
            9.5D,
            16.0D,
            23.0D,
    };

    private static final double[] VOMIT_PATCH_BAND_MAX_RADII = {
            8.5D,
            15.0D,
            22.0D,
            27.0D,
    };

    private static final int[] VOMIT_PATCH_BAND_COUNTS = {
            8,
            12,
            16,
            20,
    };

    public static final int SONIC_BOOM_BLAST_START_TICK = Math.round(32.0F);

    // A linha de almas acompanha o comprimento visual de 0 até 15 blocos.
    private static final int SOUL_VOMIT_SPILL_TICKS = Math.round(10.0F);

    private final LongSet soulVomitPlacedPositions = new LongOpenHashSet();
    private final List<BlockPos> vomitPendingPlacements = new ArrayList<>();
    private boolean vomitLayoutPrepared;
    private int vomitPlacementsProcessed;

    // Direção horizontal do giro, usada para o rastro no chão.
    private float spinMovementYaw;

    private int clientVisualActionId = 0;
    private int clientLastObservedServerActionTick;
    private float clientPreviousVisualActionTick;
    private float clientVisualActionTick;

    /**
     * Avança o relógio visual da ação no client, um tick por vez. Quando a ação
     * muda ou o servidor manda um tick menor que o último observado, o tick
     * sincronizado vira a fonte de verdade; se o servidor estiver adiantado, o
     * relógio salta para ele.
     */
    private void tickClientActionAnimationClock() {
        int actionId = getActionId();
        int syncedTick = Math.max(0, getActionTick());
        int totalTicks = Math.max(1, getActionTotalTicks());

        if (actionId == 0) {
            clientVisualActionId = 0;
            clientLastObservedServerActionTick = 0;
            clientPreviousVisualActionTick = 0.0f;
            clientVisualActionTick = 0.0f;
            return;
        }

        // A synced tick lower than the last one seen means the server restarted the same action,
        // so the local clock must restart too instead of counting on from the old value.
        boolean resetVisualTimeline = clientVisualActionId != actionId
                || syncedTick < clientLastObservedServerActionTick;

        if (resetVisualTimeline) {
            // The clock is clamped to 0..totalTicks, and totalTicks is at least 1, so a late or
            // overshooting sync never pushes the animation past its end.
            float start = Mth.m_14036_(syncedTick, 0.0f, totalTicks);
            clientVisualActionId = actionId;
            clientLastObservedServerActionTick = syncedTick;
            clientPreviousVisualActionTick = start;
            clientVisualActionTick = start;
            return;
        }

        clientPreviousVisualActionTick = clientVisualActionTick;
        float nextTick = clientVisualActionTick + 1.0f;

        // The client clock only moves forward by one per tick unless the server is already further
        // ahead. In that case it jumps forward and never waits for the server.
        if (syncedTick > nextTick) {
            nextTick = syncedTick;
        }

        clientVisualActionTick = Mth.m_14036_(nextTick, 0.0f, totalTicks);
        clientLastObservedServerActionTick = syncedTick;
    }

    private static double easeOutCubic(double t) {
        t = Mth.m_14008_(t, 0.0D, 1.0D);
        double inverse = 1.0D - t;

        return 1.0D - inverse * inverse * inverse;
    }

    private void spillSoulVomitDuringSonicBoom(int actionTick) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        int maxLineDistanceBlocks = 15;
        int spillStartTick = SONIC_BOOM_BLAST_START_TICK;

        int localSpillTick = actionTick - spillStartTick;

        // The spill covers 11 ticks, local 0 through 10 inclusive, starting at the sonic boom
        // blast tick.
        if (localSpillTick < 0 || localSpillTick > SOUL_VOMIT_SPILL_TICKS) {
            return;
        }

        Vec3 direction = horizontalSonicDirection(getSonicBoomDirection());

        // If the sonic direction has almost no horizontal length, the body's forward direction is
        // used so normalizing never divides by zero.
        if (direction.m_82556_() < 0.000001D) {
            direction = getBodyForwardFlat();
        }

        direction = direction.m_82541_();

        // This is the horizontal perpendicular, (z, 0, -x), so the lanes spread sideways from the
        // line's direction.
        Vec3 right = new Vec3(direction.f_82481_, 0.0D, -direction.f_82479_);

        if (right.m_82556_() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        Vec3 spawnOrigin = m_20182_().m_82549_(direction.m_82490_(m_20205_() * 0.5D));

        // The line grows by 1.5 blocks per tick. At local tick 0 it reaches 1.5 blocks, and from
        // local tick 9 it reaches the full 15.
        double currentMaxDistance = ((double) (localSpillTick + 1) / (double) SOUL_VOMIT_SPILL_TICKS) * maxLineDistanceBlocks;
        currentMaxDistance = Mth.m_14008_(currentMaxDistance, 0.0D, maxLineDistanceBlocks);

        // Steps of half a block across three lanes one block apart give a path three blocks wide.
        // The small epsilon keeps the last step when floating-point rounding lands just past the
        // limit.
        for (double distance = 0.5D; distance <= currentMaxDistance + 0.0001D; distance += 0.5D) {
            Vec3 lineOrigin = spawnOrigin.m_82549_(direction.m_82490_(distance));

            for (int lane = -1; lane <= 1; lane++) {
                Vec3 placementPos = lineOrigin.m_82549_(right.m_82490_(lane));

                BlockPos placement = findSoulVomitPlacement(
                        serverLevel,
                        placementPos.f_82479_,
                        placementPos.f_82481_
                );

                if (placement != null) {
                    placeSoulVomitBlock(serverLevel, placement);
                }
            }
        }
    }

    @Nullable
    private BlockPos findSoulVomitPlacement(ServerLevel level, double x, double z) {
        int blockX = Mth.m_14107_(x);
        int blockZ = Mth.m_14107_(z);
        int startY = Mth.m_14107_(m_20186_() + 3.0D);
        int minY = Math.max(level.m_141937_(), Mth.m_14107_(m_20186_() - 8.0D));

        BlockPos.MutableBlockPos cursor = new BlockPos(blockX, startY, blockZ).m_122032_();

        while (cursor.m_123342_() >= minY) {
            BlockState below = level.m_8055_(cursor);

            if (!below.m_60795_()
                    && below.m_60783_(level, cursor, Direction.UP)) {
                BlockPos placePos = cursor.m_7494_();
                BlockState atPlacement = level.m_8055_(placePos);

                if (canReplaceWithSoulVomit(level, placePos, atPlacement)) {
                    return placePos;
                }

                return null;
            }

            cursor.m_122173_(Direction.DOWN);
        }

        return null;
    }

    private boolean canReplaceWithSoulVomit(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60713_(ModBlocks.SOUL_VOMIT.get())) {
            return true;
        }

        // Besides air or existing soul vomit, only blocks with an empty collision shape and no
        // fluid can be replaced.
        return state.m_60812_(level, pos).m_83281_()
                && state.m_60819_().m_76178_();
    }

    private void placeSoulVomitBlock(ServerLevel level, BlockPos pos) {
        long key = pos.m_121878_();

        // Positions already handled are skipped before any world lookup. Existing soul vomit is
        // recorded too, so repeated spills never place twice.
        if (soulVomitPlacedPositions.contains(key)) {
            return;
        }

        BlockState existing = level.m_8055_(pos);

        if (existing.m_60713_(ModBlocks.SOUL_VOMIT.get())) {
            soulVomitPlacedPositions.add(key);
            return;
        }

        if (!canReplaceWithSoulVomit(level, pos, existing)) {
            return;
        }

        boolean placed = level.m_7731_(
                pos,
                ModBlocks.SOUL_VOMIT.get().m_49966_(),
                3
        );

        if (!placed) {
            return;
        }

        // The position is recorded only after a successful set, so a failed placement can be
        // retried on a later tick.
        soulVomitPlacedPositions.add(key);

        BlockEntity blockEntity = level.m_7702_(pos);

        if (blockEntity instanceof SoulVomitBlockEntity soulVomit) {
            soulVomit.initialize(level.m_46467_(), this);
        }
    }

    private void spawnSpinGroundTrailParticles() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 baseDirection = directionFromYaw(spinMovementYaw);
        Vec3 right = new Vec3(baseDirection.f_82481_, 0.0D, -baseDirection.f_82479_);

        if (right.m_82556_() < 0.000001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }

        // The trail is sampled a little behind the spin direction, with three lanes 1.35 blocks
        // apart.
        Vec3 trailCenter = m_20182_().m_82549_(baseDirection.m_82490_(-0.45D));

        for (int lane = -1; lane <= 1; lane++) {
            Vec3 sample = trailCenter.m_82549_(right.m_82490_(lane * 1.35D));

            BlockPos below = findSurfaceBelow(
                    serverLevel,
                    BlockPos.m_274561_(sample.f_82479_, m_20186_() + 2.5D, sample.f_82481_),
                    8
            );

            if (below == null) {
                continue;
            }

            BlockState state = serverLevel.m_8055_(below);

            if (state.m_60795_()) {
                continue;
            }

            // Particles start just above the top face of the block found.
            double y = below.m_123342_() + 1.06D;

            serverLevel.m_8767_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    sample.f_82479_,
                    y,
                    sample.f_82481_,
                    8,
                    0.34D,
                    0.07D,
                    0.34D,
                    0.055D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    sample.f_82479_,
                    y + 0.08D,
                    sample.f_82481_,
                    3,
                    0.30D,
                    0.12D,
                    0.30D,
                    0.018D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    sample.f_82479_,
                    y + 0.04D,
                    sample.f_82481_,
                    2,
                    0.25D,
                    0.08D,
                    0.25D,
                    0.006D
            );
        }
    }

    private void tickVomitAction() {
        m_21573_().m_26573_();

        // Durante o vômito o boss não se move na horizontal.
        stopHorizontalMovementButKeepGravity();

        int tickForAction = getActionTick() + 1;
        setActionTick(tickForAction);
        // Antes do vômito, o boss ainda engole projéteis.
        if (tickForAction < VOMIT_EFFECT_START_TICK) {
            tickVomitProjectileSwallowing();
        }

        if (tickForAction >= VOMIT_EFFECT_START_TICK && !vomitLayoutPrepared) {
            prepareVomitPatchLayout();
        }

        // Outside ticks 49..80 the action can still end, but no patches are placed. The
        // total-ticks check is repeated on both paths so the end is never skipped.
        if (tickForAction < VOMIT_EFFECT_START_TICK || tickForAction > VOMIT_EFFECT_END_TICK) {
            if (tickForAction >= getActionTotalTicks()) {
                finishCurrentAction();
            }

            return;
        }

        if (vomitLayoutPrepared) {
            placeVomitPatchesForTick(tickForAction);
        }

        if (tickForAction >= getActionTotalTicks()) {
            finishCurrentAction();
        }
    }

    private void prepareVomitPatchLayout() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        vomitPendingPlacements.clear();
        vomitPlacementsProcessed = 0;

        LongSet reservedHorizontalCells = new LongOpenHashSet();
        List<List<BlockPos>> acceptedPatches = new ArrayList<>();

        double twoPi = Math.PI * 2.0D;
        // The corridor angle is random per vomit, so the safe lanes change every time. Patch slots
        // are turned 0.2π from it.
        double corridorStartAngle = f_19796_.m_188500_() * twoPi;
        double layoutStartAngle = corridorStartAngle + Math.PI * 0.20D;

        int bandCount = Math.min(
                VOMIT_PATCH_BAND_MIN_RADII.length,
                Math.min(VOMIT_PATCH_BAND_MAX_RADII.length, VOMIT_PATCH_BAND_COUNTS.length)
        );

        for (int band = 0; band < bandCount; band++) {
            double minRadius = VOMIT_PATCH_BAND_MIN_RADII[band];
            double maxRadius = VOMIT_PATCH_BAND_MAX_RADII[band];

            int patchCount = VOMIT_PATCH_BAND_COUNTS[band];
            // The count per band varies by -1, 0 or +1, but is never below 1 so slotSize stays
            // finite.
            patchCount += f_19796_.m_188503_(3) - 1;
            patchCount = Math.max(1, patchCount);

            double slotSize = twoPi / patchCount;
            // Odd bands are shifted by half a slot so patches in neighbouring rings sit staggered,
            // not lined up radially.
            double bandOffset = (band & 1) == 0
                    ? 0.0D
                    : slotSize * 0.5D;

            double baseAngle = layoutStartAngle
                    + bandOffset
                    + (f_19796_.m_188500_() - 0.5D) * slotSize * 0.20D;

            for (int slot = 0; slot < patchCount; slot++) {
                double slotAngle = baseAngle + slot * slotSize;
                List<BlockPos> accepted = null;

                // Up to 72 random tries per slot. If none fits, the slot simply stays empty.
                for (int attempt = 0; attempt < 72; attempt++) {
                    double angle = slotAngle
                            + (f_19796_.m_188500_() - 0.5D) * slotSize * 0.58D;

                    // Lerping in r² rather than r spreads centers evenly over the ring's area, so
                    // outer rings are not thinned out. For band 0, r² runs from 16 to 72.25,
                    // giving radii from 4 to 8.5.
                    double radiusSquared = Mth.m_14139_(
                            f_19796_.m_188500_(),
                            minRadius * minRadius,
                            maxRadius * maxRadius
                    );

                    double radius = Math.sqrt(radiusSquared);

                    int centerX = Mth.m_14107_(m_20185_() + Math.cos(angle) * radius);
                    int centerZ = Mth.m_14107_(m_20189_() + Math.sin(angle) * radius);

                    List<BlockPos> candidate = tryCreateVomitPatch(
                            serverLevel,
                            centerX,
                            centerZ,
                            reservedHorizontalCells,
                            corridorStartAngle
                    );

                    // Only the first valid candidate is kept. Its area is reserved right away so
                    // later slots and bands can't overlap it.
                    if (candidate == null || candidate.isEmpty()) {
                        continue;
                    }

                    accepted = candidate;
                    reserveVomitPatchArea(candidate, reservedHorizontalCells);
                    break;
                }

                if (accepted != null) {
                    acceptedPatches.add(accepted);
                }
            }
        }

        // The layout is marked prepared even when no patch was accepted, so it is not rebuilt on
        // every later tick.
        appendInterleavedVomitPlacements(acceptedPatches);
        vomitLayoutPrepared = true;
    }

    @Nullable
    private List<BlockPos> tryCreateVomitPatch(
            ServerLevel serverLevel,
            int centerX,
            int centerZ,
            LongSet reservedHorizontalCells,
            double corridorStartAngle
    ) {
        int maxLocalWidth = 2 + f_19796_.m_188503_(5);
        int maxLocalDepth = 2 + f_19796_.m_188503_(5);

        int maxArea = maxLocalWidth * maxLocalDepth;
        // targetArea lies between 4 and maxArea inclusive. With width and depth both at least 2,
        // maxArea is at least 4, so the bound passed to nextInt is at least 1.
        int targetArea = 4 + f_19796_.m_188503_(maxArea - 4 + 1);

        List<BlockPos> localCells = createConnectedLocalVomitShape(
                maxLocalWidth,
                maxLocalDepth,
                targetArea
        );

        // Patches need at least four cells, and the shape generator may give up after 1024
        // attempts with fewer.
        if (localCells == null || localCells.size() < 4) {
            return null;
        }

        List<BlockPos> worldCells = new ArrayList<>(localCells.size());

        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        double maxRadiusSquared = 30.0D * 30.0D;
        double minRadiusSquared = 2.75D * 2.75D;

        for (BlockPos localCell : localCells) {
            int worldX = centerX + localCell.m_123341_();
            int worldZ = centerZ + localCell.m_123343_();

            double dx = worldX + 0.5D - m_20185_();
            double dz = worldZ + 0.5D - m_20189_();
            double distanceSquared = dx * dx + dz * dz;

            // Each cell must lie between 2.75 and 30 blocks from the boss horizontally. This
            // matches the ring used by the walk corridor test.
            if (distanceSquared > maxRadiusSquared || distanceSquared < minRadiusSquared) {
                return null;
            }

            // One cell inside a corridor rejects the whole patch, so the five lanes stay clear to
            // walk through.
            if (isInsideVomitWalkCorridor(worldX, worldZ, corridorStartAngle)) {
                return null;
            }

            long horizontalKey = horizontalVomitCellKey(worldX, worldZ);

            // Reserved cells include the 4-neighbour border of earlier patches, so accepted
            // patches never touch each other side by side.
            if (reservedHorizontalCells.contains(horizontalKey)) {
                return null;
            }

            BlockPos placement = findSoulVomitPlacement(serverLevel, worldX + 0.5D, worldZ + 0.5D);

            if (placement == null) {
                return null;
            }

            minY = Math.min(minY, placement.m_123342_());
            maxY = Math.max(maxY, placement.m_123342_());

            // A patch whose surface cells differ by more than 2 in height is dropped whole, which
            // keeps patches from draping over cliffs.
            if (maxY - minY > 2) {
                return null;
            }

            worldCells.add(placement);
        }

        return worldCells;
    }

    /**
     * Five lanes radiate at equal 72° steps from corridorStartAngle. A cell blocks a lane when it
     * lies at least 2.75 blocks along that lane and within its half-width, which widens from 1.25
     * to 1.85 blocks between the boss and 30 blocks out.
     */
    private boolean isInsideVomitWalkCorridor(int worldX, int worldZ, double corridorStartAngle) {
        double dx = worldX + 0.5D - m_20185_();
        double dz = worldZ + 0.5D - m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (distance < 2.75D) {
            return false;
        }

        double maxDistance = 30.0D;
        double t = Mth.m_14008_(distance / maxDistance, 0.0D, 1.0D);

        double centralClearWidth = Mth.m_14139_(t, 1.25D, 1.85D);

        for (int lane = 0; lane < 5; lane++) {
            double angle = corridorStartAngle + lane * (Math.PI * 2.0D / 5.0D);

            double directionX = Math.cos(angle);
            double directionZ = Math.sin(angle);

            double forward = dx * directionX + dz * directionZ;

            if (forward < 2.75D) {
                continue;
            }

            double rightX = -directionZ;
            double rightZ = directionX;
            double lateral = Math.abs(dx * rightX + dz * rightZ);

            if (lateral <= centralClearWidth) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private List<BlockPos> createConnectedLocalVomitShape(
            int maxLocalWidth,
            int maxLocalDepth,
            int targetArea
    ) {
        List<BlockPos> cells = new ArrayList<>(targetArea);
        LongSet set = new LongOpenHashSet();

        BlockPos start = BlockPos.f_121853_;
        cells.add(start);
        set.add(localVomitCellKey(0, 0));

        int minX = 0;
        int maxX = 0;
        int minZ = 0;
        int maxZ = 0;

        int attempts = 0;

        // The shape grows by random 4-neighbour steps from existing cells, so it is always one
        // connected piece. The attempt cap stops the loop when the bounding box or rejections
        // block all growth.
        while (cells.size() < targetArea && attempts < 1024) {
            attempts++;

            BlockPos base = cells.get(f_19796_.m_188503_(cells.size()));
            int directionIndex = f_19796_.m_188503_(4);

            int dx = 0;
            int dz = 0;

            switch (directionIndex) {
                case 0 -> dx = 1;
                case 1 -> dx = -1;
                case 2 -> dz = 1;
                default -> dz = -1;
            }

            int newX = base.m_123341_() + dx;
            int newZ = base.m_123343_() + dz;

            long key = localVomitCellKey(newX, newZ);

            if (set.contains(key)) {
                continue;
            }

            int nextMinX = Math.min(minX, newX);
            int nextMaxX = Math.max(maxX, newX);
            int nextMinZ = Math.min(minZ, newZ);
            int nextMaxZ = Math.max(maxZ, newZ);

            int nextWidth = nextMaxX - nextMinX + 1;
            int nextDepth = nextMaxZ - nextMinZ + 1;

            // The bounding box check uses the box as it would be after adding the cell, so the
            // shape never exceeds maxLocalWidth by maxLocalDepth.
            if (nextWidth > maxLocalWidth || nextDepth > maxLocalDepth) {
                continue;
            }

            int neighbors = countLocalVomitNeighbors(set, newX, newZ);

            // Células cercadas por três ou mais vizinhos costumam ser recusadas.
            if (neighbors >= 3 && f_19796_.m_188501_() < 0.72F) {
                continue;
            }

            set.add(key);
            cells.add(new BlockPos(newX, 0, newZ));

            minX = nextMinX;
            maxX = nextMaxX;
            minZ = nextMinZ;
            maxZ = nextMaxZ;
        }

        if (cells.size() < 4) {
            return null;
        }

        return cells;
    }

    private static int countLocalVomitNeighbors(LongSet set, int x, int z) {
        int count = 0;

        if (set.contains(localVomitCellKey(x + 1, z))) {
            count++;
        }

        if (set.contains(localVomitCellKey(x - 1, z))) {
            count++;
        }

        if (set.contains(localVomitCellKey(x, z + 1))) {
            count++;
        }

        if (set.contains(localVomitCellKey(x, z - 1))) {
            count++;
        }

        return count;
    }

    private static void reserveVomitPatchArea(List<BlockPos> patch, LongSet reservedHorizontalCells) {
        for (BlockPos pos : patch) {
            int x = pos.m_123341_();
            int z = pos.m_123343_();

            reservedHorizontalCells.add(horizontalVomitCellKey(x, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x + 1, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x - 1, z));
            reservedHorizontalCells.add(horizontalVomitCellKey(x, z + 1));
            reservedHorizontalCells.add(horizontalVomitCellKey(x, z - 1));
        }
    }

    /**
     * Cells are queued round-robin: cell 0 of every patch, then cell 1, and so on. This way every
     * patch starts appearing at the same time instead of one patch filling before the next.
     */
    private void appendInterleavedVomitPlacements(List<List<BlockPos>> patches) {
        int maxPatchSize = 0;

        for (List<BlockPos> patch : patches) {
            maxPatchSize = Math.max(maxPatchSize, patch.size());
        }

        for (int cellIndex = 0; cellIndex < maxPatchSize; cellIndex++) {
            for (List<BlockPos> patch : patches) {
                if (cellIndex >= patch.size()) {
                    continue;
                }

                vomitPendingPlacements.add(patch.get(cellIndex));
            }
        }
    }

}
