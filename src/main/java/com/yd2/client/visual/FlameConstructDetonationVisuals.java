/*
 * Draws the client-side flame construct detonation effect each frame and spawns its flame
 * particles. At the after-particles render stage, onRenderLevel finds FlameConstructEntity
 * instances near f_91074_ that pass the Entity::m_6084_ filter, keeps one Tracker per entity id in
 * TRACKERS, and uses syncTracker to build a seeded DetonationEffect when a detonation begins and
 * drop it when it ends. The action's visual age in seconds picks the phases: suction pixels pulled
 * toward a point high on the body before WINDUP_END, and from IMPACT_TIME on a terrain-following
 * ground ring, outward burst stripes and flame particles along the ring. All quads go into one
 * buffer for DETONATION_RENDER_TYPE, written relative to the camera position and handed over once
 * per frame.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.entity.mob.construct.FlameConstructEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlameConstructDetonationVisuals {
    /**
     * Timeline constants are in seconds of action age; DETONATE_LENGTH turns the entity's tick
     * count into seconds at 20 ticks per second, and RING_DURATION is the span from impact to the
     * end of the action, shared by the ring and the flame particles.
     */
    private static final float WINDUP_END = 1.0F;
    private static final float IMPACT_TIME = FlameConstructEntity.DETONATE_VISUAL_IMPACT_SECONDS;
    private static final float DETONATE_LENGTH = FlameConstructEntity.DETONATE_TOTAL_TICKS / 20.0F;
    private static final float RING_DURATION = DETONATE_LENGTH - IMPACT_TIME;

    /**
     * Opaque ARGB colors built by rgb; each draw replaces their alpha through withAlpha.
     */
    private static final int FIRE_WHITE = rgb(255, 244, 216);
    private static final int FIRE_YELLOW = rgb(255, 212, 66);
    private static final int FIRE_ORANGE = rgb(255, 120, 22);
    private static final int FIRE_DEEP_ORANGE = rgb(240, 69, 10);
    private static final int FIRE_RED = rgb(184, 39, 7);

    /**
     * Suction tuning: batches of 4 to 8 pixels every 0.035 to 0.060 seconds, each living 0.22 to
     * 0.40 seconds, no batch scheduled at or after 0.60 seconds, and at most 150 pixels kept at
     * once.
     */
    private static final float SUCTION_PIXEL_BASE_SIZE = 0.07F;
    private static final int SUCTION_BATCH_MIN = 4;
    private static final int SUCTION_BATCH_MAX = 8;
    private static final int SUCTION_MAX_ACTIVE = 150;
    private static final float SUCTION_INTERVAL_MIN = 0.035F;
    private static final float SUCTION_INTERVAL_MAX = 0.060F;
    private static final float SUCTION_LIFE_MIN = 0.22F;
    private static final float SUCTION_LIFE_MAX = 0.40F;
    private static final float SUCTION_LAST_SPAWN_TIME = 0.60F;

    /**
     * Fraction of the m_20206_ value, above the interpolated position, where suction pixels
     * converge.
     */
    private static final double TOP_CENTER_HEIGHT_FRACTION = 0.70D;

    /**
     * RING_PIXEL_GRID is the side of each square ground cell in blocks, RING_PIXEL_SAMPLES the
     * angle samples per concentric circle, and RING_FADE_START the ring progress after which alpha
     * starts falling.
     */
    private static final float RING_START_RADIUS = 0.12F;
    private static final float RING_START_THICKNESS = 0.30F;
    private static final float RING_END_THICKNESS = 0.92F;
    private static final float RING_FADE_START = 0.42F;
    private static final int RING_SEGMENTS = 80;
    private static final float RING_PIXEL_GRID = 0.25F;
    private static final int RING_PIXEL_SAMPLES = 192;

    /**
     * Flame particles per game tick start from this base count; the radius jitter spreads them up
     * to 0.12 blocks inside or outside the ring radius.
     */
    private static final int FIRE_PARTICLE_BASE_COUNT = 6;
    private static final float FIRE_PARTICLE_RADIUS_JITTER = 0.24F;

    /**
     * Burst tuning: 84 stripes per detonation, each with a start delay, life, travel distance,
     * ribbon length and width picked once in DetonationEffect.create.
     */
    private static final int BURST_STRIPE_COUNT = 84;
    private static final float BURST_DELAY_MAX = 0.035F;
    private static final float BURST_LIFE_MIN = 0.30F;
    private static final float BURST_LIFE_MAX = 0.48F;
    private static final float BURST_DISTANCE_MIN = 1.80F;
    private static final float BURST_DISTANCE_MAX = 4.60F;
    private static final float BURST_LENGTH_MIN = 0.65F;
    private static final float BURST_LENGTH_MAX = 1.45F;
    private static final float BURST_WIDTH_MIN = 0.030F;
    private static final float BURST_WIDTH_MAX = 0.080F;

    /**
     * Per-entity state keyed by entity id; ids missing from the current frame are removed, so an
     * entity that leaves the search area gets a fresh Tracker if it returns.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();

    /**
     * Built once when the class loads and reused as the single buffer target for every quad drawn
     * here.
     */
    private static final RenderType DETONATION_RENDER_TYPE = DetonationRenderTypes.fireGlow();

    private FlameConstructDetonationVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The handler is called for other stages too and returns at once for them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level or without f_91074_ nothing can be drawn, and stale trackers are
        // dropped.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        float partial = event.getPartialTick();

        // Candidates come from searchBox, built from f_91074_ with a reach of 72.0, and are
        // filtered by Entity::m_6084_.
        AABB searchBox = minecraft.f_91074_.m_20191_().m_82400_(72.0D);
        List<FlameConstructEntity> constructs = level.m_6443_(
                FlameConstructEntity.class,
                searchBox,
                Entity::m_6084_
        );

        // With no construct in range every tracker is dropped, which ends any effect in progress.
        if (constructs.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();

        PoseStack poseStack = event.getPoseStack();
        // Vertices are written relative to cameraPos and transformed by this pose matrix.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(DETONATION_RENDER_TYPE);

        // Ids seen this frame, used after the loop to prune TRACKERS.
        List<Integer> activeIds = new ArrayList<>();

        for (FlameConstructEntity construct : constructs) {
            int entityId = construct.m_19879_();
            activeIds.add(entityId);

            // syncTracker runs for every construct on every frame, even when it is not detonating,
            // so the start and end of a detonation are caught as edges.
            Tracker tracker = TRACKERS.computeIfAbsent(entityId, ignored -> new Tracker());
            syncTracker(construct, tracker);

            if (tracker.effect == null || construct.getActionId() != FlameConstructEntity.ACTION_DETONATE) {
                continue;
            }

            // Age in seconds with partial tick interpolation; ages outside 0 to DETONATE_LENGTH
            // draw nothing.
            float age = construct.getActionVisualTick(partial) / 20.0F;

            if (age < 0.0F || age > DETONATE_LENGTH) {
                continue;
            }

            Vec3 topCenter = constructTopCenter(construct, partial);
            Vec3 floorCenter = constructFloorCenter(level, construct, partial);
            Vec3 burstCenter = constructBurstCenter(construct, partial);

            // The phases can overlap: suction runs while age is below WINDUP_END and the impact
            // phases from IMPACT_TIME on, so if IMPACT_TIME is below 1.0 both draw in the same
            // frame.
            if (age < WINDUP_END) {
                renderSuctionPixels(tracker.effect, age, topCenter, cameraPos, consumer, matrix);
            }

            if (age >= IMPACT_TIME) {
                renderGroundRing(level, age, floorCenter, cameraPos, consumer, matrix);
                renderBurstStripes(tracker.effect, age, burstCenter, cameraPos, consumer, matrix);
                // Particles are spawned here rather than drawn; the method holds itself to one
                // spawn round per game tick.
                spawnTravelingFireParticles(level, construct, tracker, age, floorCenter);
            }
        }

        // Trackers of constructs not in this frame's list are discarded along with their effect
        // state.
        TRACKERS.keySet().removeIf(id -> !activeIds.contains(id));

        // Called once after the loop so the quads of all constructs are handed over together
        // rather than per entity.
        bufferSource.m_109912_(DETONATION_RENDER_TYPE);
    }

    /**
     * Keeps one tracker in step with the construct's action. A change into ACTION_DETONATE bumps
     * sequence and builds a new DetonationEffect, so two detonations of the same entity get
     * different seeds; any other action clears the effect. While the detonation lasts the same
     * effect object persists, which keeps suction pixels and random streams stable between frames.
     */
    private static void syncTracker(FlameConstructEntity construct, Tracker tracker) {
        boolean detonating = construct.getActionId() == FlameConstructEntity.ACTION_DETONATE;

        if (detonating && !tracker.wasDetonating) {
            tracker.sequence++;
            tracker.effect = DetonationEffect.create(construct.m_19879_(), tracker.sequence);
            // Reset so the first game tick of the new detonation can spawn flame particles.
            tracker.lastFireParticleGameTick = Long.MIN_VALUE;
        }

        if (!detonating) {
            tracker.effect = null;
            tracker.lastFireParticleGameTick = Long.MIN_VALUE;
        }

        tracker.wasDetonating = detonating;
    }

    /**
     * Advances and draws the suction phase. The first loop catches up on every batch due by age,
     * so a long frame spawns several batches at once; since batches draw from suctionRandom in a
     * fixed order, the pixels come out the same at any frame rate. The second loop moves each
     * pixel from its spawn offset toward topCenter and drops expired ones.
     */
    private static void renderSuctionPixels(
            DetonationEffect effect,
            float age,
            Vec3 topCenter,
            Vec3 cameraPos,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        // Scheduling stops once nextSuctionSpawnTime reaches SUCTION_LAST_SPAWN_TIME; pixels
        // already spawned still finish their life.
        while (age >= effect.nextSuctionSpawnTime && effect.nextSuctionSpawnTime < SUCTION_LAST_SPAWN_TIME) {
            spawnSuctionBatch(effect, effect.nextSuctionSpawnTime);

            float interval = Mth.m_14179_(effect.suctionRandom.nextFloat(), SUCTION_INTERVAL_MIN, SUCTION_INTERVAL_MAX);
            effect.nextSuctionSpawnTime += interval;
        }

        // Walks backwards so remove(i) does not shift an unvisited pixel into the current index.
        for (int i = effect.activeSuctionPixels.size() - 1; i >= 0; i--) {
            SuctionPixel pixel = effect.activeSuctionPixels.get(i);
            float localAge = age - pixel.spawnTime;

            // Pixels whose jittered spawn time still lies ahead are kept but not drawn yet.
            if (localAge < 0.0F) {
                continue;
            }

            if (localAge >= pixel.lifeSeconds) {
                effect.activeSuctionPixels.remove(i);
                continue;
            }

            float t = clamp01(localAge / pixel.lifeSeconds);
            float eased = smootherStep(t);

            Vec3 spawn = topCenter.m_82520_(pixel.offsetX, pixel.offsetY, pixel.offsetZ);
            // Position blends from topCenter plus the stored offset toward topCenter itself, so
            // eased 0 is the spawn point and eased 1 is the convergence point.
            Vec3 position = lerp(spawn, topCenter, eased);

            // Wobble shrinks with the same easing, so pixels sway sideways early and settle onto a
            // straight path near the end.
            float wobbleFade = 1.0F - eased;
            double wobbleX = Mth.m_14031_(age * pixel.wobbleSpeed + pixel.wobbleOffset) * pixel.wobbleAmount * wobbleFade;
            double wobbleZ = Mth.m_14089_(age * pixel.wobbleSpeed * 0.83F + pixel.wobbleOffset) * pixel.wobbleAmount * wobbleFade;
            position = position.m_82520_(wobbleX, 0.0D, wobbleZ);

            // Alpha stays 1 until the last 18% of life, then drops linearly; at t = 0.91 it is (1
            // - 0.91) / 0.18 = 0.5.
            float alpha = clamp01((1.0F - t) / 0.18F);
            int color = withAlpha(pixel.color, alpha);

            drawBillboardSquare(consumer, matrix, cameraPos, position, pixel.size, color);
        }
    }

    /**
     * Adds one batch of 4 + nextInt(5), so 4 to 8 pixels, each spawning up to 0.028 seconds after
     * spawnTime at a random angle around the convergence point.
     */
    private static void spawnSuctionBatch(DetonationEffect effect, float spawnTime) {
        Random random = effect.suctionRandom;
        int batchAmount = SUCTION_BATCH_MIN + random.nextInt(SUCTION_BATCH_MAX - SUCTION_BATCH_MIN + 1);

        for (int i = 0; i < batchAmount; i++) {
            float individualSpawn = spawnTime + random.nextFloat() * 0.028F;
            double angle = random.nextDouble() * 6.2831855F;

            float lane = random.nextFloat();
            double radius;
            double height;

            // Three lanes split the pixels: 30% close and high (radius 0.25 to 1.5, height 1.65 to
            // 3.4), 35% wide and low (radius 1.25 to 3.4, height 0.35 to 2.6), and 35% in a middle
            // band (radius 0.55 to 2.8, height 0.55 to 3.35). Height becomes offsetY above
            // topCenter.
            if (lane < 0.30F) {
                radius = 0.25D + random.nextDouble() * 1.25D;
                height = 1.65D + random.nextDouble() * 1.75D;
            } else if (lane < 0.65F) {
                radius = 1.25D + random.nextDouble() * 2.15D;
                height = 0.35D + random.nextDouble() * 2.25D;
            } else {
                radius = 0.55D + random.nextDouble() * 2.25D;
                height = 0.55D + random.nextDouble() * 2.80D;
            }

            double offsetX = Math.cos(angle) * radius;
            double offsetZ = Math.sin(angle) * radius;

            float life = Mth.m_14179_(random.nextFloat(), SUCTION_LIFE_MIN, SUCTION_LIFE_MAX);
            // Size spans 0.90 to 2.10 times the base, so 0.063 to 0.147 blocks.
            float size = SUCTION_PIXEL_BASE_SIZE * (0.90F + random.nextFloat() * 1.20F);

            float wobbleOffset = random.nextFloat() * 6.2831855F;
            float wobbleSpeed = 8.0F + random.nextFloat() * 10.0F;
            float wobbleAmount = 0.008F + random.nextFloat() * 0.032F;

            // Pixels are appended in spawn order, so removing index 0 discards the oldest to stay
            // within SUCTION_MAX_ACTIVE.
            while (effect.activeSuctionPixels.size() >= SUCTION_MAX_ACTIVE) {
                effect.activeSuctionPixels.remove(0);
            }

            effect.activeSuctionPixels.add(new SuctionPixel(
                    individualSpawn,
                    offsetX,
                    height,
                    offsetZ,
                    life,
                    size,
                    wobbleOffset,
                    wobbleSpeed,
                    wobbleAmount,
                    randomFireColor(random)
            ));
        }
    }

    /**
     * Draws the shockwave ring spreading over the ground from impact to the end of the action.
     * Radius and thickness are driven by smootherStep of progress, with RING_START_RADIUS and 5.0
     * as the radius ends; alpha holds at 1 until RING_FADE_START and then eases down, for example
     * progress 0.71 gives (0.71 - 0.42) / 0.58 = 0.5, smootherStep 0.5, alpha 0.5.
     */
    private static void renderGroundRing(
            ClientLevel level,
            float age,
            Vec3 center,
            Vec3 cameraPos,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        float localAge = age - IMPACT_TIME;

        if (localAge < 0.0F || localAge > RING_DURATION) {
            return;
        }

        float progress = clamp01(localAge / RING_DURATION);
        float smooth = smootherStep(progress);

        float currentRadius = Mth.m_14179_(smooth, RING_START_RADIUS, 5.0F);
        float currentThickness = Mth.m_14179_(smooth, RING_START_THICKNESS, RING_END_THICKNESS);

        float alpha;

        if (progress < RING_FADE_START) {
            alpha = 1.0F;
        } else {
            alpha = 1.0F - smootherStep(clamp01((progress - RING_FADE_START) / (1.0F - RING_FADE_START)));
        }

        // The wide band blends from faint red on its inside to strong orange on its outside.
        drawTerrainGroundRing(
                level,
                consumer,
                matrix,
                cameraPos,
                center,
                currentRadius,
                currentThickness,
                withAlpha(FIRE_RED, alpha * 0.20F),
                withAlpha(FIRE_ORANGE, alpha * 0.92F)
        );

        // A thinner bright band on the same radius, 22% of the wide band but at least 0.10 thick,
        // blends orange to full-alpha yellow and is emitted after the wide one.
        drawTerrainGroundRing(
                level,
                consumer,
                matrix,
                cameraPos,
                center,
                currentRadius,
                Math.max(0.10F, currentThickness * 0.22F),
                withAlpha(FIRE_ORANGE, alpha * 0.30F),
                withAlpha(FIRE_YELLOW, alpha)
        );
    }

    /**
     * Turns a ring into ground-hugging square cells. Concentric circles from inner to outer radius
     * are each sampled at RING_PIXEL_SAMPLES angles and snapped to a RING_PIXEL_GRID grid around
     * center; the map keeps one color per cell, and a later, more outward circle overwrites an
     * earlier one landing in the same cell. Each cell is then dropped onto the terrain through
     * groundPoint and drawn flat.
     */
    private static void drawTerrainGroundRing(
            ClientLevel level,
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 center,
            float radius,
            float thickness,
            int innerColor,
            int outerColor
    ) {
        // Near-zero radii draw nothing.
        if (radius <= 0.01F) {
            return;
        }

        // The inner radius is held at 0, so a thick band at a small radius fills a disc instead of
        // crossing the center.
        float innerRadius = Math.max(0.0F, radius - thickness * 0.5F);
        float outerRadius = radius + thickness * 0.5F;
        // At least one step; ringIndex runs up to rings inclusive, so both edges of the band are
        // sampled and ringT covers 0 to 1.
        int rings = Math.max(1, Mth.m_14167_(thickness / RING_PIXEL_GRID));

        Map<Long, Integer> cells = new HashMap<>();

        for (int ringIndex = 0; ringIndex <= rings; ringIndex++) {
            float ringT = rings == 0 ? 1.0F : ringIndex / (float) rings;
            float ringRadius = Mth.m_14179_(ringT, innerRadius, outerRadius);
            // Cell color runs from innerColor at the inner edge to outerColor at the outer edge.
            int ringColor = mixColor(innerColor, outerColor, ringT);

            for (int i = 0; i < RING_PIXEL_SAMPLES; i++) {
                float angle = i / (float) RING_PIXEL_SAMPLES * 6.2831855F;

                double rawX = Mth.m_14089_(angle) * ringRadius;
                double rawZ = Mth.m_14031_(angle) * ringRadius;

                int gridX = (int) Math.round(rawX / RING_PIXEL_GRID);
                int gridZ = (int) Math.round(rawZ / RING_PIXEL_GRID);
                // Pack both grid coordinates into one key so each cell is drawn once
                long key = ((long) gridX << 32) ^ ((long) gridZ & 0xFFFFFFFFL);

                cells.put(key, ringColor);
            }
        }

        for (Map.Entry<Long, Integer> entry : cells.entrySet()) {
            long key = entry.getKey();
            // The arithmetic shift restores gridX with its sign and the int cast keeps the low 32
            // bits as gridZ; gridX -1 and gridZ 2 pack to 0xFFFFFFFF00000002 and unpack to -1 and
            // 2.
            int gridX = (int) (key >> 32);
            int gridZ = (int) key;

            // Cells are laid out from center, so the grid moves with the construct rather than
            // with block boundaries.
            double worldX = center.f_82479_ + gridX * RING_PIXEL_GRID;
            double worldZ = center.f_82481_ + gridZ * RING_PIXEL_GRID;

            Vec3 samplePos = new Vec3(worldX, center.f_82480_, worldZ);
            Vec3 groundPos = groundPoint(level, samplePos);

            drawGroundPixel(consumer, matrix, cameraPos, groundPos, RING_PIXEL_GRID, entry.getValue());
        }
    }

    /**
     * Emits one horizontal square of side size, lifted 0.002 above the point, with corners in
     * order around it; positions are camera-relative to match the pose matrix.
     */
    private static void drawGroundPixel(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 center,
            float size,
            int color
    ) {
        float half = size * 0.5F;
        double y = center.f_82480_ + 0.002D;

        Vec3 a = new Vec3(center.f_82479_ - half, y, center.f_82481_ - half).m_82546_(cameraPos);
        Vec3 b = new Vec3(center.f_82479_ + half, y, center.f_82481_ - half).m_82546_(cameraPos);
        Vec3 c = new Vec3(center.f_82479_ + half, y, center.f_82481_ + half).m_82546_(cameraPos);
        Vec3 d = new Vec3(center.f_82479_ - half, y, center.f_82481_ + half).m_82546_(cameraPos);

        vertex(consumer, matrix, a, color);
        vertex(consumer, matrix, b, color);
        vertex(consumer, matrix, c, color);
        vertex(consumer, matrix, d, color);
    }

    /**
     * Blends two ARGB colors channel by channel after unpacking with unsigned shifts, clamps each
     * result to 0 to 255 and repacks; t is clamped to 0 to 1 first.
     */
    private static int mixColor(int start, int end, float t) {
        t = clamp01(t);

        int sa = (start >>> 24) & 255;
        int sr = (start >>> 16) & 255;
        int sg = (start >>> 8) & 255;
        int sb = start & 255;

        int ea = (end >>> 24) & 255;
        int er = (end >>> 16) & 255;
        int eg = (end >>> 8) & 255;
        int eb = end & 255;

        int a = Mth.m_14045_((int) Mth.m_14179_(t, sa, ea), 0, 255);
        int r = Mth.m_14045_((int) Mth.m_14179_(t, sr, er), 0, 255);
        int g = Mth.m_14045_((int) Mth.m_14179_(t, sg, eg), 0, 255);
        int b = Mth.m_14045_((int) Mth.m_14179_(t, sb, eb), 0, 255);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Spawns flame particles along the current ring edge. Several frames share a game tick, so the
     * tick check allows one spawn round per tick; the radius is recomputed with the same formula
     * as renderGroundRing so particles track the visible ring, and the count adds a term from
     * currentRadius * 1.35 to FIRE_PARTICLE_BASE_COUNT.
     */
    private static void spawnTravelingFireParticles(
            ClientLevel level,
            FlameConstructEntity construct,
            Tracker tracker,
            float age,
            Vec3 floorCenter
    ) {
        long gameTick = level.m_46467_();

        if (tracker.lastFireParticleGameTick == gameTick) {
            return;
        }

        // The tick is recorded before the age check, so a frame outside the ring window still
        // marks this tick as handled.
        tracker.lastFireParticleGameTick = gameTick;

        float localAge = age - IMPACT_TIME;

        if (localAge < 0.0F || localAge > RING_DURATION) {
            return;
        }

        float progress = clamp01(localAge / RING_DURATION);
        float smooth = smootherStep(progress);
        float currentRadius = Mth.m_14179_(smooth, RING_START_RADIUS, 5.0F);

        int amount = FIRE_PARTICLE_BASE_COUNT + Mth.m_14143_(currentRadius * 1.35F);
        Random random = tracker.effect.fireRandom;

        for (int i = 0; i < amount; i++) {
            double angle = random.nextDouble() * 6.2831855F;
            // Jitter is (nextDouble - 0.5) * 0.24, so particles sit up to 0.12 blocks inside or
            // outside the ring.
            double jitter = (random.nextDouble() - 0.5D) * FIRE_PARTICLE_RADIUS_JITTER;
            double radius = currentRadius + jitter;

            Vec3 point = floorCenter.m_82520_(
                    Math.cos(angle) * radius,
                    0.0D,
                    Math.sin(angle) * radius
            );

            point = groundPoint(level, point);

            // Sideways drift of at most 0.009 each way and an upward speed from 0.012 to 0.052.
            double xSpeed = (random.nextDouble() - 0.5D) * 0.018D;
            double ySpeed = 0.012D + random.nextDouble() * 0.040D;
            double zSpeed = (random.nextDouble() - 0.5D) * 0.018D;

            level.m_7106_(
                    ParticleTypes.f_123744_,
                    point.f_82479_,
                    point.f_82480_ + 0.055D,
                    point.f_82481_,
                    xSpeed,
                    ySpeed,
                    zSpeed
            );
        }
    }

    /**
     * Draws the burst: each stripe starts after its delay, travels along its direction with
     * easeOutCubic, shrinks after 22% of its life, and fades in over the first 4.5% and out over
     * the last 38%. At t = 0.61, shrink is 1 - smootherStep(0.5) = 0.5 and alphaOut clamps to 1,
     * so the ribbon shows at half length and full alpha.
     */
    private static void renderBurstStripes(
            DetonationEffect effect,
            float age,
            Vec3 center,
            Vec3 cameraPos,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        float localAge = age - IMPACT_TIME;

        if (localAge < 0.0F) {
            return;
        }

        for (BurstStripe stripe : effect.burstStripes) {
            float stripeAge = localAge - stripe.delay;

            if (stripeAge < 0.0F) {
                continue;
            }

            float t = stripeAge / stripe.life;

            // Stripes past their life are skipped while the list itself stays whole.
            if (t >= 1.0F) {
                continue;
            }

            t = clamp01(t);

            float travel = easeOutCubic(t);
            Vec3 start = center
                    .m_82549_(stripe.startOffset)
                    .m_82549_(stripe.direction.m_82490_(stripe.distance * travel));

            float shrink = 1.0F - smootherStep(clamp01((t - 0.22F) / 0.78F));

            // Stripes that have nearly vanished are skipped rather than drawn as slivers.
            if (shrink <= 0.005F) {
                continue;
            }

            float alphaIn = clamp01(t / 0.045F);
            float alphaOut = clamp01((1.0F - t) / 0.38F);
            float alpha = alphaIn * alphaOut;

            if (alpha <= 0.01F) {
                continue;
            }

            // The ribbon spans 15% of its length ahead of the head position and 85% behind it,
            // with color fading toward 3.5% alpha at the rear, giving a trailing streak.
            float length = stripe.length * shrink;
            Vec3 front = start.m_82549_(stripe.direction.m_82490_(length * 0.15D));
            Vec3 rear = start.m_82546_(stripe.direction.m_82490_(length * 0.85D));

            drawGradientRibbon(
                    consumer,
                    matrix,
                    cameraPos,
                    front,
                    rear,
                    Math.max(0.01F, stripe.width * (0.35F + shrink * 0.65F)),
                    withAlpha(stripe.color, alpha),
                    withAlpha(stripe.color, alpha * 0.035F)
            );
        }
    }

    /**
     * The three center helpers share the same interpolation by partial between f_19854_ to
     * f_19856_ and the current coordinates, so effects follow the construct between ticks; they
     * differ only in vertical placement.
     */
    private static Vec3 constructTopCenter(FlameConstructEntity construct, float partial) {
        double x = Mth.m_14139_(partial, construct.f_19854_, construct.m_20185_());
        double y = Mth.m_14139_(partial, construct.f_19855_, construct.m_20186_());
        double z = Mth.m_14139_(partial, construct.f_19856_, construct.m_20189_());
        return new Vec3(x, y + construct.m_20206_() * TOP_CENTER_HEIGHT_FRACTION, z);
    }

    /**
     * Burst stripes start 0.43 of the m_20206_ value above the interpolated position.
     */
    private static Vec3 constructBurstCenter(FlameConstructEntity construct, float partial) {
        double x = Mth.m_14139_(partial, construct.f_19854_, construct.m_20185_());
        double y = Mth.m_14139_(partial, construct.f_19855_, construct.m_20186_());
        double z = Mth.m_14139_(partial, construct.f_19856_, construct.m_20189_());
        return new Vec3(x, y + construct.m_20206_() * 0.43D, z);
    }

    /**
     * The floor center is looked up from 0.25 above the position and snapped onto the collision
     * surface by groundPoint.
     */
    private static Vec3 constructFloorCenter(ClientLevel level, FlameConstructEntity construct, float partial) {
        double x = Mth.m_14139_(partial, construct.f_19854_, construct.m_20185_());
        double y = Mth.m_14139_(partial, construct.f_19855_, construct.m_20186_());
        double z = Mth.m_14139_(partial, construct.f_19856_, construct.m_20189_());
        return groundPoint(level, new Vec3(x, y + 0.25D, z));
    }

    // Scans downward from slightly above the position for the first solid collision surface
    private static Vec3 groundPoint(ClientLevel level, Vec3 pos) {
        // The scan runs from about 2.5 above y down to about 5 below it, never under m_141937_; a
        // hit returns 0.025 above the top of the first non-empty shape, and with no hit the input
        // position comes back unchanged.
        int x = Mth.m_14107_(pos.f_82479_);
        int z = Mth.m_14107_(pos.f_82481_);
        int startY = Mth.m_14107_(pos.f_82480_ + 2.5D);
        int minY = Math.max(level.m_141937_(), Mth.m_14107_(pos.f_82480_ - 5.0D));

        BlockPos.MutableBlockPos blockPos = new BlockPos(x, startY, z).m_122032_();

        while (blockPos.m_123342_() >= minY) {
            BlockState state = level.m_8055_(blockPos);
            VoxelShape shape = state.m_60812_(level, blockPos);

            if (!shape.m_83281_()) {
                double topY = blockPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                return new Vec3(pos.f_82479_, topY + 0.025D, pos.f_82481_);
            }

            blockPos.m_122184_(0, -1, 0);
        }

        return new Vec3(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /**
     * Emits a square facing the viewer: unit right and up axes are turned by the camera rotation,
     * scaled to half the size and added around the camera-relative center.
     */
    private static void drawBillboardSquare(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 center,
            float size,
            int color
    ) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();

        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F);
        right.rotate(camera.m_253121_());

        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        up.rotate(camera.m_253121_());

        float half = size * 0.5F;

        float rx = right.x() * half;
        float ry = right.y() * half;
        float rz = right.z() * half;

        float ux = up.x() * half;
        float uy = up.y() * half;
        float uz = up.z() * half;

        Vec3 local = center.m_82546_(cameraPos);

        vertex(consumer, matrix, (float) local.f_82479_ - rx - ux, (float) local.f_82480_ - ry - uy, (float) local.f_82481_ - rz - uz, color);
        vertex(consumer, matrix, (float) local.f_82479_ + rx - ux, (float) local.f_82480_ + ry - uy, (float) local.f_82481_ + rz - uz, color);
        vertex(consumer, matrix, (float) local.f_82479_ + rx + ux, (float) local.f_82480_ + ry + uy, (float) local.f_82481_ + rz + uz, color);
        vertex(consumer, matrix, (float) local.f_82479_ - rx + ux, (float) local.f_82480_ - ry + uy, (float) local.f_82481_ - rz + uz, color);
    }

    private static void drawGradientRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 front,
            Vec3 rear,
            float width,
            int frontColor,
            int rearColor
    ) {
        // Builds a flat strip from front to rear whose side vector is the cross product of the
        // strip direction and the direction to the camera, so it turns its face toward the viewer
        // while keeping its length axis.
        Vec3 mid = front.m_82549_(rear).m_82490_(0.5D);
        Vec3 tangent = rear.m_82546_(front);

        // A zero-length ribbon has no direction to build a side from and is skipped.
        if (tangent.m_82556_() < 0.000001D) {
            return;
        }

        Vec3 view = normalizeOrZero(cameraPos.m_82546_(mid));
        Vec3 side = normalizeOrZero(tangent.m_82537_(view));

        // When the strip points straight at the camera the cross product vanishes and the world X
        // axis stands in as side.
        if (side.m_82556_() < 0.000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        side = side.m_82490_(width * 0.5D);

        Vec3 frontLeft = front.m_82546_(side).m_82546_(cameraPos);
        Vec3 frontRight = front.m_82549_(side).m_82546_(cameraPos);
        Vec3 rearRight = rear.m_82549_(side).m_82546_(cameraPos);
        Vec3 rearLeft = rear.m_82546_(side).m_82546_(cameraPos);

        // Front corners get frontColor and rear corners rearColor, so color blends along the
        // strip.
        vertex(consumer, matrix, frontLeft, frontColor);
        vertex(consumer, matrix, frontRight, frontColor);
        vertex(consumer, matrix, rearRight, rearColor);
        vertex(consumer, matrix, rearLeft, rearColor);

        // Reverse winding so the ribbon is visible from both sides
        vertex(consumer, matrix, rearLeft, rearColor);
        vertex(consumer, matrix, rearRight, rearColor);
        vertex(consumer, matrix, frontRight, frontColor);
        vertex(consumer, matrix, frontLeft, frontColor);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, int color) {
        vertex(consumer, matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_, color);
    }

    /**
     * Unpacks ARGB and passes channels in r, g, b, a order to the consumer; every caller emits
     * vertices in groups of four, matching the QUADS mode of DETONATION_RENDER_TYPE.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int color) {
        int a = (color >>> 24) & 255;
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;

        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(r, g, b, a)
                .m_5752_();
    }

    private static Vec3 lerp(Vec3 start, Vec3 end, float t) {
        return new Vec3(
                Mth.m_14139_(t, start.f_82479_, end.f_82479_),
                Mth.m_14139_(t, start.f_82480_, end.f_82480_),
                Mth.m_14139_(t, start.f_82481_, end.f_82481_)
        );
    }

    /**
     * Returns Vec3.f_82478_ when m_82556_ is below 1e-8 instead of normalizing.
     */
    private static Vec3 normalizeOrZero(Vec3 vec) {
        if (vec.m_82556_() < 0.00000001D) {
            return Vec3.f_82478_;
        }

        return vec.m_82541_();
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    /**
     * 1 - (1 - t)^3 after clamping: a fast start and slow finish; t = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        t = clamp01(t);
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }

    /**
     * 6t^5 - 15t^4 + 10t^3 after clamping, 0 at 0 and 1 at 1 with flat ends; t = 0.5 gives 0.5.
     */
    private static float smootherStep(float t) {
        t = clamp01(t);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Inputs are expected in 0 to 255; alpha is fixed at 255.
     */
    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits; alpha 0.5 gives (int) 127.5 = 127.
     */
    private static int withAlpha(int color, float alpha) {
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Roll bands: 12% white, 26% yellow, 38% orange, 16% deep orange, 8% red.
     */
    private static int randomFireColor(Random random) {
        float roll = random.nextFloat();

        if (roll < 0.12F) {
            return FIRE_WHITE;
        }

        if (roll < 0.38F) {
            return FIRE_YELLOW;
        }

        if (roll < 0.76F) {
            return FIRE_ORANGE;
        }

        if (roll < 0.92F) {
            return FIRE_DEEP_ORANGE;
        }

        return FIRE_RED;
    }

    /**
     * A brighter mix than randomFireColor: 30% white, 22% yellow, 30% orange, 13% deep orange, 5%
     * red.
     */
    private static int randomBurstStripeColor(Random random) {
        float roll = random.nextFloat();

        if (roll < 0.30F) {
            return FIRE_WHITE;
        }

        if (roll < 0.52F) {
            return FIRE_YELLOW;
        }

        if (roll < 0.82F) {
            return FIRE_ORANGE;
        }

        if (roll < 0.95F) {
            return FIRE_DEEP_ORANGE;
        }

        return FIRE_RED;
    }

    /**
     * Per-entity state across frames: wasDetonating for edge detection, sequence counting
     * detonations to vary the seed, and the last game tick that spawned flame particles, with
     * Long.MIN_VALUE meaning none yet.
     */
    private static final class Tracker {
        boolean wasDetonating;
        int sequence;
        long lastFireParticleGameTick = Long.MIN_VALUE;
        DetonationEffect effect;
    }

    /**
     * State for one detonation. The two Random streams come from one seed mixed differently, so
     * spawning flame particles does not shift the suction sequence; burstStripes is fixed at
     * creation, while activeSuctionPixels and nextSuctionSpawnTime change as frames advance.
     */
    private static final class DetonationEffect {
        final Random suctionRandom;
        final Random fireRandom;
        final List<SuctionPixel> activeSuctionPixels;
        final List<BurstStripe> burstStripes;
        float nextSuctionSpawnTime;

        private DetonationEffect(long seed, List<BurstStripe> burstStripes) {
            this.suctionRandom = new Random(seed ^ 0x4F1A6E77L);
            this.fireRandom = new Random(seed ^ 0x71F1A9E5L);
            this.activeSuctionPixels = new ArrayList<>();
            this.nextSuctionSpawnTime = 0.0F;
            this.burstStripes = burstStripes;
        }

        static DetonationEffect create(int entityId, int sequence) {
            // Deterministic seed per entity and detonation so the effect is stable across frames
            long seed = entityId * 341873128712L + sequence * 132897987541L + 64867975390L;
            Random random = new Random(seed);

            List<BurstStripe> stripes = new ArrayList<>();

            // Each stripe draws its values from random in the same order, so a given seed always
            // gives the same stripes.
            for (int i = 0; i < BURST_STRIPE_COUNT; i++) {
                double angle = random.nextDouble() * 6.2831855F;
                double horizontalRadius = 0.70D + random.nextDouble() * 0.55D;
                double upward = 0.25D + random.nextDouble() * 1.05D;

                // Horizontal part 0.70 to 1.25 and upward part 0.25 to 1.30 before normalizing, so
                // each stripe leans outward and upward.
                Vec3 direction = normalizeOrZero(new Vec3(
                        Math.cos(angle) * horizontalRadius,
                        upward,
                        Math.sin(angle) * horizontalRadius
                ));

                // The start offset lies on the stripe's own angle, up to 0.40 out, with up to 0.16
                // of vertical scatter either way.
                double startRadius = random.nextDouble() * 0.40D;
                Vec3 startOffset = new Vec3(
                        Math.cos(angle) * startRadius,
                        (random.nextDouble() - 0.5D) * 0.32D,
                        Math.sin(angle) * startRadius
                );

                float delay = random.nextFloat() * BURST_DELAY_MAX;
                float life = Mth.m_14179_(random.nextFloat(), BURST_LIFE_MIN, BURST_LIFE_MAX);
                float distance = Mth.m_14179_(random.nextFloat(), BURST_DISTANCE_MIN, BURST_DISTANCE_MAX);
                float length = Mth.m_14179_(random.nextFloat(), BURST_LENGTH_MIN, BURST_LENGTH_MAX);
                float width = Mth.m_14179_(random.nextFloat(), BURST_WIDTH_MIN, BURST_WIDTH_MAX);

                stripes.add(new BurstStripe(
                        delay,
                        life,
                        startOffset,
                        direction,
                        distance,
                        length,
                        width,
                        randomBurstStripeColor(random)
                ));
            }

            return new DetonationEffect(seed, stripes);
        }
    }

    /**
     * Spawn data of one suction pixel; spawnTime is in seconds of action age and the offsets are
     * relative to the convergence point.
     */
    private static final class SuctionPixel {
        final float spawnTime;
        final double offsetX;
        final double offsetY;
        final double offsetZ;
        final float lifeSeconds;
        final float size;
        final float wobbleOffset;
        final float wobbleSpeed;
        final float wobbleAmount;
        final int color;

        private SuctionPixel(
                float spawnTime,
                double offsetX,
                double offsetY,
                double offsetZ,
                float lifeSeconds,
                float size,
                float wobbleOffset,
                float wobbleSpeed,
                float wobbleAmount,
                int color
        ) {
            this.spawnTime = spawnTime;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.lifeSeconds = lifeSeconds;
            this.size = size;
            this.wobbleOffset = wobbleOffset;
            this.wobbleSpeed = wobbleSpeed;
            this.wobbleAmount = wobbleAmount;
            this.color = color;
        }
    }

    /**
     * Data of one burst stripe; direction is normalized, delay and life are seconds after
     * IMPACT_TIME, and distance, length and width are in blocks.
     */
    private static final class BurstStripe {
        final float delay;
        final float life;
        final Vec3 startOffset;
        final Vec3 direction;
        final float distance;
        final float length;
        final float width;
        final int color;

        private BurstStripe(
                float delay,
                float life,
                Vec3 startOffset,
                Vec3 direction,
                float distance,
                float length,
                float width,
                int color
        ) {
            this.delay = delay;
            this.life = life;
            this.startOffset = startOffset;
            this.direction = direction;
            this.distance = distance;
            this.length = length;
            this.width = width;
            this.color = color;
        }
    }

    /**
     * The subclass exists so fireGlow can reach fields inherited from RenderType; its constructor
     * throws, so no instance is made.
     */
    private static final class DetonationRenderTypes extends RenderType {
        private DetonationRenderTypes(
                String name,
                VertexFormat format,
                VertexFormat.Mode mode,
                int bufferSize,
                boolean affectsCrumbling,
                boolean sortOnUpload,
                Runnable setupState,
                Runnable clearState
        ) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("DetonationRenderTypes should not be constructed");
        }

        /**
         * The composite state is chained from inherited fields; QUADS mode matches the vertex
         * helpers, the buffer size is 1024 and sortOnUpload is true.
         */
        private static RenderType fireGlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);

            return RenderType.m_173215_(
                    "ydtwo:flame_construct_detonation_glow",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    1024,
                    false,
                    true,
                    state
            );
        }
    }
}
