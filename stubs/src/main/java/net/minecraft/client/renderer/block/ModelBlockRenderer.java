// Stand-in for Minecraft's net.minecraft.client.renderer.block.ModelBlockRenderer; not the game's code.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

// Writes a block model's quads (no lighting or face culling here).
public class ModelBlockRenderer {
    // writes a block model's quads
    public void m_234379_(Level level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                          VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int packedOverlay) {
        // Fixed light here; the game lights from the level.
        model.emit(poseStack, consumer, 0xF000F0, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
