// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum; not the game's code.
package net.minecraft.client.renderer.culling;

// The view volume of a camera. Only named by renderers' culling overrides: the stand-in builds none.
public class Frustum {
}
