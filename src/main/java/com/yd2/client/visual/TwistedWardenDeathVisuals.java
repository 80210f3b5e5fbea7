/*
 * Draws a client-side death effect for twisted wardens each frame, after particles: a short
 * central flash with radiating ribbons, a burst of small square pixels, and a stream of
 * soul-shaped quads that curve out from the boss mouth and trail tails. onRenderLevel finds nearby
 * bosses and keeps a per-entity Tracker in the static TRACKERS map. Whenever a boss's death
 * sequence begins, it builds a seeded DeathEffect holding precomputed ribbons, pixels and souls.
 * Each frame the boss's death tick becomes seconds, and every element evaluates its own curve from
 * that time, so nothing is stepped between frames beyond the tracker. All geometry goes through
 * one custom RenderType, whose shader gets a per-vertex seed and render mode in the lightmap slot,
 * and that batch is ended once at the close of the event.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.entity.boss.TwistedWardenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registers the static handler below with the Forge event bus on the client distribution only, so
 * this rendering code is not subscribed on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenDeathVisuals {

    /**
     * Shared reference direction for building camera-facing and ribbon bases; each basis that uses
     * it falls back to another axis when a direction is parallel to it.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);
    /**
     * Texture bound by the custom render type for every quad this class emits.
     */
    private static final ResourceLocation SOUL_TEXTURE = new ResourceLocation("ydtwo", "textures/misc/soul.png");

    /**
     * Bosses are only considered inside the area built from the local player and this distance; a
     * boss outside it loses its tracker on that frame.
     */
    private static final double SEARCH_RADIUS = 128.0D;
    /**
     * Upper bound in seconds on the death time that is rendered at all. The latest soul can spawn
     * at 1.0 + 19 * 0.075 + 0.075 * 0.92 ≈ 2.49 s and travel for at most 2.0 s, ending near 4.49
     * s, and the latest pixel ends by 0.22 + 2.25 = 2.47 s, so every element finishes inside this
     * bound.
     */
    private static final float TOTAL_EFFECT_SECONDS = 4.75F;

    // Central flash.
    private static final float FLASH_DURATION_SECONDS = 0.24F;
    /**
     * The orb reaches full radius after 0.10 s, well before FLASH_DURATION_SECONDS ends its fade
     * at 0.24 s.
     */
    private static final float FLASH_EXPANSION_SECONDS = 0.100F;
    /**
     * The orb radius is the largest of this floor and the two scaled boss sizes; a boss whose
     * scaled sizes come to 1.2 and 2.16 still gets a 2.75 orb.
     */
    private static final float FLASH_ORB_MIN_RADIUS = 2.75F;
    private static final float FLASH_ORB_HEIGHT_RADIUS_MULTIPLIER = 0.72F;
    private static final float FLASH_ORB_WIDTH_RADIUS_MULTIPLIER = 1.20F;
    /**
     * Fraction of the full orb radius shown at time zero; easeOutCubic then grows it toward the
     * full radius over FLASH_EXPANSION_SECONDS.
     */
    private static final float FLASH_ORB_START_SCALE = 0.28F;
    /**
     * Number of ribbons generated per effect; changing it shifts every later random draw in
     * DeathEffect.create and so alters the pixels and souls too.
     */
    private static final int FLASH_RIBBON_COUNT = 24;
    private static final float FLASH_RIBBON_EXPANSION_SECONDS = 0.10F;
    /**
     * Range for the distance of the curve's control point along the launch direction, which sets
     * how far a soul first heads straight out of the mouth before bending.
     */
    private static final float ESCAPE_FORWARD_LAUNCH_MIN_DISTANCE = 2.25F;
    private static final float ESCAPE_FORWARD_LAUNCH_MAX_DISTANCE = 3.75F;

    // Pixel burst that spreads out from the effect center.
    private static final float PIXEL_START_SECONDS = 0.10F;
    /**
     * Pixels spawn uniformly between 0.10 and 0.22 s, while the flash is fading.
     */
    private static final float PIXEL_SPAWN_WINDOW_SECONDS = 0.12F;
    /**
     * Each pixel reaches its final distance after a travel time drawn from this range, then holds
     * still until it fades.
     */
    private static final float PIXEL_MIN_TRAVEL_SECONDS = 0.20F;
    private static final float PIXEL_MAX_TRAVEL_SECONDS = 0.42F;
    /**
     * Every pixel is a separate quad, so this count directly sets the burst's vertex load: 1,280
     * vertices per boss while all are alive.
     */
    private static final int PIXEL_COUNT = 320;
    private static final float PIXEL_MIN_DISTANCE = 2.20F;
    private static final float PIXEL_MAX_DISTANCE = 15.0F;
    /**
     * World size of one source pixel; pixel sizes 1 to 4 give quads 0.045 to 0.18 units wide.
     */
    private static final float PIXEL_WORLD_SIZE_PER_SOURCE_PIXEL = 0.045F;

    /**
     * Souls spawn one per evenly spaced slot within this time window.
     */
    private static final float ESCAPE_SOUL_WINDOW_START = 1.00F;
    /**
     * With 20 souls over 1.0 to 2.5 s each slot is 0.075 s long, and each soul spawns between 8%
     * and 92% of its slot, so two souls never share a spawn time.
     */
    private static final float ESCAPE_SOUL_WINDOW_END = 2.50F;
    private static final int ESCAPE_SOUL_COUNT = 20;

    /**
     * Each soul's tail is drawn as six segments sampled from the last 0.12-0.24 seconds of its path.
     */
    private static final int ESCAPE_TAIL_SEGMENT_COUNT = 6;
    /**
     * Scale of the head glow quad relative to the core head, applied on top of the length-to-width
     * ratio; a 0.3 wide head glows at about 0.44 by 0.48.
     */
    private static final float ESCAPE_HEAD_GLOW_WIDTH_MULTIPLIER = 1.46F;
    private static final float ESCAPE_HEAD_GLOW_LENGTH_MULTIPLIER = 1.32F;
    /**
     * Tail glow width relative to headWidth; the core tail uses headWidth unchanged.
     */
    private static final float ESCAPE_TAIL_GLOW_WIDTH_MULTIPLIER = 1.56F;

    /**
     * Length-to-width ratio of the soul head quads, which are aligned with the path tangent.
     */
    private static final float SOUL_TEXTURE_LENGTH_TO_WIDTH = 1.20F;
    /**
     * Float copy of 2π used in phase and cycle expressions so they stay in float arithmetic.
     */
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    // Render modes passed to the shader through the lightmap coordinates.
    private static final int MODE_SOUL_HEAD_CORE = 0;
    /**
     * Each quad emitter passes one of these values; emitSoulHead also tests for
     * MODE_SOUL_HEAD_GLOW itself to widen its UVs.
     */
    private static final int MODE_SOUL_HEAD_GLOW = 1;
    private static final int MODE_SOUL_TAIL_CORE = 2;
    private static final int MODE_SOUL_TAIL_GLOW = 3;
    private static final int MODE_FLASH_ORB = 4;
    private static final int MODE_FLASH_RIBBON = 5;
    private static final int MODE_PIXEL = 6;

    /**
     * Palette shared by souls and pixels; both pick an index with
     * random.nextInt(SOUL_COLORS.length), so adding entries changes which colours existing seeds
     * produce.
     */
    private static final int[] SOUL_COLORS = {
            rgb(200, 255, 255),
            rgb(165, 250, 255),
            rgb(141, 244, 250),
            rgb(116, 240, 250),
            rgb(32, 217, 237),
            rgb(3, 207, 210)
    };

    /**
     * The flash orb and every ribbon use this colour.
     */
    private static final int FLASH_COLOR = rgb(99, 242, 255);
    /**
     * Replaces the palette colour for pixels whose extra random draw falls below 0.28.
     */
    private static final int PIXEL_COLOR = rgb(123, 247, 255);

    /**
     * Per-entity-id state kept across frames. Entries are added on first sight of a boss and
     * removed on any frame in which that id is not among the found bosses, and the whole map is
     * cleared when there is no level or player.
     */
    private static final Map<Integer, Tracker> TRACKERS = new HashMap<>();
    /**
     * Built once when the class is initialised; the quads of every boss in a frame are written
     * into this single render type.
     */
    private static final RenderType RENDER_TYPE = DeathRenderTypes.twistedWardenDeathTranslucent();

    /**
     * Holds only static members and is never instantiated.
     */
    private TwistedWardenDeathVisuals() {
    }

    /**
     * Does work only at the AFTER_PARTICLES stage. Each frame it scans for bosses, updates or
     * creates their trackers, renders any boss inside its death window, prunes trackers of bosses
     * no longer found, and ends the batch for RENDER_TYPE.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level or player there is nothing to anchor the search to, so all trackers are
        // dropped; a boss seen later starts from a fresh tracker.
        if (level == null || minecraft.f_91074_ == null) {
            TRACKERS.clear();
            return;
        }

        // Skip rendering until the shader is available.
        if (!YdlWardenShaders.twistedWardenDeathReady()) {
            // This return comes before the tracker pruning, so trackers are kept unchanged on
            // frames where the shader is unavailable.
            return;
        }

        // The search area comes from the local player, not the camera, together with
        // SEARCH_RADIUS.
        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        // Only TwistedWardenEntity instances passing the lambda are returned; each one gets a
        // tracker below even if it is not dying.
        List<TwistedWardenEntity> bosses = level.m_6443_(
                TwistedWardenEntity.class,
                searchArea,
                boss -> !boss.m_213877_()
        );

        float partialTick = event.getPartialTick();
        // Vertices are written relative to this camera position and then placed by the pose
        // matrix; see vertex.
        Vec3 cameraPosition = minecraft.f_91063_.m_109153_().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // One consumer for the whole frame: every element of every boss writes into it, so all of
        // them share one batch.
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = bufferSource.m_6299_(RENDER_TYPE);

        // Ids found this frame, used after the loop to drop trackers of bosses that left the area
        // or were filtered out.
        Set<Integer> seenBossIds = new HashSet<>();
        for (TwistedWardenEntity boss : bosses) {
            int bossId = boss.m_19879_();
            seenBossIds.add(bossId);

            // Entity ids key the map, so a boss keeps its tracker across frames only as long as it
            // is found on every frame.
            Tracker tracker = TRACKERS.computeIfAbsent(bossId, ignored -> new Tracker());
            boolean deathActive = boss.isDeathSequenceActive();
            // Outside a death sequence the tracker is reset, so the next start counts as a new
            // sequence and builds a new effect.
            if (!deathActive) {
                tracker.wasDeathActive = false;
                tracker.effect = null;
                continue;
            }

            // Anchor points are taken fresh every frame, so the flash and pixels follow the boss
            // and the souls follow the mouth as they move; only the random parameters are fixed
            // per sequence.
            Vec3 bossPosition = interpolatedPosition(boss, partialTick);
            Vec3 mouthPosition = boss.getVomitSoulVisualDestination(partialTick);
            // Flash and pixels are centred above the boss position by half of the size value that
            // FLASH_ORB_HEIGHT_RADIUS_MULTIPLIER scales below.
            Vec3 effectCenter = bossPosition.m_82520_(0.0D, boss.m_20206_() * 0.5D, 0.0D);
            float flashOrbRadius = Math.max(
                    FLASH_ORB_MIN_RADIUS,
                    Math.max(
                            boss.m_20205_() * FLASH_ORB_WIDTH_RADIUS_MULTIPLIER,
                            boss.m_20206_() * FLASH_ORB_HEIGHT_RADIUS_MULTIPLIER
                    )
            );

            // The forward passed to DeathEffect.create becomes every soul's launch direction and
            // the axis of their direction cone; a near-zero forward falls back to +Z.
            Vec3 forward = boss.getBodyForwardFlat();
            if (forward.m_82556_() < 1.0e-8D) {
                forward = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                forward = forward.m_82541_();
            }

            // Store the current anchor state on the tracker.
            tracker.anchorEffectCenter = effectCenter;
            tracker.anchorFlashOrbRadius = flashOrbRadius;
            tracker.anchorMouthPosition = mouthPosition;
            tracker.anchorForward = forward;

            // A new effect is built whenever a death sequence starts; its seed depends on the
            // entity id and the sequence count.
            if (!tracker.wasDeathActive) {
                // sequence is incremented before create, so the first effect of a tracker uses
                // sequence 1. A boss that drops out of the search and returns mid-death gets a new
                // tracker, sequence 1 again, and therefore the same effect as before.
                tracker.wasDeathActive = true;
                tracker.sequence++;
                tracker.effect = DeathEffect.create(bossId, tracker.sequence, forward);
            }
            if (tracker.effect == null) {
                continue;
            }

            // Death time comes from the boss, not from the tracker, so the effect stays in step
            // with the entity and resumes at the right moment after a tracker is recreated; at 20
            // ticks per second, 19 ticks give 0.95 s.
            float effectSeconds = boss.getDeathVisualTick(partialTick) / 20.0F;
            // Times before zero or after TOTAL_EFFECT_SECONDS skip drawing but keep the tracker,
            // so the effect is not rebuilt while the sequence is still active.
            if (effectSeconds < 0.0F || effectSeconds > TOTAL_EFFECT_SECONDS) {
                continue;
            }

            renderEffect(
                    tracker.effect,
                    effectSeconds,
                    tracker.anchorEffectCenter,
                    tracker.anchorFlashOrbRadius,
                    tracker.anchorMouthPosition,
                    cameraPosition,
                    consumer,
                    matrix
            );
        }

        // Removes trackers for every id not found this frame, so the static map holds no entry for
        // a boss that is no longer being rendered.
        TRACKERS.keySet().removeIf(id -> !seenBossIds.contains(id));
        // Ends the batch for RENDER_TYPE once, after every boss has written its quads into the
        // shared consumer.
        bufferSource.m_109912_(RENDER_TYPE);
    }

    /**
     * Each element checks its own time window, so all four calls are made every frame and most
     * return early; the call order is the order in which quads are written.
     */
    private static void renderEffect(
            DeathEffect effect,
            float effectSeconds,
            Vec3 effectCenter,
            float flashOrbRadius,
            Vec3 mouthPosition,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        renderFlashOrb(effectSeconds, effectCenter, flashOrbRadius, cameraPosition, consumer, matrix);
        renderFlashRibbons(effect, effectSeconds, effectCenter, cameraPosition, consumer, matrix);
        renderPixelBursts(effect, effectSeconds, effectCenter, cameraPosition, consumer, matrix);
        renderEscapingSouls(effect, effectSeconds, mouthPosition, cameraPosition, consumer, matrix);
    }

    /**
     * Every ribbon runs along its fixed random direction from the center. Its root moves from
     * startOffset toward rootEndOffset and its tip toward endOffset as the eased expansion
     * progress rises from 0 to 1 over the first 0.10 s. Brightness uses the same envelope as the
     * orb: a ramp over the first 0.012 s times a smootherStep fade across 0.24 s. At 0.12 s the
     * fade is 0.5, so a ribbon with baseAlpha 0.2 draws at alpha 0.1.
     */
    private static void renderFlashRibbons(
            DeathEffect effect,
            float effectSeconds,
            Vec3 center,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        if (effectSeconds < 0.0F || effectSeconds > FLASH_DURATION_SECONDS) {
            return;
        }

        float expansionProgress = easeOutCubic(clamp01(effectSeconds / FLASH_RIBBON_EXPANSION_SECONDS));
        float lifetimeProgress = clamp01(effectSeconds / FLASH_DURATION_SECONDS);
        float envelope = smoothstep(0.0F, 0.012F, effectSeconds) * (1.0F - smootherStep(lifetimeProgress));
        // Ribbon alphas are at most 0.30 of the envelope, so an envelope this small rounds to an
        // alpha byte of 0 and nothing visible is lost by returning.
        if (envelope <= 0.001F) {
            return;
        }

        for (FlashRibbon ribbon : effect.flashRibbons) {
            Vec3 root = center.m_82549_(ribbon.direction.m_82490_(
                    Mth.m_14179_(expansionProgress, ribbon.startOffset, ribbon.rootEndOffset)));
            Vec3 tip = center.m_82549_(ribbon.direction.m_82490_(
                    Mth.m_14179_(expansionProgress, ribbon.startOffset, ribbon.endOffset)));
            emitRibbonBurst(consumer, matrix, cameraPosition, root, tip, ribbon.width, FLASH_COLOR,
                    ribbon.baseAlpha * envelope, ribbon.shaderSeed);
        }
    }

    /**
     * Draws one camera-facing square whose side is twice the current radius. The radius grows from
     * 28% of completeRadius to the full value as easeOutCubic(t / 0.10) goes from 0 to 1; at 0.05
     * s the eased value is 0.875. The final alpha is the envelope times 0.30.
     */
    private static void renderFlashOrb(
            float effectSeconds,
            Vec3 center,
            float completeRadius,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        // The flash only lasts for the first 0.24 seconds.
        if (effectSeconds < 0.0F || effectSeconds > FLASH_DURATION_SECONDS) {
            return;
        }

        float expansionProgress = easeOutCubic(clamp01(effectSeconds / FLASH_EXPANSION_SECONDS));
        float lifetimeProgress = clamp01(effectSeconds / FLASH_DURATION_SECONDS);
        // A fade-in over 12 ms avoids a full-bright first frame; at exactly 0 s the envelope is 0
        // and the orb is skipped.
        float fadeIn = smoothstep(0.0F, 0.012F, effectSeconds);
        // smootherStep(0.5) is 0.5, so at 0.12 s the orb is at half strength; at 0.24 s it reaches
        // 0.
        float fadeOut = 1.0F - smootherStep(lifetimeProgress);
        float envelope = fadeIn * fadeOut;
        if (envelope <= 0.001F) {
            return;
        }

        float radius = completeRadius
                * Mth.m_14179_(expansionProgress, FLASH_ORB_START_SCALE, 1.0F);
        emitBillboardQuad(
                consumer,
                matrix,
                cameraPosition,
                center,
                radius * 2.0F,
                radius * 2.0F,
                FLASH_COLOR,
                envelope * 0.30F,
                0,
                MODE_FLASH_ORB
        );
    }

    /**
     * Each soul lives for travelDuration seconds after its spawnTime and is evaluated from that
     * local age alone. Its position, tangent and roll give a width axis. The head is a quad
     * centred on the position and aligned to the tangent, and the tail is a strip sampled from
     * earlier points of the same path. A visible soul emits up to four layers, with each tail
     * layer made of six quads.
     */
    private static void renderEscapingSouls(
            DeathEffect effect,
            float effectSeconds,
            Vec3 mouthPosition,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix
    ) {
        for (EscapingSoul soul : effect.escapingSouls) {
            float localAge = effectSeconds - soul.spawnTime;
            if (localAge < 0.0F || localAge > soul.travelDuration) {
                continue;
            }

            float progress = clamp01(localAge / soul.travelDuration);
            // Head alpha ramps in over 0.08 s and fades from fadeStartProgress to the end of
            // travel; with fadeStartProgress 0.8, a soul at progress 0.9 has fadeOut 0.5.
            float fadeIn = smoothstep(0.0F, 0.08F, localAge);
            float fadeOut = 1.0F - smoothstep(soul.fadeStartProgress, 1.0F, progress);
            float headAlpha = soul.baseAlpha * fadeIn * fadeOut;
            // Below this alpha the soul is skipped entirely, including its tail, whose alpha is
            // smaller still.
            if (headAlpha <= 0.002F) {
                continue;
            }

            Vec3 currentPosition = escapingSoulPosition(soul, mouthPosition, progress);
            Vec3 currentTangent = escapingSoulTangent(soul, mouthPosition, progress);
            Vec3 currentWidthAxis = ribbonWidthAxis(currentTangent, soulRollRadians(soul, progress));

            float headWidth = soul.headWidth;
            float headLength = headWidth * SOUL_TEXTURE_LENGTH_TO_WIDTH;
            // The tail attaches here, at the rear edge of the head quad, which emitSoulHead
            // centres on currentPosition.
            Vec3 headRearCenter = currentPosition.m_82546_(currentTangent.m_82490_(headLength * 0.5F));

            // Core tail alpha is 55% of the head; the glow tail then scales that by 0.18, about
            // 10% of the head alpha.
            float tailAlpha = headAlpha * 0.55F;
            // During the first tailHistorySeconds the tail can only reach back to the spawn point,
            // so it grows from nothing; a soul 0.05 s old with 0.2 s of history samples only 0.05
            // s back.
            float usableHistory = Math.min(localAge, soul.tailHistorySeconds);
            // A history under 4 ms would collapse the segments onto the head, so the tail is
            // skipped until then.
            boolean renderTail = usableHistory > 0.004F && tailAlpha > 0.002F;

            // Glow passes are emitted before the core passes, and each tail before its head, so
            // the head is drawn over its tail.
            if (renderTail) {
                renderEscapingSoulTail(
                        soul,
                        localAge,
                        usableHistory,
                        mouthPosition,
                        cameraPosition,
                        consumer,
                        matrix,
                        headRearCenter,
                        currentTangent,
                        currentWidthAxis,
                        headLength,
                        headWidth * ESCAPE_TAIL_GLOW_WIDTH_MULTIPLIER,
                        tailAlpha * 0.18F,
                        MODE_SOUL_TAIL_GLOW
                );
            }

            // Head glow: a larger quad at 16% of the head alpha, with UVs widened by emitSoulHead
            // for this mode.
            emitSoulHead(
                    consumer,
                    matrix,
                    cameraPosition,
                    currentPosition,
                    currentTangent,
                    currentWidthAxis,
                    headWidth * ESCAPE_HEAD_GLOW_WIDTH_MULTIPLIER,
                    headLength * ESCAPE_HEAD_GLOW_LENGTH_MULTIPLIER,
                    soul.color,
                    headAlpha * 0.16F,
                    soul.shaderSeed,
                    MODE_SOUL_HEAD_GLOW
            );

            if (renderTail) {
                renderEscapingSoulTail(
                        soul,
                        localAge,
                        usableHistory,
                        mouthPosition,
                        cameraPosition,
                        consumer,
                        matrix,
                        headRearCenter,
                        currentTangent,
                        currentWidthAxis,
                        headLength,
                        headWidth,
                        tailAlpha,
                        MODE_SOUL_TAIL_CORE
                );
            }

            emitSoulHead(
                    consumer,
                    matrix,
                    cameraPosition,
                    currentPosition,
                    currentTangent,
                    currentWidthAxis,
                    headWidth,
                    headLength,
                    soul.color,
                    headAlpha,
                    soul.shaderSeed,
                    MODE_SOUL_HEAD_CORE
            );
        }
    }

    /**
     * Each pixel moves from the center along its fixed direction, covering its distance with
     * easeOutCubic progress over travelDuration, then holding there until its lifetime ends. Alpha
     * ramps in over 25 ms and fades between fadeStartSeconds and lifetime; since fadeStartSeconds
     * is at most lifetime - 0.18, every pixel fades over at least 0.18 s.
     */
    private static void renderPixelBursts(
            DeathEffect effect,
            float effectSeconds,
            Vec3 center,
            Vec3 cameraPosition,
            VertexConsumer translucentConsumer,
            Matrix4f matrix
    ) {
        for (PixelBurst pixel : effect.pixelBursts) {
            float localAge = effectSeconds - pixel.spawnTime;
            if (localAge < 0.0F || localAge > pixel.lifetime) {
                continue;
            }

            // Example: travelDuration 0.3 and age 0.15 give eased progress 0.875, so a pixel with
            // distance 10 sits 8.75 units out; after 0.3 s it stays at 10.
            float movementProgress = easeOutCubic(clamp01(localAge / pixel.travelDuration));
            Vec3 position = center.m_82549_(
                    pixel.direction.m_82490_(pixel.distance * movementProgress)
            );

            float fadeIn = smoothstep(0.0F, 0.025F, localAge);
            float fadeOut = 1.0F - smoothstep(pixel.fadeStartSeconds, pixel.lifetime, localAge);
            float alpha = pixel.baseAlpha * fadeIn * fadeOut;
            if (alpha <= 0.002F) {
                continue;
            }

            // Pixels are square billboards, so width and height are both this per-pixel size.
            float size = PIXEL_WORLD_SIZE_PER_SOURCE_PIXEL * pixel.sourcePixelSize;
            emitBillboardQuad(
                    translucentConsumer,
                    matrix,
                    cameraPosition,
                    position,
                    size,
                    size,
                    pixel.color,
                    alpha,
                    pixel.shaderSeed,
                    MODE_PIXEL
            );
        }
    }

    private static void renderEscapingSouls(
            DeathEffect effect,
            float effectSeconds,
            Vec3 mouthPosition,
            Vec3 cameraPosition,
            VertexConsumer lightConsumer,
            VertexConsumer translucentConsumer,
            Matrix4f matrix
    ) {
        for (EscapingSoul soul : effect.escapingSouls) {
            float localAge = effectSeconds - soul.spawnTime;
            if (localAge < 0.0F || localAge > soul.travelDuration) {
                continue;
            }

            float progress = clamp01(localAge / soul.travelDuration);
            float fadeIn = smoothstep(0.0F, 0.08F, localAge);
            float fadeOut = 1.0F - smoothstep(soul.fadeStartProgress, 1.0F, progress);
            float headAlpha = soul.baseAlpha * fadeIn * fadeOut;
            if (headAlpha <= 0.002F) {
                continue;
            }

            Vec3 currentPosition = escapingSoulPosition(soul, mouthPosition, progress);
            Vec3 currentTangent = escapingSoulTangent(soul, mouthPosition, progress);
            Vec3 currentWidthAxis = ribbonWidthAxis(currentTangent, soulRollRadians(soul, progress));

            float headWidth = soul.headWidth;
            float headLength = headWidth * SOUL_TEXTURE_LENGTH_TO_WIDTH;
            Vec3 headRearCenter = currentPosition.m_82546_(currentTangent.m_82490_(headLength * 0.5F));

            float tailAlpha = headAlpha * 0.58F;
            float usableHistory = Math.min(localAge, soul.tailHistorySeconds);
            boolean renderTail = usableHistory > 0.004F && tailAlpha > 0.002F;

            if (renderTail) {
                renderEscapingSoulTail(
                        soul,
                        localAge,
                        usableHistory,
                        mouthPosition,
                        cameraPosition,
                        lightConsumer,
                        matrix,
                        headRearCenter,
                        currentTangent,
                        currentWidthAxis,
                        headLength,
                        headWidth * ESCAPE_TAIL_GLOW_WIDTH_MULTIPLIER,
                        tailAlpha * 0.42F,
                        MODE_SOUL_TAIL_GLOW
                );
            }

            emitSoulHead(
                    lightConsumer,
                    matrix,
                    cameraPosition,
                    currentPosition,
                    currentTangent,
                    currentWidthAxis,
                    headWidth * ESCAPE_HEAD_GLOW_WIDTH_MULTIPLIER,
                    headLength * ESCAPE_HEAD_GLOW_LENGTH_MULTIPLIER,
                    soul.color,
                    headAlpha * 0.45F,
                    soul.shaderSeed,
                    MODE_SOUL_HEAD_GLOW
            );

            if (renderTail) {
                renderEscapingSoulTail(
                        soul,
                        localAge,
                        usableHistory,
                        mouthPosition,
                        cameraPosition,
                        translucentConsumer,
                        matrix,
                        headRearCenter,
                        currentTangent,
                        currentWidthAxis,
                        headLength,
                        headWidth,
                        tailAlpha,
                        MODE_SOUL_TAIL_CORE
                );
            }

            emitSoulHead(
                    translucentConsumer,
                    matrix,
                    cameraPosition,
                    currentPosition,
                    currentTangent,
                    currentWidthAxis,
                    headWidth,
                    headLength,
                    soul.color,
                    headAlpha,
                    soul.shaderSeed,
                    MODE_SOUL_HEAD_CORE
            );
        }
    }

    /**
     * Walks back along the soul's own path in six steps, starting just behind the head and
     * sampling earlier ages of the same trajectory. It joins consecutive samples with quads,
     * carrying each width axis into the next segment so the strip stays continuous. The spacing
     * n²(2 - n) for n = k/6 places the early samples close to the head: n = 1/6 reaches back about
     * 5% of the usable history, n = 1/2 reaches 37.5%, and n = 1 the full history.
     */
    private static void renderEscapingSoulTail(
            EscapingSoul soul,
            float localAge,
            float usableHistorySeconds,
            Vec3 mouthPosition,
            Vec3 cameraPosition,
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 headRearCenter,
            Vec3 headForward,
            Vec3 currentWidthAxis,
            float headLength,
            float renderedTailWidth,
            float alpha,
            int renderMode
    ) {
        // Leave a small gap between the head and the first tail segment.
        Vec3 previousCenter = headRearCenter.m_82546_(headForward.m_82490_(headLength * 0.05F));
        Vec3 previousWidthAxis = currentWidthAxis;

        for (int segment = 1; segment <= ESCAPE_TAIL_SEGMENT_COUNT; segment++) {
            float normalizedSegment = segment / (float) ESCAPE_TAIL_SEGMENT_COUNT;
            float tailSampleProgress = normalizedSegment * normalizedSegment * (2.0F - normalizedSegment);
            // Never samples before the soul's spawn; with localAge 0.1 and history 0.1 the last
            // sample sits at age 0.
            float sampledAge = Math.max(0.0F, localAge - usableHistorySeconds * tailSampleProgress);
            float sampledTravelProgress = clamp01(sampledAge / soul.travelDuration);
            Vec3 sampledTrajectoryPosition = escapingSoulPosition(
                    soul,
                    mouthPosition,
                    sampledTravelProgress
            );
            Vec3 sampledTrajectoryTangent = escapingSoulTangent(
                    soul,
                    mouthPosition,
                    sampledTravelProgress
            );
            Vec3 sampledWidthAxis = ribbonWidthAxis(
                    sampledTrajectoryTangent,
                    soulRollRadians(soul, sampledTravelProgress)
            );

            // Segments near the head keep the head's width axis; farther ones move to the sampled axis.
            sampledWidthAxis = blendDirections(
                    currentWidthAxis,
                    sampledWidthAxis,
                    smoothstep(0.08F, 0.50F, normalizedSegment)
            );

            Vec3 sampledRearCenter = sampledTrajectoryPosition.m_82546_(
                    sampledTrajectoryTangent.m_82490_(headLength * 0.5F)
            );
            // Keep the tail points behind the head.
            double forwardProjection = sampledRearCenter.m_82546_(headRearCenter).m_82526_(headForward);
            if (forwardProjection > -0.02D) {
                sampledRearCenter = sampledRearCenter.m_82546_(
                        headForward.m_82490_(forwardProjection + 0.02D)
                );
            }

            // These fractions become the U coordinates of each segment, so the whole tail spans U
            // 0 to 1 in sixths however far back the samples lie.
            float previousTrailPosition = (segment - 1) / (float) ESCAPE_TAIL_SEGMENT_COUNT;
            float currentTrailPosition = segment / (float) ESCAPE_TAIL_SEGMENT_COUNT;
            emitTailSegment(
                    consumer,
                    matrix,
                    cameraPosition,
                    previousCenter,
                    previousWidthAxis,
                    sampledRearCenter,
                    sampledWidthAxis,
                    renderedTailWidth,
                    previousTrailPosition,
                    currentTrailPosition,
                    soul.color,
                    alpha,
                    soul.shaderSeed,
                    renderMode
            );

            // Each segment starts where the previous one ended and with its width axis, so
            // neighbouring quads share edges.
            previousCenter = sampledRearCenter;
            previousWidthAxis = sampledWidthAxis;
        }
    }

    /**
     * The eased parameter makes souls leave fast and slow toward the end. The weights form a
     * quadratic Bezier from the mouth, through a control point forwardLaunchDistance along
     * launchDirection, to an end point travelDistance along direction; the mouth's own weight
     * multiplies a zero offset and so does not appear. At progress 0.5 the eased value is 0.875,
     * giving weights 0.219 on the launch offset and 0.766 on the travel offset. Wiggle offsets are
     * then added along the soul's side and up axes.
     */
    private static Vec3 escapingSoulPosition(EscapingSoul soul, Vec3 mouthPosition, float rawProgress) {
        float progress = clamp01(rawProgress);
        float pathProgress = easeOutCubic(progress);

        // Quadratic curve that leaves the mouth along the launch direction and then bends
        // toward the soul's travel direction.
        float inverseProgress = 1.0F - pathProgress;
        float controlWeight = 2.0F * inverseProgress * pathProgress;
        float destinationWeight = pathProgress * pathProgress;
        Vec3 base = mouthPosition
                .m_82549_(soul.launchDirection.m_82490_(soul.forwardLaunchDistance * controlWeight))
                .m_82549_(soul.direction.m_82490_(soul.travelDistance * destinationWeight));

        // The envelope keeps wiggle at zero until 12% of progress and full from 62%, so the soul
        // leaves the mouth cleanly. The side wiggle also scales from 0.35 to 1.15 times its
        // amplitude over the path, while the up wiggle uses 0.63 of the cycle count and 34% of the
        // amplitude.
        float wiggleEnvelope = smoothstep(0.12F, 0.62F, progress);
        float sideWiggle = Mth.m_14031_(progress * TWO_PI * soul.wiggleCycles + soul.wigglePhase)
                * soul.wiggleAmplitude
                * wiggleEnvelope
                * (0.35F + progress * 0.80F);
        float upWiggle = Mth.m_14031_(progress * TWO_PI * (soul.wiggleCycles * 0.63F) + soul.secondaryPhase)
                * soul.wiggleAmplitude
                * 0.34F
                * wiggleEnvelope;

        return base
                .m_82549_(soul.sideAxis.m_82490_(sideWiggle))
                .m_82549_(soul.upAxis.m_82490_(upWiggle));
    }

    /**
     * Returns the unit tangent of the soul path, estimated from finite differences of its position.
     */
    private static Vec3 escapingSoulTangent(EscapingSoul soul, Vec3 mouthPosition, float rawProgress) {
        // A step of 0.01 in progress on each side; at the ends one side is clamped, giving a
        // one-sided difference, and if both points coincide the soul's travel direction is
        // returned instead.
        float sampleDistance = 0.010F;
        float previousProgress = Math.max(0.0F, rawProgress - sampleDistance);
        float nextProgress = Math.min(1.0F, rawProgress + sampleDistance);
        Vec3 previousPosition = escapingSoulPosition(soul, mouthPosition, previousProgress);
        Vec3 nextPosition = escapingSoulPosition(soul, mouthPosition, nextProgress);
        return normalizeOrFallback(nextPosition.m_82546_(previousPosition), soul.direction);
    }

    /**
     * Builds a quad facing the camera from center. right is perpendicular to world up and the view
     * direction, and up completes the basis, so the quad stays upright instead of rolling with the
     * camera. When the camera is straight above or below, right falls back to +X. Corners get UVs
     * 0..1, with V = 1 at the bottom.
     */
    private static void emitBillboardQuad(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 center,
            float width,
            float height,
            int color,
            float alpha,
            int shaderSeed,
            int renderMode
    ) {
        Vec3 toCamera = normalizeOrFallback(cameraPosition.m_82546_(center), new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 right = WORLD_UP.m_82537_(toCamera);
        if (right.m_82556_() < 1.0e-8D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }
        Vec3 up = normalizeOrFallback(toCamera.m_82537_(right), WORLD_UP);

        Vec3 halfRight = right.m_82490_(width * 0.5F);
        Vec3 halfUp = up.m_82490_(height * 0.5F);
        Vec3 bottomLeft = center.m_82546_(halfRight).m_82546_(halfUp);
        Vec3 bottomRight = center.m_82549_(halfRight).m_82546_(halfUp);
        Vec3 topRight = center.m_82549_(halfRight).m_82549_(halfUp);
        Vec3 topLeft = center.m_82546_(halfRight).m_82549_(halfUp);

        vertex(consumer, matrix, cameraPosition, bottomLeft, color, alpha, 0.0F, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, bottomRight, color, alpha, 1.0F, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, topRight, color, alpha, 1.0F, 0.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, topLeft, color, alpha, 0.0F, 0.0F, shaderSeed, renderMode);
    }

    /**
     * Builds a flat strip from root to tip. Its width axis is perpendicular to both the ribbon and
     * the view direction, so the strip turns about its own length to face the camera. When the
     * camera looks along the ribbon, the axis comes from the ribbon and world up instead, or +X if
     * that also vanishes. U runs from 0 at the root to 1 at the tip, and V runs across the width.
     */
    private static void emitRibbonBurst(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 root,
            Vec3 tip,
            float width,
            int color,
            float alpha,
            int shaderSeed
    ) {
        Vec3 center = root.m_82549_(tip).m_82490_(0.5D);
        Vec3 forward = normalizeOrFallback(tip.m_82546_(root), new Vec3(0.0D, 1.0D, 0.0D));
        Vec3 toCamera = normalizeOrFallback(cameraPosition.m_82546_(center), new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 widthAxis = forward.m_82537_(toCamera);
        if (widthAxis.m_82556_() < 1.0e-8D) {
            widthAxis = forward.m_82537_(WORLD_UP);
        }
        widthAxis = normalizeOrFallback(widthAxis, new Vec3(1.0D, 0.0D, 0.0D));

        Vec3 halfWidth = widthAxis.m_82490_(width * 0.5F);
        Vec3 rootLeft = root.m_82546_(halfWidth);
        Vec3 rootRight = root.m_82549_(halfWidth);
        Vec3 tipRight = tip.m_82549_(halfWidth);
        Vec3 tipLeft = tip.m_82546_(halfWidth);

        vertex(consumer, matrix, cameraPosition, rootLeft, color, alpha, 0.0F, 0.0F, shaderSeed, MODE_FLASH_RIBBON);
        vertex(consumer, matrix, cameraPosition, rootRight, color, alpha, 0.0F, 1.0F, shaderSeed, MODE_FLASH_RIBBON);
        vertex(consumer, matrix, cameraPosition, tipRight, color, alpha, 1.0F, 1.0F, shaderSeed, MODE_FLASH_RIBBON);
        vertex(consumer, matrix, cameraPosition, tipLeft, color, alpha, 1.0F, 0.0F, shaderSeed, MODE_FLASH_RIBBON);
    }

    /**
     * {@code forward} points from the rear edge to the front edge of the soul head;
     * {@code widthAxis} spans the head's width.
     */
    private static void emitSoulHead(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 center,
            Vec3 forward,
            Vec3 widthAxis,
            float width,
            float length,
            int color,
            float alpha,
            int shaderSeed,
            int renderMode
    ) {
        // The quad is centred on center, with its length along forward and its width along
        // widthAxis; both axes need unit length for the given sizes to hold.
        Vec3 halfForward = forward.m_82490_(length * 0.5F);
        Vec3 halfWidth = widthAxis.m_82490_(width * 0.5F);
        Vec3 rearCenter = center.m_82546_(halfForward);
        Vec3 frontCenter = center.m_82549_(halfForward);

        Vec3 rearLeft = rearCenter.m_82546_(halfWidth);
        Vec3 rearRight = rearCenter.m_82549_(halfWidth);
        Vec3 frontRight = frontCenter.m_82549_(halfWidth);
        Vec3 frontLeft = frontCenter.m_82546_(halfWidth);

        // The glow pass uses UVs extended beyond 0..1 so the shader can draw a halo around the core.
        float minimumUv = renderMode == MODE_SOUL_HEAD_GLOW ? -0.22F : 0.0F;
        float maximumUv = renderMode == MODE_SOUL_HEAD_GLOW ? 1.22F : 1.0F;

        // V runs along the head from rear to front; U runs across its width.
        vertex(consumer, matrix, cameraPosition, rearLeft, color, alpha, minimumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, rearRight, color, alpha, maximumUv, maximumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, frontRight, color, alpha, maximumUv, minimumUv, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, frontLeft, color, alpha, minimumUv, minimumUv, shaderSeed, renderMode);
    }

    /**
     * Emits one tail segment; U runs along the tail and V across its width.
     */
    private static void emitTailSegment(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 rootCenter,
            Vec3 rootWidthAxis,
            Vec3 tipCenter,
            Vec3 tipWidthAxis,
            float width,
            float rootProgress,
            float tipProgress,
            int color,
            float alpha,
            int shaderSeed,
            int renderMode
    ) {
        // Each end uses its own width axis, so a segment can twist between root and tip; corners
        // go left, right, right, left, the same winding as the head and billboard quads.
        float halfWidth = width * 0.5F;
        Vec3 rootOffset = rootWidthAxis.m_82490_(halfWidth);
        Vec3 tipOffset = tipWidthAxis.m_82490_(halfWidth);
        Vec3 rootLeft = rootCenter.m_82546_(rootOffset);
        Vec3 rootRight = rootCenter.m_82549_(rootOffset);
        Vec3 tipRight = tipCenter.m_82549_(tipOffset);
        Vec3 tipLeft = tipCenter.m_82546_(tipOffset);

        vertex(consumer, matrix, cameraPosition, rootLeft, color, alpha, rootProgress, 0.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, rootRight, color, alpha, rootProgress, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, tipRight, color, alpha, tipProgress, 1.0F, shaderSeed, renderMode);
        vertex(consumer, matrix, cameraPosition, tipLeft, color, alpha, tipProgress, 0.0F, shaderSeed, renderMode);
    }

    /**
     * Emits a camera-relative vertex; the shader seed and render mode are packed into the
     * lightmap coordinates.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 worldPosition,
            int color,
            float alpha,
            float u,
            float v,
            int shaderSeed,
            int renderMode
    ) {
        // Subtracting the camera in double precision before the float cast keeps vertices precise
        // far from the world origin, where absolute float coordinates would lose detail.
        Vec3 localPosition = worldPosition.m_82546_(cameraPosition);
        // Alpha is scaled to a byte and bounded to 0..255; 0.30 gives 77 and any value above 1
        // gives 255.
        int finalAlpha = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
        // Colour is unpacked from the 0xRRGGBB layout produced by rgb; the alpha channel comes
        // only from the alpha argument.
        consumer.m_252986_(
                        matrix,
                        (float) localPosition.f_82479_,
                        (float) localPosition.f_82480_,
                        (float) localPosition.f_82481_
                )
                .m_6122_(
                        (color >>> 16) & 255,
                        (color >>> 8) & 255,
                        color & 255,
                        finalAlpha
                )
                .m_7421_(u, v)
                .m_7120_(shaderSeed, renderMode)
                .m_5752_();
    }

    /**
     * Evaluates one coordinate per axis from partialTick, a stored entity field and the matching
     * coordinate getter.
     */
    private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_())
        );
    }

    /**
     * Projects world up onto the plane perpendicular to the tangent and takes the cross product of
     * the tangent and that projection as a second axis in the same plane. The result mixes the two
     * axes by functions of rollRadians and renormalises, so it always stays perpendicular to the
     * tangent. With a vertical tangent the projection vanishes and +X serves as the first axis.
     */
    private static Vec3 ribbonWidthAxis(Vec3 tangent, float rollRadians) {
        Vec3 normalizedTangent = normalizeOrFallback(tangent, new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 projectedUp = WORLD_UP.m_82546_(normalizedTangent.m_82490_(WORLD_UP.m_82526_(normalizedTangent)));
        if (projectedUp.m_82556_() < 1.0e-8D) {
            projectedUp = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            projectedUp = projectedUp.m_82541_();
        }

        Vec3 perpendicular = normalizeOrFallback(
                normalizedTangent.m_82537_(projectedUp),
                new Vec3(1.0D, 0.0D, 0.0D)
        );
        return projectedUp
                .m_82490_(Mth.m_14089_(rollRadians))
                .m_82549_(perpendicular.m_82490_(Mth.m_14031_(rollRadians)))
                .m_82541_();
    }

    /**
     * Roll starts at initialRollRadians and turns by rollTravelRadians (between -18 and 18
     * degrees) along smootherStep of progress. It then adds a wobble of rollWobbleAmplitude (1.5
     * to 4 degrees), shaped by rollWobbleCycles and rollPhase and scaled by an envelope computed
     * from progress.
     */
    private static float soulRollRadians(EscapingSoul soul, float progress) {
        float clampedProgress = clamp01(progress);
        float turnProgress = smootherStep(clampedProgress);
        float wobbleEnvelope = Mth.m_14031_(clampedProgress * (float) Math.PI);
        float wobble = Mth.m_14031_(
                clampedProgress * TWO_PI * soul.rollWobbleCycles + soul.rollPhase
        ) * soul.rollWobbleAmplitude * wobbleEnvelope;
        return soul.initialRollRadians
                + soul.rollTravelRadians * turnProgress
                + wobble;
    }

    /**
     * Vectors below the 1.0e-8 threshold count as zero; if the fallback is also degenerate, +Z is
     * returned, so the result is never a zero vector.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 1.0e-8D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 1.0e-8D) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Linear blend, then normalise; if the inputs point in opposite directions and cancel at the
     * midpoint, second is returned.
     */
    private static Vec3 blendDirections(Vec3 first, Vec3 second, float progress) {
        float clampedProgress = clamp01(progress);
        Vec3 blended = first.m_82490_(1.0D - clampedProgress).m_82549_(second.m_82490_(clampedProgress));
        return normalizeOrFallback(blended, second);
    }

    /**
     * Picks the vertical component uniformly in -1..1 and an angle uniformly around it, which
     * spreads directions evenly over the sphere; the max keeps the square root from seeing a
     * slightly negative value.
     */
    private static Vec3 randomUnitVector(Random random) {
        double z = random.nextDouble() * 2.0D - 1.0D;
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
        return new Vec3(Math.cos(angle) * horizontal, z, Math.sin(angle) * horizontal);
    }

    /**
     * Returns a random direction within -105..105 degrees of yaw around {@code forward} and
     * 0..70 degrees of upward pitch.
     */
    private static Vec3 randomForwardUpConeDirection(Random random, Vec3 forward) {
        // Builds a frame from forward: side is perpendicular to forward and world up, and up
        // completes it; a vertical forward falls back to +X for side.
        Vec3 normalizedForward = normalizeOrFallback(forward, new Vec3(0.0D, 0.0D, 1.0D));
        Vec3 side = normalizedForward.m_82537_(WORLD_UP);
        if (side.m_82556_() < 1.0e-8D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }
        Vec3 up = normalizeOrFallback(side.m_82537_(normalizedForward), WORLD_UP);

        // Yaw spans 210 degrees around forward and pitch goes only upward, so souls can leave
        // sideways or somewhat backward but never below this frame's horizontal plane.
        float yaw = (float) Math.toRadians(-105.0F + random.nextFloat() * 210.0F);
        float pitchUp = (float) Math.toRadians(0.0F + random.nextFloat() * 70.0F);
        float horizontalPitchFactor = Mth.m_14089_(pitchUp);
        Vec3 direction = normalizedForward.m_82490_(Mth.m_14089_(yaw) * horizontalPitchFactor)
                .m_82549_(side.m_82490_(Mth.m_14031_(yaw) * horizontalPitchFactor))
                .m_82549_(up.m_82490_(Mth.m_14031_(pitchUp)));
        return normalizeOrFallback(direction, normalizedForward);
    }

    private static float clamp01(float value) {
        return Mth.m_14036_(value, 0.0F, 1.0F);
    }

    /**
     * Computes 1 - (1 - t)³, which starts fast and ends slow; 0.5 maps to 0.875.
     */
    private static float easeOutCubic(float value) {
        float progress = clamp01(value);
        float inverse = 1.0F - progress;
        return 1.0F - inverse * inverse * inverse;
    }

    /**
     * Hermite ramp 3t² - 2t³ between the edges; the 0.0001 minimum width turns equal edges into a
     * near step. Edges 0.8 and 1 at 0.9 give 0.5.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float progress = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Computes 6t⁵ - 15t⁴ + 10t³ on the clamped value, with zero first and second derivatives at
     * both ends; 0.5 maps to 0.5 and 0.25 to about 0.104.
     */
    private static float smootherStep(float value) {
        float progress = clamp01(value);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Packs 8-bit channels as 0xRRGGBB with no alpha, the layout vertex unpacks; each input must
     * be within 0..255 or it spills into the next channel.
     */
    private static int rgb(int red, int green, int blue) {
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Per-boss state between frames: wasDeathActive detects the start of a death sequence,
     * sequence counts starts so the seed varies, and effect holds the parameters built for the
     * current sequence. The anchor fields that renderEffect reads are overwritten every frame
     * before use.
     */
    private static final class Tracker {
        private boolean wasDeathActive;
        private int sequence;
        private DeathEffect effect;
        private Vec3 anchorEffectCenter;
        private float anchorFlashOrbRadius;
        private Vec3 anchorMouthPosition;
        private Vec3 anchorForward;
    }

    /**
     * Precomputed, deterministic parameters of one death effect.
     */
    private static final class DeathEffect {
        /**
         * These lists are fixed after creation; the render methods only iterate them.
         */
        private final List<FlashRibbon> flashRibbons;
        private final List<PixelBurst> pixelBursts;
        private final List<EscapingSoul> escapingSouls;

        private DeathEffect(
                List<FlashRibbon> flashRibbons,
                List<PixelBurst> pixelBursts,
                List<EscapingSoul> escapingSouls
        ) {
            this.flashRibbons = flashRibbons;
            this.pixelBursts = pixelBursts;
            this.escapingSouls = escapingSouls;
        }

        /**
         * Derives a 64-bit seed from the entity id and sequence number, then draws every parameter
         * from one java.util.Random in a fixed order: ribbons, then pixels, then souls, with each
         * field in the order written. The same id and sequence therefore always rebuild the same
         * effect, and inserting, removing or reordering any draw changes every value after it.
         */
        private static DeathEffect create(int entityId, int sequence, Vec3 forward) {
            // The int operands are widened to long before multiplying, and any long overflow wraps
            // around as Java arithmetic does.
            long seed = entityId * 341_873_128_712L
                    + sequence * 132_897_987_541L
                    + 6_077_430_968_984_097_864L;
            Random random = new Random(seed);

            List<FlashRibbon> flashRibbons = new ArrayList<>(FLASH_RIBBON_COUNT);
            for (int index = 0; index < FLASH_RIBBON_COUNT; index++) {
                Vec3 direction = randomUnitVector(random);
                // Ribbon offsets are distances from the center: the root starts 0.04 to 0.24 out
                // and ends 0.65 to 1.75 out, and the tip ends 5.25 to 8.75 out.
                float startOffset = 0.040F + random.nextFloat() * 0.200F;
                float rootEndOffset = 0.650F + random.nextFloat() * 1.100F;
                float endOffset = 5.250F + random.nextFloat() * 3.500F;
                float width = 0.320F + random.nextFloat() * 0.480F;
                // Per-ribbon alpha of 0.14 to 0.30 before the envelope is applied.
                float baseAlpha = 0.140F + random.nextFloat() * 0.160F;
                // Seeds stay within 0..255 for every element and travel to the shader in one
                // lightmap coordinate.
                int shaderSeed = random.nextInt(256);
                flashRibbons.add(
                        new FlashRibbon(
                                direction,
                                startOffset,
                                rootEndOffset,
                                endOffset,
                                width,
                                baseAlpha,
                                shaderSeed
                        )
                );
            }

            List<PixelBurst> pixelBursts = new ArrayList<>(PIXEL_COUNT);
            for (int index = 0; index < PIXEL_COUNT; index++) {
                float spawnTime = PIXEL_START_SECONDS
                        + random.nextFloat() * PIXEL_SPAWN_WINDOW_SECONDS;
                Vec3 direction = randomUnitVector(random);
                float distance = PIXEL_MIN_DISTANCE
                        + random.nextFloat() * (PIXEL_MAX_DISTANCE - PIXEL_MIN_DISTANCE);
                // Source pixel size from 1 to 4, multiplied by PIXEL_WORLD_SIZE_PER_SOURCE_PIXEL
                // when drawn.
                int pixelSize = 1 + random.nextInt(4);
                float travelDuration = Mth.m_14179_(
                        random.nextFloat(),
                        PIXEL_MIN_TRAVEL_SECONDS,
                        PIXEL_MAX_TRAVEL_SECONDS
                );
                // Lifetime of 1.25 to 2.25 s. Fade start lies between 0.62 and 1.62 s but is
                // capped at lifetime - 0.18; lifetime 1.3 with a draw giving 1.5 yields a fade
                // start of 1.12.
                float lifetime = 1.25F + random.nextFloat() * 1.00F;
                float fadeStartSeconds = Math.min(lifetime - 0.18F, 0.62F + random.nextFloat() * 1.00F);
                float baseAlpha = 0.320F + random.nextFloat() * 0.420F;
                // The palette pick is drawn even when the override below replaces it, so each
                // pixel consumes the same number of random draws.
                int color = SOUL_COLORS[random.nextInt(SOUL_COLORS.length)];
                if (random.nextFloat() < 0.28F) {
                    color = PIXEL_COLOR;
                }
                int shaderSeed = random.nextInt(256);
                pixelBursts.add(
                        new PixelBurst(
                                spawnTime,
                                direction,
                                distance,
                                pixelSize,
                                travelDuration,
                                lifetime,
                                fadeStartSeconds,
                                baseAlpha,
                                color,
                                shaderSeed
                        )
                );
            }

            List<EscapingSoul> escapingSouls = new ArrayList<>(ESCAPE_SOUL_COUNT);
            // A 1.5 s window over 20 souls gives slots of 0.075 s.
            float slotLength = (ESCAPE_SOUL_WINDOW_END - ESCAPE_SOUL_WINDOW_START)
                    / ESCAPE_SOUL_COUNT;
            for (int index = 0; index < ESCAPE_SOUL_COUNT; index++) {
                float slotStart = ESCAPE_SOUL_WINDOW_START + index * slotLength;
                float spawnTime = slotStart + slotLength * (0.080F + random.nextFloat() * 0.840F);
                // The same for every soul: all leave the mouth along the boss forward captured at
                // creation, so a later turn of the boss does not change it, and only each soul's
                // final direction varies.
                Vec3 launchDirection = normalizeOrFallback(forward, new Vec3(0.0D, 0.0D, 1.0D));
                Vec3 direction = randomForwardUpConeDirection(random, launchDirection);
                float forwardLaunchDistance = Mth.m_14179_(
                        random.nextFloat(),
                        ESCAPE_FORWARD_LAUNCH_MIN_DISTANCE,
                        ESCAPE_FORWARD_LAUNCH_MAX_DISTANCE
                );
                // Side and up axes for the wiggle are built from each soul's final direction, with
                // +X as side when that direction is vertical.
                Vec3 sideAxis = direction.m_82537_(WORLD_UP);
                if (sideAxis.m_82556_() < 1.0e-8D) {
                    sideAxis = new Vec3(1.0D, 0.0D, 0.0D);
                } else {
                    sideAxis = sideAxis.m_82541_();
                }
                Vec3 upAxis = normalizeOrFallback(sideAxis.m_82537_(direction), WORLD_UP);
                // Travel covers 12 to 19 units over 1.2 to 2.0 s. For the fade start below, 10 /
                // travelDistance is 0.83 at 12 units and 0.53 at 19, so only the shorter flights
                // start fading later than 72%.
                float travelDistance = 12.000F + random.nextFloat() * 7.000F;
                float travelDuration = 1.200F + random.nextFloat() * 0.800F;
                // Fading starts no earlier than 72% of the travel progress.
                float fadeStartProgress = Math.max(10.0F / travelDistance, 0.72F);
                // Head width is 0.28 to 0.40, tail history 0.12 to 0.24 s and base alpha 0.25 to
                // 0.50.
                float headWidth = 0.280F + random.nextFloat() * 0.120F;
                float tailHistorySeconds = 0.120F + random.nextFloat() * 0.120F;
                float baseAlpha = 0.250F + random.nextFloat() * 0.250F;
                // Wiggle of 0.18 to 0.48 units, with 0.85 to 2.1 cycles over the whole path.
                float wiggleAmplitude = 0.180F + random.nextFloat() * 0.300F;
                float wiggleCycles = 0.850F + random.nextFloat() * 1.250F;
                float wigglePhase = random.nextFloat() * TWO_PI;
                float secondaryPhase = random.nextFloat() * TWO_PI;
                float initialRollRadians = random.nextFloat() * TWO_PI;
                // Roll ranges are drawn in degrees and stored in radians.
                float rollTravelRadians = (float) Math.toRadians(-18.0F + random.nextFloat() * 36.0F);
                float rollWobbleAmplitude = (float) Math.toRadians(1.5F + random.nextFloat() * 2.5F);
                float rollWobbleCycles = 0.45F + random.nextFloat() * 0.25F;
                float rollPhase = random.nextFloat() * TWO_PI;
                int color = SOUL_COLORS[random.nextInt(SOUL_COLORS.length)];
                int shaderSeed = random.nextInt(256);
                escapingSouls.add(
                        new EscapingSoul(
                                spawnTime,
                                launchDirection,
                                direction,
                                sideAxis,
                                upAxis,
                                forwardLaunchDistance,
                                travelDistance,
                                travelDuration,
                                fadeStartProgress,
                                headWidth,
                                tailHistorySeconds,
                                baseAlpha,
                                wiggleAmplitude,
                                wiggleCycles,
                                wigglePhase,
                                secondaryPhase,
                                initialRollRadians,
                                rollTravelRadians,
                                rollWobbleAmplitude,
                                rollWobbleCycles,
                                rollPhase,
                                color,
                                shaderSeed
                        )
                );
            }

            // List.copyOf returns unmodifiable lists, so the lists held by the effect cannot be
            // changed after creation.
            return new DeathEffect(List.copyOf(flashRibbons), List.copyOf(pixelBursts), List.copyOf(escapingSouls));
        }
    }

    /**
     * Fixed parameters for one flash ribbon; direction is a unit vector from randomUnitVector, and
     * the offsets are distances along it from the effect center.
     */
    private static final class FlashRibbon {
        private final Vec3 direction;
        private final float startOffset;
        private final float rootEndOffset;
        private final float endOffset;
        private final float width;
        private final float baseAlpha;
        private final int shaderSeed;

        private FlashRibbon(
                Vec3 direction,
                float startOffset,
                float rootEndOffset,
                float endOffset,
                float width,
                float baseAlpha,
                int shaderSeed
        ) {
            this.direction = direction;
            this.startOffset = startOffset;
            this.rootEndOffset = rootEndOffset;
            this.endOffset = endOffset;
            this.width = width;
            this.baseAlpha = baseAlpha;
            this.shaderSeed = shaderSeed;
        }
    }

    /**
     * Fixed parameters for one pixel: spawnTime is in seconds of effect time, while
     * travelDuration, lifetime and fadeStartSeconds are in seconds after spawn.
     */
    private static final class PixelBurst {
        private final float spawnTime;
        private final Vec3 direction;
        private final float distance;
        private final int sourcePixelSize;
        private final float travelDuration;
        private final float lifetime;
        private final float fadeStartSeconds;
        private final float baseAlpha;
        private final int color;
        private final int shaderSeed;

        private PixelBurst(
                float spawnTime,
                Vec3 direction,
                float distance,
                int sourcePixelSize,
                float travelDuration,
                float lifetime,
                float fadeStartSeconds,
                float baseAlpha,
                int color,
                int shaderSeed
        ) {
            this.spawnTime = spawnTime;
            this.direction = direction;
            this.distance = distance;
            this.sourcePixelSize = sourcePixelSize;
            this.travelDuration = travelDuration;
            this.lifetime = lifetime;
            this.fadeStartSeconds = fadeStartSeconds;
            this.baseAlpha = baseAlpha;
            this.color = color;
            this.shaderSeed = shaderSeed;
        }
    }

    /**
     * Fixed parameters for one soul. spawnTime is in effect time, travelDuration and
     * tailHistorySeconds are in seconds of soul age, and fadeStartProgress is a fraction of
     * travel. The four direction and axis vectors are unit vectors in world space, fixed at
     * creation.
     */
    private static final class EscapingSoul {
        private final float spawnTime;
        private final Vec3 launchDirection;
        private final Vec3 direction;
        private final Vec3 sideAxis;
        private final Vec3 upAxis;
        private final float forwardLaunchDistance;
        private final float travelDistance;
        private final float travelDuration;
        private final float fadeStartProgress;
        private final float headWidth;
        private final float tailHistorySeconds;
        private final float baseAlpha;
        private final float wiggleAmplitude;
        private final float wiggleCycles;
        private final float wigglePhase;
        private final float secondaryPhase;
        private final float initialRollRadians;
        private final float rollTravelRadians;
        private final float rollWobbleAmplitude;
        private final float rollWobbleCycles;
        private final float rollPhase;
        private final int color;
        private final int shaderSeed;

        private EscapingSoul(
                float spawnTime,
                Vec3 launchDirection,
                Vec3 direction,
                Vec3 sideAxis,
                Vec3 upAxis,
                float forwardLaunchDistance,
                float travelDistance,
                float travelDuration,
                float fadeStartProgress,
                float headWidth,
                float tailHistorySeconds,
                float baseAlpha,
                float wiggleAmplitude,
                float wiggleCycles,
                float wigglePhase,
                float secondaryPhase,
                float initialRollRadians,
                float rollTravelRadians,
                float rollWobbleAmplitude,
                float rollWobbleCycles,
                float rollPhase,
                int color,
                int shaderSeed
        ) {
            this.spawnTime = spawnTime;
            this.launchDirection = launchDirection;
            this.direction = direction;
            this.sideAxis = sideAxis;
            this.upAxis = upAxis;
            this.forwardLaunchDistance = forwardLaunchDistance;
            this.travelDistance = travelDistance;
            this.travelDuration = travelDuration;
            this.fadeStartProgress = fadeStartProgress;
            this.headWidth = headWidth;
            this.tailHistorySeconds = tailHistorySeconds;
            this.baseAlpha = baseAlpha;
            this.wiggleAmplitude = wiggleAmplitude;
            this.wiggleCycles = wiggleCycles;
            this.wigglePhase = wigglePhase;
            this.secondaryPhase = secondaryPhase;
            this.initialRollRadians = initialRollRadians;
            this.rollTravelRadians = rollTravelRadians;
            this.rollWobbleAmplitude = rollWobbleAmplitude;
            this.rollWobbleCycles = rollWobbleCycles;
            this.rollPhase = rollPhase;
            this.color = color;
            this.shaderSeed = shaderSeed;
        }
    }

    /**
     * Extends RenderType so that its nested state shard classes and shared state constants can be
     * used here; it is used only through its static members, which hold the shader shard and the
     * factory for RENDER_TYPE.
     */
    private static final class DeathRenderTypes extends RenderType {
        /**
         * Built from a method reference to the shader getter, so the shard can be created before
         * the shader itself is available.
         */
        private static final ShaderStateShard SHADER =
                new ShaderStateShard(YdlWardenShaders::twistedWardenDeathShader);

        /**
         * Private, and it throws after calling super, so no instance of this class can be created.
         */
        private DeathRenderTypes(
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
            throw new IllegalStateException("DeathRenderTypes should not be constructed");
        }

        /**
         * Combines the death shader, SOUL_TEXTURE and five shared state constants into a composite
         * state, then creates a quad render type in the default vertex format. The numeric and
         * boolean arguments follow the constructor order above: a 32,768 buffer size,
         * affectsCrumbling false and sortOnUpload true.
         */
        private static RenderType twistedWardenDeathTranslucent() {
            RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                    .m_173292_(SHADER)
                    .m_173290_(new TextureStateShard(SOUL_TEXTURE, false, false))
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110663_(f_110113_)
                    .m_110687_(f_110115_)
                    .m_110675_(f_110125_)
                    .m_110691_(false);
            return RenderType.m_173215_(
                    "ydtwo:twisted_warden_death_translucent",
                    DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS,
                    32_768,
                    false,
                    true,
                    state
            );
        }
    }
}
