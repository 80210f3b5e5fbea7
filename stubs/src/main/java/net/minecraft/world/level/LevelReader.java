// Stand-in for Minecraft's net.minecraft.world.level.LevelReader; not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface LevelReader extends BlockGetter {
    boolean m_46805_(BlockPos pos);

    boolean m_45786_(Entity entity);
}
