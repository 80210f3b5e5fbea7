// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas; not the game's code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

// A stitched texture of sprites; only the block atlas's location is used.
public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
