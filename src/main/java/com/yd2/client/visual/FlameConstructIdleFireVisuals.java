/*
 * Draws small camera-facing fire squares that rise, drift, sway and fade above each live flame
 * construct near the player, once per frame at the after-particles render stage. onRenderLevel
 * finds the constructs and keeps one Tracker per entity id in a shared static map. For each
 * construct it runs tickSpawner, which calls spawnPixel on a randomized schedule, and then
 * renderPixels, which ages, animates, removes and draws each pixel through drawBillboardSquare and
 * vertex. All timing uses one seconds clock measured from timeOrigin, and that origin can only
 * move while the map is empty. Every square is batched into one buffer of a custom render type,
 * which is flushed once after all constructs are drawn.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Registered on the Forge event bus for the client only, so the static handler is found without
 * manual registration.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlameConstructIdleFireVisuals {
    private FlameConstructIdleFireVisuals() {
    }

    /**
     * Fraction of the construct's height at which the fire is centred; for a construct 2.0 blocks
     * tall the centre sits 1.4 blocks above its feet.
     */
    private static final double TOP_CENTER_HEIGHT_FRACTION = 0.70D;

    /**
     * Horizontal spawn ring from 0.04 to 0.38 blocks around the centre.
     */
    private static final double SPAWN_RADIUS_MIN = 0.04D;
    private static final double SPAWN_RADIUS_MAX = 0.38D;
    /**
     * Total vertical scatter, centred on zero, so spawns land from 0.05 below to 0.05 above the
     * centre.
     */
    private static final double SPAWN_VERTICAL_JITTER = 0.10D;

    /**
     * Seconds between spawns, rolled per spawn; 0.14 to 0.22 s gives roughly 4.5 to 7 new pixels a
     * second per construct.
     */
    private static final float SPAWN_INTERVAL_MIN = 0.14F;
    private static final float SPAWN_INTERVAL_MAX = 0.22F;
    /**
     * Per-tracker cap; spawnPixel removes the oldest pixels first once this many are held.
     */
    private static final int MAX_ACTIVE_PIXELS = 18;

    /**
     * Pixel lifetime in seconds.
     */
    private static final float LIFE_MIN = 0.72F;
    private static final float LIFE_MAX = 1.10F;

    /**
     * Base edge length in blocks; each pixel scales it by 0.88 to 1.60, giving about 0.062 to
     * 0.112 blocks.
     */
    private static final float BASE_PIXEL_SIZE = 0.07F;
    private static final float RISE_DISTANCE_MIN = 0.65F;
    private static final float RISE_DISTANCE_MAX = 1.25F;

    private static final float DRIFT_DISTANCE_MIN = 0.04F;
    private static final float DRIFT_DISTANCE_MAX = 0.18F;

    private static final float SWAY_AMPLITUDE_MIN = 0.045F;
    private static final float SWAY_AMPLITUDE_MAX = 0.16F;
    private static final float SWAY_CYCLES_MIN = 0.65F;
    private static final float SWAY_CYCLES_MAX = 1.30F;
    /**
     * Fraction of a pixel's life after which its alpha starts falling from 1 to 0.
     */
    private static final float FADE_START = 0.48F;

    /**
     * Opaque ARGB colours; withAlpha later replaces only the top byte.
     */
    private static final int FIRE_WHITE = rgb(255, 244, 216);
    private static final int FIRE_YELLOW = rgb(255, 212, 66);
    private static final int FIRE_ORANGE = rgb(255, 120, 22);
    private static final int FIRE_DEEP_ORANGE = rgb(240, 69, 10);
    private static final int FIRE_RED = rgb(184, 39, 7);

    /**
     * Per-construct state keyed by entity id; ids not found in the current frame are removed at
     * the end of onRenderLevel.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();

    // Game tick that spawn times are measured from. It moves up whenever no construct is tracked.
    private static long timeOrigin;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only one stage draws, so each pixel is drawn at most once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no level or local player there is nothing to draw; clearing drops trackers left
        // over from a previous world.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        float partialTick = event.getPartialTick();
        long gameTime = level.m_46467_();
        // Rebasing only when nothing is tracked leaves stored spawn times valid, while keeping the
        // float clock small, since float seconds lose precision as they grow.
        if (TRACKERS.isEmpty()) {
            timeOrigin = gameTime;
        }
        // Time in seconds: game ticks since timeOrigin plus the partial tick, divided by 20 ticks
        // per second. Spawn times, ages and lifetimes all use this clock.
        float now = ((gameTime - timeOrigin) + partialTick) / 20.0F;
        // Constructs are searched in the player's bounding box grown by 72 blocks on each side.
        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(72.0D);

        List<FlameConstructEntity> constructs = level.m_6443_(FlameConstructEntity.class, searchArea, Entity::m_6084_);
        // With no constructs the trackers are dropped before any buffer is requested.
        if (constructs.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPosition = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // This pose matrix is applied to the camera-relative corners that drawBillboardSquare
        // computes.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffer.m_6299_(IDLE_FIRE_RENDER_TYPE);

        List<Integer> liveIds = new ArrayList<>();

        for (FlameConstructEntity construct : constructs) {
            int entityId = construct.m_19879_();
            liveIds.add(entityId);
            // A new tracker's next spawn time is now, so it spawns its first pixel in the same
            // frame.
            Tracker tracker = TRACKERS.computeIfAbsent(entityId, ignored -> new Tracker(entityId, now));

            // With true, tickSpawner keeps the tracker on its running spawn schedule every frame.
            boolean shouldEmit = true;
            Vec3 topCenter = constructTopCenter(construct, partialTick);
            tickSpawner(tracker, shouldEmit, now, topCenter);
            renderPixels(tracker, now, cameraPosition, consumer, matrix);
        }

        // Drops trackers, and with them their pixels, for constructs that were not found this
        // frame.
        TRACKERS.keySet().removeIf(id -> !liveIds.contains(id));
        // Flushes every quad batched for this render type in one draw after all constructs are
        // done.
        buffer.m_109912_(IDLE_FIRE_RENDER_TYPE);
    }

    /**
     * Spawns each pixel whose scheduled time has passed and dates it at that scheduled time, not
     * at now, so pixels stay evenly spaced even when one frame covers several intervals. A switch
     * from off to on restarts the schedule at now; while off, the schedule is held at now and
     * nothing spawns.
     */
    private static void tickSpawner(Tracker tracker, boolean shouldEmit, float now, Vec3 topCenter) {
        if (shouldEmit && !tracker.wasEmitting) {
            tracker.nextSpawnTime = now;
        }

        if (!shouldEmit) {
            tracker.nextSpawnTime = now;
            tracker.wasEmitting = false;
            return;
        }

        tracker.wasEmitting = true;

        // Example: with the next spawn at 1.00, now at 1.30 and intervals of 0.15 then 0.18,
        // pixels spawn at 1.00 and 1.15 and the loop stops with the next spawn at 1.33.
        while (now >= tracker.nextSpawnTime) {
            spawnPixel(tracker, tracker.nextSpawnTime, topCenter);
            float interval = Mth.m_14179_(tracker.random.nextFloat(), SPAWN_INTERVAL_MIN, SPAWN_INTERVAL_MAX);
            tracker.nextSpawnTime += interval;
            // Too far behind: skip ahead instead of spawning a burst of catch-up pixels.
            if (now - tracker.nextSpawnTime > 0.50F) {
                // Example: at now 5.0, a next spawn time of 4.2 is 0.8 s behind, so one pixel has
                // spawned and the schedule jumps to now plus the interval just rolled.
                tracker.nextSpawnTime = now + interval;
                break;
            }
        }
    }

    /**
     * Rolls every random property of one pixel from the tracker's own generator and appends it.
     * Motion is stored as parameters, so renderPixels can rebuild the position from the pixel's
     * age alone.
     */
    private static void spawnPixel(Tracker tracker, float spawnTime, Vec3 topCenter) {
        Random random = tracker.random;

        // Pixels spawn a few centimetres away from the top-center,
        // so they do not stack into one large block.
        double angle = random.nextDouble() * 6.2831854820251465D;
        // The radius is uniform between its bounds, so per unit area the spawns are denser near
        // the centre.
        double radius = Mth.m_14139_(random.nextDouble(), SPAWN_RADIUS_MIN, SPAWN_RADIUS_MAX);
        double offsetX = Math.cos(angle) * radius;
        double offsetZ = Math.sin(angle) * radius;
        // (u - 0.5) * 0.10 spans -0.05 to +0.05 blocks.
        double offsetY = (random.nextDouble() - 0.5D) * SPAWN_VERTICAL_JITTER;
        Vec3 origin = topCenter.m_82520_(offsetX, offsetY, offsetZ);

        float life = Mth.m_14179_(random.nextFloat(), LIFE_MIN, LIFE_MAX);
        float riseDistance = Mth.m_14179_(random.nextFloat(), RISE_DISTANCE_MIN, RISE_DISTANCE_MAX);
        double driftAngle = random.nextDouble() * 6.2831854820251465D;
        float driftDistance = Mth.m_14179_(random.nextFloat(), DRIFT_DISTANCE_MIN, DRIFT_DISTANCE_MAX);
        // Horizontal only; renderPixels applies this full offset gradually over the pixel's life.
        Vec3 drift = new Vec3(Math.cos(driftAngle) * driftDistance, 0.0D, Math.sin(driftAngle) * driftDistance);

        double swayAngle = random.nextDouble() * 6.2831854820251465D;
        Vec3 swayDirection = new Vec3(Math.cos(swayAngle), 0.0D, Math.sin(swayAngle));
        float swayAmplitude = Mth.m_14179_(random.nextFloat(), SWAY_AMPLITUDE_MIN, SWAY_AMPLITUDE_MAX);
        float swayCycles = Mth.m_14179_(random.nextFloat(), SWAY_CYCLES_MIN, SWAY_CYCLES_MAX);
        // Random start phase in radians, 0 to 2π, so neighbouring pixels don't sway in step.
        float swayPhase = random.nextFloat() * 6.2831855F;

        float size = BASE_PIXEL_SIZE * (0.88F + random.nextFloat() * 0.72F);
        int color = randomFireColor(random);

        // Removes from the front, which holds the oldest pixel because pixels are appended in
        // spawn order and removal elsewhere keeps that order.
        while (tracker.pixels.size() >= MAX_ACTIVE_PIXELS) {
            tracker.pixels.remove(0);
        }

        tracker.pixels.add(new IdleFirePixel(
                spawnTime, origin, life, riseDistance, drift, swayDirection,
                swayAmplitude, swayCycles, swayPhase, size, color
        ));
    }

    /**
     * Walks backwards so that removing an expired pixel by index doesn't skip the one after it.
     */
    private static void renderPixels(Tracker tracker, float now, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        for (int index = tracker.pixels.size() - 1; index >= 0; index--) {
            IdleFirePixel pixel = tracker.pixels.get(index);
            float age = now - pixel.spawnTime;
            // A pixel dated after now is kept but not drawn yet.
            if (age < 0.0F) {
                continue;
            }
            if (age >= pixel.lifeSeconds) {
                tracker.pixels.remove(index);
                continue;
            }

            // t is life progress from 0 to 1. Example: a 1.0 s pixel aged 0.5 s has t 0.5 and rise
            // factor 1 - 0.5³ = 0.875, so it has risen 87.5% of its distance at mid-life.
            float t = clamp01(age / pixel.lifeSeconds);
            float riseT = easeOutCubic(t);
            double rise = pixel.riseDistance * riseT;
            Vec3 drift = pixel.drift.m_82490_(smootherStep(t));

            // Sway starts at 35% of its amplitude and reaches full amplitude as smootherStep(t)
            // goes from 0 to 1.
            float swayGrowth = 0.35F + 0.65F * smootherStep(t);
            double sway = Math.sin(pixel.swayPhase + t * pixel.swayCycles * 6.2831855F) * pixel.swayAmplitude * swayGrowth;
            Vec3 swayOffset = pixel.swayDirection.m_82490_(sway);
            // Horizontal perpendicular to the sway direction, (x, z) to (-z, x), so the second
            // wobble runs at right angles with 28% of the amplitude and 0.65 times the frequency,
            // tracing a loose curve rather than a line.
            Vec3 secondaryDirection = new Vec3(-pixel.swayDirection.f_82481_, 0.0D, pixel.swayDirection.f_82479_);
            double secondarySway = Math.cos(pixel.swayPhase * 0.73F + t * pixel.swayCycles * 6.2831855F * 0.65F)
                    * pixel.swayAmplitude
                    * 0.28D
                    * swayGrowth;

            Vec3 position = pixel.origin
                    .m_82520_(0.0D, rise, 0.0D)
                    .m_82549_(drift)
                    .m_82549_(swayOffset)
                    .m_82549_(secondaryDirection.m_82490_(secondarySway));

            float alpha;
            // Fully opaque for the first 48% of life. Example: t 0.74 gives fadeT 0.5,
            // smootherStep 0.5 and alpha 0.5.
            if (t < FADE_START) {
                alpha = 1.0F;
            } else {
                float fadeT = clamp01((t - FADE_START) / (1.0F - FADE_START));
                alpha = 1.0F - smootherStep(fadeT);
            }

            // Shrinks from full size to 62% of it over the pixel's life.
            float sizeScale = Mth.m_14179_(smootherStep(t), 1.0F, 0.62F);
            float currentSize = pixel.size * sizeScale;
            drawBillboardSquare(consumer, matrix, cameraPosition, position, currentSize, withAlpha(pixel.color, alpha));
        }
    }

    /**
     * Interpolates between the previous and current tick positions by partialTick so the fire
     * follows a moving construct smoothly between ticks.
     */
    private static Vec3 constructTopCenter(FlameConstructEntity construct, float partialTick) {
        double x = Mth.m_14139_(partialTick, construct.f_19854_, construct.m_20185_());
        double y = Mth.m_14139_(partialTick, construct.f_19855_, construct.m_20186_());
        double z = Mth.m_14139_(partialTick, construct.f_19856_, construct.m_20189_());
        return new Vec3(x, y + construct.m_20206_() * TOP_CENTER_HEIGHT_FRACTION, z);
    }

    private static void drawBillboardSquare(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 worldPosition,
            float size,
            int color
    ) {
        // Camera rotation turns the unit x and y axes into right and up vectors, so each square
        // faces the camera.
        Minecraft minecraft = Minecraft.m_91087_();
        Camera camera = minecraft.f_91063_.m_109153_();

        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F);
        right.rotate(camera.m_253121_());

        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        up.rotate(camera.m_253121_());

        float half = size * 0.5F;
        float rightX = right.x() * half;
        float rightY = right.y() * half;
        float rightZ = right.z() * half;
        float upX = up.x() * half;
        float upY = up.y() * half;
        float upZ = up.z() * half;

        // Corners are made camera-relative before the pose matrix is applied.
        Vec3 position = worldPosition.m_82546_(cameraPosition);

        // Corners go bottom-left, bottom-right, top-right, top-left, one consistent winding per
        // quad in QUADS mode.
        vertex(consumer, matrix,
                (float) position.f_82479_ - rightX - upX,
                (float) position.f_82480_ - rightY - upY,
                (float) position.f_82481_ - rightZ - upZ,
                color);
        vertex(consumer, matrix,
                (float) position.f_82479_ + rightX - upX,
                (float) position.f_82480_ + rightY - upY,
                (float) position.f_82481_ + rightZ - upZ,
                color);
        vertex(consumer, matrix,
                (float) position.f_82479_ + rightX + upX,
                (float) position.f_82480_ + rightY + upY,
                (float) position.f_82481_ + rightZ + upZ,
                color);
        vertex(consumer, matrix,
                (float) position.f_82479_ - rightX + upX,
                (float) position.f_82480_ - rightY + upY,
                (float) position.f_82481_ - rightZ + upZ,
                color);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int color) {
        // Unpacks ARGB; the consumer takes the components in the order red, green, blue, alpha.
        int alpha = (color >>> 24) & 255;
        int red = (color >>> 16) & 255;
        int green = (color >>> 8) & 255;
        int blue = color & 255;
        consumer.m_252986_(matrix, x, y, z).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Thresholds on one uniform value give white 12%, yellow 26%, orange 38%, deep orange 16% and
     * red 8%.
     */
    private static int randomFireColor(Random random) {
        float pick = random.nextFloat();
        if (pick < 0.12F) {
            return FIRE_WHITE;
        }
        if (pick < 0.38F) {
            return FIRE_YELLOW;
        }
        if (pick < 0.76F) {
            return FIRE_ORANGE;
        }
        if (pick < 0.92F) {
            return FIRE_DEEP_ORANGE;
        }
        return FIRE_RED;
    }

    private static int rgb(int red, int green, int blue) {
        // Alpha 255 in the top byte makes the colour opaque.
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static int withAlpha(int argb, float alpha) {
        // Maps alpha 0..1 to 0..255 and clamps it; 0.5 gives 127 after truncation.
        int actualAlpha = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return (actualAlpha << 24) | (argb & 0x00FFFFFF);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    private static float easeOutCubic(float value) {
        value = clamp01(value);
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    private static float smootherStep(float value) {
        value = clamp01(value);
        // Quintic 6t⁵ - 15t⁴ + 10t³, which is 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope and
        // curvature at both ends, so motion and fading start and stop without a jolt.
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * One construct's spawn schedule, random generator and live pixels in spawn order.
     */
    private static final class Tracker {
        final Random random;
        final List<IdleFirePixel> pixels = new ArrayList<>();
        float nextSpawnTime;
        boolean wasEmitting;

        private Tracker(int entityId, float now) {
            // Seeded from the entity id, so a given id yields the same sequence of pixel
            // properties whenever its tracker is rebuilt.
            long seed = entityId * 341873128712L ^ 0xF1AE1D1EL;
            this.random = new Random(seed);
            this.nextSpawnTime = now;
        }
    }

    /**
     * Fixed launch parameters for one pixel; its position, size and alpha at any moment come from
     * these and its age.
     */
    private static final class IdleFirePixel {
        final float spawnTime;
        final Vec3 origin;
        final float lifeSeconds;
        final float riseDistance;
        final Vec3 drift;
        final Vec3 swayDirection;
        final float swayAmplitude;
        final float swayCycles;
        final float swayPhase;
        final float size;
        final int color;

        private IdleFirePixel(
                float spawnTime,
                Vec3 origin,
                float lifeSeconds,
                float riseDistance,
                Vec3 drift,
                Vec3 swayDirection,
                float swayAmplitude,
                float swayCycles,
                float swayPhase,
                float size,
                int color
        ) {
            this.spawnTime = spawnTime;
            this.origin = origin;
            this.lifeSeconds = lifeSeconds;
            this.riseDistance = riseDistance;
            this.drift = drift;
            this.swayDirection = swayDirection;
            this.swayAmplitude = swayAmplitude;
            this.swayCycles = swayCycles;
            this.swayPhase = swayPhase;
            this.size = size;
            this.color = color;
        }
    }

    /**
     * Built once when the class loads and shared by every frame's buffer request and flush.
     */
    private static final RenderType IDLE_FIRE_RENDER_TYPE = IdleFireRenderTypes.fireGlow();

    /**
     * Exists only to reach RenderType's protected state constants and factory; it is never
     * instantiated, and its constructor throws if it is.
     */
    private static final class IdleFireRenderTypes extends RenderType {
        private IdleFireRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            throw new IllegalStateException("IdleFireRenderTypes should not be constructed");
        }

        private static RenderType fireGlow() {
            // Composite state assembled from RenderType's shared state constants; the final false
            // turns off outline rendering.
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);
            // The vertex format must match vertex(), which writes only a position and a colour;
            // the 256-byte buffer sorts quads on upload.
            return m_173215_("ydtwo:flame_construct_idle_fire", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, state);
        }
    }
}
