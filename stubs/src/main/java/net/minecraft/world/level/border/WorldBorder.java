// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder; not the game's code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// The border of a level: nothing sets one in the plain model, so every position is inside.
public class WorldBorder {
    public boolean m_61937_(BlockPos pos) {
        return true;
    }
}
