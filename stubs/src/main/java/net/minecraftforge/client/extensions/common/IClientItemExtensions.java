// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions; not Forge's code.
package net.minecraftforge.client.extensions.common;

import javax.annotation.Nullable;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

// Client-side hooks an item hands out through Item.initializeClient.
public interface IClientItemExtensions {
    // The renderer for items whose model is builtin/entity; null when the item has none.
    @Nullable
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Forge returns vanilla's shared one.
        return null;
    }
}
