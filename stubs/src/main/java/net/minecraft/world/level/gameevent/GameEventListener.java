// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEventListener; not the game's code.
package net.minecraft.world.level.gameevent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

// Hears game events within its radius; the level hands every event to the listeners of its
// block entities and entities that are Holders.
public interface GameEventListener {
    PositionSource getListenerSource();

    int getListenerRadius();

    boolean handleGameEvent(ServerLevel level, GameEvent event, GameEvent.Context context, Vec3 pos);

    interface Holder<T extends GameEventListener> {
        T m_280052_();
    }
}
