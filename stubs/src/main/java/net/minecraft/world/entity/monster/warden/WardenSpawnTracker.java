// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.WardenSpawnTracker; not the game's code.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

// A player's warning level toward summoning a warden, which cools down over time.
public class WardenSpawnTracker {
    private int warningLevel;
    private int cooldownTicks;

    public int getWarningLevel() {
        return this.warningLevel;
    }

    public void increaseWarningLevel() {
        if (this.cooldownTicks <= 0) {
            this.warningLevel = Math.min(this.warningLevel + 1, 4);
            this.cooldownTicks = 200;
        }
    }

    public void tick() {
        if (this.cooldownTicks > 0) {
            this.cooldownTicks--;
        }
    }

    // Named as WardenSpawnTrackerMixin targets it: a live warden within 48 blocks on each axis.
    public static boolean hasNearbyWarden(ServerLevel level, BlockPos pos) {
        return !level.m_6443_(Warden.class, new AABB(pos).m_82400_(48.0D), warden -> !warden.m_213877_()).isEmpty();
    }
}
