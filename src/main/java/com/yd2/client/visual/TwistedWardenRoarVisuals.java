/*
 * Draws client-side glow effects for twisted warden bosses: a spray of small camera-facing squares
 * that fly out from the mouth during the roar window, and a fading translucent box plus a burst of
 * squares around each summon marker. onRenderLevel acts only at the AFTER_PARTICLES stage. It
 * finds wardens and markers near the player and adds one batch of roar squares per game tick for
 * each roaring warden. It then draws every live square and marker into one buffer and flushes it.
 * Roar squares are stored in the static ROAR_STATES map with their birth tick and path, while
 * summon squares are rebuilt every frame from a seed taken from the marker id. ROAR_STATES and
 * activeLevel persist across frames and are reset when the level changes or goes away.
 */
package com.yd2.client.visual;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Registered on the Forge bus for the client only, so the static handler receives render events
 * without any instance being created.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenRoarVisuals {
	/**
	 * Vertical axis used for upward pushes and for lifting the arc control points.
	 */
	private static final Vec3 WORLD_UP = new Vec3(0.0D, 1.0D, 0.0D);

	private static final double SEARCH_RADIUS = 128.0D;
	private static final int ROAR_SQUARES_PER_TICK = 8;
	/**
	 * Per-warden cap; the oldest squares sit at the front of the list and are dropped first. With
	 * 8 squares per tick and at most 24 ticks of life, about 200 squares are live in steady state.
	 */
	private static final int MAX_ROAR_SQUARES_PER_WARDEN = 260;
	private static final int MIN_ROAR_SQUARE_LIFETIME = 12;
	/**
	 * Inclusive bounds: emitRoarSquares draws 12 + nextInt(13), giving 12 to 24 ticks.
	 */
	private static final int MAX_ROAR_SQUARE_LIFETIME = 24;
	/**
	 * Edge length in blocks, scaled per square by a factor between 0.90 and 2.00.
	 */
	private static final float BASE_SQUARE_SIZE = 0.105F;

	private static final int SUMMON_SQUARE_COUNT = 36;
	/**
	 * Face alpha at box age 0, before the quadratic fade scales it toward zero.
	 */
	private static final float SUMMON_BOX_FACE_ALPHA = 0.28F;

	/**
	 * Colours are packed as opaque ARGB; withAlpha replaces the alpha byte at draw time.
	 */
	private static final int COLOR_FRONT = rgb(200, 255, 255);
	private static final int COLOR_MID = rgb(116, 240, 250);
	private static final int COLOR_REAR = rgb(32, 153, 184);
	private static final int COLOR_EDGE = rgb(141, 244, 250);
	/**
	 * The order matters to seeded paths, because randomBlue indexes this array with the shared
	 * Random.
	 */
	private static final int[] COLORS = new int[]{COLOR_FRONT, COLOR_MID, COLOR_EDGE, COLOR_REAR};

	/**
	 * Keyed by entity id; an entry stays until its warden stops roaring and all its squares have
	 * expired.
	 */
	private static final Map<Integer, RoarState> ROAR_STATES = new HashMap<>();
	private static final RenderType RENDER_TYPE = RoarRenderTypes.roarGlow();
	/**
	 * Level that ROAR_STATES belongs to, compared by identity so that ids from an old level are
	 * never reused.
	 */
	private static ClientLevel activeLevel;

	private TwistedWardenRoarVisuals() {
	}

	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// Only this stage is handled, so squares are emitted and drawn once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}

		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		if (level == null || minecraft.f_91074_ == null) {
			clearAll();
			return;
		}

		// Entity ids can repeat in a new level, so leftover squares would attach to unrelated
		// entities without this reset.
		if (level != activeLevel) {
			clearAll();
			activeLevel = level;
		}

		// Wardens that are out of range or gone keep roaring false, so their entries are removed
		// once their squares expire.
		for (RoarState state : ROAR_STATES.values()) {
			state.roaring = false;
		}

		AABB searchBox = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RADIUS);
		List<TwistedWardenEntity> wardens = level.m_6443_(TwistedWardenEntity.class, searchBox, Entity::m_6084_);
		// Markers are searched in a box 24 blocks larger than the one used for wardens.
		List<TwistedWardenSummonMarkerEntity> markers = level.m_6443_(TwistedWardenSummonMarkerEntity.class, searchBox.m_82400_(24.0D), marker -> !marker.m_213877_());

		float partialTick = event.getPartialTick();
		long gameTime = level.m_46467_();

		for (TwistedWardenEntity warden : wardens) {
			RoarState state = ROAR_STATES.computeIfAbsent(warden.m_19879_(), id -> new RoarState());
			float tick = warden.getActionVisualTick(partialTick);
			state.roaring = warden.getActionId() == TwistedWardenEntity.ACTION_ROAR
					&& tick >= TwistedWardenEntity.ROAR_EFFECT_START_TICK
					&& tick <= TwistedWardenEntity.ROAR_EFFECT_END_TICK;

			// Emit at most one batch of squares per game tick
			if (!state.roaring || state.lastEmissionTick == gameTime) {
				continue;
			}

			emitRoarSquares(warden, state, gameTime, partialTick);
			// Several frames fall within one game tick; recording the tick makes only the first of
			// them emit. At 60 fps that is one batch in every three frames.
			state.lastEmissionTick = gameTime;
		}

		// Nothing is stored and no marker is present, so the buffer is never requested.
		if (ROAR_STATES.isEmpty() && markers.isEmpty()) {
			return;
		}

		// Every vertex is made relative to the camera before it goes through the pose matrix.
		Vec3 cameraPos = minecraft.f_91063_.m_109153_().m_90583_();
		PoseStack poseStack = event.getPoseStack();
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
		VertexConsumer consumer = bufferSource.m_6299_(RENDER_TYPE);

		// Expiry and drawing share one pass, so squares are pruned only while this handler runs.
		Iterator<Map.Entry<Integer, RoarState>> iterator = ROAR_STATES.entrySet().iterator();
		while (iterator.hasNext()) {
			RoarState state = iterator.next().getValue();
			Iterator<RoarSquare> squareIterator = state.squares.iterator();
			while (squareIterator.hasNext()) {
				RoarSquare square = squareIterator.next();
				// Example: born at tick 100, drawn at gameTime 110 with partialTick 0.5, age is
				// 10.5; with a lifetime of 12 it is still drawn, and it is removed once age
				// reaches 12.
				float age = gameTime - square.birthTick + partialTick;
				if (age >= square.lifetimeTicks) {
					squareIterator.remove();
					continue;
				}

				renderRoarSquare(square, age, cameraPos, consumer, pose);
			}

			// Entries outlive the roar window until their last square has faded.
			if (!state.roaring && state.squares.isEmpty()) {
				iterator.remove();
			}
		}

		for (TwistedWardenSummonMarkerEntity marker : markers) {
			renderSummonMarker(level, marker, partialTick, cameraPos, consumer, pose);
		}

		// Flushes this render type's batch so the quads are drawn at this stage.
		bufferSource.m_109912_(RENDER_TYPE);
	}

	/**
	 * Adds eight squares, each following a quadratic curve from the mouth to a random end point
	 * ahead of the warden.
	 */
	private static void emitRoarSquares(TwistedWardenEntity warden, RoarState state, long gameTime, float partialTick) {
		Vec3 mouth = warden.getRoarMouthVisualOrigin(partialTick);
		Vec3 front = normalizeOrFallback(warden.getBodyForwardFlat(), new Vec3(0.0D, 0.0D, 1.0D));
		// Horizontal perpendicular of front: (x, 0, z) becomes (z, 0, -x), so a front of (0, 0, 1)
		// gives a side of (1, 0, 0).
		Vec3 side = new Vec3(front.f_82481_, 0.0D, -front.f_82479_);
		side = normalizeOrFallback(side, new Vec3(1.0D, 0.0D, 0.0D));

		// Multiplication binds tighter than XOR; the seed depends only on the warden id and the
		// tick.
		long seed = warden.m_19879_() * 341873128712L ^ gameTime * 132897987541L ^ 0x74f0fa5a19L;
		Random random = new Random(seed);

		for (int i = 0; i < ROAR_SQUARES_PER_TICK; i++) {
			// Side push spans ±0.975, up push spans -0.18 to 0.87 and forward push spans 0.78 to
			// 1.40, so every direction leans forward.
			double sidePush = (random.nextDouble() - 0.5D) * 1.95D;
			double upPush = -0.18D + random.nextDouble() * 1.05D;
			double forwardPush = 0.78D + random.nextDouble() * 0.62D;
			Vec3 direction = normalizeOrFallback(front.m_82490_(forwardPush)
					.m_82549_(side.m_82490_(sidePush))
					.m_82549_(WORLD_UP.m_82490_(upPush)), front);

			// Path length runs from 2.25 to 8 blocks.
			double length = 2.25D + random.nextDouble() * 5.75D;
			Vec3 end = mouth.m_82549_(direction.m_82490_(length));
			Vec3 curveSide = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
			curveSide = normalizeOrFallback(curveSide, side);
			// Raising the control point 0.18 to 1.23 above the midpoint, with a sideways shift of
			// up to ±0.625, bends the path into an arc.
			Vec3 control = midpoint(mouth, end)
					.m_82549_(WORLD_UP.m_82490_(0.18D + random.nextDouble() * 1.05D))
					.m_82549_(curveSide.m_82490_((random.nextDouble() - 0.5D) * 1.25D));

			int lifetime = MIN_ROAR_SQUARE_LIFETIME + random.nextInt(MAX_ROAR_SQUARE_LIFETIME - MIN_ROAR_SQUARE_LIFETIME + 1);
			float size = BASE_SQUARE_SIZE * (0.90F + random.nextFloat() * 1.10F);
			int color = randomBlue(random);
			float baseAlpha = 0.80F + random.nextFloat() * 0.20F;
			state.squares.add(new RoarSquare(gameTime, lifetime, mouth, control, end, size, color, baseAlpha));
		}

		// remove(0) shifts the whole list, but it only runs when the count exceeds 260.
		while (state.squares.size() > MAX_ROAR_SQUARES_PER_WARDEN) {
			state.squares.remove(0);
		}
	}

	private static void renderRoarSquare(RoarSquare square, float age, Vec3 cameraPos, VertexConsumer consumer, Matrix4f pose) {
		// The position eases with smootherStep, alpha rises over the first 6% of life and falls
		// over the last 10%. Example: linear 0.03 gives fadeIn 0.5, and linear 0.95 gives fadeOut
		// 0.5.
		float linear = clamp01(age / square.lifetimeTicks);
		float progress = smootherStep(linear);
		Vec3 position = quadraticBezier(square.start, square.control, square.end, progress);
		float fadeIn = clamp01(linear / 0.06F);
		float fadeOut = clamp01((1.0F - linear) / 0.10F);
		float alpha = square.baseAlpha * fadeIn * fadeOut;
		// Squares that are nearly invisible are skipped rather than sent as vertices.
		if (alpha <= 0.01F) {
			return;
		}

		drawBillboardSquare(consumer, pose, cameraPos, position, square.size, withAlpha(square.color, alpha));
	}

	private static void renderSummonMarker(ClientLevel level, TwistedWardenSummonMarkerEntity marker, float partialTick, Vec3 cameraPos, VertexConsumer consumer, Matrix4f pose) {
		float age = marker.f_19797_ + partialTick;
		Entity targetEntity = level.m_6815_(marker.getTargetEntityId());
		Vec3 origin;
		float width;
		float height;
		// A live target is followed at its interpolated position and size; otherwise the marker's
		// own position and stored target size are used.
		if (targetEntity != null && targetEntity.m_6084_()) {
			origin = interpolatedPosition(targetEntity, partialTick);
			width = targetEntity.m_20205_();
			height = targetEntity.m_20206_();
		} else {
			origin = interpolatedPosition(marker, partialTick);
			width = marker.getTargetWidth();
			height = marker.getTargetHeight();
		}
		// Example at half the box lifetime: eased is 0.875, scale is 0.82 + 0.875 × 0.34 ≈ 1.12,
		// and fade is 0.25, so alpha is 0.07 × 255, which truncates to 17.
		if (age < TwistedWardenSummonMarkerEntity.BOX_LIFETIME_TICKS) {
			float boxProgress = clamp01(age / (float) TwistedWardenSummonMarkerEntity.BOX_LIFETIME_TICKS);
			float eased = easeOutCubic(boxProgress);
			float scale = Mth.m_14179_(eased, 0.82F, 1.16F);
			float fade = 1.0F - boxProgress;
			fade *= fade;
			renderFilledSummonBox(origin, width * scale, height * scale, cameraPos, consumer, pose, withAlpha(COLOR_MID, fade * SUMMON_BOX_FACE_ALPHA));
		}

		renderSummonSquares(marker, origin, width, height, age, cameraPos, consumer, pose);
	}

	/**
	 * Squares are derived from time since the marker's creation instead of stored, so nothing is
	 * kept per marker.
	 */
	private static void renderSummonSquares(TwistedWardenSummonMarkerEntity marker, Vec3 origin, float width, float height, float age, Vec3 cameraPos, VertexConsumer consumer, Matrix4f pose) {
		Vec3 center = origin.m_82520_(0.0D, height * 0.50D, 0.0D);
		// Seeded by the marker id so every frame recreates the same square paths
		long seed = marker.m_19879_() * 9182736451L ^ 0x20a9b8c8ffL;
		Random random = new Random(seed);

		// Every random draw happens before the visibility check, so each square uses the same
		// numbers every frame. Moving the check earlier would shift the parameters of later
		// squares between frames.
		for (int i = 0; i < SUMMON_SQUARE_COUNT; i++) {
			float spawnDelay = random.nextFloat() * 3.0F;
			float lifetime = 8.0F + random.nextFloat() * 10.0F;
			// Each square starts 0 to 3 ticks after the marker and lives 8 to 18 ticks.
			float local = age - spawnDelay;

			double dx = random.nextDouble() * 2.0D - 1.0D;
			// dy spans -0.70 to 1.30, biasing the bursts upward.
			double dy = random.nextDouble() * 2.0D - 0.70D;
			double dz = random.nextDouble() * 2.0D - 1.0D;
			Vec3 direction = normalizeOrFallback(new Vec3(dx, dy, dz), WORLD_UP);

			// Squares start at least 0.28 blocks out from the centre, even for very thin targets.
			double startDistance = Math.max(0.28D, width * (0.20D + random.nextDouble() * 0.28D));
			Vec3 start = center.m_82549_(direction.m_82490_(startDistance));
			double travel = 1.20D + random.nextDouble() * 3.35D;
			// The end point is lifted a further 0.12 to 1.02 blocks, so squares drift upward.
			Vec3 end = start.m_82549_(direction.m_82490_(travel)).m_82520_(0.0D, 0.12D + random.nextDouble() * 0.90D, 0.0D);
			Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
			side = normalizeOrFallback(side, new Vec3(1.0D, 0.0D, 0.0D));
			Vec3 control = midpoint(start, end)
					.m_82549_(WORLD_UP.m_82490_(0.16D + random.nextDouble() * 0.72D))
					.m_82549_(side.m_82490_((random.nextDouble() - 0.5D) * 0.90D));

			float size = BASE_SQUARE_SIZE * (0.90F + random.nextFloat() * 1.10F);
			int color = randomBlue(random);
			float baseAlpha = 0.76F + random.nextFloat() * 0.24F;

			if (local < 0.0F || local >= lifetime) {
				continue;
			}

			float linear = clamp01(local / lifetime);
			Vec3 position = quadraticBezier(start, control, end, smootherStep(linear));
			float fadeIn = clamp01(linear / 0.06F);
			float fadeOut = clamp01((1.0F - linear) / 0.10F);
			float alpha = baseAlpha * fadeIn * fadeOut;
			if (alpha <= 0.01F) {
				continue;
			}

			drawBillboardSquare(consumer, pose, cameraPos, position, size, withAlpha(color, alpha));
		}
	}

	/**
	 * Box centred horizontally on the feet and rising by height; six faces of four vertices each,
	 * matching the QUADS mode.
	 */
	private static void renderFilledSummonBox(Vec3 feetCenter, float width, float height, Vec3 cameraPos, VertexConsumer consumer, Matrix4f pose, int color) {
		double hw = width * 0.50D;
		double minX = feetCenter.f_82479_ - hw;
		double maxX = feetCenter.f_82479_ + hw;
		double minY = feetCenter.f_82480_;
		double maxY = feetCenter.f_82480_ + height;
		double minZ = feetCenter.f_82481_ - hw;
		double maxZ = feetCenter.f_82481_ + hw;

		Vec3 p000 = new Vec3(minX, minY, minZ);
		Vec3 p100 = new Vec3(maxX, minY, minZ);
		Vec3 p110 = new Vec3(maxX, minY, maxZ);
		Vec3 p010 = new Vec3(minX, minY, maxZ);
		Vec3 p001 = new Vec3(minX, maxY, minZ);
		Vec3 p101 = new Vec3(maxX, maxY, minZ);
		Vec3 p111 = new Vec3(maxX, maxY, maxZ);
		Vec3 p011 = new Vec3(minX, maxY, maxZ);

		drawWorldQuad(consumer, pose, cameraPos, p000, p010, p110, p100, color);
		drawWorldQuad(consumer, pose, cameraPos, p001, p101, p111, p011, color);
		drawWorldQuad(consumer, pose, cameraPos, p000, p100, p101, p001, color);
		drawWorldQuad(consumer, pose, cameraPos, p010, p011, p111, p110, color);
		drawWorldQuad(consumer, pose, cameraPos, p000, p001, p011, p010, color);
		drawWorldQuad(consumer, pose, cameraPos, p100, p110, p111, p101, color);
	}

	private static void drawWorldQuad(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
		vertex(consumer, pose, a.m_82546_(cameraPos), color);
		vertex(consumer, pose, b.m_82546_(cameraPos), color);
		vertex(consumer, pose, c.m_82546_(cameraPos), color);
		vertex(consumer, pose, d.m_82546_(cameraPos), color);
	}

	/**
	 * Rotating the unit X and Y axes by the camera rotation makes the square face the viewer; the
	 * corners are p ± right ± up, each scaled by half the size.
	 */
	private static void drawBillboardSquare(VertexConsumer consumer, Matrix4f pose, Vec3 cameraPos, Vec3 worldPos, float size, int color) {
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

		Vec3 p = worldPos.m_82546_(cameraPos);
		vertex(consumer, pose, new Vec3(p.f_82479_ - rx - ux, p.f_82480_ - ry - uy, p.f_82481_ - rz - uz), color);
		vertex(consumer, pose, new Vec3(p.f_82479_ + rx - ux, p.f_82480_ + ry - uy, p.f_82481_ + rz - uz), color);
		vertex(consumer, pose, new Vec3(p.f_82479_ + rx + ux, p.f_82480_ + ry + uy, p.f_82481_ + rz + uz), color);
		vertex(consumer, pose, new Vec3(p.f_82479_ - rx + ux, p.f_82480_ - ry + uy, p.f_82481_ - rz + uz), color);
	}

	/**
	 * Unpacks ARGB into red, green, blue and alpha bytes in the order the consumer expects.
	 */
	private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 pos, int color) {
		consumer.m_252986_(pose, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
				.m_6122_(color >>> 16 & 255, color >>> 8 & 255, color & 255, color >>> 24 & 255)
				.m_5752_();
	}

	/**
	 * Blends from the previous tick position to the current one, with partialTick clamped to 0..1.
	 */
	private static Vec3 interpolatedPosition(Entity entity, float partialTick) {
		float pt = Mth.m_14036_(partialTick, 0.0F, 1.0F);
		return new Vec3(
				Mth.m_14139_(pt, entity.f_19854_, entity.m_20185_()),
				Mth.m_14139_(pt, entity.f_19855_, entity.m_20186_()),
				Mth.m_14139_(pt, entity.f_19856_, entity.m_20189_())
		);
	}

	private static Vec3 midpoint(Vec3 first, Vec3 second) {
		return first.m_82549_(second).m_82490_(0.5D);
	}

	/**
	 * Computes (1-t)²·start + 2(1-t)t·control + t²·end; at t = 0.5 that is a quarter of start,
	 * half of control and a quarter of end.
	 */
	private static Vec3 quadraticBezier(Vec3 start, Vec3 control, Vec3 end, float t) {
		double clamped = clamp01(t);
		double inv = 1.0D - clamped;
		return start.m_82490_(inv * inv).m_82549_(control.m_82490_(2.0D * inv * clamped)).m_82549_(end.m_82490_(clamped * clamped));
	}

	/**
	 * A squared-length threshold of 1e-8 rejects vectors shorter than 1e-4; +Z is the last resort
	 * so that a unit vector is always returned.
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

	/**
	 * 1 - (1-x)³; for example 0.5 maps to 0.875.
	 */
	private static float easeOutCubic(float value) {
		float x = clamp01(value);
		float inv = 1.0F - x;
		return 1.0F - inv * inv * inv;
	}

	/**
	 * 6x⁵ - 15x⁴ + 10x³ has zero slope and curvature at both ends; 0.5 maps to 0.5.
	 */
	private static float smootherStep(float value) {
		float x = clamp01(value);
		return x * x * x * (x * (x * 6.0F - 15.0F) + 10.0F);
	}

	private static int rgb(int r, int g, int b) {
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	/**
	 * alpha × 255 is truncated and then clamped; for example 0.5 becomes 127.
	 */
	private static int withAlpha(int color, float alpha) {
		int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
		return a << 24 | color & 0x00FFFFFF;
	}

	private static int randomBlue(Random random) {
		return COLORS[random.nextInt(COLORS.length)];
	}

	private static void clearAll() {
		ROAR_STATES.clear();
		activeLevel = null;
	}

	/**
	 * lastEmissionTick starts at Long.MIN_VALUE so the first roaring tick always emits.
	 */
	private static final class RoarState {
		private final List<RoarSquare> squares = new ArrayList<>();
		private boolean roaring;
		private long lastEmissionTick = Long.MIN_VALUE;
	}

	private static final class RoarSquare {
		private final long birthTick;
		private final float lifetimeTicks;
		private final Vec3 start;
		private final Vec3 control;
		private final Vec3 end;
		private final float size;
		private final int color;
		private final float baseAlpha;

		private RoarSquare(long birthTick, float lifetimeTicks, Vec3 start, Vec3 control, Vec3 end, float size, int color, float baseAlpha) {
			this.birthTick = birthTick;
			this.lifetimeTicks = lifetimeTicks;
			this.start = start;
			this.control = control;
			this.end = end;
			this.size = size;
			this.color = color;
			this.baseAlpha = baseAlpha;
		}
	}

	/**
	 * Extends RenderType so its protected state constants and factory are reachable; the
	 * constructor throws after super, so only the static factory is used.
	 */
	private static final class RoarRenderTypes extends RenderType {
		private RoarRenderTypes(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
			throw new IllegalStateException("RoarRenderTypes should not be constructed");
		}

		/**
		 * The vertex format must match vertex(), which writes only position and colour.
		 * Sort-on-upload is set to true, and the buffer size is 131072.
		 */
		private static RenderType roarGlow() {
			RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
					.m_173292_(RenderType.f_173091_)
					.m_110685_(RenderType.f_110136_)
					.m_110661_(RenderType.f_110110_)
					.m_110687_(RenderType.f_110115_)
					.m_110663_(RenderType.f_110113_)
					.m_110691_(false);

			return RenderType.m_173215_(
					"ydtwo:twisted_warden_roar_glow",
					DefaultVertexFormat.f_85815_,
					VertexFormat.Mode.QUADS,
					131072,
					false,
					true,
					state
			);
		}
	}
}
