/*
 * Checks that the registered entity and block-entity renderers emit vertices, by rendering into a
 * BufferSource and counting what it holds. Entities are spawned four blocks apart in the shared
 * client level and discarded afterwards; the block test places two blocks, reads counts per render
 * type to tell the shrieker's still texture from its animated one, then puts the blocks back.
 */
package com.yd2.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.client.renderer.vanilla.YdlWardenRenderer;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.entity.visual.TwistedWardenSummonMarkerEntity;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.block.entity.TwistedShriekerBlockEntity;
import com.yd2.ydtwo.entity.fx.YdlFallingBlockFxEntity;
import com.yd2.ydtwo.registry.ModBlocks;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.Test;

// J18, J19: the renderers registered through the launcher draw into the counting buffer.
class ModRenderersTest {
    private final StandInLauncher.Started s = StandInLauncher.start();
    private final ClientLevel level = s.client().f_91073_;

    @Test
    void everyEntityRendererDrawsItsEntity() {
        // the soul renderer draws only once its shader is loaded (RegisterShadersEvent)
        assertTrue(YdlWardenShaders.vomitSoulReady());
        List<Entity> spawned = new ArrayList<>();
        try {
            // Eight types, the last a vanilla one; index order matters, since index 6 is read as
            // the falling-block effect and index 7 is checked for the warden renderer.
            for (EntityType<?> type : List.of(ModEntities.TWISTED_WARDEN.get(), ModEntities.EXCAVATOR.get(),
                    ModEntities.FLAME_CONSTRUCT.get(), ModEntities.TWISTED_WARDEN_SONIC_PROJECTILE.get(),
                    ModEntities.TWISTED_WARDEN_SUMMON_MARKER.get(), ModEntities.WRAITHLIGHT_SOUL.get(),
                    ModEntities.YDL_FALLING_BLOCK_FX.get(), EntityType.f_217015_)) {
                Entity e = type.m_20615_(level);
                // Spaced four blocks apart along x: the first at 5100.5, the third at 5108.5, so
                // none overlap.
                e.m_6034_(5100.5D + 4 * spawned.size(), 64.0D, 0.5D);
                level.m_7967_(e);
                spawned.add(e);
            }
            YdlFallingBlockFxEntity fx = (YdlFallingBlockFxEntity) spawned.get(6);
            // Before a block state is set the effect has nothing to draw, so zero vertices is the
            // expected result here.
            assertEquals(0, draw(fx)); // no block to draw yet
            fx.setBlockState(Blocks.f_50069_.m_49966_());
            StandInLauncher.tick(s, 2); // a soul fades in from age 0
            for (Entity e : spawned) {
                // the marker draws nothing itself; the roar visuals draw its box
                assertEquals(e instanceof TwistedWardenSummonMarkerEntity, draw(e) == 0, e.m_6095_().toString());
            }
            // The vanilla entity's renderer must be the replacement warden renderer, not the
            // vanilla one.
            assertInstanceOf(YdlWardenRenderer.class, s.client().getEntityRenderDispatcher().getRenderer(spawned.get(7)));
        } finally {
            spawned.forEach(Entity::m_146870_);
        }
    }

    /**
     * Renders at partial tick 0.5 into a fresh buffer and returns its total vertex count.
     */
    private int draw(Entity e) {
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
        s.client().getEntityRenderDispatcher().render(e, 0, 0, 0, 0, 0.5F, new PoseStack(), buffer, 0xF000F0);
        return buffer.totalVertexCount();
    }

    @Test
    void blockEntityRenderersDraw() {
        BlockPos vomitPos = new BlockPos(5100, 64, 8), shriekerPos = new BlockPos(5102, 64, 8);
        level.m_46597_(vomitPos, ((Block) ModBlocks.SOUL_VOMIT.get()).m_49966_());
        level.m_46597_(shriekerPos, ((Block) ModBlocks.TWISTED_SHRIEKER.get()).m_49966_());
        try {
            SoulVomitBlockEntity vomit = (SoulVomitBlockEntity) level.m_7702_(vomitPos);
            // Started at the current game time, the vomit is fresh and draws one quad, four
            // vertices.
            vomit.initialize(level.m_46467_());
            assertEquals(4, draw(vomit).totalVertexCount());
            // Started exactly one lifetime ago, it has reached the end and draws nothing.
            vomit.initialize(level.m_46467_() - SoulVomitBlockEntity.TOTAL_LIFETIME_TICKS);
            assertEquals(0, draw(vomit).totalVertexCount()); // past its lifetime

            TwistedShriekerBlockEntity shrieker = (TwistedShriekerBlockEntity) level.m_7702_(shriekerPos);
            // Built with the same factory and texture as the renderer's still draw, so vertexCount
            // can find that batch.
            RenderType still = RenderType.m_110458_(new ResourceLocation("ydtwo", "textures/block/twisted_shieker.png"));
            MultiBufferSource.BufferSource idle = draw(shrieker);
            // Idle, every vertex goes to the still texture.
            assertTrue(idle.vertexCount(still) > 0 && idle.vertexCount(still) == idle.totalVertexCount());
            CompoundTag synced = new CompoundTag();
            synced.m_128405_("Souls", 3);
            shrieker.m_142466_(synced); // souls synced to the client: the animated texture
            MultiBufferSource.BufferSource charged = draw(shrieker);
            // Once charged, the vertex count stays the same but none use the still texture, so
            // only the texture changes.
            assertTrue(charged.vertexCount(still) == 0 && charged.totalVertexCount() == idle.totalVertexCount());
        } finally {
            // Restored in finally so a failed assertion does not leave the two blocks in the
            // shared level.
            level.m_46597_(vomitPos, Blocks.f_50016_.m_49966_());
            level.m_46597_(shriekerPos, Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * Returns the whole buffer rather than a count so callers can split vertices by render type.
     */
    private MultiBufferSource.BufferSource draw(BlockEntity blockEntity) {
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
        s.client().m_167982_().render(blockEntity, 0.0F, new PoseStack(), buffer, 0xF000F0, 0);
        return buffer;
    }
}
