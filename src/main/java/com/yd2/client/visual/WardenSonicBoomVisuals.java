/*
 * Draws a client-side sonic-boom effect for each living Warden within 96 blocks of the local
 * player, once per frame after particles. onRenderLevel builds a clock in seconds from game time
 * and keeps one Tracker per warden id. syncTracker starts or drops a SonicEffect by comparing
 * sequence counters read through WardenReworkAccess. Each SonicEffect holds particle layouts drawn
 * once from a seeded Random, so between frames only the age changes. renderSonicBoom picks the
 * phase by age: converging windup pixels and beams before 2 s, then blast squares, ground lines
 * and rings, all written as camera-relative quads into one consumer of SONIC_RENDER_TYPE.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.access.WardenReworkAccess;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;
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

/**
 * Holds no instances. All state lives in the static TRACKERS map and timeOrigin, which only
 * onRenderLevel and the methods it calls touch.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WardenSonicBoomVisuals {
    /**
     * Seconds a full ring takes to travel from 0.25 blocks out to RANGE. It is also the window,
     * counted from WINDUP_END, in which blast squares are drawn, so squares whose delay plus life
     * passes 0.75 s are cut off.
     */
    private static final float FULL_RING_TRAVEL_TIME = 0.75f;
    /**
     * Age in seconds after which onRenderLevel stops drawing an effect; the effect object stays in
     * its tracker until syncTracker clears it.
     */
    private static final float SONIC_LENGTH = 4.5f;
    /**
     * Timeline in effect seconds: windup runs from 0 to WINDUP_END, the blast starts at
     * WINDUP_END, and ground lines begin retracting at BLAST_END and are gone 0.35 s later, at 3.6
     * s.
     */
    private static final float WINDUP_END = 2.0f;
    private static final float BLAST_END = 3.25f;
    /**
     * Distance in blocks that the ground lines and full rings reach along the beam.
     */
    private static final float RANGE = 30.0f;
    /**
     * All windup pixels and beams converge on the point this far ahead of the chest along the flat
     * forward.
     */
    private static final double WINDUP_CONVERGENCE_FORWARD = 0.4D;
    /**
     * Ground lines sit this far to each side of the beam axis; the outer ring radius is three
     * quarters of it, 1.125 blocks.
     */
    private static final float ZONE_HALF_WIDTH = 1.5f;
    private static final float RING_OUTER_RADIUS = ZONE_HALF_WIDTH * 0.75f;
    /**
     * Inner edge of a full-thickness ring. With the 1.125 outer radius this gives a tube radius of
     * 0.2025 around a major radius of 0.9225.
     */
    private static final float RING_INNER_RADIUS = 0.72f;
    private static final float AURA_PIXEL_SIZE = 0.064f;
    /**
     * Particle counts per effect. Each element takes a fixed number of draws from one seeded
     * Random in create, so changing a count shifts every value drawn after it.
     */
    private static final int WINDUP_PIXEL_MAX = 170;
    private static final int WINDUP_BEAM_MAX = 85;
    private static final int BLAST_SQUARE_COUNT = 180;

    private WardenSonicBoomVisuals() {
    }

    /**
     * Colors are packed as ARGB with full alpha; the drawing code replaces the alpha through
     * withAlpha or ringColor.
     */
    private static final int COLOR_BEAM_FRONT = rgb(155, 255, 255);
    private static final int COLOR_BEAM_MID = rgb(132, 240, 249);
    private static final int COLOR_BEAM_REAR = rgb(43, 169, 182);

    private static final int COLOR_GROUND_LINE = rgb(74, 247, 253);

    private static final int COLOR_RING_CORE = rgb(243, 255, 255);
    private static final int COLOR_RING_EDGE = rgb(141, 244, 250);

    /**
     * One Tracker per warden entity id. Entries are dropped when their warden leaves the scanned
     * area, or when there is no level, player or warden.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();

    // Game tick that effect times are measured from. It moves up whenever no effect is running.
    private static long timeOrigin;

    /**
     * Per-warden memory of the last sequence counters seen. Both start at -1, so the first sync
     * always sees a changed stagger value.
     */
    private static final class Tracker {
        int lastSonicSequence = -1;
        int lastStaggerSequence = -1;
        /**
         * The running effect, or null when there is none. onRenderLevel resets timeOrigin only
         * while every tracker's effect is null.
         */
        SonicEffect effect;
    }

    /**
     * Immutable layout of one sonic boom: its start time on the onRenderLevel clock plus each
     * particle's spawn time, offsets and size, all fixed at creation.
     */
    private static final class SonicEffect {
        final float startTime;
        final List<WindupPixel> windupPixels;
        final List<WindupBeam> windupBeams;
        final List<BlastSquare> blastSquares;
        final float[] fullRingSpawns;

        private SonicEffect(float startTime,
                            List<WindupPixel> windupPixels,
                            List<WindupBeam> windupBeams,
                            List<BlastSquare> blastSquares,
                            float[] fullRingSpawns) {
            this.startTime = startTime;
            this.windupPixels = windupPixels;
            this.windupBeams = windupBeams;
            this.blastSquares = blastSquares;
            this.fullRingSpawns = fullRingSpawns;
        }

        /**
         * Builds a deterministic layout. The seed depends only on entity id and sequence, so
         * rebuilding the same boom with the same values draws identical particles.
         */
        static SonicEffect create(int entityId, int sequence, float now) {
            long seed = entityId * 341873128712L
                    + sequence * 132897987541L
                    + 85655775L;
            Random random = new Random(seed);

            List<WindupPixel> pixels = new ArrayList<>();
            for (int i = 0; i < WINDUP_PIXEL_MAX; i++) {
                // Pixels spawn between 0 and 1.7 s and live 0.22 to 0.68 s. Any still alive at
                // WINDUP_END are cut off, because renderSonicBoom stops calling renderWindup
                // there.
                float spawn = random.nextFloat() * 1.7f;
                float life = 0.22f + random.nextFloat() * 0.46f;

                // Start offsets from the chest: 0.6 to 6.2 blocks forward, -4.2 to 4.2 sideways,
                // -1.75 to 2.4 vertically; size is 0.0608 to 0.1152 blocks. Java evaluates
                // arguments left to right, so their order is part of the seeded sequence.
                pixels.add(new WindupPixel(
                        spawn,
                        0.6D + random.nextDouble() * 5.6D,
                        -4.2D + random.nextDouble() * 8.4D,
                        -1.75D + random.nextDouble() * 4.15D,
                        life,
                        AURA_PIXEL_SIZE * (0.95f + random.nextFloat() * 0.85f),
                        randomBlue(random)
                ));
            }

            List<WindupBeam> beams = new ArrayList<>();
            for (int i = 0; i < WINDUP_BEAM_MAX; i++) {
                float spawn = random.nextFloat() * 1.65f;
                float life = 0.30f + random.nextFloat() * 0.52f;

                // Beams start 1.2 to 7.8 blocks ahead, -4.8 to 4.8 sideways and -1.8 to 2.8 up.
                // Their length is 6 to 10 blocks and their width 0.0544 to 0.0864.
                beams.add(new WindupBeam(
                        spawn,
                        1.2D + random.nextDouble() * 6.6D,
                        -4.8D + random.nextDouble() * 9.6D,
                        -1.8D + random.nextDouble() * 4.6D,
                        life,
                        6.0f + random.nextFloat() * 4.0f,
                        AURA_PIXEL_SIZE * (0.85f + random.nextFloat() * 0.50f)
                ));
            }

            List<BlastSquare> squares = new ArrayList<>();
            for (int i = 0; i < BLAST_SQUARE_COUNT; i++) {
                // Arguments in order: delay 0 to 0.16 s, life 0.35 to 0.8 s, start offsets in the
                // beam frame (forward 0.55 to 3.75, side -2.3 to 2.3, up -1.2 to 2.0), travel
                // distance 1.8 to 7.0, size 0.0608 to 0.1216, color, and a per-square seed for its
                // flight direction.
                squares.add(new BlastSquare(
                        random.nextFloat() * 0.16f,
                        0.35f + random.nextFloat() * 0.45f,
                        0.55D + random.nextDouble() * 3.2D,
                        -2.3D + random.nextDouble() * 4.6D,
                        -1.2D + random.nextDouble() * 3.2D,
                        1.8D + random.nextDouble() * 5.2D,
                        AURA_PIXEL_SIZE * (0.95f + random.nextFloat() * 0.95f),
                        randomBlue(random),
                        random.nextLong()
                ));
            }

            // Offsets after WINDUP_END at which the three large rings launch. The last ring
            // finishes at 1.10 + 0.75 = 1.85 s, which is effect age 3.85.
            float[] fullRingSpawns = new float[]{
                    0.50f,
                    0.80f,
                    1.10f
            };

            return new SonicEffect(now, pixels, beams, squares, fullRingSpawns);
        }
    }

    /**
     * One windup particle: where it starts relative to the chest in the warden's flat frame, when
     * it appears, and how long it takes to reach the convergence point.
     */
    private static final class WindupPixel {
        final float spawnTime;

        final double forwardDistance;
        final double sideOffset;
        final double verticalOffset;

        final float life;
        final float size;
        final int color;

        private WindupPixel(float spawnTime,
                            double forwardDistance,
                            double sideOffset,
                            double verticalOffset,
                            float life,
                            float size,
                            int color) {
            this.spawnTime = spawnTime;
            this.forwardDistance = forwardDistance;
            this.sideOffset = sideOffset;
            this.verticalOffset = verticalOffset;
            this.life = life;
            this.size = size;
            this.color = color;
        }
    }

    /**
     * A windup streak. Its head follows the same eased path as a pixel, while its tail trails away
     * from the convergence point and shrinks.
     */
    private static final class WindupBeam {
        final float spawnTime;

        final double forwardDistance;
        final double sideOffset;
        final double verticalOffset;

        final float life;
        final float length;
        final float width;

        private WindupBeam(float spawnTime,
                           double forwardDistance,
                           double sideOffset,
                           double verticalOffset,
                           float life,
                           float length,
                           float width) {
            this.spawnTime = spawnTime;
            this.forwardDistance = forwardDistance;
            this.sideOffset = sideOffset;
            this.verticalOffset = verticalOffset;
            this.life = life;
            this.length = length;
            this.width = width;
        }
    }

    /**
     * A blast particle launched from an offset in the beam frame; its delay and life are measured
     * from WINDUP_END.
     */
    private static final class BlastSquare {
        final float delay;
        final float life;

        final double forwardOffset;
        final double sideOffset;
        final double verticalOffset;
        final double distance;
        final float size;
        final int color;
        final long seed;

        private BlastSquare(float delay,
                            float life,
                            double forwardOffset,
                            double sideOffset,
                            double verticalOffset,
                            double distance,
                            float size,
                            int color,
                            long seed) {
            this.delay = delay;
            this.life = life;
            this.forwardOffset = forwardOffset;
            this.sideOffset = sideOffset;
            this.verticalOffset = verticalOffset;
            this.distance = distance;
            this.size = size;
            this.color = color;
            this.seed = seed;
        }

        /**
         * Reseeding a fresh Random from the stored seed returns the same weights on every frame.
         * The result still follows the current beam axes if the warden turns.
         */
        Vec3 direction(Vec3 forward, Vec3 left, Vec3 up) {
            Random random = new Random(this.seed);
            return randomForwardCloudDirection(random, forward, left, up);
        }
    }

    /**
     * Runs for every render stage. All stages other than after-particles return before the
     * trackers or timeOrigin are touched.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // 只在粒子之后的阶段渲染
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // With no level or local player there is nothing to draw and no warden id worth keeping,
        // so every tracker is discarded.
        if (level == null || mc.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }
        // 获取时间
        float partial = event.getPartialTick();
        long gameTime = level.m_46467_();
        // The origin moves only while no effect exists, which keeps every stored startTime valid.
        // It also keeps now small, so the float seconds keep sub-tick resolution. An empty map
        // counts as all-null.
        if (TRACKERS.values().stream().allMatch(t -> t.effect == null)) {
            timeOrigin = gameTime;
        }
        // Game time in seconds since timeOrigin with the partial tick added, e.g. 200 ticks on at
        // partial 0.5 gives 10.025 s. Effect start times use the same clock, so age comparisons
        // stay in seconds.
        float now = ((gameTime - timeOrigin) + partial) / 20.0f;

        // Scans a box grown by 96 blocks around the player's bounding box. Every warden in the
        // returned list keeps its tracker alive, even if it cannot be drawn.
        AABB area = mc.f_91074_.m_20191_().m_82400_(96.0D);
        List<Warden> wardens = level.m_6443_(Warden.class, area, Entity::m_6084_);
        // With no warden nearby every tracker is stale; clearing them lets timeOrigin reset on the
        // next frame.
        if (wardens.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();

        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // One consumer is shared by all wardens. Every draw routine below writes whole groups of
        // four vertices into it, matching the QUADS mode of SONIC_RENDER_TYPE.
        VertexConsumer vc = buffer.m_6299_(SONIC_RENDER_TYPE);

        List<Integer> liveIds = new ArrayList<>();
        for (Warden warden : wardens) {
            liveIds.add(warden.m_19879_());

            // Wardens without the access interface get no tracker, but their id still counts as
            // live.
            if (!(warden instanceof WardenReworkAccess access)) {
                continue;
            }

            // syncTracker runs every frame before any age check, so sequence changes are noticed
            // whether or not an effect is being drawn.
            Tracker tracker = TRACKERS.computeIfAbsent(warden.m_19879_(), ignored -> new Tracker());
            syncTracker(warden, access, tracker, now);

            if (tracker.effect == null) {
                continue;
            }

            // Age in seconds on the same clock as startTime: a start of 10.0 and a now of 12.4
            // give 2.4, which is inside the blast phase. Past SONIC_LENGTH nothing is drawn, but
            // the effect stays set.
            float age = now - tracker.effect.startTime;
            if (age < 0.0f || age > SONIC_LENGTH) {
                continue;
            }

            renderSonicBoom(level, warden, access, tracker.effect, age, partial, camPos, vc, matrix);
        }

        // Drops trackers for wardens not found this frame, so a warden that comes back starts with
        // fresh -1 counters.
        TRACKERS.keySet().removeIf(id -> !liveIds.contains(id));

        // Issued once, after all wardens have written into vc, for the same render type the
        // consumer was taken from.
        buffer.m_109912_(SONIC_RENDER_TYPE);
    }

    /**
     * Sets the tracker's effect from client-side counters. A stagger change wins and cancels the
     * effect for this frame, even if the sonic counter also changed. That new sonic value is then
     * picked up on the next call, with the later now as its start time. On a warden's first sync
     * the stagger branch always fires.
     */
    private static void syncTracker(Warden warden, WardenReworkAccess access, Tracker tracker, float now) {
        int sonicSequence = access.ydl$getWardenReworkedSonicBoomSequenceClient();
        int staggerSequence = access.ydl$getWardenStaggerSequenceClient();

        if (staggerSequence != tracker.lastStaggerSequence) {
            tracker.lastStaggerSequence = staggerSequence;
            tracker.effect = null;
            return;
        }

        // 更新sonicBoom的同时创建SonicEffect，否则说明没有
        if (sonicSequence > 0 && sonicSequence != tracker.lastSonicSequence) {
            // Only a positive, changed sequence starts an effect. Recording it first means the
            // same value never restarts the boom.
            tracker.lastSonicSequence = sonicSequence;
            tracker.effect = SonicEffect.create(warden.m_19879_(), sonicSequence, now);
            return;
        }

        // With no new sequence, a cleared boom flag ends the current effect, even mid-animation.
        if (!access.ydl$isWardenReworkedSonicBoomClient()) {
            tracker.effect = null;
        }
    }

    /**
     * Builds three frames from the warden's state. A flat frame from body yaw serves the windup. A
     * beam frame from the synced boom direction serves blast squares and rings. A ground frame,
     * the beam direction flattened, serves the ground lines.
     */
    private static void renderSonicBoom(ClientLevel level,
                                        Warden warden,
                                        WardenReworkAccess access,
                                        SonicEffect effect,
                                        float age,
                                        float partial,
                                        Vec3 camPos,
                                        VertexConsumer vc,
                                        Matrix4f matrix) {
        // warden坐标
        Vec3 chest = wardenChest(warden, partial);
        // 这是warden所在的平面向量
        Vec3 flatForward = wardenForward(warden, partial);
        // Perpendicular to flatForward in the horizontal plane: (x, 0, z) maps to (-z, 0, x).
        Vec3 flatLeft = new Vec3(-flatForward.f_82481_, 0.0D, flatForward.f_82479_);
        // 光束的三个方向向量
        Vec3 beamForward = sonicBoomVisualForward(access, flatForward);
        Vec3 beamLeft = beamLeft(beamForward);
        Vec3 beamUp = beamUp(beamForward, beamLeft);
        // 地面向量
        Vec3 groundForward = new Vec3(beamForward.f_82479_, 0.0D, beamForward.f_82481_);
        // A purely vertical beam has no horizontal part, so the ground lines fall back to the
        // body's flat forward.
        if (groundForward.m_82556_() < 0.000001D) {
            groundForward = flatForward;
        } else {
            groundForward = groundForward.m_82541_();
        }
        Vec3 groundLeft = new Vec3(-groundForward.f_82481_, 0.0D, groundForward.f_82479_);

        // Phases are exclusive: before WINDUP_END only the windup is drawn, and after it each
        // blast routine applies its own time window.
        if (age < WINDUP_END) {
            renderWindup(effect, age, chest, flatForward, flatLeft, camPos, vc, matrix);
            return;
        }

        // The three routines run in this order: squares, then ground lines, then rings, all into
        // the same consumer.
        renderBlastSquares(effect, age, chest, beamForward, beamLeft, beamUp, camPos, vc, matrix);
        renderGroundLines(level, age, chest, groundForward, groundLeft, camPos, vc, matrix);
        renderSonicRings(effect, age, chest, beamForward, beamLeft, beamUp, camPos, vc, matrix);
    }

    /**
     * Returns the beam direction from the synced components. A zero direction falls back to the
     * flat forward, and a straight up or down direction is returned as is. A unit direction whose
     * vertical part is under 0.18 is flattened, so (0.99, 0.1, 0) becomes (1, 0, 0).
     */
    private static Vec3 sonicBoomVisualForward(WardenReworkAccess access, Vec3 fallback) {
        Vec3 dir = new Vec3(
                access.ydl$getWardenSonicBoomDirXClient(),
                access.ydl$getWardenSonicBoomDirYClient(),
                access.ydl$getWardenSonicBoomDirZClient()
        );
        // The threshold is on the squared magnitude before normalizing, so only a vector of length
        // under 0.001 counts as absent.
        if (dir.m_82556_() < 0.000001D) {
            return fallback;
        }
        dir = dir.m_82541_();
        Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        if (flat.m_82556_() < 0.000001D) {
            return dir;
        }
        // 严格的平视不需要俯视或者仰视
        if (Math.abs(dir.f_82480_) < 0.18D) {
            // Checked after normalizing, so 0.18 is a fraction of the unit vector, not a raw
            // component.
            return flat.m_82541_();
        }
        return dir;
    }

    /**
     * For a level forward (x, 0, z) the result equals (-z, 0, x), the same left as flatLeft, so
     * the beam and flat frames agree when the beam is horizontal.
     */
    private static Vec3 beamLeft(Vec3 forward) {
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 left = forward.m_82537_(worldUp);
        // forward和worldUp平行
        if (left.m_82556_() < 0.000001D) {
            // A vertical beam gets the world x axis as its left, which keeps the frame defined.
            left = new Vec3(1.0D, 0.0D, 0.0D);
        }
        return left.m_82541_();
    }

    /**
     * Takes left before forward: for forward (0, 0, 1) and left (-1, 0, 0) this yields (0, 1, 0),
     * so up points skyward for level beams.
     */
    private static Vec3 beamUp(Vec3 forward, Vec3 left) {
        // 由左向量和前向量求上向量
        Vec3 up = left.m_82537_(forward);

        if (up.m_82556_() < 0.000001D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }

        return up.m_82541_();
    }
    // 蓄力阶段
    private static void renderWindup(SonicEffect effect,
                                     float age,
                                     Vec3 chest,
                                     Vec3 forward,
                                     Vec3 left,
                                     Vec3 camPos,
                                     VertexConsumer vc,
                                     Matrix4f matrix) {
        // 目的地
        Vec3 convergencePoint = chest.m_82549_(forward.m_82490_(WINDUP_CONVERGENCE_FORWARD));

        // Draws the windup in the warden's flat frame. Each pixel eases from its start point to
        // the convergence point over its life with smootherStep. Alpha fades in over the first 10%
        // and out over the last 25%: t 0.05 gives 0.5, and t 0.9 gives 0.4.
        for (WindupPixel pixel : effect.windupPixels) {
            float local = age - pixel.spawnTime;
            // Skips pixels not yet spawned or already finished. spawnTime and life are in effect
            // seconds, the same units as age.
            if (local < 0.0f || local > pixel.life) {
                continue;
            }

            float t = clamp01(local / pixel.life);
            float eased = smootherStep(t);

            Vec3 start = chest
                    .m_82549_(forward.m_82490_(pixel.forwardDistance))
                    .m_82549_(left.m_82490_(pixel.sideOffset))
                    .m_82520_(0.0D, pixel.verticalOffset, 0.0D);

            Vec3 pos = lerp(start, convergencePoint, eased);

            float fadeIn = clamp01(t / 0.10f);
            float fadeOut = clamp01((1.0f - t) / 0.25f);
            float alpha = fadeIn * fadeOut;

            drawBillboardSquare(vc, matrix, camPos, pos, pixel.size, withAlpha(pixel.color, alpha));
        }

        // Beams move along the same eased path, but each is drawn as a head moving toward the
        // convergence point with a tail behind it.
        for (WindupBeam beam : effect.windupBeams) {
            float local = age - beam.spawnTime;
            if (local < 0.0f || local > beam.life) {
                continue;
            }

            float t = clamp01(local / beam.life);
            float eased = smootherStep(t);

            Vec3 start = chest
                    .m_82549_(forward.m_82490_(beam.forwardDistance))
                    .m_82549_(left.m_82490_(beam.sideOffset))
                    .m_82520_(0.0D, beam.verticalOffset, 0.0D);
            // 用缓动插值得到光束头部位置
            Vec3 head = lerp(start, convergencePoint, eased);
            // 方向
            Vec3 toConvergence = normalizeOrZero(convergencePoint.m_82546_(head));
            // Once the head reaches the convergence point the direction is undefined, so it is set
            // to -forward; the tail then lies ahead of the head.
            if (toConvergence.m_82556_() < 0.00000001D) {
                toConvergence = forward.m_82490_(-1.0D);
            }
            // Length shrinks with progress but never drops below one pixel: an 8-block beam is 4
            // blocks at eased 0.5 and 0.064 at eased 1.
            float shrink = Math.max(0.0f, 1.0f - eased);
            float length = Math.max(AURA_PIXEL_SIZE, beam.length * shrink);
            // Alpha only fades out, over the last 35% of life; at t 0.3 it is still full.
            float alpha = clamp01((1.0f - t) / 0.35f);

            Vec3 tail = head.m_82546_(toConvergence.m_82490_(length));
            drawGradientRibbonBeam(vc, matrix, camPos, head, tail, beam.width, alpha);
        }
    }

    private static void renderBlastSquares(SonicEffect effect,
                                           float age,
                                           Vec3 chest,
                                           Vec3 forward,
                                           Vec3 left,
                                           Vec3 up,
                                           Vec3 camPos,
                                           VertexConsumer vc,
                                           Matrix4f matrix) {
        // Squares are drawn only from WINDUP_END until 0.75 s after it, whatever their own delay
        // and life.
        float local = age - WINDUP_END;
        if (local < 0.0f || local > FULL_RING_TRAVEL_TIME) {
            return;
        }

        for (BlastSquare square : effect.blastSquares) {
            // Per-square progress. A t of exactly 0 (not started) or 1 (finished) is skipped, so
            // clamping cannot leave a square frozen at either end.
            float t = clamp01((local - square.delay) / square.life);
            if (t <= 0.0f || t >= 1.0f) {
                continue;
            }

            // Ease-out cubic makes squares fast at launch: at t 0.5 a square has covered 87.5% of
            // its distance.
            float eased = easeOutCubic(t);

            Vec3 start = chest
                    .m_82549_(forward.m_82490_(square.forwardOffset))
                    .m_82549_(left.m_82490_(square.sideOffset))
                    .m_82549_(up.m_82490_(square.verticalOffset));

            // 方向不是由传送带一样的forward决定的，而是自己的长向量
            Vec3 direction = square.direction(forward, left, up);
            // 传送带前进
            Vec3 pos = start.m_82549_(direction.m_82490_(square.distance * eased));

            // Fades over the last 45% of the square's own life.
            float alpha = clamp01((1.0f - t) / 0.45f);
            drawBillboardSquare(vc, matrix, camPos, pos, square.size, withAlpha(square.color, alpha));
        }
    }

    private static void renderGroundLines(ClientLevel level,
                                          float age,
                                          Vec3 chest,
                                          Vec3 forward,
                                          Vec3 left,
                                          Vec3 camPos,
                                          VertexConsumer vc,
                                          Matrix4f matrix) {
        // Ground lines grow from 0 to RANGE over 1.25 s; 0.5 s after the blast they reach 12
        // blocks.
        float local = age - WINDUP_END;
        if (local < 0.0f) {
            return;
        }

        float activeT = clamp01(local / 1.25f);
        float endDistance = RANGE * activeT;
        float startDistance = 0.0f;

        // After BLAST_END the near end chases the far end over 0.35 s. At age 3.6 both are at 30,
        // and the next check stops drawing.
        if (age > BLAST_END) {
            float vanishT = clamp01((age - BLAST_END) / 0.35f);
            startDistance = RANGE * vanishT;
            endDistance = RANGE;
        }

        if (endDistance <= startDistance) {
            return;
        }

        // Draws two lines, one on each side of the axis at ZONE_HALF_WIDTH.
        drawGroundSideLine(level, vc, matrix, camPos, chest, forward, left, startDistance, endDistance, 1.0D);
        drawGroundSideLine(level, vc, matrix, camPos, chest, forward, left, startDistance, endDistance, -1.0D);
    }

    /**
     * Cuts the line into 0.45-block pieces, about 67 quads for 30 blocks, and clips the last piece
     * to endDistance. Each quad is one block wide across the line: its outer edge is nearly opaque
     * and its inner edge almost clear, so each line fades toward the beam axis.
     */
    private static void drawGroundSideLine(ClientLevel level,
                                           VertexConsumer vc,
                                           Matrix4f matrix,
                                           Vec3 camPos,
                                           Vec3 chest,
                                           Vec3 forward,
                                           Vec3 left,
                                           float startDistance,
                                           float endDistance,
                                           double sideSign) {
        float step = 0.45f;
        float width = 1.0f;

        for (float d = startDistance; d < endDistance; d += step) {

            float d0 = d;
            float d1 = Math.min(endDistance, d + step);

            // Centers sit on the side line at chest height; groundPoint then snaps them to the
            // surface below.
            Vec3 center0 = chest.m_82549_(forward.m_82490_(d0)).m_82549_(left.m_82490_(sideSign * ZONE_HALF_WIDTH));
            Vec3 center1 = chest.m_82549_(forward.m_82490_(d1)).m_82549_(left.m_82490_(sideSign * ZONE_HALF_WIDTH));

            // Both corners at one end share the ground height found at the center, so each
            // crossing edge of the quad stays level even over a step.
            Vec3 outer0 = groundPoint(level, center0).m_82549_(left.m_82490_(sideSign * width * 0.5D));
            Vec3 inner0 = groundPoint(level, center0).m_82549_(left.m_82490_(-sideSign * width * 0.5D));

            Vec3 inner1 = groundPoint(level, center1).m_82549_(left.m_82490_(-sideSign * width * 0.5D));
            Vec3 outer1 = groundPoint(level, center1).m_82549_(left.m_82490_(sideSign * width * 0.5D));

            // Alphas of 0.95 and 0.08 become 242 and 20 through withAlpha.
            int outer = withAlpha(COLOR_GROUND_LINE, 0.95f);
            int inner = withAlpha(COLOR_GROUND_LINE, 0.08f);

            // The order outer0, inner0, inner1, outer1 walks around the quad's edge, as QUADS mode
            // needs.
            vertex(vc, matrix, outer0.m_82546_(camPos), outer);
            vertex(vc, matrix, inner0.m_82546_(camPos), inner);
            vertex(vc, matrix, inner1.m_82546_(camPos), inner);
            vertex(vc, matrix, outer1.m_82546_(camPos), outer);
        }
    }

    /**
     * Draws two ring sets in the beam frame. Six short rings launch 1/12 s apart; each lives 0.5 s
     * and moves from 0.25 to 6 blocks while its tube thins. Three full rings then sweep out to
     * RANGE.
     */
    private static void renderSonicRings(SonicEffect effect,
                                         float age,
                                         Vec3 chest,
                                         Vec3 forward,
                                         Vec3 left,
                                         Vec3 up,
                                         Vec3 camPos,
                                         VertexConsumer vc,
                                         Matrix4f matrix) {
        float local = age - WINDUP_END;
        if (local < 0.0f) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            // Spawns fall at 0, 0.083, and so on up to 0.417 s. Ring 3, for example, spawns at
            // 0.25; at local 0.5 it has t 0.5, eased 0.875, and distance 0.25 + 0.875 * 5.75 =
            // 5.28.
            float spawn = i * (0.5f / 6.0f);
            float t = clamp01((local - spawn) / 0.50f);
            if (t <= 0.0f || t >= 1.0f) {
                continue;
            }

            float distance = Mth.m_14179_(easeOutCubic(t), 0.25f, 6.0f);
            float alpha = clamp01((1.0f - t) / 0.35f);
            // thicknessMul falls from 1 to 0 while the inner radius grows by up to 0.55. At t 0.5
            // the visible band spans radii 1.06 to 1.125, a tube radius of 0.0325.
            float thicknessMul = 1.0f - smootherStep(t);
            Vec3 center = chest.m_82549_(forward.m_82490_(distance));
            drawCurledRing(vc, matrix, camPos, center, forward, left, up, RING_INNER_RADIUS + (1.0f - thicknessMul) * 0.55f, RING_OUTER_RADIUS, alpha, thicknessMul);
        }

        for (int i = 0; i < effect.fullRingSpawns.length; i++) {
            float spawn = effect.fullRingSpawns[i];
            // Full rings wait for their spawn offset and vanish once t reaches 1,
            // FULL_RING_TRAVEL_TIME later.
            if (local < spawn) {
                continue;
            }

            float t = clamp01((local - spawn) / FULL_RING_TRAVEL_TIME);
            if (t >= 1.0f) {
                continue;
            }

            // Fades in over the first 8% of travel and out over the last 30%.
            float fadeIn = clamp01(t / 0.08f);
            float fadeOut = clamp01((1.0f - t) / 0.30f);
            float alpha = fadeIn * fadeOut;

            float distance = Mth.m_14179_(easeOutCubic(t), 0.25f, RANGE);
            Vec3 center = chest.m_82549_(forward.m_82490_(distance));
            drawCurledRing(vc, matrix, camPos, center, forward, left, up, RING_INNER_RADIUS, RING_OUTER_RADIUS, alpha, 1.0f);
        }
    }

    /**
     * Builds a torus around the beam axis: 96 segments around the ring times 10 around the tube,
     * which is 960 quads or 3840 vertices per ring.
     */
    private static void drawCurledRing(VertexConsumer vc,
                                       Matrix4f matrix,
                                       Vec3 camPos,
                                       Vec3 center,
                                       Vec3 forward,
                                       Vec3 left,
                                       Vec3 up,
                                       float innerRadius,
                                       float outerRadius,
                                       float alpha,
                                       float thicknessMul) {
        // Nearly invisible or fully thinned rings emit nothing.
        if (alpha <= 0.01f || thicknessMul <= 0.01f) {
            return;
        }

        int ringSegments = 96;
        int tubeSegments = 10;
        // 外内半径
        float visibleInner = Mth.m_14179_(thicknessMul, outerRadius, innerRadius);
        // visibleInner moves from outerRadius at thicknessMul 0 to innerRadius at 1. Rings whose
        // band is 0.01 or thinner are skipped.
        if (outerRadius <= visibleInner + 0.01f) {
            return;
        }
        // 波纹的半径与管道的半径
        float majorRadius = (outerRadius + visibleInner) * 0.5f;
        // The major radius is the middle of the band and the tube radius is half its width; full
        // rings get 0.9225 and 0.2025.
        float tubeRadius = (outerRadius - visibleInner) * 0.5f;

        if (tubeRadius <= 0.01f) {
            return;
        }

        // Quad corners go (a0,b0), (a1,b0), (a1,b1), (a0,b1), so each patch's edges are traced in
        // order.
        for (int i = 0; i < ringSegments; i++) {
            // 圆周旋转
            float a0 = (float) i / (float) ringSegments * (float) (Math.PI * 2.0D);
            float a1 = (float) (i + 1) / (float) ringSegments * (float) (Math.PI * 2.0D);

            for (int j = 0; j < tubeSegments; j++) {
                // 管道旋转
                float b0 = (float) j / (float) tubeSegments * (float) (Math.PI * 2.0D);
                float b1 = (float) (j + 1) / (float) tubeSegments * (float) (Math.PI * 2.0D);

                // 计算这一片顶点
                RingVertex p00 = ringTubePoint(center, forward, left, up, majorRadius, tubeRadius, a0, b0);
                RingVertex p10 = ringTubePoint(center, forward, left, up, majorRadius, tubeRadius, a1, b0);
                RingVertex p11 = ringTubePoint(center, forward, left, up, majorRadius, tubeRadius, a1, b1);
                RingVertex p01 = ringTubePoint(center, forward, left, up, majorRadius, tubeRadius, a0, b1);

                vertex(vc, matrix, p00.pos.m_82546_(camPos), ringColor(p00.edgeAmount, p00.outerAmount, alpha));
                vertex(vc, matrix, p10.pos.m_82546_(camPos), ringColor(p10.edgeAmount, p10.outerAmount, alpha));
                vertex(vc, matrix, p11.pos.m_82546_(camPos), ringColor(p11.edgeAmount, p11.outerAmount, alpha));
                vertex(vc, matrix, p01.pos.m_82546_(camPos), ringColor(p01.edgeAmount, p01.outerAmount, alpha));
            }
        }
    }

    /**
     * Places one torus vertex. radial points outward, at ringAngle, in the plane of left and up.
     * The tube's cross-section is an ellipse whose backward axis is 0.72 of its radial axis, and
     * the outer side is pushed a further 0.18 back, so the ring curls away from its direction of
     * travel.
     */
    private static RingVertex ringTubePoint(Vec3 center,
                                            Vec3 forward,
                                            Vec3 left,
                                            Vec3 up,
                                            float majorRadius,
                                            float tubeRadius,
                                            float ringAngle,
                                            float tubeAngle) {
        Vec3 radial = left.m_82490_(Math.cos(ringAngle)).m_82549_(up.m_82490_(Math.sin(ringAngle)));
        radial = normalizeOrZero(radial);
        // 相反
        Vec3 curlAxis = forward.m_82490_(-1.0D);

        // A cos of 1 is the outermost rim, -1 the innermost, and 0 the front and back faces.
        double cos = Math.cos(tubeAngle);
        double sin = Math.sin(tubeAngle);

        double tubeRadial = cos * tubeRadius;
        double tubeCurl = sin * tubeRadius * 0.72D;
        // 获取往后弯折的程度
        float outerAmount = clamp01((float) ((cos + 1.0D) * 0.5D));
        // 转换为正面宽度
        float edgeAmount = clamp01((float) Math.abs(cos));
        // At cos 1, outerAmount is 1 and the push back is 0.18; at cos -1 both are 0. edgeAmount
        // is 1 on both rims and 0 on the faces.
        double curlBack = outerAmount * 0.18D;
        // tubeRadial沿径向位移，tubeCurl沿后方位移，center基准坐标
        Vec3 pos = center
                .m_82549_(radial.m_82490_(majorRadius))
                .m_82549_(radial.m_82490_(tubeRadial))
                .m_82549_(curlAxis.m_82490_(tubeCurl + curlBack));

        return new RingVertex(pos, edgeAmount, outerAmount);
    }

    /**
     * A vertex position plus the two shading weights that ringColor uses.
     */
    private static final class RingVertex {
        final Vec3 pos;
        final float edgeAmount;
        final float outerAmount;

        private RingVertex(Vec3 pos, float edgeAmount, float outerAmount) {
            this.pos = pos;
            this.edgeAmount = edgeAmount;
            this.outerAmount = outerAmount;
        }
    }

    /**
     * Colors a torus vertex. The rim blue blends from COLOR_BEAM_REAR inside to COLOR_RING_EDGE
     * outside. Faces blend toward a core of COLOR_BEAM_MID with at most 22% of COLOR_RING_CORE.
     * Alpha runs from 0.42 on the faces to 1 on the rims, so a face vertex at alpha 1 gets an
     * alpha byte of 107.
     */
    private static int ringColor(float edgeAmount, float outerAmount, float alpha) {
        edgeAmount = clamp01(edgeAmount);
        outerAmount = clamp01(outerAmount);

        int innerEdge = COLOR_BEAM_REAR;
        int outerEdge = COLOR_RING_EDGE;
        int softCore = COLOR_BEAM_MID;
        int tinyHighlight = COLOR_RING_CORE;

        int edgeBlue = mixColor(innerEdge, outerEdge, outerAmount);

        // 极亮区只保留很小一块，默认几乎看不到白色。
        float highlightAmount = clamp01((1.0f - edgeAmount) * 0.22f);

        int core = mixColor(softCore, tinyHighlight, highlightAmount);
        int mixed = mixColor(core, edgeBlue, edgeAmount);

        float edgeAlphaBoost = Mth.m_14179_(edgeAmount, 0.42f, 1.0f);
        int a = Mth.m_14045_((int) (alpha * edgeAlphaBoost * 255.0f), 0, 255);

        // Only the RGB of the blend is kept; its alpha byte is replaced by the computed a.
        return (a << 24) | (mixed & 0x00FFFFFF);
    }

    /**
     * Blends each channel linearly, alpha included. t is clamped and each result is truncated
     * toward zero, so channels 43 and 141 at t 0.5 give 92.
     */
    private static int mixColor(int a, int b, float t) {
        t = clamp01(t);

        int aa = (a >>> 24) & 0xFF;
        int ar = (a >>> 16) & 0xFF;
        int ag = (a >>> 8) & 0xFF;
        int ab = a & 0xFF;

        int ba = (b >>> 24) & 0xFF;
        int br = (b >>> 16) & 0xFF;
        int bg = (b >>> 8) & 0xFF;
        int bb = b & 0xFF;

        int oa = Mth.m_14045_((int) Mth.m_14179_(t, aa, ba), 0, 255);
        int or = Mth.m_14045_((int) Mth.m_14179_(t, ar, br), 0, 255);
        int og = Mth.m_14045_((int) Mth.m_14179_(t, ag, bg), 0, 255);
        int ob = Mth.m_14045_((int) Mth.m_14179_(t, ab, bb), 0, 255);

        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    /**
     * Draws a beam as two ribbons split 30% of the way from front to rear. The first runs from the
     * front color at full alpha to the mid color at 82%, the second from the mid color to the rear
     * color at 4%, so the tail fades out.
     */
    private static void drawGradientRibbonBeam(VertexConsumer vc,
                                               Matrix4f matrix,
                                               Vec3 camPos,
                                               Vec3 front,
                                               Vec3 rear,
                                               float width,
                                               float alpha) {
        Vec3 mid = lerp(front, rear, 0.30f);

        drawRibbonSegment(
                vc,
                matrix,
                camPos,
                front,
                mid,
                width,
                withAlpha(COLOR_BEAM_FRONT, alpha),
                withAlpha(COLOR_BEAM_MID, alpha * 0.82f)
        );

        drawRibbonSegment(
                vc,
                matrix,
                camPos,
                mid,
                rear,
                width,
                withAlpha(COLOR_BEAM_MID, alpha * 0.82f),
                withAlpha(COLOR_BEAM_REAR, alpha * 0.04f)
        );
    }

    /**
     * Builds a ribbon quad facing the camera. side is perpendicular to both the segment and the
     * direction to the camera, scaled to half the width. Zero-length segments draw nothing, and a
     * segment pointing at the camera uses the world x axis.
     */
    private static void drawRibbonSegment(VertexConsumer vc,
                                          Matrix4f matrix,
                                          Vec3 camPos,
                                          Vec3 aWorld,
                                          Vec3 bWorld,
                                          float width,
                                          int colorA,
                                          int colorB) {
        Vec3 mid = aWorld.m_82549_(bWorld).m_82490_(0.5D);
        Vec3 line = bWorld.m_82546_(aWorld);
        if (line.m_82556_() < 0.000001D) {
            return;
        }

        Vec3 toCamera = normalizeOrZero(camPos.m_82546_(mid));
        Vec3 side = normalizeOrZero(line.m_82537_(toCamera));
        if (side.m_82556_() < 0.000001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        side = side.m_82490_(width * 0.5D);

        // Corners a1, a2, b1, b2 run around the quad's edge and are made camera-relative here.
        Vec3 a1 = aWorld.m_82546_(side).m_82546_(camPos);
        Vec3 a2 = aWorld.m_82549_(side).m_82546_(camPos);
        Vec3 b1 = bWorld.m_82549_(side).m_82546_(camPos);
        Vec3 b2 = bWorld.m_82546_(side).m_82546_(camPos);

        vertex(vc, matrix, a1, colorA);
        vertex(vc, matrix, a2, colorA);
        vertex(vc, matrix, b1, colorB);
        vertex(vc, matrix, b2, colorB);

        // 反向再画一遍，做成双面 quad。
        vertex(vc, matrix, b2, colorB);
        vertex(vc, matrix, b1, colorB);
        vertex(vc, matrix, a2, colorA);
        vertex(vc, matrix, a1, colorA);
    }

    /**
     * Finds the surface under a point. It scans block by block from 6 above down to 12 below,
     * never below the level's minimum height, and returns the top of the first block with a
     * non-empty shape plus 0.025. A y of 64.3 scans from 70 down to 52. If nothing is found it
     * returns the point 1 block lower; x and z are always kept.
     */
    private static Vec3 groundPoint(ClientLevel level, Vec3 pos) {
        int x = Mth.m_14107_(pos.f_82479_);
        int z = Mth.m_14107_(pos.f_82481_);

        int startY = Mth.m_14107_(pos.f_82480_ + 6.0D);
        int minY = Math.max(level.m_141937_(), Mth.m_14107_(pos.f_82480_ - 12.0D));

        BlockPos.MutableBlockPos probe = new BlockPos(x, startY, z).m_122032_();

        while (probe.m_123342_() >= minY) {
            BlockState state = level.m_8055_(probe);
            VoxelShape shape = state.m_60812_(level, probe);

            // The shape's top is added to the block's y, so a shape that stops short of a full
            // block places the line at its real top.
            if (!shape.m_83281_()) {
                double top = probe.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                return new Vec3(pos.f_82479_, top + 0.025D, pos.f_82481_);
            }

            probe.m_122184_(0, -1, 0);
        }

        return new Vec3(pos.f_82479_, pos.f_82480_ - 1.0D, pos.f_82481_);
    }

    /**
     * Draws a camera-facing square with sides of length size. The camera's rotation turns unit x
     * and y into screen right and up, and the camera is fetched again on each call.
     */
    private static void drawBillboardSquare(VertexConsumer vc,
                                            Matrix4f matrix,
                                            Vec3 camPos,
                                            Vec3 worldPos,
                                            float size,
                                            int color) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vector3f right = new Vector3f(1.0f, 0.0f, 0.0f);
        right.rotate(camera.m_253121_());
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
        up.rotate(camera.m_253121_());

        float h = size * 0.5f;
        float rx = right.x() * h;
        float ry = right.y() * h;
        float rz = right.z() * h;
        float ux = up.x() * h;
        float uy = up.y() * h;
        float uz = up.z() * h;

        // All geometry is emitted relative to camPos, as elsewhere in this class.
        Vec3 p = worldPos.m_82546_(camPos);

        vertex(vc, matrix, (float) p.f_82479_ - rx - ux, (float) p.f_82480_ - ry - uy, (float) p.f_82481_ - rz - uz, color);
        vertex(vc, matrix, (float) p.f_82479_ + rx - ux, (float) p.f_82480_ + ry - uy, (float) p.f_82481_ + rz - uz, color);
        vertex(vc, matrix, (float) p.f_82479_ + rx + ux, (float) p.f_82480_ + ry + uy, (float) p.f_82481_ + rz + uz, color);
        vertex(vc, matrix, (float) p.f_82479_ - rx + ux, (float) p.f_82480_ - ry + uy, (float) p.f_82481_ - rz + uz, color);
    }

    /**
     * Interpolates between the last and current position by the partial tick, then lifts the point
     * to 49% of the warden's height.
     */
    private static Vec3 wardenChest(Warden warden, float partial) {
        double x = Mth.m_14139_(partial, warden.f_19854_, warden.m_20185_());
        double y = Mth.m_14139_(partial, warden.f_19855_, warden.m_20186_());
        double z = Mth.m_14139_(partial, warden.f_19856_, warden.m_20189_());
        return new Vec3(x, y + warden.m_20206_() * 0.49D, z);
    }

    /**
     * Interpolates the yaw in degrees, converts it to radians, and turns it into a horizontal unit
     * vector with y 0.
     */
    private static Vec3 wardenForward(Warden warden, float partial) {
        float yaw = Mth.m_14189_(partial, warden.f_20884_, warden.f_20883_) * ((float) Math.PI / 180.0f);
        return new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Vec3 pos, int color) {
        vertex(vc, matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_, color);
    }

    /**
     * Unpacks ARGB from the top byte down and writes only position and color. Callers pass
     * coordinates that are already camera-relative.
     */
    private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, int color) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >>> 16) & 0xFF;
        int g = (color >>> 8) & 0xFF;
        int b = color & 0xFF;

        vc.m_252986_(matrix, x, y, z)
                .m_6122_(r, g, b, a)
                .m_5752_();
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return new Vec3(
                Mth.m_14139_(t, a.f_82479_, b.f_82479_),
                Mth.m_14139_(t, a.f_82480_, b.f_82480_),
                Mth.m_14139_(t, a.f_82481_, b.f_82481_)
        );
    }

    /**
     * Returns the constant Vec3.f_82478_ for a squared length under 1e-8 instead of normalizing;
     * callers then test the result's length to pick their own fallback.
     */
    private static Vec3 normalizeOrZero(Vec3 vec) {
        return vec.m_82556_() < 0.00000001D ? Vec3.f_82478_ : vec.m_82541_();
    }

    private static float clamp01(float v) {
        return Mth.m_14036_(v, 0.0f, 1.0f);
    }

    /**
     * Computes 1 - (1 - t)^3, so t 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        t = clamp01(t);
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    /**
     * Computes 6t^5 - 15t^4 + 10t^3, which is flat at both ends: t 0.5 gives 0.5 and t 0.25 gives
     * about 0.104.
     */
    private static float smootherStep(float t) {
        t = clamp01(t);
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }

    /**
     * Packs with alpha 0xFF. Inputs must lie in 0 to 255, because nothing masks them.
     */
    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Keeps RGB and replaces alpha with alpha * 255, truncated and clamped, so 0.82 gives 209.
     */
    private static int withAlpha(int argb, float alpha) {
        int a = Mth.m_14045_((int) (alpha * 255.0f), 0, 255);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static int randomBlue(Random random) {
        // 生成0 - 3间随机数
        int pick = random.nextInt(4);
        // Each of the four colors has an equal chance, and the third has the same RGB as
        // COLOR_GROUND_LINE. Each call takes exactly one draw from the seeded Random.
        if (pick == 0) {
            return COLOR_BEAM_FRONT;
        }
        if (pick == 1) {
            return COLOR_BEAM_MID;
        }
        if (pick == 2) {
            return rgb(74, 247, 253);
        }
        return COLOR_BEAM_REAR;
    }

    private static Vec3 randomForwardCloudDirection(Random random, Vec3 forward, Vec3 left, Vec3 up) {
        // 以forward为主，随机偏向左右和上下
        double forwardPower = 0.65D + random.nextDouble() * 0.70D;
        // Forward weight is 0.65 to 1.35, side -0.55 to 0.55 and up -0.325 to 0.325, then the sum
        // is normalized. Since left and up are perpendicular to forward, every direction keeps a
        // positive forward part.
        double sidePower = (random.nextDouble() - 0.5D) * 1.10D;
        double upPower = (random.nextDouble() - 0.5D) * 0.65D;

        return normalizeOrZero(
                forward.m_82490_(forwardPower)
                        .m_82549_(left.m_82490_(sidePower))
                        .m_82549_(up.m_82490_(upPower))
        );
    }

    /**
     * Built during class initialization, before any event is handled.
     */
    private static final RenderType SONIC_RENDER_TYPE = SonicRenderTypes.sonicGlow();

    /**
     * Subclass used only so sonicGlow can reach RenderType's protected factory and state fields.
     * Its constructor always throws, so no instance is ever made.
     */
    private static final class SonicRenderTypes extends RenderType {
        private SonicRenderTypes(String name,
                                 VertexFormat format,
                                 VertexFormat.Mode mode,
                                 int bufferSize,
                                 boolean affectsCrumbling,
                                 boolean sortOnUpload,
                                 Runnable setupState,
                                 Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("SonicRenderTypes should not be constructed");
        }

        /**
         * Vertices from vertex() carry only a position and a color, so the format passed below
         * must match that layout.
         */
        private static RenderType sonicGlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);

            // QUADS mode fits the four-vertex groups that every draw routine in this class emits.
            return m_173215_(
                    "ydtwo:warden_reworked_sonic_boom_glow",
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
