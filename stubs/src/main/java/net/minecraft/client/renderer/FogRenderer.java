// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer; not the game's code.
package net.minecraft.client.renderer;

import net.minecraft.util.Mth;

// Fog distances. Darkness pulls the fog in toward a fixed distance as its effect grows.
public class FogRenderer {
    // target of the mod's darkness-fog mixin, which names only setupFog and its 15.0f constant
    public static class DarknessFogFunction {
        // the fog end: darkness 0..1 moves it from the render distance to 15 blocks
        public float setupFog(float renderDistance, float darkness) {
            return Mth.m_14179_(darkness, renderDistance, 15.0f);
        }
    }
}
