/*
 * Registers the Twisted Shrieker's item form and gives the client a custom renderer for it.
 */
package com.yd2.ydtwo.item;

import com.yd2.ydtwo.client.renderer.item.TwistedShriekerItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Twisted Shrieker block item; drawn in hand and in inventories by its block-entity model.
 */
public class TwistedShriekerItem extends BlockItem {

    public TwistedShriekerItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The anonymous extension holds its own renderer field, so there is one renderer per
        // initializeClient call.
        consumer.accept(new IClientItemExtensions() {
            private TwistedShriekerItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily on the first request and then reused, so no renderer is made until
                // the client first asks to draw the item.
                if (renderer == null) renderer = new TwistedShriekerItemRenderer();
                return renderer;
            }
        });
    }
}
