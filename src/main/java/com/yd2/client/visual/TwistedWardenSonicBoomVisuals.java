/*
 * Draws a client-side sonic boom effect for each active TwistedWardenEntity at the AFTER_PARTICLES
 * render stage. onRenderLevel keeps one Tracker per entity id in the shared TRACKERS map. It
 * builds a seeded SonicEffect whenever a boss's boom becomes active, then passes the boss's action
 * time in seconds to renderEffect. Before BLAST_START, pixels arc into the mouth and light rays
 * fan out of it; from BLAST_START on, squares scatter, two ground lines sweep forward and rings
 * travel along the boom direction. Every shape is written as colored quads, positioned relative to
 * the camera, into one shared RenderType buffer that is ended once per call.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.entity.boss.TwistedWardenEntity;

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
 * Subscribed on the Forge bus for the client side only, so the static onRenderLevel receives every
 * level render stage; all state is static and the private constructor keeps the class from being
 * instantiated.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenSonicBoomVisuals {
    /**
     * Vertical reference used to build horizontal side axes and to keep beamUp pointing upward.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

    /**
     * Entity ticks are divided by 20 to get seconds on the same scale as getActionSeconds; the
     * windup runs from 0 to BLAST_START and every part of the effect ends by EFFECT_END.
     */
    private static final float BLAST_START = TwistedWardenEntity.SONIC_BOOM_BLAST_START_TICK / 20.0F;
    private static final float EFFECT_END = TwistedWardenEntity.SONIC_BOOM_BLAST_END_TICK / 20.0F;
    /**
     * Length of the blast phase in seconds; the ground lines sweep across exactly this span.
     */
    private static final float BLAST_DURATION = EFFECT_END - BLAST_START;
    /**
     * Farthest distance in blocks along the boom that the ground lines and the full rings reach.
     */
    private static final float RANGE = 45.0F;
    private static final float FULL_RING_OUTER_RADIUS = 3.5F;
    private static final float FULL_RING_INNER_RADIUS = 2.1F;
    private static final float FULL_RING_TRAVEL_TIME = TwistedWardenEntity.SONIC_BOOM_RING_TRAVEL_TICKS / 20.0F;
    /**
     * Spawn times of the three full rings, measured in seconds from the blast start rather than
     * from the action start; a ring whose start tick equals SONIC_BOOM_BLAST_START_TICK spawns at
     * 0. Each ring then travels for FULL_RING_TRAVEL_TIME.
     */
    private static final float[] FULL_RING_SPAWNS = {
            (TwistedWardenEntity.SONIC_BOOM_RING_0_START_TICK - TwistedWardenEntity.SONIC_BOOM_BLAST_START_TICK) / 20.0F,
            (TwistedWardenEntity.SONIC_BOOM_RING_1_START_TICK - TwistedWardenEntity.SONIC_BOOM_BLAST_START_TICK) / 20.0F,
            (TwistedWardenEntity.SONIC_BOOM_RING_2_START_TICK - TwistedWardenEntity.SONIC_BOOM_BLAST_START_TICK) / 20.0F
    };
    /**
     * Radii and lifetime for the six quick rings that renderRings staggers near the start of the
     * blast.
     */
    private static final float QUICK_RING_OUTER_RADIUS = 3.1F;
    private static final float QUICK_RING_INNER_RADIUS = 2.38F;
    private static final float QUICK_RING_DURATION = 0.35F;
    /**
     * Gap kept between terrain and the lowest sampled edge point of a ring once
     * liftCircularRingAboveTerrain has raised it.
     */
    private static final float RING_GROUND_CLEARANCE = 0.14F;

    /**
     * SonicEffect.create halves the windup and blast counts into mirrored pairs, giving 110 windup
     * pairs and 130 blast pairs. MOUTH_LIGHT_COUNT only sizes the list; the eight source bands
     * decide how many lights are made.
     */
    private static final int WINDUP_PIXEL_COUNT = 220;
    private static final int MOUTH_LIGHT_COUNT = 8;
    private static final int BLAST_SQUARE_COUNT = 260;

    /**
     * Base edge length of a billboard square; windup pixels scale it by 0.90 to 2.00 and blast
     * squares by 1.00 to 2.25.
     */
    private static final float PIXEL_SIZE = 0.105F;
    /**
     * Fully opaque ARGB colors built by rgb; withAlpha replaces the alpha byte each time one is
     * drawn.
     */
    private static final int COLOR_FRONT = rgb(200, 255, 255);
    private static final int COLOR_MID = rgb(116, 240, 250);
    private static final int COLOR_REAR = rgb(32, 153, 184);
    private static final int COLOR_EDGE = rgb(141, 244, 250);
    private static final int COLOR_GROUND = rgb(74, 247, 253);
    private static final int COLOR_LIGHT_ROOT = rgb(231, 255, 255);
    private static final int COLOR_LIGHT_TIP = rgb(0, 210, 239);

    /**
     * Keyed by entity id. Pruned each frame to the ids seen in that frame, and emptied when there
     * is no level, no player or no boss.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();
    /**
     * Built once when the class loads; each frame fetches a single consumer for it.
     */
    private static final RenderType RENDER_TYPE = SonicRenderTypes.twistedSonicGlow();

    private TwistedWardenSonicBoomVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With no level or no player, all per-boss state is dropped, mouth anchors included, so
        // nothing stale is carried over.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            TwistedWardenMouthAnchor.clearAll();
            return;
        }

        float partialTick = event.getPartialTick();
        AABB area = minecraft.f_91074_.m_20191_().m_82400_(128.0D);
        List<TwistedWardenEntity> bosses = level.m_6443_(TwistedWardenEntity.class, area, Entity::m_6084_);
        // With no bosses in range there is nothing to draw; trackers are cleared before any buffer
        // is fetched.
        if (bosses.isEmpty()) {
            TRACKERS.clear();
            return;
        }

        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // One consumer serves every boss this frame, and the batch is ended only after the loop,
        // so all effects are drawn together.
        VertexConsumer consumer = buffer.m_6299_(RENDER_TYPE);
        // Ids seen this frame; after the loop, trackers whose ids are not in this list are
        // removed.
        List<Integer> liveIds = new ArrayList<>();

        for (TwistedWardenEntity boss : bosses) {
            liveIds.add(boss.m_19879_());
            Tracker tracker = TRACKERS.computeIfAbsent(boss.m_19879_(), ignored -> new Tracker());
            boolean active = boss.isSonicBoomActive();
            // A rising edge of isSonicBoomActive bumps the sequence and builds a new effect, so
            // each boom gets a fresh seed while later frames of the same boom reuse the same
            // effect.
            if (active && !tracker.wasActive) {
                tracker.sequence++;
                tracker.effect = SonicEffect.create(boss.m_19879_(), tracker.sequence);
            }
            // While the boom is inactive, the effect is dropped and the edge flag is reset, so the
            // next activation counts as a new one.
            if (!active) {
                tracker.wasActive = false;
                tracker.effect = null;
                continue;
            }
            tracker.wasActive = true;
            // Ensures renderEffect never receives a null effect while the boom is active.
            if (tracker.effect == null) {
                tracker.sequence++;
                tracker.effect = SonicEffect.create(boss.m_19879_(), tracker.sequence);
            }
            Vec3 mouthCenter = boss.getMouthVisualOrigin(partialTick);
            // Fixed mouth width in blocks. At 3.1875 the windup target spread is capped at 0.38
            // and the light half-width at 1.42.
            double mouthWidth = 3.1875D;
            // Seconds into the boss's current action. Past EFFECT_END the boss stays tracked but
            // draws nothing.
            float age = boss.getActionSeconds(partialTick);
            if (age > EFFECT_END) {
                continue;
            }
            renderEffect(level, boss, mouthCenter, mouthWidth, tracker.effect, age, partialTick, cameraPosition, consumer, matrix);
        }

        // A boss that leaves range loses its tracker, so if that id shows up again its sequence
        // count starts over from a new Tracker.
        TRACKERS.keySet().removeIf(id -> !liveIds.contains(id));
        // Ends the batch for RENDER_TYPE once, after every boss has written its quads.
        buffer.m_109912_(RENDER_TYPE);
    }

    /**
     * Builds two frames. The beam frame (forward, left, up) comes from the synchronized boom
     * direction and is used by the blast squares and rings. The level frame (flat forward, flat
     * right, world up) is used by the windup parts and the ground lines. Before BLAST_START only
     * the windup parts draw; after it only the blast parts draw.
     */
    private static void renderEffect(ClientLevel level, TwistedWardenEntity boss, Vec3 mouthCenter,
                                     double mouthWidth, SonicEffect effect, float age,
                                     float partialTick, Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        Vec3 beamForward = exactSynchronizedDirection(boss, boss.getBodyForwardFlat());
        // The (1,0,0) fallback matters only when the beam points straight up or down.
        Vec3 beamLeft = beamLeft(beamForward, new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 beamUp = beamUp(beamForward, beamLeft);
        Vec3 flatForward = horizontalForward(beamForward, boss.getBodyForwardFlat());
        Vec3 flatRight = WORLD_UP.m_82537_(flatForward);
        // Guards against a near-zero cross product before normalizing, falling back to (1,0,0).
        if (flatRight.m_82556_() < 1.0E-8D) {
            flatRight = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            flatRight = flatRight.m_82541_();
        }

        Vec3 mouthForward = flatForward;
        Vec3 mouthRight = flatRight;
        Vec3 mouthUp = WORLD_UP;

        if (age < BLAST_START) {
            renderWindupPixels(effect, age, mouthCenter, mouthWidth, mouthForward, mouthRight, mouthUp, cameraPosition, consumer, matrix);
            renderMouthLights(effect, age, mouthCenter, mouthWidth, mouthForward, mouthRight, mouthUp, cameraPosition, consumer, matrix);
            return;
        }

        // blastAge restarts at zero at BLAST_START. Blast parts start from the attack origin, not
        // from the mouth center used during the windup.
        float blastAge = age - BLAST_START;
        Vec3 attackOrigin = boss.getSonicBoomVisualOrigin(partialTick);
        renderBlastSquares(effect, blastAge, attackOrigin, beamForward, beamLeft, beamUp, cameraPosition, consumer, matrix);
        // The ground lines take flatRight as their side axis, so they stay level even when the
        // beam is tilted.
        renderGroundLines(level, blastAge, attackOrigin, flatForward, flatRight, cameraPosition, consumer, matrix);
        renderRings(level, blastAge, attackOrigin, beamForward, beamLeft, beamUp, cameraPosition, consumer, matrix);
    }

    /**
     * Returns the boss's synchronized boom direction, normalized, when its squared length is at
     * least 1e-8. Otherwise it falls back to the given vector and then to the body forward.
     */
    private static Vec3 exactSynchronizedDirection(TwistedWardenEntity boss, Vec3 fallback) {
        Vec3 synchronizedDirection = boss.getSonicBoomDirection();
        if (synchronizedDirection.m_82556_() >= 1.0E-8D) {
            return synchronizedDirection.m_82541_();
        }
        return normalizeOrFallback(fallback, boss.getBodyForwardFlat());
    }

    /**
     * Each pixel is alive from spawnTime for life seconds. It follows a quadratic Bezier curve
     * from a point ahead of, beside and above the mouth down to a point on the mouth line; the
     * control point is the midpoint raised by arcHeight, which bends the path upward.
     */
    private static void renderWindupPixels(SonicEffect effect, float age, Vec3 mouthCenter, double mouthWidth,
                                           Vec3 forward, Vec3 right, Vec3 up,
                                           Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        // Width of the landing band on the mouth: 3.1875 × 0.12 = 0.3825, capped to 0.38.
        double targetWidth = Math.min(mouthWidth * 0.12D, 0.38D);
        for (WindupPixel pixel : effect.windupPixels) {
            float localAge = age - pixel.spawnTime;
            if (localAge < 0.0F || localAge > pixel.life) {
                continue;
            }

            float progress = clamp01(localAge / pixel.life);
            float eased = smootherStep(progress);
            // targetSeamProgress near 0.5 gives a small sideways offset; 0.44 with a width of 0.38
            // gives −0.0228 blocks.
            double targetLateralOffset = (pixel.targetSeamProgress - 0.5D) * targetWidth;
            Vec3 target = mouthCenter
                    .m_82549_(right.m_82490_(targetLateralOffset))
                    .m_82549_(up.m_82490_(pixel.targetHeightOffset));
            // The start point adds the pixel's sideOffset on top of the target offset, and the two
            // members of a pair have opposite sideOffset, so they start on opposite sides.
            Vec3 start = mouthCenter
                    .m_82549_(forward.m_82490_(pixel.frontDistance))
                    .m_82549_(right.m_82490_(targetLateralOffset + pixel.sideOffset))
                    .m_82549_(up.m_82490_(pixel.heightAboveMouth + pixel.targetHeightOffset));
            Vec3 control = midpoint(start, target).m_82549_(up.m_82490_(pixel.arcHeight));
            Vec3 position = quadraticBezier(start, control, target, eased);
            // Fades in over the first 6% of life and out over the last 10%. Alpha is 0.5 at
            // progress 0.03 and again at 0.95.
            float fadeIn = clamp01(progress / 0.06F);
            float fadeOut = clamp01((1.0F - progress) / 0.10F);
            float alpha = fadeIn * fadeOut;
            drawBillboardSquare(consumer, matrix, cameraPosition, position, pixel.size, withAlpha(pixel.color, alpha));
        }
    }

    /**
     * Each light is a ray starting from a point spread across the mouth. It points mostly forward,
     * with its own side spread and tilt, and grows to full length over growDuration. It is drawn
     * twice: a wide, faint halo and then a narrower, brighter core.
     */
    private static void renderMouthLights(SonicEffect effect, float age, Vec3 mouthCenter, double mouthWidth,
                                          Vec3 forward, Vec3 right, Vec3 up,
                                          Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        // charge rises from 0 to 1 across the windup and scales brightness from 0.74 up to 1.0.
        float charge = smootherStep(clamp01(age / BLAST_START));
        double usableHalfWidth = Math.min(mouthWidth * 0.46D, 1.42D);
        for (MouthLight light : effect.mouthLights) {
            float localAge = age - light.startTime;
            if (localAge < 0.0F || localAge > light.life) {
                continue;
            }

            float lifeProgress = clamp01(localAge / light.life);
            float growth = smootherStep(clamp01(localAge / light.growDuration));
            float fadeIn = clamp01(lifeProgress / 0.16F);
            // fadeOut counts down to BLAST_START instead of the light's own end, so every light
            // disappears during the last 0.18 s before the blast.
            float fadeOut = clamp01((BLAST_START - age) / 0.18F);
            float alpha = light.alpha * fadeIn * fadeOut * (0.74F + charge * 0.26F);
            // Lights that are almost invisible are skipped before any geometry is built.
            if (alpha <= 0.01F) {
                continue;
            }

            // Remaps seamProgress from 0..1 to −1..1 across the mouth. A value of 0.09 gives
            // −0.82, which with a half-width of 1.42 puts the root 1.1644 blocks along −right.
            double centered = Mth.m_14008_((light.seamProgress - 0.5D) * 2.0D, -1.0D, 1.0D);
            Vec3 start = mouthCenter
                    .m_82549_(right.m_82490_(centered * usableHalfWidth))
                    .m_82549_(up.m_82490_(light.originHeightOffset));
            // The 1.18 forward weight keeps rays mostly ahead of the mouth; if the sum is
            // degenerate, the ray simply follows forward.
            Vec3 rayDirection = normalizeOrFallback(forward.m_82490_(1.18D)
                    .m_82549_(right.m_82490_(light.sideSpread))
                    .m_82549_(up.m_82490_(light.verticalTilt)), forward);
            Vec3 end = start.m_82549_(rayDirection.m_82490_(light.length * growth));

            Vec3 rawWidthAxis = up.m_82549_(right.m_82490_(light.widthLean));
            // Removes the part of the leaning up axis that is parallel to the ray, so the beam's
            // width lies across the ray. If nothing is left, up is used instead.
            Vec3 widthAxis = rawWidthAxis.m_82546_(rayDirection.m_82490_(rawWidthAxis.m_82526_(rayDirection)));
            widthAxis = normalizeOrFallback(widthAxis, up);
            // Root width grows from 84% to 100% of startWidth and tip width from 34% to 100% of
            // endWidth; the middle width blends from the root width toward endWidth as growth
            // rises.
            float rootHalfWidth = light.startWidth * (0.84F + 0.16F * growth);
            float middleHalfWidth = Mth.m_14179_(growth, rootHalfWidth, light.endWidth);
            float tipHalfWidth = light.endWidth * (0.34F + 0.66F * growth);

            // The halo pass is wider and drawn at 28% alpha. The core pass below uses the real
            // widths with a narrower tip and full alpha.
            drawWorldLightBeam(consumer, matrix, cameraPosition, start, end, widthAxis,
                    rootHalfWidth * 2.45F, middleHalfWidth * 2.15F, tipHalfWidth * 1.35F,
                    alpha * 0.28F);
            drawWorldLightBeam(consumer, matrix, cameraPosition, start, end, widthAxis,
                    rootHalfWidth, middleHalfWidth, tipHalfWidth * 0.74F,
                    alpha);
        }
    }

    /**
     * Splits the ray at 38% and 76% of its length into three tapered segments. Colors run from the
     * root color to a 48% mix, then toward the tip color. The last segment narrows to zero width
     * and zero alpha, so the ray ends in a fading point.
     */
    private static void drawWorldLightBeam(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                           Vec3 start, Vec3 end, Vec3 widthAxis,
                                           float rootHalfWidth, float middleHalfWidth, float tipHalfWidth,
                                           float alpha) {
        // Below this alpha the beam would not show, so no quads are written.
        if (alpha <= 0.01F) {
            return;
        }

        Vec3 firstMiddle = lerp(start, end, 0.38F);
        Vec3 secondMiddle = lerp(start, end, 0.76F);
        int rootColor = withAlpha(COLOR_LIGHT_ROOT, alpha * 0.72F);
        int middleColor = withAlpha(mixColor(COLOR_LIGHT_ROOT, COLOR_LIGHT_TIP, 0.48F), alpha * 0.90F);
        int nearTipColor = withAlpha(COLOR_LIGHT_TIP, alpha * 0.42F);
        int tipColor = withAlpha(COLOR_LIGHT_TIP, 0.0F);

        drawWorldLightBeamSegment(consumer, matrix, cameraPosition, start, firstMiddle, widthAxis,
                rootHalfWidth, middleHalfWidth, rootColor, middleColor);
        drawWorldLightBeamSegment(consumer, matrix, cameraPosition, firstMiddle, secondMiddle, widthAxis,
                middleHalfWidth, tipHalfWidth, middleColor, nearTipColor);
        drawWorldLightBeamSegment(consumer, matrix, cameraPosition, secondMiddle, end, widthAxis,
                tipHalfWidth, 0.0F, nearTipColor, tipColor);
    }

    /**
     * Emits one trapezoid whose width changes along widthAxis between the two ends, with corners
     * made relative to cameraPosition. The second set of four vertices repeats the quad in reverse
     * order for the opposite face.
     */
    private static void drawWorldLightBeamSegment(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                                  Vec3 start, Vec3 end, Vec3 widthAxis,
                                                  float startHalfWidth, float endHalfWidth,
                                                  int startColor, int endColor) {
        Vec3 startOffset = widthAxis.m_82490_(startHalfWidth);
        Vec3 endOffset = widthAxis.m_82490_(endHalfWidth);
        Vec3 startLow = start.m_82546_(startOffset).m_82546_(cameraPosition);
        Vec3 startHigh = start.m_82549_(startOffset).m_82546_(cameraPosition);
        Vec3 endHigh = end.m_82549_(endOffset).m_82546_(cameraPosition);
        Vec3 endLow = end.m_82546_(endOffset).m_82546_(cameraPosition);

        vertex(consumer, matrix, startLow, startColor);
        vertex(consumer, matrix, startHigh, startColor);
        vertex(consumer, matrix, endHigh, endColor);
        vertex(consumer, matrix, endLow, endColor);

        vertex(consumer, matrix, endLow, endColor);
        vertex(consumer, matrix, endHigh, endColor);
        vertex(consumer, matrix, startHigh, startColor);
        vertex(consumer, matrix, startLow, startColor);
    }

    /**
     * Clamps progress first, so the result always lies on the segment between the two points.
     */
    private static Vec3 lerp(Vec3 first, Vec3 second, float progress) {
        float clamped = clamp01(progress);
        return new Vec3(
                Mth.m_14139_(clamped, first.f_82479_, second.f_82479_),
                Mth.m_14139_(clamped, first.f_82480_, second.f_82480_),
                Mth.m_14139_(clamped, first.f_82481_, second.f_82481_)
        );
    }

    /**
     * Each square starts near the attack origin and flies outward in its own direction. Squares
     * are drawn only while blastAge is between 0 and 0.62 s.
     */
    private static void renderBlastSquares(SonicEffect effect, float blastAge, Vec3 attackOrigin,
                                           Vec3 forward, Vec3 left, Vec3 up,
                                           Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        if (blastAge < 0.0F || blastAge > 0.62F) {
            return;
        }

        for (BlastSquare square : effect.blastSquares) {
            // Both ends of the range are open, so a square shows only strictly between its delay
            // and delay + life.
            float progress = clamp01((blastAge - square.delay) / square.life);
            if (progress <= 0.0F || progress >= 1.0F) {
                continue;
            }

            // Start point, offset from the attack origin by depth along forward and small jitters
            // on the left and up axes.
            Vec3 start = attackOrigin
                    .m_82549_(forward.m_82490_(square.mouthDepth))
                    .m_82549_(left.m_82490_(square.horizontalJitter))
                    .m_82549_(up.m_82490_(square.verticalJitter));
            // easeOutCubic makes squares burst out fast and slow down near their full distance; at
            // half of their life they have covered 87.5% of it.
            Vec3 position = start.m_82549_(square.direction(forward, left, up).m_82490_(square.distance * easeOutCubic(progress)));
            // Alpha stays at 1 until the last 42% of life, then falls linearly to 0.
            float alpha = clamp01((1.0F - progress) / 0.42F);
            drawBillboardSquare(consumer, matrix, cameraPosition, position, square.size, withAlpha(square.color, alpha));
        }
    }

    /**
     * Two lines run 3.5 blocks to each side of the path. The front end advances to RANGE over the
     * blast, and during the last 28% the rear end chases it. At progress 0.86 a line spans from
     * 22.5 to 38.7 blocks.
     */
    private static void renderGroundLines(ClientLevel level, float blastAge, Vec3 mouth, Vec3 forward, Vec3 left,
                                          Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        if (blastAge < 0.0F || blastAge > BLAST_DURATION) {
            return;
        }

        float progress = clamp01(blastAge / BLAST_DURATION);
        float endDistance = RANGE * progress;
        // The rear end stays at 0 until progress reaches 0.72, then reaches RANGE exactly when
        // progress hits 1, so the line shrinks to nothing.
        float startDistance = progress > 0.72F ? RANGE * clamp01((progress - 0.72F) / 0.28F) : 0.0F;
        drawGroundSideLine(level, consumer, matrix, cameraPosition, mouth, forward, left, startDistance, endDistance, 1.0D);
        drawGroundSideLine(level, consumer, matrix, cameraPosition, mouth, forward, left, startDistance, endDistance, -1.0D);
    }

    /**
     * Walks from startDistance to endDistance in steps of 0.55 blocks and draws a strip 1.4 blocks
     * wide whose outer edge is nearly opaque and whose inner edge is nearly clear. The final step
     * is cut short at endDistance, and nothing is drawn when the two distances are equal.
     */
    private static void drawGroundSideLine(ClientLevel level, VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                           Vec3 mouth, Vec3 forward, Vec3 left, float startDistance, float endDistance,
                                           double sideSign) {
        float step = 0.55F;
        float width = 1.4F;
        for (float distance = startDistance; distance < endDistance; distance += step) {
            float nextDistance = Math.min(endDistance, distance + step);
            Vec3 centerA = mouth.m_82549_(forward.m_82490_(distance)).m_82549_(left.m_82490_(sideSign * 3.5D));
            Vec3 centerB = mouth.m_82549_(forward.m_82490_(nextDistance)).m_82549_(left.m_82490_(sideSign * 3.5D));
            // Snapping both ends of each step to the ground separately lets the strip follow
            // slopes and block steps.
            centerA = groundPoint(level, centerA);
            centerB = groundPoint(level, centerB);

            // The outer edge lies on the sideSign side of the center, so on both lines the bright
            // edge faces away from the path.
            Vec3 outerA = centerA.m_82549_(left.m_82490_(sideSign * width * 0.5D));
            Vec3 innerA = centerA.m_82549_(left.m_82490_(-sideSign * width * 0.5D));
            Vec3 innerB = centerB.m_82549_(left.m_82490_(-sideSign * width * 0.5D));
            Vec3 outerB = centerB.m_82549_(left.m_82490_(sideSign * width * 0.5D));
            int outer = withAlpha(COLOR_GROUND, 0.90F);
            int inner = withAlpha(COLOR_GROUND, 0.06F);
            vertex(consumer, matrix, outerA.m_82546_(cameraPosition), outer);
            vertex(consumer, matrix, innerA.m_82546_(cameraPosition), inner);
            vertex(consumer, matrix, innerB.m_82546_(cameraPosition), inner);
            vertex(consumer, matrix, outerB.m_82546_(cameraPosition), outer);
        }
    }

    /**
     * Draws two families of rings in the beam plane. Six quick rings, staggered 0.058333334 s
     * apart, travel from 0.25 to 7.5 blocks and get thinner. The three full rings travel from 0.25
     * blocks out to RANGE over FULL_RING_TRAVEL_TIME.
     */
    private static void renderRings(ClientLevel level, float blastAge, Vec3 mouth, Vec3 forward, Vec3 left, Vec3 up,
                                    Vec3 cameraPosition, VertexConsumer consumer, Matrix4f matrix) {
        for (int index = 0; index < 6; index++) {
            // The last quick ring, index 5, spawns at 0.29167 s and ends about 0.64 s into the
            // blast, since each lasts 0.35 s.
            float spawn = index * 0.058333334F;
            float progress = clamp01((blastAge - spawn) / QUICK_RING_DURATION);
            if (progress <= 0.0F || progress >= 1.0F) {
                continue;
            }

            float distance = Mth.m_14179_(easeOutCubic(progress), 0.25F, 7.5F);
            float alpha = clamp01((1.0F - progress) / 0.35F);
            // The band starts 0.72 wide (radii 2.38 to 3.1) and narrows to about 0.18 wide once
            // widthScale reaches its floor of 0.16.
            float widthScale = Math.max(0.16F, 1.0F - smootherStep(progress));
            float outerRadius = QUICK_RING_OUTER_RADIUS;
            float innerRadius = Mth.m_14179_(widthScale, outerRadius - 0.08F, QUICK_RING_INNER_RADIUS);
            Vec3 rawCenter = mouth.m_82549_(forward.m_82490_(distance));
            Vec3 safeCenter = liftCircularRingAboveTerrain(level, rawCenter, left, up, outerRadius);
            drawCircularRibbonRing(consumer, matrix, cameraPosition, safeCenter, left, up, innerRadius, outerRadius, alpha);
        }

        for (float spawn : FULL_RING_SPAWNS) {
            // Full rings not yet spawned are skipped. Fade-in starts from zero, so a ring appears
            // gradually.
            if (blastAge < spawn) {
                continue;
            }
            float progress = clamp01((blastAge - spawn) / FULL_RING_TRAVEL_TIME);
            if (progress >= 1.0F) {
                continue;
            }
            // Fades in over the first 8% of travel and out over the last 28%; at progress 0.04
            // alpha is 0.5.
            float alpha = clamp01(progress / 0.08F) * clamp01((1.0F - progress) / 0.28F);
            float distance = Mth.m_14179_(easeOutCubic(progress), 0.25F, RANGE);
            Vec3 rawCenter = mouth.m_82549_(forward.m_82490_(distance));
            Vec3 safeCenter = liftCircularRingAboveTerrain(level, rawCenter, left, up, FULL_RING_OUTER_RADIUS);
            drawCircularRibbonRing(consumer, matrix, cameraPosition, safeCenter, left, up, FULL_RING_INNER_RADIUS, FULL_RING_OUTER_RADIUS, alpha);
        }
    }

    /**
     * Samples 32 points on the ring's outer edge and looks for terrain near or below each. It
     * raises the whole center by the largest lift needed to keep every sample
     * RING_GROUND_CLEARANCE above its terrain. Samples that find no terrain add no lift, and the
     * ring is never lowered.
     */
    private static Vec3 liftCircularRingAboveTerrain(ClientLevel level, Vec3 center, Vec3 left, Vec3 up, float outerRadius) {
        double requiredLift = 0.0D;
        int samples = 32;
        for (int index = 0; index < samples; index++) {
            double angle = index / (double) samples * Math.PI * 2.0D;
            Vec3 point = center
                    .m_82549_(left.m_82490_(Math.cos(angle) * outerRadius))
                    .m_82549_(up.m_82490_(Math.sin(angle) * outerRadius));
            double groundY = terrainTopNearOrBelow(level, point);
            if (!Double.isNaN(groundY)) {
                requiredLift = Math.max(requiredLift, groundY + RING_GROUND_CLEARANCE - point.f_82480_);
            }
        }
        // Only an upward shift on world Y is applied, so a tilted ring keeps its orientation.
        return requiredLift > 0.0D ? center.m_82520_(0.0D, requiredLift, 0.0D) : center;
    }

    /**
     * Draws the band between the two radii as 128 quads in the plane spanned by left and up. The
     * outer rim uses the bright edge color and the inner rim a dimmer mid color at 46% of the
     * alpha.
     */
    private static void drawCircularRibbonRing(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                               Vec3 center, Vec3 left, Vec3 up, float innerRadius, float outerRadius, float alpha) {
        // Skips rings that are nearly transparent and bands with no width.
        if (alpha <= 0.01F || outerRadius <= innerRadius) {
            return;
        }
        int segments = 128;
        int outerColor = withAlpha(COLOR_EDGE, alpha);
        int innerColor = withAlpha(COLOR_MID, alpha * 0.46F);
        for (int index = 0; index < segments; index++) {
            double angleA = index / (double) segments * Math.PI * 2.0D;
            double angleB = (index + 1) / (double) segments * Math.PI * 2.0D;
            Vec3 radialA = left.m_82490_(Math.cos(angleA)).m_82549_(up.m_82490_(Math.sin(angleA)));
            Vec3 radialB = left.m_82490_(Math.cos(angleB)).m_82549_(up.m_82490_(Math.sin(angleB)));

            Vec3 outerA = center.m_82549_(radialA.m_82490_(outerRadius)).m_82546_(cameraPosition);
            Vec3 innerA = center.m_82549_(radialA.m_82490_(innerRadius)).m_82546_(cameraPosition);
            Vec3 innerB = center.m_82549_(radialB.m_82490_(innerRadius)).m_82546_(cameraPosition);
            Vec3 outerB = center.m_82549_(radialB.m_82490_(outerRadius)).m_82546_(cameraPosition);

            // Draw both winding orders so the ring remains visible from above, below, and either side.
            vertex(consumer, matrix, outerA, outerColor);
            vertex(consumer, matrix, innerA, innerColor);
            vertex(consumer, matrix, innerB, innerColor);
            vertex(consumer, matrix, outerB, outerColor);

            vertex(consumer, matrix, outerB, outerColor);
            vertex(consumer, matrix, innerB, innerColor);
            vertex(consumer, matrix, innerA, innerColor);
            vertex(consumer, matrix, outerA, outerColor);
        }
    }

    /**
     * Makes the square face the camera by rotating unit X and Y axes with the camera's rotation,
     * then offsets the four corners by half the size along each axis.
     */
    private static void drawBillboardSquare(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition,
                                            Vec3 worldPosition, float size, int color) {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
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
        Vec3 position = worldPosition.m_82546_(cameraPosition);

        vertex(consumer, matrix, (float) position.f_82479_ - rightX - upX, (float) position.f_82480_ - rightY - upY, (float) position.f_82481_ - rightZ - upZ, color);
        vertex(consumer, matrix, (float) position.f_82479_ + rightX - upX, (float) position.f_82480_ + rightY - upY, (float) position.f_82481_ + rightZ - upZ, color);
        vertex(consumer, matrix, (float) position.f_82479_ + rightX + upX, (float) position.f_82480_ + rightY + upY, (float) position.f_82481_ + rightZ + upZ, color);
        vertex(consumer, matrix, (float) position.f_82479_ - rightX + upX, (float) position.f_82480_ - rightY + upY, (float) position.f_82481_ - rightZ + upZ, color);
    }

    /**
     * Places a point 0.025 above the terrain found for it. If no terrain is found in range, the
     * point is lowered by one block instead.
     */
    private static Vec3 groundPoint(ClientLevel level, Vec3 position) {
        double groundY = terrainTopNearOrBelow(level, position);
        if (Double.isNaN(groundY)) {
            return new Vec3(position.f_82479_, position.f_82480_ - 1.0D, position.f_82481_);
        }
        return new Vec3(position.f_82479_, groundY + 0.025D, position.f_82481_);
    }

    /**
     * Scans one column of blocks downward, from 1.5 above the point to 16 below it and never below
     * level.m_141937_(). It returns the first block whose shape is not empty, as its y plus the
     * shape's m_83297_ value on the Y axis, or NaN if none is found. Starting above the point lets
     * a point just under a surface snap up onto it.
     */
    private static double terrainTopNearOrBelow(ClientLevel level, Vec3 position) {
        int x = Mth.m_14107_(position.f_82479_);
        int z = Mth.m_14107_(position.f_82481_);
        int startY = Mth.m_14107_(position.f_82480_ + 1.5D);
        int minimumY = Math.max(level.m_141937_(), Mth.m_14107_(position.f_82480_ - 16.0D));
        // A mutable position steps down one block per pass without making a new object each time.
        BlockPos.MutableBlockPos probe = new BlockPos(x, startY, z).m_122032_();
        while (probe.m_123342_() >= minimumY) {
            BlockState state = level.m_8055_(probe);
            VoxelShape shape = state.m_60812_(level, probe);
            if (!shape.m_83281_()) {
                return probe.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            }
            probe.m_122173_(Direction.DOWN);
        }
        return Double.NaN;
    }

    /**
     * Crossing forward with world up gives a horizontal side axis. For a vertical beam that cross
     * product is zero, so the fallback with its forward component removed is used instead.
     */
    private static Vec3 beamLeft(Vec3 forward, Vec3 fallback) {
        Vec3 left = forward.m_82537_(WORLD_UP);
        if (left.m_82556_() < 1.0E-8D) {
            left = fallback.m_82546_(forward.m_82490_(fallback.m_82526_(forward)));
        }
        return normalizeOrFallback(left, new Vec3(1.0D, 0.0D, 0.0D));
    }

    /**
     * Perpendicular to both forward and left; flipped if it points downward, so every frame keeps
     * an upright sense.
     */
    private static Vec3 beamUp(Vec3 forward, Vec3 left) {
        Vec3 up = normalizeOrFallback(left.m_82537_(forward), WORLD_UP);
        return up.m_82526_(WORLD_UP) < 0.0D ? up.m_82490_(-1.0D) : up;
    }

    /**
     * Drops the Y part of the direction and normalizes. If that is degenerate it does the same
     * with the fallback, and finally uses (0,0,1).
     */
    private static Vec3 horizontalForward(Vec3 direction, Vec3 fallback) {
        Vec3 flat = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (flat.m_82556_() >= 1.0E-8D) {
            return flat.m_82541_();
        }
        flat = new Vec3(fallback.f_82479_, 0.0D, fallback.f_82481_);
        return normalizeOrFallback(flat, new Vec3(0.0D, 0.0D, 1.0D));
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, int color) {
        vertex(consumer, matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_, color);
    }

    /**
     * Unpacks ARGB into separate channels; for example 0xFF74F0FA gives red 116, green 240, blue
     * 250 and alpha 255.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int color) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_((color >>> 16) & 255, (color >>> 8) & 255, color & 255, (color >>> 24) & 255)
                .m_5752_();
    }

    private static Vec3 midpoint(Vec3 first, Vec3 second) {
        return first.m_82549_(second).m_82490_(0.5D);
    }

    /**
     * At t = 0.5 the weights are 0.25, 0.5 and 0.25, so the curve passes halfway between the
     * control point and the chord's midpoint.
     */
    private static Vec3 quadraticBezier(Vec3 start, Vec3 control, Vec3 end, float progress) {
        double t = clamp01(progress);
        double inverse = 1.0D - t;
        return start.m_82490_(inverse * inverse).m_82549_(control.m_82490_(2.0D * inverse * t)).m_82549_(end.m_82490_(t * t));
    }

    /**
     * Any vector whose squared length is under 1e-8 counts as zero. The result is always a unit
     * vector, with (0,0,1) as the last resort.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 1.0E-8D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 1.0E-8D) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    private static float easeOutCubic(float value) {
        float progress = clamp01(value);
        float inverse = 1.0F - progress;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * 6t⁵ − 15t⁴ + 10t³ on clamped input; it has flat starts and ends, and smootherStep(0.5) is
     * exactly 0.5.
     */
    private static float smootherStep(float value) {
        float progress = clamp01(value);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Always fully opaque; channels are expected in the range 0..255.
     */
    private static int rgb(int red, int green, int blue) {
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Alpha is scaled to 0..255 and clamped; 0.5 gives 127. The color's existing alpha byte is
     * discarded.
     */
    private static int withAlpha(int color, float alpha) {
        int finalAlpha = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return (finalAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Blends each channel separately and returns an opaque color. A 0.48 mix of COLOR_LIGHT_ROOT
     * toward COLOR_LIGHT_TIP gives red 120, from 231 − 110.88 truncated.
     */
    private static int mixColor(int first, int second, float progress) {
        float t = clamp01(progress);
        int red = Mth.m_14045_((int) Mth.m_14179_(t, (first >>> 16) & 255, (second >>> 16) & 255), 0, 255);
        int green = Mth.m_14045_((int) Mth.m_14179_(t, (first >>> 8) & 255, (second >>> 8) & 255), 0, 255);
        int blue = Mth.m_14045_((int) Mth.m_14179_(t, first & 255, second & 255), 0, 255);
        return rgb(red, green, blue);
    }

    /**
     * Each color has an equal one-in-four chance. This uses one random draw, which affects every
     * value drawn after it.
     */
    private static int randomBlue(Random random) {
        return switch (random.nextInt(4)) {
            case 0 -> COLOR_FRONT;
            case 1 -> COLOR_MID;
            case 2 -> COLOR_EDGE;
            default -> COLOR_REAR;
        };
    }

    /**
     * Per-entity edge state: wasActive remembers the previous frame, sequence counts activations,
     * and effect holds the current activation's particles.
     */
    private static final class Tracker {
        private boolean wasActive;
        private int sequence;
        private SonicEffect effect;
    }

    /**
     * Particle sets generated once per activation and only read while rendering.
     */
    private static final class SonicEffect {
        private final List<WindupPixel> windupPixels;
        private final List<MouthLight> mouthLights;
        private final List<BlastSquare> blastSquares;

        private SonicEffect(List<WindupPixel> windupPixels, List<MouthLight> mouthLights, List<BlastSquare> blastSquares) {
            this.windupPixels = windupPixels;
            this.mouthLights = mouthLights;
            this.blastSquares = blastSquares;
        }

        /**
         * Deterministic for each pair of entityId and sequence: a fixed seed and a fixed order of
         * draws always give the same pixels, lights and squares. Adding, removing or reordering
         * any random call changes every value that follows it.
         */
        private static SonicEffect create(int entityId, int sequence) {
            long seed = (long) entityId * 341873128712L + (long) sequence * 132897987541L + 524284136192L;
            Random random = new Random(seed);

            List<WindupPixel> windupPixels = new ArrayList<>();
            // Each pass makes two pixels mirrored around the seam center 0.5, giving 220 pixels in
            // total.
            for (int pair = 0; pair < WINDUP_PIXEL_COUNT / 2; pair++) {
                float spawnTime = random.nextFloat() * 1.30F;
                float life = 0.28F + random.nextFloat() * 0.48F;
                double centerOffset = 0.015D + random.nextDouble() * 0.075D;
                double sinkDepth = 0.08D + random.nextDouble() * 0.16D;
                double frontDistance = 1.6D + random.nextDouble() * 7.4D;
                double sideOffset = 0.25D + random.nextDouble() * 3.75D;
                double heightAboveMouth = 0.65D + random.nextDouble() * 4.35D;
                double arcHeight = 0.15D + random.nextDouble() * 0.85D;
                double targetHeightOffset = (random.nextDouble() - 0.5D) * 0.09D;
                float size = PIXEL_SIZE * (0.90F + random.nextFloat() * 1.10F);
                int color = randomBlue(random);

                // The two members share timing, size, color and arc, but their targets sit at 0.5
                // ± centerOffset and their sideOffset values have opposite signs.
                windupPixels.add(new WindupPixel(spawnTime, life, 0.5D - centerOffset, targetHeightOffset, sinkDepth, frontDistance, sideOffset, heightAboveMouth, arcHeight, size, color));
                windupPixels.add(new WindupPixel(spawnTime, life, 0.5D + centerOffset, targetHeightOffset, sinkDepth, frontDistance, -sideOffset, heightAboveMouth, arcHeight, size, color));
            }

            List<MouthLight> mouthLights = new ArrayList<>(MOUTH_LIGHT_COUNT);
            // Eight fixed positions across the mouth from −0.82 to 0.82, each jittered by up to
            // ±0.05.
            double[] sourceBands = {-0.82D, -0.58D, -0.36D, -0.14D, 0.14D, 0.36D, 0.58D, 0.82D};
            for (int index = 0; index < sourceBands.length; index++) {
                // Indices 6 and 7 are each dropped with a 40% chance, so an effect has 6 to 8
                // lights. Only those indices use this extra draw.
                if (index >= 6 && random.nextFloat() < 0.40F) {
                    continue;
                }
                double sourceBand = sourceBands[index] + (random.nextDouble() - 0.5D) * 0.10D;
                // Maps band −0.82..0.82 to seam 0.09..0.91, clamped to 0.03..0.97 after jitter.
                double seamProgress = Mth.m_14008_(0.5D + sourceBand * 0.50D, 0.03D, 0.97D);
                float startTime = random.nextFloat() * 1.28F;
                // A light ends at BLAST_START, or 0.20 s after its start if that comes later.
                float life = Math.max(0.20F, BLAST_START - startTime);
                // Growth always takes at most 58% of the light's life.
                float growDuration = Math.min(life * 0.58F, 0.12F + random.nextFloat() * 0.22F);
                double sideSpread = sourceBand * (0.58D + random.nextDouble() * 0.54D) + (random.nextDouble() - 0.5D) * 0.22D;
                double verticalTilt = -0.14D + random.nextDouble() * 0.22D;
                // About a third of the lights are large beams, which get longer, wider and more
                // opaque ranges.
                boolean largeBeam = random.nextFloat() < 0.34F;
                float length = largeBeam ? 3.75F + random.nextFloat() * 2.35F : 1.55F + random.nextFloat() * 2.35F;
                float startWidth = largeBeam ? 0.048F + random.nextFloat() * 0.030F : 0.024F + random.nextFloat() * 0.026F;
                float endWidth = largeBeam ? 0.125F + random.nextFloat() * 0.120F : 0.060F + random.nextFloat() * 0.095F;
                double originHeightOffset = -0.12D + random.nextDouble() * 0.22D;
                float alpha = largeBeam ? 0.88F + random.nextFloat() * 0.12F : 0.62F + random.nextFloat() * 0.28F;
                double widthLean = (random.nextDouble() - 0.5D) * 0.55D;

                mouthLights.add(new MouthLight(seamProgress, startTime, growDuration, life,
                        originHeightOffset, sideSpread, verticalTilt, length, startWidth, endWidth, alpha, widthLean));
            }

            List<BlastSquare> blastSquares = new ArrayList<>();
            // Each pass makes two squares mirrored across the beam: seam position, horizontal
            // jitter and side strength are flipped, giving 260 squares.
            for (int pair = 0; pair < BLAST_SQUARE_COUNT / 2; pair++) {
                float delay = random.nextFloat() * 0.11F;
                float life = 0.28F + random.nextFloat() * 0.32F;
                double seamProgress = 0.06D + random.nextDouble() * 0.44D;
                double mouthDepth = -0.14D + random.nextDouble() * 0.22D;
                double horizontalJitter = random.nextDouble() * 0.16D;
                double verticalJitter = (random.nextDouble() - 0.5D) * 0.18D;
                double distance = 2.5D + random.nextDouble() * 7.5D;
                float size = PIXEL_SIZE * (1.0F + random.nextFloat() * 1.25F);
                int color = randomBlue(random);
                double forwardStrength = 0.82D + random.nextDouble() * 0.68D;
                double sideStrength = 0.10D + random.nextDouble() * 0.95D;
                double verticalStrength = (random.nextDouble() - 0.5D) * 0.95D;

                blastSquares.add(new BlastSquare(delay, life, seamProgress, mouthDepth, horizontalJitter, verticalJitter,
                        distance, size, color, forwardStrength, sideStrength, verticalStrength));
                blastSquares.add(new BlastSquare(delay, life, 1.0D - seamProgress, mouthDepth, -horizontalJitter, verticalJitter,
                        distance, size, color, forwardStrength, -sideStrength, verticalStrength));
            }

            return new SonicEffect(windupPixels, mouthLights, blastSquares);
        }
    }

    /**
     * Fixed parameters of one windup pixel. Times are in seconds from the start of the action;
     * distances are along the mouth frame's axes.
     */
    private static final class WindupPixel {
        private final float spawnTime;
        private final float life;
        private final double targetSeamProgress;
        private final double targetHeightOffset;
        private final double sinkDepth;
        private final double frontDistance;
        private final double sideOffset;
        private final double heightAboveMouth;
        private final double arcHeight;
        private final float size;
        private final int color;

        private WindupPixel(float spawnTime, float life, double targetSeamProgress, double targetHeightOffset,
                            double sinkDepth, double frontDistance, double sideOffset, double heightAboveMouth,
                            double arcHeight, float size, int color) {
            this.spawnTime = spawnTime;
            this.life = life;
            this.targetSeamProgress = targetSeamProgress;
            this.targetHeightOffset = targetHeightOffset;
            this.sinkDepth = sinkDepth;
            this.frontDistance = frontDistance;
            this.sideOffset = sideOffset;
            this.heightAboveMouth = heightAboveMouth;
            this.arcHeight = arcHeight;
            this.size = size;
            this.color = color;
        }
    }

    /**
     * Fixed parameters of one mouth light ray. Times are in seconds from the start of the action;
     * widths are half-widths before the halo and core scaling.
     */
    private static final class MouthLight {
        private final double seamProgress;
        private final float startTime;
        private final float growDuration;
        private final float life;
        private final double originHeightOffset;
        private final double sideSpread;
        private final double verticalTilt;
        private final float length;
        private final float startWidth;
        private final float endWidth;
        private final float alpha;
        private final double widthLean;

        private MouthLight(double seamProgress, float startTime, float growDuration, float life,
                           double originHeightOffset, double sideSpread, double verticalTilt, float length,
                           float startWidth, float endWidth, float alpha, double widthLean) {
            this.seamProgress = seamProgress;
            this.startTime = startTime;
            this.growDuration = growDuration;
            this.life = life;
            this.originHeightOffset = originHeightOffset;
            this.sideSpread = sideSpread;
            this.verticalTilt = verticalTilt;
            this.length = length;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.alpha = alpha;
            this.widthLean = widthLean;
        }
    }

    /**
     * Fixed parameters of one blast square. Delay and life are in seconds from the blast start;
     * distance is how far it travels.
     */
    private static final class BlastSquare {
        private final float delay;
        private final float life;
        private final double seamProgress;
        private final double mouthDepth;
        private final double horizontalJitter;
        private final double verticalJitter;
        private final double distance;
        private final float size;
        private final int color;
        private final double forwardStrength;
        private final double sideStrength;
        private final double verticalStrength;

        private BlastSquare(float delay, float life, double seamProgress, double mouthDepth, double horizontalJitter,
                            double verticalJitter, double distance, float size, int color, double forwardStrength,
                            double sideStrength, double verticalStrength) {
            this.delay = delay;
            this.life = life;
            this.seamProgress = seamProgress;
            this.mouthDepth = mouthDepth;
            this.horizontalJitter = horizontalJitter;
            this.verticalJitter = verticalJitter;
            this.distance = distance;
            this.size = size;
            this.color = color;
            this.forwardStrength = forwardStrength;
            this.sideStrength = sideStrength;
            this.verticalStrength = verticalStrength;
        }

        /**
         * Mixes the frame axes by the square's strengths and normalizes. Since forwardStrength is
         * positive and the axes are orthonormal, every direction leans forward.
         */
        private Vec3 direction(Vec3 forward, Vec3 left, Vec3 up) {
            return normalizeOrFallback(forward.m_82490_(forwardStrength)
                    .m_82549_(left.m_82490_(sideStrength))
                    .m_82549_(up.m_82490_(verticalStrength)), forward);
        }
    }

    /**
     * Extends RenderType only to reach its inherited state members and factory; the type is used
     * through twistedSonicGlow.
     */
    private static final class SonicRenderTypes extends RenderType {
        private SonicRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                 boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
            // Constructing this class always throws, so it is never instantiated.
            throw new IllegalStateException("SonicRenderTypes should not be constructed");
        }

        /**
         * Builds a composite state from the inherited RenderType members and wraps it in a named
         * QUADS type. It uses DefaultVertexFormat.f_85815_, a 16384 buffer and sortOnUpload set to
         * true.
         */
        private static RenderType twistedSonicGlow() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173091_)
                    .m_110685_(f_110136_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_)
                    .m_110691_(false);
            return m_173215_("ydtwo:twisted_warden_sonic_boom_glow", DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS, 16384, false, true, state);
        }
    }
}
