// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager; not the game's code.
package net.minecraft.client.renderer.texture;

// The client's textures; with no GL nothing is loaded or uploaded.
public class TextureManager {
}
