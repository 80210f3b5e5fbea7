// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent; not the game's code.
package net.minecraft.world.level.gameevent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// A kind of happening in the world that listeners (vibration sensors) may hear.
public class GameEvent {
    private static final List<GameEvent> BY_INDEX = new ArrayList<>();

    // shriek
    public static final GameEvent f_223701_ = register("shriek");
    // the stand-in's own: a block placed (BlockItem posts it)
    public static final GameEvent BLOCK_PLACE = register("block_place");

    private final String name;
    private final int index;

    /**
     * The game's GameEvent also carries a notification radius; this stub has none.
     */
    public GameEvent(String name) {
        this.name = name;
        synchronized (BY_INDEX) {
            this.index = BY_INDEX.size();
            BY_INDEX.add(this);
        }
    }

    private static GameEvent register(String name) {
        return BuiltInRegistries.GAME_EVENT.register(new ResourceLocation("minecraft", name), new GameEvent(name));
    }

    // a number for this event, stable within the running process
    public int index() {
        return index;
    }

    @Nullable
    public static GameEvent byIndex(int index) {
        synchronized (BY_INDEX) {
            return index >= 0 && index < BY_INDEX.size() ? BY_INDEX.get(index) : null;
        }
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }

    // who caused the event
    public record Context(@Nullable Entity f_223711_) {
        public static Context m_223717_(@Nullable Entity source) {
            return new Context(source);
        }
    }
}
