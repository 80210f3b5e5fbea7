/*
 * Draws a soul vomit block entity as one flat, slightly oversized quad whose vertices carry packed
 * values for a custom shader. The draw override exits early in two cases: until YdlWardenShaders
 * reports the shader ready, and once the visual age reaches the lifetime. Otherwise it derives an
 * age fraction and a per-instance seed from position and spawn time. emitSurfaceQuad then passes
 * four corners to emitVertex, which writes the same age, seed and block coordinates on each corner
 * into the buffer of YdlSoulVomitRenderTypes.core().
 */
package com.yd2.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class SoulVomitRenderer implements BlockEntityRenderer<SoulVomitBlockEntity> {
    private static final float PIXELS_PER_BLOCK = 16.0F;
    private static final float EXTRA_PIXEL_COUNT = 2.0F;
    /**
     * Two sixteenths of a block, 0.125, so corners run from -0.125 to 1.125 and the quad spans
     * 1.25 blocks per side, overhanging the block by 0.125 on every edge.
     */
    private static final float EXTRA_DISTANCE = EXTRA_PIXEL_COUNT / PIXELS_PER_BLOCK;
    private static final float MIN_COORDINATE = -EXTRA_DISTANCE;
    private static final float MAX_COORDINATE = 1.0F + EXTRA_DISTANCE;
    /**
     * Lifts the quad a hair above the block's base plane instead of placing it exactly at 0.
     */
    private static final float SURFACE_HEIGHT = 0.0105F;

    public SoulVomitRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(SoulVomitBlockEntity blockEntity,
                        float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        int packedOverlay) {
        if (!YdlWardenShaders.soulVomitReady()) {
            return;
        }

        float age = blockEntity.getVisualAge(partialTick);
        // Nothing is drawn once the visual age reaches the lifetime, so the fraction below stays
        // under 1 in practice.
        if (age >= SoulVomitBlockEntity.TOTAL_LIFETIME_TICKS) {
            return;
        }

        // Age as a fraction of the lifetime, with bounds 0 and 1 passed in; an age of 30 in a
        // 60-tick lifetime gives 0.5.
        float encodedAge = Mth.m_14036_(age / SoulVomitBlockEntity.TOTAL_LIFETIME_TICKS, 0.0F, 1.0F);
        BlockPos blockPos = blockEntity.m_58899_();
        long bornGameTime = blockEntity.getBornGameTime();
        // Long.MIN_VALUE marks an unset spawn time; substituting 0 keeps the seed defined, and it
        // then depends on position alone.
        if (bornGameTime == Long.MIN_VALUE) {
            bornGameTime = 0L;
        }

        // Per-instance shader seed derived from position and spawn time
        long seed = mix64(blockPos.m_121878_() ^ Long.rotateLeft(bornGameTime, 21) ^ 0x2A76D3B9174E5C61L);
        // Low byte of the mixed hash, 0 to 255, scaled into 0..1; a byte of 51 gives 0.2.
        int seedByte = (int) (seed & 0xFFL);
        float encodedSeed = seedByte / 255.0F;
        int encodedBlockX = blockPos.m_123341_();
        int encodedBlockZ = blockPos.m_123343_();

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = bufferSource.m_6299_(YdlSoulVomitRenderTypes.core());
        emitSurfaceQuad(consumer, pose, encodedAge, encodedSeed, encodedBlockX, encodedBlockZ);
    }

    private static void emitSurfaceQuad(VertexConsumer consumer,
                                        Matrix4f pose,
                                        float encodedAge,
                                        float encodedSeed,
                                        int blockX,
                                        int blockZ) {
        // Corners go (min,min), (min,max), (max,max), (max,min), one closed loop of four vertices
        // as the QUADS mode of the render type expects.
        emitVertex(consumer, pose, MIN_COORDINATE, SURFACE_HEIGHT, MIN_COORDINATE, encodedAge, encodedSeed, blockX, blockZ);
        emitVertex(consumer, pose, MIN_COORDINATE, SURFACE_HEIGHT, MAX_COORDINATE, encodedAge, encodedSeed, blockX, blockZ);
        emitVertex(consumer, pose, MAX_COORDINATE, SURFACE_HEIGHT, MAX_COORDINATE, encodedAge, encodedSeed, blockX, blockZ);
        emitVertex(consumer, pose, MAX_COORDINATE, SURFACE_HEIGHT, MIN_COORDINATE, encodedAge, encodedSeed, blockX, blockZ);
    }

    private static void emitVertex(VertexConsumer consumer,
                                   Matrix4f pose,
                                   float x,
                                   float y,
                                   float z,
                                   float encodedAge,
                                   float encodedSeed,
                                   int blockX,
                                   int blockZ) {
        // Age and seed ride in the first and third slots of the four-float attribute, the raw
        // corner x and z fill the two-float attribute, and block X and Z fill the integer pair.
        consumer.m_252986_(pose, x, y, z)
                .m_85950_(encodedAge, 0.0F, encodedSeed, 1.0F)
                .m_7421_(x, z)
                .m_7120_(blockX, blockZ)
                .m_5752_();
    }

    // SplitMix64-style bit mixer
    private static long mix64(long value) {
        // Each shift-xor and multiply step spreads input bits across the whole word, so
        // neighbouring positions or spawn times give unrelated low bytes.
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return value;
    }
}
