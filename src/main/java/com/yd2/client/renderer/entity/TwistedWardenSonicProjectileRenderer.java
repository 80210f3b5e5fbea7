/*
 * Draws the sonic projectile as a spinning, layered cube with a camera-facing ribbon trail while
 * it flies, and as a rising ring of small camera-facing squares while it is impacting. The render
 * method shifts the pose by the gap between the tick-interpolated position and the entity's
 * smoothed render position. It then draws three passes, flushing after each: a depth-mask pass of
 * the core cube, a visual pass of trail, burst and cube, and a second depth-mask pass over the
 * same geometry. Trail and burst vertices are built in world space and offset by the render
 * position before going through the unrotated matrix. The cube goes through its own pose-stack
 * rotations. Colours are packed ARGB ints throughout.
 */
package com.yd2.client.renderer.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.yd2.entity.projectile.TwistedWardenSonicProjectileEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class TwistedWardenSonicProjectileRenderer extends EntityRenderer<TwistedWardenSonicProjectileEntity> {
	/**
	 * Full edge length of the opaque core cube; emitCube halves it, so 0.50 gives corners at
	 * ±0.25.
	 */
	private static final float CUBE_SIZE = 0.50F;
	/**
	 * How far behind the render position, along the travel direction, the trail's first point is
	 * placed.
	 */
	private static final float TRAIL_HEAD_INSET = 0.12F;
	/**
	 * Slightly smaller than CUBE_SIZE, so the masking cube stays just inside the visible core.
	 */
	private static final float DEPTH_CORE_SIZE = 0.49F;
	private static final int COLOR_CORE = rgba(255, 255, 255, 255);
	private static final int COLOR_BLOOM = rgba(3, 207, 210, 255);
	private static final int COLOR_BLOOM_FAINT = rgba(3, 207, 210, 80);

	/**
	 * Both render types are built once, when the class loads, through the nested subclass, which
	 * can reach RenderType's protected factory and state constants.
	 */
	private static final RenderType VISUAL_RENDER_TYPE = SonicProjectileRenderTypes.sonicProjectileVisual();
	private static final RenderType DEPTH_MASK_RENDER_TYPE = SonicProjectileRenderTypes.sonicProjectileDepthMask();

	public TwistedWardenSonicProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void m_7392_(TwistedWardenSonicProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// Interpolates the entity's previous and current coordinates by partialTick. Subtracting
		// this from the smoothed render position gives the extra offset that moves all drawing
		// onto getSmoothRenderPosition.
		Vec3 dispatcherPosition = new Vec3(
			Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
			Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
			Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
		Vec3 renderPosition = entity.getSmoothRenderPosition(partialTick);
		Vec3 visualOffset = renderPosition.m_82546_(dispatcherPosition);

		// The push is matched by the pop before the super call, so the visual offset does not leak
		// into the base renderer.
		poseStack.m_85836_();
		poseStack.m_85837_(visualOffset.f_82479_, visualOffset.f_82480_, visualOffset.f_82481_);

		// The core cube is written through the mask type and flushed before any translucent
		// geometry. Flushing only takes effect when the source is an immediate BufferSource; any
		// other source keeps its own batching order.
		VertexConsumer orbDepthConsumer = bufferSource.m_6299_(DEPTH_MASK_RENDER_TYPE);
		renderRotatingCubeDepthMask(entity, partialTick, poseStack, orbDepthConsumer);
		flushRenderType(bufferSource, DEPTH_MASK_RENDER_TYPE);

		VertexConsumer visualConsumer = bufferSource.m_6299_(VISUAL_RENDER_TYPE);
		// This matrix carries the offset translation but none of the cube rotations. Trail and
		// burst points, given relative to renderPosition, therefore land around the smoothed
		// position.
		Matrix4f visualMatrix = poseStack.m_85850_().m_252922_();
		renderTrail(entity, partialTick, renderPosition, visualConsumer, visualMatrix);
		renderImpactBurst(entity, partialTick, renderPosition, visualConsumer, visualMatrix);
		renderRotatingCube(entity, partialTick, poseStack, visualConsumer);
		flushRenderType(bufferSource, VISUAL_RENDER_TYPE);

		// After the colour pass is flushed, the same trail, burst and core-cube shapes are sent
		// again through the mask type.
		VertexConsumer sceneDepthConsumer = bufferSource.m_6299_(DEPTH_MASK_RENDER_TYPE);
		Matrix4f sceneDepthMatrix = poseStack.m_85850_().m_252922_();
		renderTrail(entity, partialTick, renderPosition, sceneDepthConsumer, sceneDepthMatrix);
		renderImpactBurst(entity, partialTick, renderPosition, sceneDepthConsumer, sceneDepthMatrix);
		renderRotatingCubeDepthMask(entity, partialTick, poseStack, sceneDepthConsumer);
		flushRenderType(bufferSource, DEPTH_MASK_RENDER_TYPE);

		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
	}

	private static void flushRenderType(MultiBufferSource bufferSource, RenderType renderType) {
		if (bufferSource instanceof MultiBufferSource.BufferSource immediate) {
			immediate.m_109912_(renderType);
		}
	}

	/**
	 * Draws three nested cubes sharing one scale and rotation: two translucent bloom shells (0.825
	 * and 0.59) first, then the core. Each rotation angle grows with visual age, and the first two
	 * also grow with speed. For example, age 10 and speed 1 give 10 × (13 + 11) = 240 for the
	 * first axis.
	 */
	private static void renderRotatingCube(TwistedWardenSonicProjectileEntity entity, float partialTick, PoseStack poseStack, VertexConsumer consumer) {
		float age = entity.getVisualAge(partialTick);
		float speed = entity.getVisualSpeed();
		float pulse = 1.0F + Mth.m_14031_(age * 0.42F) * 0.075F;
		float impactProgress = entity.getImpactProgress(partialTick);
		// Outside an impact the alpha factor stays 1. During an impact it is 1 − progress: at
		// progress 0.25 the outer shell alpha becomes 0.24 × 0.75 = 0.18, which withAlpha turns
		// into 45.
		float impactFade = entity.isImpacting() ? 1.0F - impactProgress : 1.0F;
		float impactScale = entity.isImpacting() ? Mth.m_14179_(impactProgress, 1.0F, 1.42F) : 1.0F;
		float finalScale = pulse * impactScale;

		poseStack.m_85836_();
		poseStack.m_85841_(finalScale, finalScale, finalScale);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (13.0F + speed * 11.0F)));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(age * (9.0F + speed * 7.0F)));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 5.0F));

		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		emitCube(consumer, matrix, 0.825F, withAlpha(COLOR_BLOOM, 0.24F * impactFade));
		emitCube(consumer, matrix, 0.59F, withAlpha(COLOR_BLOOM, 0.46F * impactFade));
		emitCube(consumer, matrix, CUBE_SIZE, withAlpha(COLOR_CORE, impactFade));
		poseStack.m_85849_();
	}

	/**
	 * Must repeat renderRotatingCube's pulse, impact scale and three rotations step for step, or
	 * the mask cube drifts out of line with the visible one. Unlike that method, it never fades.
	 */
	private static void renderRotatingCubeDepthMask(TwistedWardenSonicProjectileEntity entity, float partialTick, PoseStack poseStack, VertexConsumer consumer) {
		float age = entity.getVisualAge(partialTick);
		float speed = entity.getVisualSpeed();
		float pulse = 1.0F + Mth.m_14031_(age * 0.42F) * 0.075F;
		float impactProgress = entity.getImpactProgress(partialTick);
		float impactScale = entity.isImpacting() ? Mth.m_14179_(impactProgress, 1.0F, 1.42F) : 1.0F;
		float finalScale = pulse * impactScale;

		poseStack.m_85836_();
		poseStack.m_85841_(finalScale, finalScale, finalScale);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (13.0F + speed * 11.0F)));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(age * (9.0F + speed * 7.0F)));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(age * 5.0F));

		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		emitCube(consumer, matrix, DEPTH_CORE_SIZE, COLOR_CORE);
		poseStack.m_85849_();
	}

	/**
	 * Nothing is drawn during an impact or when fewer than three trail points exist. The travel
	 * direction comes from the visual velocity when it is non-zero. Otherwise it points from the
	 * first trail point toward the render position, falling back to +Z when those coincide.
	 */
	private static void renderTrail(TwistedWardenSonicProjectileEntity entity, float partialTick, Vec3 renderPosition, VertexConsumer consumer, Matrix4f matrix) {
		if (entity.isImpacting()) {
			return;
		}

		java.util.List<Vec3> trail = entity.getTrailPositions();
		if (trail.size() < 3) {
			return;
		}

		Vec3 cameraPosition = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
		Vec3 visualVelocity = entity.getVisualVelocity();
		Vec3 forward;

		if (visualVelocity.m_82556_() >= 1.0E-8D) {
			forward = visualVelocity.m_82541_();
		} else {
			forward = renderPosition.m_82546_(trail.get(0));
			forward = forward.m_82556_() >= 1.0E-8D ? forward.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
		}

		Vec3 trailHeadPosition = renderPosition.m_82546_(forward.m_82490_(TRAIL_HEAD_INSET));
		float speed = entity.getVisualSpeed();
		// Decides how many trail samples the ribbon spans: 3 plus a speed term, kept between 3 and
		// min(8, trail size). With speed 0.6 the term 2.1 adds 2, giving 5 when the trail holds at
		// least 5 points.
		int wantedTrailIndex = Mth.m_14045_(3 + Mth.m_14143_(speed * 3.50F), 3, Math.min(8, trail.size()));
		// Head half-width is held between 0.12 and 0.22, and the tail is 26% of it. A head of 0.12
		// gives a tail of 0.0312.
		float headHalfWidth = Mth.m_14036_(0.12F + speed * 0.035F, 0.12F, 0.22F);
		float tailHalfWidth = headHalfWidth * 0.26F;

		// A wider, fainter bloom ribbon is drawn first. The narrower core ribbon, with its white
		// head, follows on top of it using the same path.
		drawCurvedRibbonTrail(
			consumer,
			matrix,
			cameraPosition,
			trailHeadPosition,
			renderPosition,
			trail,
			wantedTrailIndex,
			headHalfWidth * 2.05F,
			tailHalfWidth * 1.85F,
			withAlpha(COLOR_BLOOM, 0.36F),
			withAlpha(COLOR_BLOOM, 0.12F),
			withAlpha(COLOR_BLOOM, 0.0F));

		drawCurvedRibbonTrail(
			consumer,
			matrix,
			cameraPosition,
			trailHeadPosition,
			renderPosition,
			trail,
			wantedTrailIndex,
			headHalfWidth,
			tailHalfWidth,
			withAlpha(COLOR_CORE, 0.72F),
			withAlpha(COLOR_BLOOM, 0.24F),
			withAlpha(COLOR_BLOOM, 0.0F));
	}

	/**
	 * Places 12 squares evenly on a horizontal ring whose radius grows with progress. The offset
	 * index % 3 − 1 cycles heights through −0.1, 0 and +0.1, and the whole ring rises by progress
	 * × 0.18. For example, index 4 at progress 0.5 sits at 120°, height 0 + 0.09, with size 0.055
	 * + 0.02 = 0.075.
	 */
	private static void renderImpactBurst(TwistedWardenSonicProjectileEntity entity, float partialTick, Vec3 renderPosition, VertexConsumer consumer, Matrix4f matrix) {
		if (!entity.isImpacting()) {
			return;
		}

		float progress = entity.getImpactProgress(partialTick);
		float fade = 1.0F - progress;
		float radius = Mth.m_14179_(progress, 0.16F, 0.86F);
		Vec3 cameraPosition = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();

		int pieces = 12;

		for (int index = 0; index < pieces; index++) {
			double angle = (double)index / pieces * Math.PI * 2.0D;
			double height = (index % 3 - 1) * 0.10D;
			Vec3 localPosition = new Vec3(
				Math.cos(angle) * radius,
				height + progress * 0.18D,
				Math.sin(angle) * radius);
			// The world position is used only to turn each square toward the camera. Its vertices
			// use the local position, because the matrix already sits at the render position.
			Vec3 worldPosition = renderPosition.m_82549_(localPosition);
			emitBillboardSquare(consumer, matrix, localPosition, worldPosition, cameraPosition, 0.055F + progress * 0.04F, withAlpha(COLOR_BLOOM, fade));
		}
	}

	/**
	 * Samples pointCount = wantedTrailIndex + 1 points, kept between 4 and 9, spread evenly over
	 * fractional trail indices from 0 to wantedTrailIndex. The last point is a zero-width tip and
	 * the one before it is the tail base. For example, wantedTrailIndex 5 gives 6 points, and
	 * point 3 samples trail index 5 × 3/5 = 3.0.
	 */
	private static void drawCurvedRibbonTrail(VertexConsumer consumer, Matrix4f matrix, Vec3 cameraPosition, Vec3 trailHeadPosition, Vec3 localOrigin, java.util.List<Vec3> trail, int wantedTrailIndex, float headHalfWidth, float tailHalfWidth, int headColor, int tailBaseColor, int tailTipColor) {
		int pointCount = Mth.m_14045_(wantedTrailIndex + 1, 4, 9);
		Vec3[] points = new Vec3[pointCount];
		Vec3[] offsets = new Vec3[pointCount];
		int[] colors = new int[pointCount];
		int tailBaseIndex = pointCount - 2;
		int tailTipIndex = pointCount - 1;

		for (int index = 0; index < pointCount; index++) {
			float progress = (float)index / Math.max(1, pointCount - 1);
			float trailIndex = progress * wantedTrailIndex;
			points[index] = sampleTrailPoint(trailHeadPosition, trail, trailIndex);
			// Colours blend from headColor at point 0 to tailBaseColor at the tail base. Only the
			// final point takes tailTipColor.
			float colorProgress = (float)index / Math.max(1, tailBaseIndex);
			if (index >= tailTipIndex) {
				colors[index] = tailTipColor;
			} else {
				colors[index] = lerpColor(headColor, tailBaseColor, Mth.m_14036_(colorProgress, 0.0F, 1.0F));
			}
		}

		// Each point's tangent spans its neighbours (clamped at the ends). Crossing it with the
		// direction to the camera gives a side vector that keeps the ribbon facing the viewer.
		// Degenerate cases fall back to +Z for the tangent and +Y for the side.
		for (int index = 0; index < pointCount; index++) {
			Vec3 previous = points[Math.max(0, index - 1)];
			Vec3 next = points[Math.min(pointCount - 1, index + 1)];
			Vec3 tangent = next.m_82546_(previous);
			if (tangent.m_82556_() < 1.0E-8D) {
				tangent = new Vec3(0.0D, 0.0D, 1.0D);
			}

			Vec3 toCamera = cameraPosition.m_82546_(points[index]);
			Vec3 side = tangent.m_82537_(toCamera);
			if (side.m_82556_() < 1.0E-8D) {
				side = new Vec3(0.0D, 1.0D, 0.0D);
			} else {
				side = side.m_82541_();
			}

			float widthProgress = (float)index / Math.max(1, tailBaseIndex);
			float halfWidth = Mth.m_14179_(Mth.m_14036_(widthProgress, 0.0F, 1.0F), headHalfWidth, tailHalfWidth);
			if (index >= tailTipIndex) {
				halfWidth = 0.0F;
			}
			offsets[index] = side.m_82490_(halfWidth);
		}

		// Quads join consecutive points up to the tail base. The last span is closed with a tip,
		// so the ribbon narrows to a point.
		for (int index = 0; index < tailBaseIndex; index++) {
			emitDoubleSidedRibbonQuad(consumer, matrix, points[index], offsets[index], colors[index], points[index + 1], offsets[index + 1], colors[index + 1], localOrigin);
		}

		emitDoubleSidedRibbonTip(consumer, matrix, points[tailBaseIndex], offsets[tailBaseIndex], colors[tailBaseIndex], points[tailTipIndex], colors[tailTipIndex], localOrigin);
	}

	/**
	 * Trail index 0 is the head position. Index i ≥ 1 maps to list entry i − 1, with a smoothstep
	 * blend toward the next entry. For example, 2.5 maps to list 1.5: entries 1 and 2 at weight
	 * 0.5, while 2.25 gives weight 0.25 × 0.25 × 2.5 = 0.15625. Indices past the end clamp to the
	 * last entry.
	 */
	private static Vec3 sampleTrailPoint(Vec3 head, java.util.List<Vec3> trail, float trailIndex) {
		if (trailIndex <= 0.0F) {
			return head;
		}

		float listIndexFloat = trailIndex - 1.0F;
		int lowerIndex = Mth.m_14045_(Mth.m_14143_(listIndexFloat), 0, trail.size() - 1);
		int upperIndex = Mth.m_14045_(lowerIndex + 1, 0, trail.size() - 1);
		float progress = Mth.m_14036_(listIndexFloat - lowerIndex, 0.0F, 1.0F);
		float smoothedProgress = progress * progress * (3.0F - 2.0F * progress);
		Vec3 lower = trail.get(lowerIndex);
		Vec3 upper = trail.get(upperIndex);
		return lower.m_82549_(upper.m_82546_(lower).m_82490_(smoothedProgress));
	}

	private static void emitDoubleSidedRibbonQuad(VertexConsumer consumer, Matrix4f matrix, Vec3 start, Vec3 startOffset, int startColor, Vec3 end, Vec3 endOffset, int endColor, Vec3 renderPosition) {
		// Corners are made relative to renderPosition because the matrix origin is already there.
		Vec3 a = start.m_82546_(startOffset).m_82546_(renderPosition);
		Vec3 b = start.m_82549_(startOffset).m_82546_(renderPosition);
		Vec3 c = end.m_82549_(endOffset).m_82546_(renderPosition);
		Vec3 d = end.m_82546_(endOffset).m_82546_(renderPosition);

		// Front face.
		vertex(consumer, matrix, a, startColor);
		vertex(consumer, matrix, b, startColor);
		vertex(consumer, matrix, c, endColor);
		vertex(consumer, matrix, d, endColor);

		// Back face, emitted with reversed winding.
		vertex(consumer, matrix, d, endColor);
		vertex(consumer, matrix, c, endColor);
		vertex(consumer, matrix, b, startColor);
		vertex(consumer, matrix, a, startColor);
	}

	/**
	 * The render types draw QUADS, so repeating the tip vertex turns each four-vertex group into a
	 * triangle. The second group reverses the order so the tip shows from both sides.
	 */
	private static void emitDoubleSidedRibbonTip(VertexConsumer consumer, Matrix4f matrix, Vec3 base, Vec3 baseOffset, int baseColor, Vec3 tip, int tipColor, Vec3 renderPosition) {
		Vec3 a = base.m_82546_(baseOffset).m_82546_(renderPosition);
		Vec3 b = base.m_82549_(baseOffset).m_82546_(renderPosition);
		Vec3 c = tip.m_82546_(renderPosition);

		vertex(consumer, matrix, a, baseColor);
		vertex(consumer, matrix, b, baseColor);
		vertex(consumer, matrix, c, tipColor);
		vertex(consumer, matrix, c, tipColor);

		vertex(consumer, matrix, c, tipColor);
		vertex(consumer, matrix, c, tipColor);
		vertex(consumer, matrix, b, baseColor);
		vertex(consumer, matrix, a, baseColor);
	}

	/**
	 * Blends each channel separately and truncates toward zero. Halfway from core at alpha 0.72
	 * (183) to bloom at alpha 0.24 (61) gives alpha 183 − 61 = 122 and red 255 − 126 = 129.
	 */
	private static int lerpColor(int from, int to, float progress) {
		float clampedProgress = Mth.m_14036_(progress, 0.0F, 1.0F);
		int fromAlpha = from >>> 24 & 255;
		int fromRed = from >>> 16 & 255;
		int fromGreen = from >>> 8 & 255;
		int fromBlue = from & 255;
		int toAlpha = to >>> 24 & 255;
		int toRed = to >>> 16 & 255;
		int toGreen = to >>> 8 & 255;
		int toBlue = to & 255;

		int alpha = Mth.m_14045_((int)(fromAlpha + (toAlpha - fromAlpha) * clampedProgress), 0, 255);
		int red = Mth.m_14045_((int)(fromRed + (toRed - fromRed) * clampedProgress), 0, 255);
		int green = Mth.m_14045_((int)(fromGreen + (toGreen - fromGreen) * clampedProgress), 0, 255);
		int blue = Mth.m_14045_((int)(fromBlue + (toBlue - fromBlue) * clampedProgress), 0, 255);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Lays a flat square in the horizontal plane at the position's height, with no camera facing.
	 */
	private static void emitBillboardlessSquare(VertexConsumer consumer, Matrix4f matrix, Vec3 position, float size, int color) {
		float half = size * 0.50F;
		vertex(consumer, matrix, (float)position.f_82479_ - half, (float)position.f_82480_, (float)position.f_82481_ - half, color);
		vertex(consumer, matrix, (float)position.f_82479_ - half, (float)position.f_82480_, (float)position.f_82481_ + half, color);
		vertex(consumer, matrix, (float)position.f_82479_ + half, (float)position.f_82480_, (float)position.f_82481_ + half, color);
		vertex(consumer, matrix, (float)position.f_82479_ + half, (float)position.f_82480_, (float)position.f_82481_ - half, color);
	}

	/**
	 * Emits six four-corner faces around the origin; size is the full edge length.
	 */
	private static void emitCube(VertexConsumer consumer, Matrix4f matrix, float size, int color) {
		float half = size * 0.50F;
		emitFace(consumer, matrix, -half, -half, half, half, -half, half, half, half, half, -half, half, half, color);
		emitFace(consumer, matrix, half, -half, -half, -half, -half, -half, -half, half, -half, half, half, -half, color);
		emitFace(consumer, matrix, -half, half, half, half, half, half, half, half, -half, -half, half, -half, color);
		emitFace(consumer, matrix, -half, -half, -half, half, -half, -half, half, -half, half, -half, -half, half, color);
		emitFace(consumer, matrix, half, -half, half, half, -half, -half, half, half, -half, half, half, half, color);
		emitFace(consumer, matrix, -half, -half, -half, -half, -half, half, -half, half, half, -half, half, -half, color);
	}

	private static void emitFace(VertexConsumer consumer, Matrix4f matrix, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, int color) {
		vertex(consumer, matrix, ax, ay, az, color);
		vertex(consumer, matrix, bx, by, bz, color);
		vertex(consumer, matrix, cx, cy, cz, color);
		vertex(consumer, matrix, dx, dy, dz, color);
	}

	private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, int color) {
		vertex(consumer, matrix, (float)position.f_82479_, (float)position.f_82480_, (float)position.f_82481_, color);
	}

	/**
	 * Unpacks the ARGB int into the red, green, blue, alpha order the colour call takes.
	 */
	private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, int color) {
		consumer.m_252986_(matrix, x, y, z)
			.m_6122_(color >>> 16 & 255, color >>> 8 & 255, color & 255, color >>> 24 & 255)
			.m_5752_();
	}

	private static int rgba(int red, int green, int blue, int alpha) {
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Keeps the RGB bits and replaces alpha with a truncated, clamped 0–255 value. For example,
	 * 0.36 gives 91, and values below 0 or above 1 end at 0 or 255.
	 */
	private static int withAlpha(int color, float alpha) {
		int finalAlpha = Mth.m_14045_((int)(alpha * 255.0F), 0, 255);
		return finalAlpha << 24 | color & 0x00FFFFFF;
	}

	/**
	 * Builds right and up vectors perpendicular to the direction toward the camera. When that
	 * direction is nearly vertical (|y| > 0.98) the reference switches to +Z, keeping the cross
	 * product from collapsing.
	 */
	private static void emitBillboardSquare(VertexConsumer consumer, Matrix4f matrix, Vec3 localPosition, Vec3 worldPosition, Vec3 cameraPosition, float size, int color) {
		Vec3 facing = cameraPosition.m_82546_(worldPosition);
		if (facing.m_82556_() < 1.0E-8D) {
			facing = new Vec3(0.0D, 0.0D, 1.0D);
		} else {
			facing = facing.m_82541_();
		}

		Vec3 referenceUp = Math.abs(facing.f_82480_) > 0.98D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 right = referenceUp.m_82537_(facing);
		if (right.m_82556_() < 1.0E-8D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			right = right.m_82541_();
		}

		Vec3 up = facing.m_82537_(right);
		if (up.m_82556_() < 1.0E-8D) {
			up = new Vec3(0.0D, 1.0D, 0.0D);
		} else {
			up = up.m_82541_();
		}

		float half = size * 0.50F;
		Vec3 horizontal = right.m_82490_(half);
		Vec3 vertical = up.m_82490_(half);

		Vec3 a = localPosition.m_82546_(horizontal).m_82546_(vertical);
		Vec3 b = localPosition.m_82546_(horizontal).m_82549_(vertical);
		Vec3 c = localPosition.m_82549_(horizontal).m_82549_(vertical);
		Vec3 d = localPosition.m_82549_(horizontal).m_82546_(vertical);

		vertex(consumer, matrix, a, color);
		vertex(consumer, matrix, b, color);
		vertex(consumer, matrix, c, color);
		vertex(consumer, matrix, d, color);
	}

	/**
	 * Returns the same location for every entity and never reads the argument.
	 */
	@Override
	public ResourceLocation m_5478_(TwistedWardenSonicProjectileEntity entity) {
		return InventoryMenu.f_39692_;
	}

	/**
	 * Subclasses RenderType only to reach its protected factory and state constants. The
	 * constructor throws, so the class serves just its static builders.
	 */
	private static final class SonicProjectileRenderTypes extends RenderType {
		private SonicProjectileRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
			throw new IllegalStateException("SonicProjectileRenderTypes should not be constructed");
		}

		/**
		 * Translucent colour pass: quads, an 8192 buffer and no upload sorting. It differs from
		 * the mask type only in the shards given to the second and fourth builder calls.
		 */
		private static RenderType sonicProjectileVisual() {
			RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(f_173104_)
				.m_110685_(f_110136_)
				.m_110661_(f_110110_)
				.m_110687_(f_110115_)
				.m_110663_(f_110113_)
				.m_110691_(false);
			return m_173215_(
				"ydtwo_twisted_warden_sonic_projectile_visual",
				DefaultVertexFormat.f_85815_,
				VertexFormat.Mode.QUADS,
				8192,
				false,
				false,
				state);
		}

		/**
		 * Same format, mode and buffer size as the visual type, with different shards in two
		 * builder calls. renderRotatingCubeDepthMask feeds it an opaque white cube.
		 */
		private static RenderType sonicProjectileDepthMask() {
			RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
				.m_173292_(f_173104_)
				.m_110685_(f_110134_)
				.m_110661_(f_110110_)
				.m_110663_(f_110113_)
				.m_110687_(f_110116_)
				.m_110691_(false);
			return m_173215_(
				"ydtwo_twisted_warden_sonic_projectile_depth_mask",
				DefaultVertexFormat.f_85815_,
				VertexFormat.Mode.QUADS,
				8192,
				false,
				false,
				state);
		}
	}
}
