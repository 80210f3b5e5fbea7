// Stand-in for Minecraft's net.minecraft.world.level.gameevent.PositionSource; not the game's code.
package net.minecraft.world.level.gameevent;

import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Where a listener is.
public interface PositionSource {
    Optional<Vec3> getPosition(Level level);
}
