/*
 * Draws item stacks through the client's ItemRenderer into a fresh buffer source and counts the
 * vertices. This checks that the lantern and shrieker items, whose models hand over to custom
 * renderers, really emit geometry. The lantern is drawn in GUI and hand contexts, both empty and
 * holding 3 souls. The shrieker item must draw more than one cube's worth, all in one render type
 * built from its block texture.
 */
package com.yd2.ydtwo.client.renderer.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.yd2.ydtwo.item.WraithlightLanternItem;
import com.yd2.ydtwo.registry.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.StandInLauncher;

import org.junit.jupiter.api.Test;

// J19: builtin/entity items hand over to their custom renderers (initializeClient), which draw.
class ItemRenderersTest {
    private final StandInLauncher.Started s = StandInLauncher.start();

    @Test
    void lanternAndShriekerItemsDraw() {
        ItemStack lantern = new ItemStack(ModItems.WRAITHLIGHT_LANTERN.get());
        // GUI slots get the registered flat sprite (two quads), hands the 3D model (a cube)
        assertEquals(8, draw(lantern, ItemDisplayContext.GUI).totalVertexCount());
        assertEquals(24, draw(lantern, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).totalVertexCount());
        // Holding souls may pick a different model, but the vertex counts must stay the same.
        WraithlightLanternItem.setSouls(lantern, 3);
        assertEquals(8, draw(lantern, ItemDisplayContext.GUI).totalVertexCount());
        assertEquals(24, draw(lantern, ItemDisplayContext.THIRD_PERSON_LEFT_HAND).totalVertexCount());

        MultiBufferSource.BufferSource shrieker = draw(new ItemStack(ModItems.TWISTED_SHRIEKER.get()), ItemDisplayContext.GUI);
        RenderType still = RenderType.m_110458_(new ResourceLocation("ydtwo", "textures/block/twisted_shieker.png"));
        // More than 24 rules out a single cube, and the equality shows that every vertex went into
        // this one render type.
        assertTrue(shrieker.vertexCount(still) > 24 && shrieker.vertexCount(still) == shrieker.totalVertexCount());
    }

    /**
     * Renders with packed light 0xF000F0 and overlay 0, using the model resolved for the stack
     * with the client level and no entity. A new buffer on each call keeps the counts from adding
     * up.
     */
    private MultiBufferSource.BufferSource draw(ItemStack stack, ItemDisplayContext context) {
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
        ItemRenderer items = s.client().m_91291_();
        items.m_115143_(stack, context, false, new PoseStack(), buffer, 0xF000F0, 0, items.m_174264_(stack, s.client().f_91073_, null, 0));
        return buffer;
    }
}
