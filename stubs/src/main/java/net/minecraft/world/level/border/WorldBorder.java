// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder; not the game's code.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// A square border around a centre.
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 6.0E7D;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public boolean m_61937_(BlockPos pos) {
        double half = size / 2.0D;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
