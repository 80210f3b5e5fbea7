/*
 * Draws a client-only roar effect for nearby wardens each frame: blue pixels pulled toward the
 * chest, then an expanding double ring, a pixel burst and ribbons that fly outward and drift
 * upward. onRenderLevel keeps a Tracker per entity id in a shared map, lets syncTracker decide
 * from the warden's access interface when a new EchoEffect starts, and hands each running effect
 * to renderRoar, which picks the phase from its age. Blast pixels and ribbons are generated up
 * front from a seed built from the entity id and the sequence number, while suction pixels are
 * spawned as time passes. All shapes are camera-relative coloured quads written to one custom
 * render type's buffer, which is flushed once at the end of the frame.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WardenEcholocationVisuals {
    private WardenEcholocationVisuals() {
    }

    /**
     * Each colour is packed as ARGB with full alpha by rgb(); withAlpha later swaps in a per-draw
     * alpha.
     */
    private static final int BLUE_A = rgb(29, 144, 189);
    private static final int BLUE_B = rgb(2, 167, 162);
    private static final int BLUE_C = rgb(0, 74, 143);
    private static final int BLUE_D = rgb(67, 188, 255);

    /**
     * Palette that randomColor draws from uniformly, so each of the four colours has a one-in-four
     * chance per particle.
     */
    private static final int[] COLORS = new int[]{BLUE_A, BLUE_B, BLUE_C, BLUE_D};

    /**
     * Total effect length in seconds of effect age; once age passes this, the tracker drops its
     * effect and nothing more is drawn for that roar.
     */
    private static final float ROAR_LENGTH = 3.25F;
    /**
     * Splits the effect: ages below this draw only the suction phase, ages from here to
     * ROAR_LENGTH draw the ring, blast pixels and ribbons.
     */
    private static final float BLAST_TIME = 1.00F;

    /**
     * The ring grows from age 1.00 to 2.07 s and reaches RING_MAX_RADIUS world units at its end.
     */
    private static final float RING_DURATION = 1.07F;
    private static final float RING_MAX_RADIUS = 30.0F;

    /**
     * Base edge length, in world units, of suction and blast pixels; per-particle multipliers
     * scale it.
     */
    private static final float AURA_PIXEL_SIZE = 0.064F;

    /**
     * A batch spawns between 5 and 11 pixels inclusive, because nextInt gets an exclusive bound of
     * 7.
     */
    private static final int SUCTION_SPAWN_BATCH_MIN = 5;
    private static final int SUCTION_SPAWN_BATCH_MAX = 11;
    /**
     * Cap on live suction pixels; spawnSuctionBatch removes the oldest entries to stay under it.
     */
    private static final int SUCTION_MAX_ACTIVE = 180;
    private static final float SUCTION_SPAWN_INTERVAL_MIN = 0.035F;
    private static final float SUCTION_SPAWN_INTERVAL_MAX = 0.060F;
    private static final float SUCTION_PIXEL_LIFE_MIN = 0.22F;
    private static final float SUCTION_PIXEL_LIFE_MAX = 0.42F;
    /**
     * Batches are scheduled only before age 0.58 s, which is BLAST_TIME minus the longest pixel
     * life.
     */
    private static final float SUCTION_LAST_SPAWN_TIME = BLAST_TIME - 0.42F;

    /**
     * Both counts are fixed per effect and fully generated in EchoEffect.create, so changing
     * either one changes every later random draw from the same seed.
     */
    private static final int BLAST_PIXEL_COUNT = 220;
    private static final int BURST_RIBBON_COUNT = 260;

    /**
     * Keyed by entity id. It is cleared when there is no level, no f_91074_ or no wardens in
     * range, and pruned of ids not seen this frame.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();

    // Game tick that effect times are measured from. It moves up whenever no effect is running.
    private static long timeOrigin;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per render stage, so only AFTER_PARTICLES draws; every other stage
        // returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level or f_91074_ there is nothing to draw, and stale trackers are dropped so
        // a later world starts fresh.
        if (level == null || mc.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        float partial = event.getPartialTick();
        long gameTime = level.m_46467_();
        // The origin only moves while every tracker is idle (allMatch is also true for an empty
        // map), because each effect's startTime is relative to it. Moving it mid-effect would
        // shift that effect's age. This keeps now close to zero instead of growing with the
        // level's tick count.
        if (TRACKERS.values().stream().allMatch(t -> t.effect == null)) {
            timeOrigin = gameTime;
        }
        // This is time in seconds since timeOrigin, at 20 ticks per second, including the partial tick.
        float now = ((gameTime - timeOrigin) + partial) / 20.0F;

        // Wardens are gathered from a box grown by 96 blocks on every side, filtered by
        // Entity::m_6084_.
        AABB area = mc.f_91074_.m_20191_().m_82400_(96.0D);
        List<Warden> wardens = level.m_6443_(Warden.class, area, Entity::m_6084_);

        // With no wardens in range, all trackers go, which also lets the next frame reset
        // timeOrigin.
        if (wardens.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // Every vertex position has camPos subtracted before it meets this matrix, so the geometry
        // stays near the origin in float precision.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // One consumer is shared by all wardens in this frame, and the matching flush happens
        // after the loop.
        VertexConsumer vc = buffer.m_6299_(ECHO_GLOW_RENDER_TYPE);

        // Filled for every warden in range, even ones skipped below, so the prune after the loop
        // keeps only trackers whose id is still present.
        List<Integer> liveIds = new ArrayList<>();

        for (Warden warden : wardens) {
            liveIds.add(warden.m_19879_());

            // A warden that does not implement WardenReworkAccess never gets a tracker and draws
            // nothing.
            if (!(warden instanceof WardenReworkAccess access)) {
                continue;
            }

            Tracker tracker = TRACKERS.computeIfAbsent(warden.m_19879_(), ignored -> new Tracker());
            syncTracker(warden, access, tracker, now);

            if (tracker.effect == null) {
                continue;
            }

            // Seconds since this effect began, on the same clock as now, including the partial
            // tick.
            float age = now - tracker.effect.startTime;

            // An expired effect is cleared here rather than kept, so the idle check at the start
            // of the next frame can move timeOrigin.
            if (age > ROAR_LENGTH) {
                tracker.effect = null;
            }
            // Negative ages are skipped, not drawn, and an expired effect skips its final frame.
            if (age < 0.0F || age > ROAR_LENGTH) {
                continue;
            }

            renderRoar(warden, tracker.effect, age, partial, camPos, vc, matrix);
        }

        // Removes trackers for entities absent this frame, for example ones that left the 96-block
        // box or failed the filter.
        TRACKERS.keySet().removeIf(id -> !liveIds.contains(id));

        // Ends the batch for ECHO_GLOW_RENDER_TYPE so the quads from every warden are drawn
        // together.
        buffer.m_109912_(ECHO_GLOW_RENDER_TYPE);
    }

    // A new effect starts when the synced roar sequence changes, or, failing that, when the roar state turns on.
    private static void syncTracker(Warden warden, WardenReworkAccess access, Tracker tracker, float now) {
        int sequence = access.ydl$getWardenEchoRoarSequenceClient();
        boolean echoActive = access.ydl$isWardenEchoRoarClient() || warden.m_217003_(Pose.ROARING);

        // A fresh positive sequence restarts the effect even in the middle of a roar. Recording
        // echoActive here stops the edge check below from firing a second effect on the next
        // frame.
        if (sequence > 0 && sequence != tracker.lastSequence) {
            tracker.lastSequence = sequence;
            tracker.wasEchoActive = echoActive;
            tracker.effect = EchoEffect.create(warden.m_19879_(), sequence, now);
            return;
        }

        // Fallback on a rising edge of the roar state. The new sequence is at least the synced one
        // and at least one more than the last, so the seed differs from the previous effect.
        // Example: lastSequence -1 and sequence 0 give max(0, 0) = 0, and the next edge gives
        // max(0, 1) = 1.
        if (echoActive && !tracker.wasEchoActive) {
            tracker.lastSequence = Math.max(sequence, tracker.lastSequence + 1);
            tracker.effect = EchoEffect.create(warden.m_19879_(), tracker.lastSequence, now);
        }

        tracker.wasEchoActive = echoActive;
    }

    /**
     * Recomputes the anchors from the warden's interpolated position and yaw every frame, so the
     * effect follows a warden that moves or turns. leftVec is forward turned a quarter turn in the
     * horizontal plane, (-z, 0, x).
     */
    private static void renderRoar(
            Warden warden,
            EchoEffect effect,
            float age,
            float partial,
            Vec3 camPos,
            VertexConsumer vc,
            Matrix4f matrix
    ) {
        Vec3 chest = wardenChest(warden, partial);
        Vec3 ringCenter = wardenRingCenter(warden, partial);
        Vec3 forward = wardenForward(warden, partial);
        Vec3 leftVec = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

        // Only one phase is drawn per frame. Suction pixels still alive at BLAST_TIME simply stop
        // being drawn.
        if (age < BLAST_TIME) {
            renderSuctionPixels(effect, age, chest, forward, leftVec, camPos, vc, matrix);
            return;
        }

        // All three blast layers share the same ring centre and are drawn in this order into the
        // same buffer.
        renderBlastRing(age, ringCenter, camPos, vc, matrix);
        renderBlastPixels(effect, age, ringCenter, camPos, vc, matrix);
        renderBurstRibbons(effect, age, ringCenter, camPos, vc, matrix);
    }

    /**
     * Catch-up loop: every batch whose scheduled time has passed spawns now, with its scheduled
     * time rather than the frame time. A slow frame therefore gets several batches, and the pixel
     * sequence for a given seed does not depend on frame rate. The first batch is due at age 0
     * because nextSuctionSpawnTime starts at zero.
     */
    private static void renderSuctionPixels(
            EchoEffect effect,
            float age,
            Vec3 chest,
            Vec3 forward,
            Vec3 leftVec,
            Vec3 camPos,
            VertexConsumer vc,
            Matrix4f matrix
    ) {
        while (age >= effect.nextSuctionSpawnTime && effect.nextSuctionSpawnTime < SUCTION_LAST_SPAWN_TIME) {
            spawnSuctionBatch(effect, effect.nextSuctionSpawnTime);

            float interval = Mth.m_14179_(
                    effect.suctionRandom.nextFloat(),
                    SUCTION_SPAWN_INTERVAL_MIN,
                    SUCTION_SPAWN_INTERVAL_MAX
            );

            effect.nextSuctionSpawnTime += interval;
        }

        // Walks backwards so remove(i) does not skip the element that slides into slot i.
        for (int i = effect.activeSuctionPixels.size() - 1; i >= 0; i--) {
            SuctionPixel pixel = effect.activeSuctionPixels.get(i);

            float localAge = age - pixel.spawnTime;
            // Each pixel's own spawn time can be up to 0.030 s after its batch time, so it may not
            // have started yet.
            if (localAge < 0.0F) {
                continue;
            }

            if (localAge >= pixel.lifeSeconds) {
                effect.activeSuctionPixels.remove(i);
                continue;
            }

            // The pixel moves from its offset start point to the chest with smootherStep easing.
            // Example: t = 0.25 gives about 0.104 of the way, so it lingers near the start before
            // rushing in.
            float t = clamp01(localAge / pixel.lifeSeconds);
            float eased = smootherStep(t);

            // Start offsets are in the warden's frame (forward, sideways, vertical) around the
            // current chest, so the cloud turns with the warden.
            Vec3 start = chest
                    .m_82549_(forward.m_82490_(pixel.forwardDistance))
                    .m_82549_(leftVec.m_82490_(pixel.sideOffset))
                    .m_82520_(0.0D, pixel.verticalOffset, 0.0D);

            Vec3 current = lerp(start, chest, eased);

            // far shrinks from 1 to 0 as the pixel arrives, so the wobble fades out and the pixel
            // lands exactly on the chest.
            float far = 1.0F - eased;
            double wobbleSide = Mth.m_14031_(age * pixel.wobbleSpeed + pixel.wobbleOffset) * pixel.wobbleAmount * far;
            double wobbleY = Mth.m_14089_(age * pixel.wobbleSpeed * 0.7F + pixel.wobbleOffset) * pixel.wobbleAmount * far;

            current = current.m_82549_(leftVec.m_82490_(wobbleSide)).m_82520_(0.0D, wobbleY, 0.0D);

            // The ribbon is aligned with the direction of travel. When the pixel is on the chest
            // that direction has no length, so the reverse of forward is used.
            Vec3 toChest = normalizeOrZero(chest.m_82546_(current));
            if (toChest.m_82556_() < 1.0E-8D) {
                toChest = forward.m_82490_(-1.0D);
            }

            // A ribbon with length and width both equal to size, so each pixel is drawn as a small
            // square facing the camera along its path.
            Vec3 half = toChest.m_82490_(pixel.size * 0.5D);
            drawRibbon(
                    vc,
                    matrix,
                    camPos,
                    current.m_82546_(half),
                    current.m_82549_(half),
                    pixel.size,
                    pixel.color
            );
        }
    }

    /**
     * Consumes suctionRandom in a fixed order per pixel, so the sequence of pixels for a seed is
     * repeatable as long as this draw order is kept.
     */
    private static void spawnSuctionBatch(EchoEffect effect, float spawnTime) {
        Random random = effect.suctionRandom;
        int count = SUCTION_SPAWN_BATCH_MIN + random.nextInt((SUCTION_SPAWN_BATCH_MAX - SUCTION_SPAWN_BATCH_MIN) + 1);

        for (int i = 0; i < count; i++) {
            float individualSpawnTime = spawnTime + random.nextFloat() * 0.030F;

            float mode = random.nextFloat();

            double forwardDistance;
            double sideOffset;
            double verticalOffset;

            // Four spawn regions chosen by mode: 28% close and low, 30% farther out and above the
            // chest, 20% on either flank with a side distance of 2.2 to 5.1, and 22% a broad
            // cloud. Example: mode 0.65 picks the flank case and a coin flip picks the side.
            if (mode < 0.28F) {
                forwardDistance = 0.45D + random.nextDouble() * 1.35D;
                sideOffset = -2.4D + random.nextDouble() * 4.8D;
                verticalOffset = -1.8D + random.nextDouble() * 1.35D;
            } else if (mode < 0.58F) {
                forwardDistance = 2.6D + random.nextDouble() * 3.4D;
                sideOffset = -4.2D + random.nextDouble() * 8.4D;
                verticalOffset = 0.2D + random.nextDouble() * 2.7D;
            } else if (mode < 0.78F) {
                forwardDistance = 1.0D + random.nextDouble() * 3.8D;
                double sign = random.nextBoolean() ? 1.0D : -1.0D;
                sideOffset = sign * (2.2D + random.nextDouble() * 2.9D);
                verticalOffset = -1.4D + random.nextDouble() * 3.4D;
            } else {
                forwardDistance = 0.7D + random.nextDouble() * 4.7D;
                sideOffset = -3.7D + random.nextDouble() * 7.4D;
                verticalOffset = -1.9D + random.nextDouble() * 4.2D;
            }

            // Life is 0.22 to 0.42 s. Size is 1.05 to 1.85 times AURA_PIXEL_SIZE, about 0.067 to
            // 0.118 units.
            float life = Mth.m_14179_(random.nextFloat(), SUCTION_PIXEL_LIFE_MIN, SUCTION_PIXEL_LIFE_MAX);
            float size = AURA_PIXEL_SIZE * (1.05F + random.nextFloat() * 0.80F);

            // The wobble phase is a random angle, its speed is 8 to 20 radians per second of
            // effect age, and its amplitude is 0.004 to 0.022 units before the far fade.
            float wobbleOffset = random.nextFloat() * ((float) Math.PI * 2.0F);
            float wobbleSpeed = 8.0F + random.nextFloat() * 12.0F;
            float wobbleAmount = 0.004F + random.nextFloat() * 0.018F;

            // Evicts the oldest pixels before each add, so the list never grows past
            // SUCTION_MAX_ACTIVE even when a single batch would cross the cap.
            while (effect.activeSuctionPixels.size() >= SUCTION_MAX_ACTIVE) {
                effect.activeSuctionPixels.remove(0);
            }

            effect.activeSuctionPixels.add(new SuctionPixel(
                    individualSpawnTime,
                    forwardDistance,
                    sideOffset,
                    verticalOffset,
                    life,
                    size,
                    wobbleOffset,
                    wobbleSpeed,
                    wobbleAmount,
                    randomColor(random)
            ));
        }
    }

    /**
     * Drawn only for local times from 0 to RING_DURATION after BLAST_TIME. Radius grows from 0.20
     * to 30 and thickness from 0.85 to 4.80 along the same smootherStep curve.
     */
    private static void renderBlastRing(float age, Vec3 center, Vec3 camPos, VertexConsumer vc, Matrix4f matrix) {
        float local = age - BLAST_TIME;
        if (local < 0.0F || local > RING_DURATION) {
            return;
        }

        float t = clamp01(local / RING_DURATION);
        float eased = smootherStep(t);

        float radius = Mth.m_14179_(eased, 0.20F, RING_MAX_RADIUS);
        float thickness = Mth.m_14179_(eased, 0.85F, 4.80F);

        float fadeStart = 0.76F;
        // Alpha stays full until 76% of the ring's life, then falls linearly to zero. Example: t =
        // 0.88 gives 0.12 / 0.24 = 0.5.
        float alpha = t < fadeStart
                ? 1.0F
                : clamp01((1.0F - t) / (1.0F - fadeStart));

        // Main plate: faint at the inner edge and full at the outer edge, 0.18 units tall.
        drawRingPlate3DGradient(vc, matrix, camPos, center, radius, thickness, 0.18F,
                withAlpha(BLUE_B, alpha * 0.35F),
                withAlpha(BLUE_D, alpha));

        // Thin rim plate, raised 0.015 units and centred at 42% of the thickness beyond the main
        // radius. Its thickness is 14% of the main plate's, but never below 0.12.
        drawRingPlate3DGradient(vc, matrix, camPos, center.m_82520_(0.0D, 0.015D, 0.0D), radius + thickness * 0.42F, Math.max(0.12F, thickness * 0.14F), 0.12F,
                withAlpha(BLUE_C, alpha * 0.18F),
                withAlpha(BLUE_A, alpha));
    }

    private static void renderBlastPixels(
            EchoEffect effect,
            float age,
            Vec3 center,
            Vec3 camPos,
            VertexConsumer vc,
            Matrix4f matrix
    ) {
        float local = age - BLAST_TIME;
        if (local < 0.0F) {
            return;
        }

        // Billboard axes are unit x and unit y turned by the camera rotation from m_253121_, so
        // every square lies flat to the view.
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();

        Vector3f right = new Vector3f(1.0F, 0.0F, 0.0F);
        right.rotate(camera.m_253121_());

        Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
        up.rotate(camera.m_253121_());

        // Each pixel moves from its start offset along its direction by up to its distance, with
        // ease-out cubic, and stops being drawn once its own life is used up.
        for (BlastPixel pixel : effect.blastPixels) {
            float t = clamp01(local / pixel.lifeSeconds);
            if (t >= 1.0F) {
                continue;
            }

            float eased = easeOutCubic(t);
            Vec3 pos = center
                    .m_82549_(pixel.startOffset)
                    .m_82549_(pixel.direction.m_82490_(pixel.distance * eased));

            // Fades in over the first 6% of life and out over the last 42%. Example: t = 0.79
            // gives fadeOut 0.21 / 0.42 = 0.5 and alpha 0.5.
            float fadeIn = clamp01(t / 0.06F);
            float fadeOut = clamp01((1.0F - t) / 0.42F);
            float alpha = fadeIn * fadeOut;

            // Nearly invisible pixels are skipped so they cost no vertices.
            if (alpha <= 0.01F) {
                continue;
            }

            drawBillboardSquare(vc, matrix, right, up, camPos, pos,
                    AURA_PIXEL_SIZE * pixel.sizeMul,
                    withAlpha(pixel.color, alpha));
        }
    }

    private static void renderBurstRibbons(
            EchoEffect effect,
            float age,
            Vec3 center,
            Vec3 camPos,
            VertexConsumer vc,
            Matrix4f matrix
    ) {
        float local = age - BLAST_TIME;
        if (local < 0.0F) {
            return;
        }

        // Each ribbon has two phases. It first flies outward for burstDuration, then floats for
        // floatDuration, after which it is no longer drawn.
        for (BurstRibbon ribbon : effect.burstRibbons) {
            float burstT = clamp01(local / ribbon.burstDuration);

            Vec3 burstStart = center.m_82549_(ribbon.startOffset);
            Vec3 outwardEnd = burstStart.m_82549_(ribbon.direction.m_82490_(ribbon.distance));

            Vec3 pos;
            Vec3 direction;
            float alpha;
            float lengthScale;

            // Outward flight: ease-out cubic along its direction, fading in over the first 10% to
            // a peak alpha of 0.82 at full length.
            if (burstT < 1.0F) {
                float eased = easeOutCubic(burstT);
                pos = burstStart.m_82549_(ribbon.direction.m_82490_(ribbon.distance * eased));
                direction = ribbon.direction;

                float fadeIn = clamp01(burstT / 0.10F);
                alpha = fadeIn * 0.82F;
                lengthScale = 1.0F;
            } else {
                float floatAge = local - ribbon.burstDuration;

                // Float phase ends for this ribbon; it can also be cut earlier when the whole
                // effect reaches ROAR_LENGTH.
                if (floatAge > ribbon.floatDuration) {
                    continue;
                }

                float floatT = clamp01(floatAge / ribbon.floatDuration);
                // During the first 30% of the float the ribbon turns from its outward direction to
                // straight up. Position drifts by the stored offsets, applied on world x, y and z
                // rather than in the warden's frame.
                float rotateT = clamp01(floatT / 0.30F);
                float rotateEase = smootherStep(rotateT);
                float floatEase = smootherStep(floatT);

                pos = outwardEnd.m_82520_(
                        ribbon.floatSideDrift * floatEase,
                        ribbon.upDrift * floatEase,
                        ribbon.floatForwardDrift * floatEase
                );

                direction = normalizeOrZero(lerp(ribbon.direction, new Vec3(0.0D, 1.0D, 0.0D), rotateEase));

                // Length shrinks to nothing over the float along smootherStep. Width shrinks with
                // it, but drawRibbon never gets less than 0.0125.
                lengthScale = clamp01(1.0F - smootherStep(floatT));

                // Alpha 0.76 until 58% of the float, then a linear fade. Example: floatT = 0.79
                // gives 0.5 × 0.76 = 0.38.
                float fadeLate = floatT < 0.58F
                        ? 1.0F
                        : clamp01((1.0F - floatT) / 0.42F);

                alpha = fadeLate * 0.76F;
            }

            if (alpha <= 0.01F || lengthScale <= 0.01F) {
                continue;
            }

            Vec3 half = direction.m_82490_(ribbon.length * lengthScale * 0.5D);

            drawRibbon(
                    vc,
                    matrix,
                    camPos,
                    pos.m_82546_(half),
                    pos.m_82549_(half),
                    Math.max(0.0125F, ribbon.width * lengthScale),
                    withAlpha(ribbon.color, alpha)
            );
        }
    }

    /**
     * Position is blended between the previous-tick and current fields by partial, so the anchor
     * moves smoothly between ticks. The chest is raised by 0.56 times m_20206_(); wardenRingCenter
     * below uses 0.30.
     */
    private static Vec3 wardenChest(Warden warden, float partial) {
        double x = Mth.m_14139_((double) partial, warden.f_19854_, warden.m_20185_());
        double y = Mth.m_14139_((double) partial, warden.f_19855_, warden.m_20186_());
        double z = Mth.m_14139_((double) partial, warden.f_19856_, warden.m_20189_());
        return new Vec3(x, y + warden.m_20206_() * 0.56D, z);
    }

    private static Vec3 wardenRingCenter(Warden warden, float partial) {
        double x = Mth.m_14139_((double) partial, warden.f_19854_, warden.m_20185_());
        double y = Mth.m_14139_((double) partial, warden.f_19855_, warden.m_20186_());
        double z = Mth.m_14139_((double) partial, warden.f_19856_, warden.m_20189_());
        return new Vec3(x, y + warden.m_20206_() * 0.30D, z);
    }

    /**
     * Blends yaw between f_20884_ and f_20883_ with partial, converts degrees to radians, and
     * returns a horizontal unit vector with zero y.
     */
    private static Vec3 wardenForward(Warden warden, float partial) {
        float yaw = Mth.m_14189_(partial, warden.f_20884_, warden.f_20883_) * ((float) Math.PI / 180.0F);
        return new Vec3(
                -Mth.m_14031_(yaw),
                0.0D,
                Mth.m_14089_(yaw)
        );
    }

    /**
     * Builds a flat annulus from 160 segments. Each segment gives 16 vertices: the top face, the
     * bottom face with reversed winding, the outer wall and the inner wall. Top and bottom blend
     * innerColor to outerColor across the width; each wall takes one colour. One plate therefore
     * emits 2560 vertices.
     */
    private static void drawRingPlate3DGradient(
            VertexConsumer vc,
            Matrix4f matrix,
            Vec3 camPos,
            Vec3 center,
            float radius,
            float thickness,
            float height,
            int innerColor,
            int outerColor
    ) {
        // Very small radii are skipped. The inner radius is clamped at zero so a thick ring near
        // the start becomes a filled disc instead of folding over.
        if (radius <= 0.01F) {
            return;
        }

        float inner = Math.max(0.0F, radius - thickness * 0.5F);
        float outer = radius + thickness * 0.5F;
        int segments = 160;

        double yTop = height * 0.5D;
        double yBottom = -height * 0.5D;

        for (int i = 0; i < segments; i++) {
            float a0 = (float) i / (float) segments * ((float) Math.PI * 2.0F);
            float a1 = (float) (i + 1) / (float) segments * ((float) Math.PI * 2.0F);

            // Corners are computed in world space and then made camera-relative, matching every
            // other draw helper.
            Vec3 inner0Top = center.m_82520_(Mth.m_14089_(a0) * inner, yTop, Mth.m_14031_(a0) * inner).m_82546_(camPos);
            Vec3 outer0Top = center.m_82520_(Mth.m_14089_(a0) * outer, yTop, Mth.m_14031_(a0) * outer).m_82546_(camPos);
            Vec3 outer1Top = center.m_82520_(Mth.m_14089_(a1) * outer, yTop, Mth.m_14031_(a1) * outer).m_82546_(camPos);
            Vec3 inner1Top = center.m_82520_(Mth.m_14089_(a1) * inner, yTop, Mth.m_14031_(a1) * inner).m_82546_(camPos);

            Vec3 inner0Bottom = center.m_82520_(Mth.m_14089_(a0) * inner, yBottom, Mth.m_14031_(a0) * inner).m_82546_(camPos);
            Vec3 outer0Bottom = center.m_82520_(Mth.m_14089_(a0) * outer, yBottom, Mth.m_14031_(a0) * outer).m_82546_(camPos);
            Vec3 outer1Bottom = center.m_82520_(Mth.m_14089_(a1) * outer, yBottom, Mth.m_14031_(a1) * outer).m_82546_(camPos);
            Vec3 inner1Bottom = center.m_82520_(Mth.m_14089_(a1) * inner, yBottom, Mth.m_14031_(a1) * inner).m_82546_(camPos);

            vertex(vc, matrix, inner0Top, innerColor);
            vertex(vc, matrix, outer0Top, outerColor);
            vertex(vc, matrix, outer1Top, outerColor);
            vertex(vc, matrix, inner1Top, innerColor);

            vertex(vc, matrix, inner1Bottom, innerColor);
            vertex(vc, matrix, outer1Bottom, outerColor);
            vertex(vc, matrix, outer0Bottom, outerColor);
            vertex(vc, matrix, inner0Bottom, innerColor);

            vertex(vc, matrix, outer0Bottom, outerColor);
            vertex(vc, matrix, outer1Bottom, outerColor);
            vertex(vc, matrix, outer1Top, outerColor);
            vertex(vc, matrix, outer0Top, outerColor);

            vertex(vc, matrix, inner1Bottom, innerColor);
            vertex(vc, matrix, inner0Bottom, innerColor);
            vertex(vc, matrix, inner0Top, innerColor);
            vertex(vc, matrix, inner1Top, innerColor);
        }
    }

    /**
     * Emits one square of side size centred on worldPos in the plane spanned by right and up, with
     * corners in the order (-,-), (+,-), (+,+), (-,+) to form a single QUADS quad.
     */
    private static void drawBillboardSquare(
            VertexConsumer vc,
            Matrix4f matrix,
            Vector3f right,
            Vector3f up,
            Vec3 camPos,
            Vec3 worldPos,
            float size,
            int color
    ) {
        float h = size * 0.5F;

        float rx = right.x() * h;
        float ry = right.y() * h;
        float rz = right.z() * h;

        float ux = up.x() * h;
        float uy = up.y() * h;
        float uz = up.z() * h;

        Vec3 p = worldPos.m_82546_(camPos);

        vertex(vc, matrix, (float) p.f_82479_ - rx - ux, (float) p.f_82480_ - ry - uy, (float) p.f_82481_ - rz - uz, color);
        vertex(vc, matrix, (float) p.f_82479_ + rx - ux, (float) p.f_82480_ + ry - uy, (float) p.f_82481_ + rz - uz, color);
        vertex(vc, matrix, (float) p.f_82479_ + rx + ux, (float) p.f_82480_ + ry + uy, (float) p.f_82481_ + rz + uz, color);
        vertex(vc, matrix, (float) p.f_82479_ - rx + ux, (float) p.f_82480_ - ry + uy, (float) p.f_82481_ - rz + uz, color);
    }

    /**
     * Draws a flat strip from aWorld to bWorld. It is widened along the cross product of the strip
     * and the direction to the camera, so it turns about its own axis to face the viewer.
     */
    private static void drawRibbon(
            VertexConsumer vc,
            Matrix4f matrix,
            Vec3 camPos,
            Vec3 aWorld,
            Vec3 bWorld,
            float width,
            int color
    ) {
        Vec3 mid = aWorld.m_82549_(bWorld).m_82490_(0.5D);
        Vec3 line = bWorld.m_82546_(aWorld);

        // A strip with almost no length has no direction to widen around, so nothing is drawn.
        if (line.m_82556_() < 1.0E-6D) {
            return;
        }

        Vec3 toCamera = normalizeOrZero(camPos.m_82546_(mid));
        Vec3 side = normalizeOrZero(line.m_82537_(toCamera));

        // When the strip points straight at the camera the cross product is zero, so world x is
        // used as the widening axis.
        if (side.m_82556_() < 1.0E-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }

        side = side.m_82490_(width * 0.5D);

        Vec3 a1 = aWorld.m_82546_(side).m_82546_(camPos);
        Vec3 a2 = aWorld.m_82549_(side).m_82546_(camPos);
        Vec3 b1 = bWorld.m_82549_(side).m_82546_(camPos);
        Vec3 b2 = bWorld.m_82546_(side).m_82546_(camPos);

        // Both windings, so the ribbon shows from either side.
        addQuad(vc, matrix, a1, a2, b1, b2, color);
        addQuad(vc, matrix, b2, b1, a2, a1, color);
    }

    /**
     * Emits four vertices in the given order; the QUADS mode of the render type groups every four
     * vertices into one quad.
     */
    private static void addQuad(
            VertexConsumer vc,
            Matrix4f matrix,
            Vec3 p1,
            Vec3 p2,
            Vec3 p3,
            Vec3 p4,
            int color
    ) {
        vertex(vc, matrix, p1, color);
        vertex(vc, matrix, p2, color);
        vertex(vc, matrix, p3, color);
        vertex(vc, matrix, p4, color);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Vec3 pos, int color) {
        vertex(vc, matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_, color);
    }

    /**
     * Unpacks the ARGB int into channels and passes the matrix, the position and then r, g, b, a
     * to the consumer before ending the vertex.
     */
    private static void vertex(
            VertexConsumer vc,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            int color
    ) {
        int a = (color >>> 24) & 255;
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;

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
     * Below a squared length of 1e-8 it returns the f_82478_ constant instead of dividing, and
     * callers test the result by its squared length.
     */
    private static Vec3 normalizeOrZero(Vec3 vec) {
        return vec.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : vec.m_82541_();
    }

    private static float clamp01(float v) {
        return Mth.m_14036_(v, 0.0F, 1.0F);
    }

    /**
     * 1 - (1 - t)^3 with t clamped first. Example: t = 0.5 gives 0.875, so motion is fast at the
     * start and slow at the end.
     */
    private static float easeOutCubic(float t) {
        t = clamp01(t);
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv;
    }

    /**
     * 6t^5 - 15t^4 + 10t^3 with t clamped first. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with flat
     * ends.
     */
    private static float smootherStep(float t) {
        t = clamp01(t);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    private static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The alpha is truncated and clamped to 0..255 and replaces the colour's own alpha. Example:
     * 0.5 gives 127.
     */
    private static int withAlpha(int argb, float alpha) {
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static int randomColor(Random random) {
        return COLORS[random.nextInt(COLORS.length)];
    }

    /**
     * Picks an angle around the vertical and a small y in [-0.06, 0.06], then normalises, giving
     * an almost horizontal unit vector. The horizontal part never drops below 0.2.
     */
    private static Vec3 randomFlatDirection(Random random) {
        double angle = random.nextDouble() * ((float) Math.PI * 2.0F);
        double y = -0.06D + random.nextDouble() * 0.12D;
        double horizontal = Math.sqrt(Math.max(0.04D, 1.0D - y * y));
        return normalizeOrZero(new Vec3(Mth.m_14089_((float) angle) * horizontal, y, Mth.m_14031_((float) angle) * horizontal));
    }

    /**
     * lastSequence starts at -1, so any positive synced sequence starts an effect on first sight.
     * effect is null while idle.
     */
    private static final class Tracker {
        int lastSequence = -1;
        boolean wasEchoActive = false;
        EchoEffect effect;
    }

    /**
     * The blast and ribbon lists are fixed at creation and only read. The suction random, the
     * active list and the next spawn time change as the effect plays.
     */
    private static final class EchoEffect {
        final float startTime;
        final List<BlastPixel> blastPixels;
        final List<BurstRibbon> burstRibbons;

        final Random suctionRandom;
        final List<SuctionPixel> activeSuctionPixels;
        float nextSuctionSpawnTime;

        private EchoEffect(
                float startTime,
                long seed,
                List<BlastPixel> blastPixels,
                List<BurstRibbon> burstRibbons
        ) {
            this.startTime = startTime;
            // Suction uses its own random stream derived from the seed, so spawning suction pixels
            // never disturbs the blast layout.
            this.suctionRandom = new Random(seed ^ 0x51C71051C710L);
            this.activeSuctionPixels = new ArrayList<>();
            this.nextSuctionSpawnTime = 0.0F;
            this.blastPixels = blastPixels;
            this.burstRibbons = burstRibbons;
        }

        static EchoEffect create(int entityId, int sequence, float now) {
            // The seed depends only on entity id and sequence, in long arithmetic. The same warden
            // replaying the same sequence gets the same blast pixels and ribbons.
            long seed = entityId * 341873128712L + sequence * 132897987541L + 10876925L;
            Random random = new Random(seed);

            List<BlastPixel> blastPixels = new ArrayList<>();
            for (int i = 0; i < BLAST_PIXEL_COUNT; i++) {
                Vec3 dir = randomFlatDirection(random);
                Vec3 startOffset = new Vec3(
                        (random.nextDouble() - 0.5D) * 1.25D,
                        (random.nextDouble() - 0.5D) * 0.45D,
                        (random.nextDouble() - 0.5D) * 1.25D
                );

                // Blast pixels travel 2.5 to 10.5 units over 0.42 to 0.84 s, so they all finish
                // well within the time left after BLAST_TIME.
                double distance = 2.5D + random.nextDouble() * 8.0D;
                float life = 0.42F + random.nextFloat() * 0.42F;
                float sizeMul = 0.90F + random.nextFloat() * 0.75F;

                blastPixels.add(new BlastPixel(startOffset, dir, distance, life, sizeMul, randomColor(random)));
            }

            List<BurstRibbon> bursts = new ArrayList<>();
            for (int i = 0; i < BURST_RIBBON_COUNT; i++) {
                Vec3 dir = randomFlatDirection(random);
                Vec3 startOffset = new Vec3(
                        (random.nextDouble() - 0.5D) * 1.45D,
                        (random.nextDouble() - 0.5D) * 0.60D,
                        (random.nextDouble() - 0.5D) * 1.45D
                );

                double distance = 4.0D + random.nextDouble() * 11.0D;
                float width = Mth.m_14179_(random.nextFloat(), 0.034375F, 0.084375F);
                float length = Mth.m_14179_(random.nextFloat(), 0.25F, 0.50F);
                // dist01 maps a distance of 4..15 to 0..1, and farther ribbons get a longer
                // outward flight. Example: distance 9.5 gives dist01 0.5 and a burstDuration of
                // 0.49 s.
                float dist01 = (float) ((distance - 4.0D) / 11.0D);
                float burstDuration = Mth.m_14179_(dist01, 0.34F, 0.64F);
                // The float phase lasts 2.0 to 3.4 s. With the flight added, a ribbon can outlast
                // the 2.25 s between BLAST_TIME and ROAR_LENGTH, and drawing stops at ROAR_LENGTH
                // either way.
                float floatDuration = 2.0F + dist01 * 0.85F + random.nextFloat() * 0.55F;
                float upDrift = 0.85F + random.nextFloat() * 1.15F;

                double sideDrift = (random.nextDouble() - 0.5D) * 0.65D;
                double forwardDrift = (random.nextDouble() - 0.5D) * 0.65D;

                bursts.add(new BurstRibbon(
                        startOffset,
                        dir,
                        distance,
                        width,
                        length,
                        burstDuration,
                        floatDuration,
                        upDrift,
                        sideDrift,
                        forwardDrift,
                        randomColor(random)
                ));
            }

            return new EchoEffect(now, seed, blastPixels, bursts);
        }
    }

    /**
     * Offsets are in the warden's frame relative to the chest, and spawnTime is in seconds of
     * effect age.
     */
    private static final class SuctionPixel {
        final float spawnTime;

        final double forwardDistance;
        final double sideOffset;
        final double verticalOffset;

        final float lifeSeconds;
        final float size;

        final float wobbleOffset;
        final float wobbleSpeed;
        final float wobbleAmount;

        final int color;

        private SuctionPixel(
                float spawnTime,
                double forwardDistance,
                double sideOffset,
                double verticalOffset,
                float lifeSeconds,
                float size,
                float wobbleOffset,
                float wobbleSpeed,
                float wobbleAmount,
                int color
        ) {
            this.spawnTime = spawnTime;
            this.forwardDistance = forwardDistance;
            this.sideOffset = sideOffset;
            this.verticalOffset = verticalOffset;
            this.lifeSeconds = lifeSeconds;
            this.size = size;
            this.wobbleOffset = wobbleOffset;
            this.wobbleSpeed = wobbleSpeed;
            this.wobbleAmount = wobbleAmount;
            this.color = color;
        }
    }

    /**
     * The offset and direction are relative to the ring centre. The pixel stops being drawn once
     * local time after BLAST_TIME reaches lifeSeconds.
     */
    private static final class BlastPixel {
        final Vec3 startOffset;
        final Vec3 direction;
        final double distance;
        final float lifeSeconds;
        final float sizeMul;
        final int color;

        private BlastPixel(Vec3 startOffset, Vec3 direction, double distance, float lifeSeconds, float sizeMul, int color) {
            this.startOffset = startOffset;
            this.direction = direction;
            this.distance = distance;
            this.lifeSeconds = lifeSeconds;
            this.sizeMul = sizeMul;
            this.color = color;
        }
    }

    /**
     * The float drift fields are offsets on world x and z reached at the end of the float, and
     * upDrift is the rise on y.
     */
    private static final class BurstRibbon {
        final Vec3 startOffset;
        final Vec3 direction;
        final double distance;
        final float width;
        final float length;
        final float burstDuration;
        final float floatDuration;
        final float upDrift;
        final double floatSideDrift;
        final double floatForwardDrift;
        final int color;

        private BurstRibbon(
                Vec3 startOffset,
                Vec3 direction,
                double distance,
                float width,
                float length,
                float burstDuration,
                float floatDuration,
                float upDrift,
                double floatSideDrift,
                double floatForwardDrift,
                int color
        ) {
            this.startOffset = startOffset;
            this.direction = direction;
            this.distance = distance;
            this.width = width;
            this.length = length;
            this.burstDuration = burstDuration;
            this.floatDuration = floatDuration;
            this.upDrift = upDrift;
            this.floatSideDrift = floatSideDrift;
            this.floatForwardDrift = floatForwardDrift;
            this.color = color;
        }
    }

    /**
     * Built once when the class is first initialised, and shared by every frame and every warden.
     */
    private static final RenderType ECHO_GLOW_RENDER_TYPE = EchoGlowRenderTypes.echoGlow();

    // Extends RenderType only to reach its protected state shards; never instantiated.
    private static final class EchoGlowRenderTypes extends RenderType {
        /**
         * Exists only to satisfy the subclass; calling it throws after super returns.
         */
        private EchoGlowRenderTypes(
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
            throw new IllegalStateException("EchoGlowRenderTypes should not be constructed");
        }

        /**
         * Assembles a composite state from shard constants inherited from RenderType and registers
         * it under a fixed name with a 512 buffer size. QUADS mode matches the groups of four
         * vertices every draw helper emits.
         */
        private static RenderType echoGlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);

            return m_173215_(
                    "ydtwo:warden_echo_glow",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    512,
                    false,
                    true,
                    state
            );
        }
    }
}
