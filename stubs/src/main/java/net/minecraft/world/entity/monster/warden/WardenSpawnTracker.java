// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.WardenSpawnTracker; not the game's code.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

// Only what WardenSpawnTrackerMixin targets.
public class WardenSpawnTracker {
    // a live warden within 48 blocks on each axis
    public static boolean hasNearbyWarden(ServerLevel level, BlockPos pos) {
        return !level.m_6443_(Warden.class, new AABB(pos).m_82400_(48.0D), warden -> !warden.m_213877_()).isEmpty();
    }
}
