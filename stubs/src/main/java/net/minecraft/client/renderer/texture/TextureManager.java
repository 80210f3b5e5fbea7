// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager; not the game's code.
package net.minecraft.client.renderer.texture;

import net.minecraft.server.packs.resources.ResourceManager;

// Loads textures through the resource manager; with no GL nothing is uploaded.
public class TextureManager {
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public ResourceManager getResourceManager() {
        return resources;
    }
}
