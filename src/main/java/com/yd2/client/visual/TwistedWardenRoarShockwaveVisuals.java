/*
 * Draws a screen-space ripple effect for each roar of nearby Twisted Wardens, once per rendered
 * frame. Each frame it scans for wardens around the player and tracks every warden's action and
 * visual tick in a per-entity emitter state. When a roar reaches each of its four emission
 * offsets, a world-space shockwave is recorded. Live waves are then projected to screen-space
 * ellipses with a depth plane, ranked, and the best four are uploaded as uniforms to a post chain
 * that this class creates, resizes and closes itself. All state is static and tied to the current
 * client level; a level change or a missing player clears it.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.shaders.Uniform;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.mixin.client.PostChainAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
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
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Screen-space shockwave distortion for the Twisted Warden's roar.
 *
 * <p>Wave emission timing is read from
 * {@link TwistedWardenEntity#getActionVisualTick(float)}; the waves are then
 * projected to screen space and drawn by a post shader.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenRoarShockwaveVisuals {

    private static final ResourceLocation POST_EFFECT =
            new ResourceLocation("ydtwo", "shaders/post/twisted_warden_roar_shockwave.json");

    /**
     * Only the four highest-scoring projected waves reach the shader; MAX_STORED_WAVES caps the
     * world-space list so many wardens roaring at once cannot grow it without bound.
     */
    private static final int MAX_SHADER_WAVES = 4;
    private static final int MAX_STORED_WAVES = 48;
    private static final double SEARCH_RADIUS = 128.0D;

    /**
     * Ticks after the roar effect-start tick at which each wave is emitted.
     */
    private static final float[] WAVE_EMISSION_OFFSETS = {0.0F, 9.0F, 18.0F, 27.0F};

    private static final float WAVE_LIFETIME_TICKS = 18.0F;

    private static final double WAVE_START_RADIUS = 0.40D;
    private static final double WAVE_END_RADIUS = 5.75D;
    private static final double WAVE_START_THICKNESS = 0.68D;
    private static final double WAVE_END_THICKNESS = 0.44D;
    private static final double WAVE_FORWARD_TRAVEL = 2.35D;
    private static final double WAVE_UPWARD_TILT_DEGREES = 12.0D;
    private static final float BASE_DISTORTION_STRENGTH = 0.0155F;

    private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

    /**
     * Keyed by entity id; holds per-warden emission progress between frames.
     */
    private static final Map<Integer, EmitterState> EMITTER_STATES = new HashMap<>();
    private static final List<Shockwave> ACTIVE_WAVES = new ArrayList<>();

    /**
     * The level the stored state belongs to; compared by identity so that switching worlds drops
     * waves and emitters from the old one.
     */
    private static ClientLevel activeLevel;
    private static PostChain ownedPostChain;
    /**
     * -1 means the chain has not been sized yet, so the next acquire always resizes it.
     */
    private static int postChainWidth = -1;
    private static int postChainHeight = -1;
    /**
     * Earliest game tick at which a failed shader load may be retried; Long.MIN_VALUE means no
     * wait.
     */
    private static long nextShaderLoadAttemptTick = Long.MIN_VALUE;

    private TwistedWardenRoarShockwaveVisuals() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Runs once per frame, after the whole level has been drawn, so the distortion applies on
        // top of the finished scene.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ == null) {
            clearAll();
            return;
        }

        if (level != activeLevel) {
            clearAll();
            activeLevel = level;
        }

        float partialTick = Mth.m_14036_(event.getPartialTick(), 0.0F, 1.0F);
        long gameTick = level.m_46467_();
        // Fractional time in ticks; wave birth times and ages are measured on this same scale so
        // that waves move smoothly between game ticks.
        double renderTime = gameTick + partialTick;

        // Clear the flags before the scan, so that after it only wardens found this frame are
        // marked as seen.
        for (EmitterState state : EMITTER_STATES.values()) {
            state.seenThisFrame = false;
        }

        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
        List<TwistedWardenEntity> wardens = level.m_6443_(
                TwistedWardenEntity.class,
                searchArea,
                Entity::m_6084_);

        for (TwistedWardenEntity warden : wardens) {
            updateWardenEmitter(warden, partialTick, gameTick, renderTime);
        }

        removeStaleEmitterStates(gameTick);
        // A wave dies exactly when its age reaches the lifetime; later checks in projectShockwave
        // repeat this bound.
        ACTIVE_WAVES.removeIf(wave -> wave.age(renderTime) >= WAVE_LIFETIME_TICKS);

        // With no waves the post chain is closed at once, so idle frames hold no shader resources.
        if (ACTIVE_WAVES.isEmpty()) {
            releaseOwnedPostEffect();
            return;
        }

        Camera camera = event.getCamera();
        Matrix4f projectionMatrix = new Matrix4f(event.getProjectionMatrix());
        List<ProjectedWave> projectedWaves = new ArrayList<>();

        for (Shockwave wave : ACTIVE_WAVES) {
            ProjectedWave projected = projectShockwave(wave, renderTime, camera, projectionMatrix);
            if (projected != null) {
                projectedWaves.add(projected);
            }
        }

        if (projectedWaves.isEmpty()) {
            releaseOwnedPostEffect();
            return;
        }

        // Descending by score, so uploadWaves sends the strongest, largest waves to the four
        // shader slots.
        projectedWaves.sort((left, right) -> Float.compare(right.score, left.score));

        PostChain postChain = acquirePostEffect(minecraft, gameTick);
        if (postChain == null) {
            // Load failed or is waiting for a retry; skip the effect this frame and keep the
            // waves.
            return;
        }

        EffectInstance effect = getDistortionEffect(postChain);
        if (effect == null) {
            releaseOwnedPostEffect();
            return;
        }

        // Binds the main target's depth to the shader so distortion can be tested against scene
        // depth using each wave's depth plane.
        effect.m_108954_("DepthSampler", minecraft.m_91385_()::m_83980_);
        uploadWaves(effect, projectedWaves);

        // Processing must come after the sampler and uniforms are set, or the shader would draw
        // with last frame's values.
        postChain.m_110023_(partialTick);
        minecraft.m_91385_().m_83947_(true);
    }

    /**
     * Called for each living warden in range. It marks the warden as seen and detects a new or
     * restarted action, then emits any roar waves whose trigger tick the visual tick has passed
     * since the last frame.
     */
    private static void updateWardenEmitter(TwistedWardenEntity warden, float partialTick, long gameTick, double renderTime) {
        EmitterState state = EMITTER_STATES.computeIfAbsent(warden.m_19879_(), ignored -> new EmitterState());
        state.seenThisFrame = true;
        state.lastSeenGameTick = gameTick;

        int actionId = warden.getActionId();
        float visualTick = warden.getActionVisualTick(partialTick);
        // A change of action id, or the visual tick moving back by more than 0.25 ticks (for
        // example from 30 to 2), counts as a restart. Small backward jitter is tolerated.
        boolean newOrRestartedAction = state.actionId != actionId || visualTick + 0.25F < state.previousVisualTick;

        if (newOrRestartedAction) {
            state.actionId = actionId;
            state.emittedWaveMask = 0;
            // The emitted mask is cleared so the new action can emit all four waves again.
            state.previousVisualTick = Math.max(0.0F, visualTick - 1.0F);
        }

        // Only the roar action emits shockwaves.
        if (actionId != TwistedWardenEntity.ACTION_ROAR) {
            // Non-roar actions still record their tick, so a roar that follows is compared against
            // fresh data.
            state.previousVisualTick = visualTick;
            return;
        }

        for (int waveIndex = 0; waveIndex < WAVE_EMISSION_OFFSETS.length; waveIndex++) {
            int waveBit = 1 << waveIndex;
            // Each wave index owns one bit, so a wave fires at most once per action even though
            // this runs every frame.
            if ((state.emittedWaveMask & waveBit) != 0) {
                continue;
            }

            float triggerTick = TwistedWardenEntity.ROAR_EFFECT_START_TICK + WAVE_EMISSION_OFFSETS[waveIndex];
            float waveAge = visualTick - triggerTick;
            if (waveAge < 0.0F) {
                continue;
            }

            state.emittedWaveMask |= waveBit;
            // The wave is marked emitted even when it is already past its lifetime, so a warden
            // first seen late in a roar does not spawn expired waves.
            if (waveAge >= WAVE_LIFETIME_TICKS) {
                continue;
            }

            // Backdating the birth time by waveAge makes a late-detected wave appear at its
            // correct stage. Example: seen 5 ticks after its trigger, it is born 5 ticks before
            // renderTime and starts at age 5.
            emitShockwave(warden, partialTick, renderTime - waveAge, waveIndex);
        }

        state.previousVisualTick = visualTick;
    }

    /**
     * Builds a wave frame at the warden's mouth: forward is the body direction tilted 12 degrees
     * up (cos ≈ 0.978, sin ≈ 0.208), right stays horizontal, and up completes the frame from those
     * two.
     */
    private static void emitShockwave(TwistedWardenEntity warden, float partialTick, double birthTime, int waveIndex) {
        Vec3 origin = warden.getRoarMouthVisualOrigin(partialTick);

        Vec3 flatForward = normalizeOrFallback(warden.getBodyForwardFlat(), new Vec3(0.0D, 0.0D, 1.0D));
        double tiltRadians = Math.toRadians(WAVE_UPWARD_TILT_DEGREES);
        double horizontalScale = Math.cos(tiltRadians);
        double upwardScale = Math.sin(tiltRadians);

        Vec3 tiltedForward = normalizeOrFallback(
                new Vec3(flatForward.f_82479_ * horizontalScale, upwardScale, flatForward.f_82481_ * horizontalScale),
                flatForward);
        // Right is taken from the flat forward, not the tilted one, so the ellipse's horizontal
        // axis never tips with the tilt. Example: flat forward (0,0,1) gives right (1,0,0).
        Vec3 right = normalizeOrFallback(new Vec3(flatForward.f_82481_, 0.0D, -flatForward.f_82479_), new Vec3(1.0D, 0.0D, 0.0D));
        Vec3 up = normalizeOrFallback(tiltedForward.m_82537_(right), WORLD_UP);

        // The default branch covers wave index 3 and any later index.
        float strengthScale = switch (waveIndex) {
            case 0 -> 1.00F;
            case 1 -> 0.92F;
            case 2 -> 0.97F;
            default -> 0.88F;
        };

        ACTIVE_WAVES.add(new Shockwave(origin, tiltedForward, right, up, birthTime, strengthScale));

        // Waves are appended in birth order, so removing index 0 drops the oldest first.
        while (ACTIVE_WAVES.size() > MAX_STORED_WAVES) {
            ACTIVE_WAVES.remove(0);
        }
    }

    @Nullable
    private static ProjectedWave projectShockwave(Shockwave wave, double renderTime, Camera camera, Matrix4f projectionMatrix) {
        float age = wave.age(renderTime);
        if (age < 0.0F || age >= WAVE_LIFETIME_TICKS) {
            return null;
        }

        float progress = clamp01(age / WAVE_LIFETIME_TICKS);
        // smootherStep eases both ends. At progress 0.25 it gives about 0.104, and at 0.5 it gives
        // 0.5. Radius, thickness and forward travel all follow this same curve.
        float radiusProgress = smootherStep(progress);
        float thicknessProgress = smootherStep(progress);

        double radius = Mth.m_14139_(radiusProgress, WAVE_START_RADIUS, WAVE_END_RADIUS);
        double thickness = Mth.m_14139_(thicknessProgress, WAVE_START_THICKNESS, WAVE_END_THICKNESS);
        // The ring's center drifts forward along the tilted axis as it grows, reaching
        // WAVE_FORWARD_TRAVEL at the end of its life.
        Vec3 worldCenter = wave.origin.m_82549_(wave.forward.m_82490_(WAVE_FORWARD_TRAVEL * radiusProgress));

        ScreenPoint center = projectWorldPoint(worldCenter, camera, projectionMatrix);
        if (center == null) {
            return null;
        }

        // Estimate the projected basis from samples along the wave's right and
        // up axes, then scale it to the current radius.
        double basisSampleRadius = Math.min(radius, 0.75D);
        // Sampling at most 0.75 blocks from the center keeps both samples close to where the
        // projection is nearly linear. The offsets are then scaled up, e.g. radius 3.0 samples at
        // 0.75 and scales by 4. Small radii scale by 1, and the 0.001 floor avoids dividing by
        // zero.
        double radiusScale = radius / Math.max(basisSampleRadius, 0.001D);

        ScreenPoint rightSample = projectWorldPoint(worldCenter.m_82549_(wave.right.m_82490_(basisSampleRadius)), camera, projectionMatrix);
        ScreenPoint upperSample = projectWorldPoint(worldCenter.m_82549_(wave.up.m_82490_(basisSampleRadius)), camera, projectionMatrix);
        if (rightSample == null || upperSample == null) {
            return null;
        }

        float axisXx = (float) ((rightSample.x - center.x) * radiusScale);
        float axisXy = (float) ((rightSample.y - center.y) * radiusScale);
        float axisYx = (float) ((upperSample.x - center.x) * radiusScale);
        float axisYy = (float) ((upperSample.y - center.y) * radiusScale);

        // Solve for the screen-space depth gradient of the plane through the
        // center and the two axis samples.
        float rightDepthDelta = (float) ((rightSample.depth - center.depth) * radiusScale);
        float upperDepthDelta = (float) ((upperSample.depth - center.depth) * radiusScale);
        // Cramer's rule: find the gradient g with g·axisX = rightDepthDelta and g·axisY =
        // upperDepthDelta. If the axes are nearly parallel (|det| ≤ 1e-8), the gradient stays flat
        // at zero.
        float determinant = axisXx * axisYy - axisXy * axisYx;
        float depthGradientX = 0.0F;
        float depthGradientY = 0.0F;
        if (Math.abs(determinant) > 0.00000001F) {
            depthGradientX = (rightDepthDelta * axisYy - axisXy * upperDepthDelta) / determinant;
            depthGradientY = (axisXx * upperDepthDelta - rightDepthDelta * axisYx) / determinant;
            if (!Float.isFinite(depthGradientX) || !Float.isFinite(depthGradientY)) {
                depthGradientX = 0.0F;
                depthGradientY = 0.0F;
            } else {
                // Non-finite results fall back to zero and finite ones are limited to ±4, so a
                // near-singular solve cannot produce extreme depth slopes.
                depthGradientX = Mth.m_14036_(depthGradientX, -4.0F, 4.0F);
                depthGradientY = Mth.m_14036_(depthGradientY, -4.0F, 4.0F);
            }
        }

        double cameraPlaneSide = wave.forward.m_82526_(camera.m_90583_().m_82546_(worldCenter));
        // Which side of the wave's plane the camera is on; only consulted when the projected axes
        // are too close to parallel to give a winding.
        float fallbackOrientationSign = cameraPlaneSide >= 0.0D ? 1.0F : -1.0F;
        ProjectedBasis projectedBasis = stabilizeProjectedBasis(axisXx, axisXy, axisYx, axisYy, fallbackOrientationSign);
        if (projectedBasis == null) {
            return null;
        }

        axisXx = projectedBasis.axisXx;
        axisXy = projectedBasis.axisXy;
        axisYx = projectedBasis.axisYx;
        axisYy = projectedBasis.axisYy;

        float axisXLength = length(axisXx, axisXy);
        float axisYLength = length(axisYx, axisYy);
        float maximumAxis = Math.max(axisXLength, axisYLength);
        float approximateExtent = axisXLength + axisYLength;

        // Coarse cull: the sum of the axis lengths bounds the ellipse. The screen runs 0..1 and
        // allows a 0.10 margin beyond each edge.
        if (center.x + approximateExtent < -0.10F
                || center.x - approximateExtent > 1.10F
                || center.y + approximateExtent < -0.10F
                || center.y - approximateExtent > 1.10F) {
            return null;
        }

        // Fade in over the first 10% of life (1.8 ticks) and out over the last 26% (from about age
        // 13.3). Waves whose larger axis is under 0.022 of the screen are dimmed in proportion to
        // that size.
        float fadeIn = clamp01(progress / 0.10F);
        float fadeOut = clamp01((1.0F - progress) / 0.26F);
        float projectedVisibility = clamp01(maximumAxis / 0.022F);
        float strength = BASE_DISTORTION_STRENGTH * fadeIn * fadeOut * projectedVisibility * wave.strengthScale;
        if (strength <= 0.00001F) {
            return null;
        }

        // Thickness as a fraction of radius, limited to 0.075..0.55. At birth 0.68/0.40 = 1.7 is
        // cut to 0.55; at the end 0.44/5.75 ≈ 0.077.
        float normalizedThickness = Mth.m_14036_((float) (thickness / Math.max(radius, 0.001D)), 0.075F, 0.55F);
        // The 0.25 offset keeps tiny but strong waves competitive while still favoring waves that
        // cover more of the screen.
        float score = strength * (0.25F + maximumAxis);

        return new ProjectedWave(
                center.x,
                center.y,
                axisXx,
                axisXy,
                axisYx,
                axisYy,
                center.depth,
                depthGradientX,
                depthGradientY,
                normalizedThickness,
                strength,
                score);
    }

    @Nullable
    private static ProjectedBasis stabilizeProjectedBasis(float axisXx, float axisXy, float axisYx, float axisYy, float fallbackOrientationSign) {
        float axisXLength = length(axisXx, axisXy);
        float axisYLength = length(axisYx, axisYy);
        float maximumAxis = Math.max(axisXLength, axisYLength);
        if (maximumAxis < 0.001F) {
            return null;
        }

        // Keep the projected screen winding; the fallback sign is only used
        // when the determinant is too small to classify.
        float determinant = axisXx * axisYy - axisXy * axisYx;
        float orientationSign;
        if (determinant > 0.00000001F) {
            orientationSign = 1.0F;
        } else if (determinant < -0.00000001F) {
            orientationSign = -1.0F;
        } else {
            orientationSign = fallbackOrientationSign >= 0.0F ? 1.0F : -1.0F;
        }

        // Enforce a minimum minor-axis extent, proportional to the major axis,
        // so grazing views do not collapse the ellipse.
        float minimumMinorAxis = Mth.m_14036_(maximumAxis * 0.085F, 0.0035F, 0.018F);
        if (axisXLength >= axisYLength) {
            float majorX = axisXx / axisXLength;
            float majorY = axisXy / axisXLength;
            // The perpendicular is the major axis turned so that a positive component gives a
            // positive determinant. This keeps orientationSign meaning the same winding in both
            // branches.
            float perpendicularX = -majorY;
            float perpendicularY = majorX;
            float parallelComponent = axisYx * majorX + axisYy * majorY;
            float perpendicularComponent = axisYx * perpendicularX + axisYy * perpendicularY;
            if (Math.abs(perpendicularComponent) < minimumMinorAxis) {
                perpendicularComponent = orientationSign * minimumMinorAxis;
            }
            axisYx = majorX * parallelComponent + perpendicularX * perpendicularComponent;
            axisYy = majorY * parallelComponent + perpendicularY * perpendicularComponent;
        } else {
            float majorX = axisYx / axisYLength;
            float majorY = axisYy / axisYLength;
            // Here the minor axis is X, so the perpendicular points the other way to keep axisX ×
            // axisY carrying orientationSign.
            float perpendicularX = majorY;
            float perpendicularY = -majorX;
            float parallelComponent = axisXx * majorX + axisXy * majorY;
            float perpendicularComponent = axisXx * perpendicularX + axisXy * perpendicularY;
            if (Math.abs(perpendicularComponent) < minimumMinorAxis) {
                perpendicularComponent = orientationSign * minimumMinorAxis;
            }
            axisXx = majorX * parallelComponent + perpendicularX * perpendicularComponent;
            axisXy = majorY * parallelComponent + perpendicularY * perpendicularComponent;
        }

        determinant = axisXx * axisYy - axisXy * axisYx;
        if (!Float.isFinite(determinant) || Math.abs(determinant) < 0.000000001F) {
            return null;
        }

        return new ProjectedBasis(axisXx, axisXy, axisYx, axisYy);
    }

    @Nullable
    private static ScreenPoint projectWorldPoint(Vec3 worldPosition, Camera camera, Matrix4f projectionMatrix) {
        Vec3 relative = worldPosition.m_82546_(camera.m_90583_());
        Vector3f look = camera.m_253058_();
        Vector3f up = camera.m_253028_();
        Vector3f left = camera.m_252775_();

        // Negated because the camera supplies a left vector while view-space X points right.
        float viewX = (float) -(relative.f_82479_ * left.x() + relative.f_82480_ * left.y() + relative.f_82481_ * left.z());
        float viewY = (float) (relative.f_82479_ * up.x() + relative.f_82480_ * up.y() + relative.f_82481_ * up.z());
        float forwardDistance = (float) (relative.f_82479_ * look.x() + relative.f_82480_ * look.y() + relative.f_82481_ * look.z());
        if (!Float.isFinite(forwardDistance) || forwardDistance <= 0.01F) {
            return null;
        }

        // View space uses -Z as forward.
        Vector4f clipPosition = new Vector4f(viewX, viewY, -forwardDistance, 1.0F);
        projectionMatrix.transform(clipPosition);

        float clipW = clipPosition.w();
        if (!Float.isFinite(clipW) || clipW <= 0.001F) {
            return null;
        }

        float inverseW = 1.0F / clipW;
        float normalizedDeviceX = clipPosition.x() * inverseW;
        float normalizedDeviceY = clipPosition.y() * inverseW;
        float normalizedDeviceZ = clipPosition.z() * inverseW;
        if (!Float.isFinite(normalizedDeviceX)
                || !Float.isFinite(normalizedDeviceY)
                || !Float.isFinite(normalizedDeviceZ)) {
            return null;
        }

        // Maps the -1..1 range to 0..1 on each axis, matching the screen space the wave centers
        // and axes are expressed in.
        float screenX = normalizedDeviceX * 0.5F + 0.5F;
        float screenY = normalizedDeviceY * 0.5F + 0.5F;
        float depth = normalizedDeviceZ * 0.5F + 0.5F;
        return new ScreenPoint(screenX, screenY, Mth.m_14036_(depth, 0.0F, 1.0F));
    }

    @Nullable
    private static PostChain acquirePostEffect(Minecraft minecraft, long gameTick) {
        if (ownedPostChain == null) {
            if (gameTick < nextShaderLoadAttemptTick) {
                return null;
            }

            try {
                ownedPostChain = new PostChain(
                        minecraft.m_91097_(),
                        minecraft.m_91098_(),
                        minecraft.m_91385_(),
                        POST_EFFECT);
                postChainWidth = -1;
                postChainHeight = -1;
            } catch (Exception exception) {
                releaseOwnedPostEffect();
                nextShaderLoadAttemptTick = gameTick + 20L;
                return null;
            }
        }

        int requiredWidth = minecraft.m_91385_().f_83915_;
        int requiredHeight = minecraft.m_91385_().f_83916_;
        if (requiredWidth != postChainWidth || requiredHeight != postChainHeight) {
            ownedPostChain.m_110025_(requiredWidth, requiredHeight);
            postChainWidth = requiredWidth;
            postChainHeight = requiredHeight;
        }

        // A successful acquire clears any pending retry delay.
        nextShaderLoadAttemptTick = Long.MIN_VALUE;
        return ownedPostChain;
    }

    @Nullable
    private static EffectInstance getDistortionEffect(PostChain postChain) {
        // Only the first pass's shader receives the wave uniforms and depth sampler.
        List<PostPass> passes = ((PostChainAccessor) postChain).ydtwo$getPasses();
        if (passes.isEmpty()) {
            return null;
        }
        return passes.get(0).m_110074_();
    }

    private static void uploadWaves(EffectInstance effect, List<ProjectedWave> projectedWaves) {
        // Every slot is written each frame. Empty slots get zero strength, unit axes and far
        // depth, so values from an earlier frame's wave are not left behind.
        for (int slot = 0; slot < MAX_SHADER_WAVES; slot++) {
            if (slot < projectedWaves.size()) {
                ProjectedWave wave = projectedWaves.get(slot);
                setUniform2(effect, "Center" + slot, wave.centerX, wave.centerY);
                setUniform2(effect, "AxisX" + slot, wave.axisXx, wave.axisXy);
                setUniform2(effect, "AxisY" + slot, wave.axisYx, wave.axisYy);
                setUniform2(effect, "Wave" + slot, wave.normalizedThickness, wave.strength);
                setUniform3(effect, "Depth" + slot, wave.centerDepth, wave.depthGradientX, wave.depthGradientY);
            } else {
                setUniform2(effect, "Center" + slot, 0.0F, 0.0F);
                setUniform2(effect, "AxisX" + slot, 1.0F, 0.0F);
                setUniform2(effect, "AxisY" + slot, 0.0F, 1.0F);
                setUniform2(effect, "Wave" + slot, 0.05F, 0.0F);
                setUniform3(effect, "Depth" + slot, 1.0F, 0.0F, 0.0F);
            }
        }
    }

    private static void setUniform2(EffectInstance effect, String name, float first, float second) {
        Uniform uniform = effect.m_108952_(name);
        // Uniforms the shader does not declare are skipped rather than failing.
        if (uniform != null) {
            uniform.m_7971_(first, second);
        }
    }

    private static void setUniform3(EffectInstance effect, String name, float first, float second, float third) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) {
            uniform.m_5889_(first, second, third);
        }
    }

    private static void releaseOwnedPostEffect() {
        if (ownedPostChain != null) {
            ownedPostChain.close();
            ownedPostChain = null;
        }
        postChainWidth = -1;
        postChainHeight = -1;
    }

    private static void removeStaleEmitterStates(long gameTick) {
        Iterator<Map.Entry<Integer, EmitterState>> iterator = EMITTER_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            EmitterState state = iterator.next().getValue();
            // An emitter is forgotten once its warden has been unseen for more than 40 game ticks,
            // so a brief drop out of range keeps its roar progress.
            if (!state.seenThisFrame && gameTick - state.lastSeenGameTick > 40L) {
                iterator.remove();
            }
        }
    }

    /**
     * Resets everything, including the shader retry delay, so a new level starts loading the
     * effect immediately.
     */
    private static void clearAll() {
        EMITTER_STATES.clear();
        ACTIVE_WAVES.clear();
        releaseOwnedPostEffect();
        activeLevel = null;
        nextShaderLoadAttemptTick = Long.MIN_VALUE;
    }

    /**
     * If the vector is too short to normalize, the fallback is used, and if that is too short too,
     * +Z.
     */
    private static Vec3 normalizeOrFallback(Vec3 value, Vec3 fallback) {
        if (value.m_82556_() >= 0.00000001D) {
            return value.m_82541_();
        }
        if (fallback.m_82556_() >= 0.00000001D) {
            return fallback.m_82541_();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static float length(float x, float y) {
        return Mth.m_14116_(x * x + y * y);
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
     * 6t⁵ − 15t⁴ + 10t³ on the clamped input: 0 at 0, 1 at 1, with zero slope and curvature at
     * both ends.
     */
    private static float smootherStep(float value) {
        float progress = clamp01(value);
        return progress * progress * progress * (progress * (progress * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Per-warden progress; actionId starts at Integer.MIN_VALUE so the first frame a warden is
     * seen always counts as a new action.
     */
    private static final class EmitterState {
        private int actionId = Integer.MIN_VALUE;
        private float previousVisualTick;
        /**
         * Bit i is set once wave i of the current action has been handled.
         */
        private int emittedWaveMask;
        private boolean seenThisFrame;
        private long lastSeenGameTick;
    }

    /**
     * A wave's fixed world frame and birth time; its size and position are recomputed from age
     * each frame.
     */
    private static final class Shockwave {
        private final Vec3 origin;
        private final Vec3 forward;
        private final Vec3 right;
        private final Vec3 up;
        private final double birthTime;
        private final float strengthScale;

        private Shockwave(Vec3 origin, Vec3 forward, Vec3 right, Vec3 up, double birthTime, float strengthScale) {
            this.origin = origin;
            this.forward = forward;
            this.right = right;
            this.up = up;
            this.birthTime = birthTime;
            this.strengthScale = strengthScale;
        }

        /**
         * Age in ticks on the renderTime scale, fractional between game ticks.
         */
        private float age(double renderTime) {
            return (float) (renderTime - birthTime);
        }
    }

    private static final class ScreenPoint {
        private final float x;
        private final float y;
        private final float depth;

        private ScreenPoint(float x, float y, float depth) {
            this.x = x;
            this.y = y;
            this.depth = depth;
        }
    }

    /**
     * The two screen-space ellipse axes returned by stabilizeProjectedBasis.
     */
    private static final class ProjectedBasis {
        private final float axisXx;
        private final float axisXy;
        private final float axisYx;
        private final float axisYy;

        private ProjectedBasis(float axisXx, float axisXy, float axisYx, float axisYy) {
            this.axisXx = axisXx;
            this.axisXy = axisXy;
            this.axisYx = axisYx;
            this.axisYy = axisYy;
        }
    }

    /**
     * One wave in the exact form uploadWaves writes to the shader; score is used only for ranking.
     */
    private static final class ProjectedWave {
        private final float centerX;
        private final float centerY;
        private final float axisXx;
        private final float axisXy;
        private final float axisYx;
        private final float axisYy;
        private final float centerDepth;
        private final float depthGradientX;
        private final float depthGradientY;
        private final float normalizedThickness;
        private final float strength;
        private final float score;

        private ProjectedWave(float centerX, float centerY, float axisXx, float axisXy, float axisYx, float axisYy, float centerDepth, float depthGradientX, float depthGradientY, float normalizedThickness, float strength, float score) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.axisXx = axisXx;
            this.axisXy = axisXy;
            this.axisYx = axisYx;
            this.axisYy = axisYy;
            this.centerDepth = centerDepth;
            this.depthGradientX = depthGradientX;
            this.depthGradientY = depthGradientY;
            this.normalizedThickness = normalizedThickness;
            this.strength = strength;
            this.score = score;
        }
    }
}
