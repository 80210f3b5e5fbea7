// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel; not the game's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

// The server's level: ticking it advances time, runs due block ticks, then block entities, then entities.
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickSequence;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    // ---- ticking ----

    public void tick() {
        gameTime++;
        // Day time advances every tick here, while the game advances it only while the daylight
        // cycle game rule is on.
        dayTime++;
        runScheduledTicks();
        // Block entities tick before entities here, whereas the game's level ticks its entities
        // first and its block entities after them, so code that depends on that order can behave
        // differently.
        tickBlockEntities();
        tickEntities();
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueTime, long sequence) {
    }

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay, tickSequence++));
    }

    // fluids do not flow here, so a fluid tick has nothing to run
    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick tick = it.next();
            if (tick.dueTime() <= gameTime) {
                due.add(tick);
                it.remove();
            }
        }
        // Ties on due time run in scheduling order; this stub has no tick priorities, which the
        // game also sorts by.
        due.sort((a, b) -> a.dueTime() != b.dueTime() ? Long.compare(a.dueTime(), b.dueTime()) : Long.compare(a.sequence(), b.sequence()));
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block())) {
                tick.block().m_213897_(state, this, tick.pos(), f_46441_);
            }
        }
    }

    // ---- entities and players ----

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    // the entity's event reaches its handler, as it would on the client side
    @Override
    public void m_7605_(Entity entity, byte eventId) {
        entity.handleEntityEvent(eventId);
    }

    // particles are not drawn; the count of players they would be sent to comes back
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Every player in the level is counted, while the game counts only the players close
        // enough to be sent the particles.
        return m_6907_().size();
    }

    // ---- game events ----

    // Hands the event to every listener (of block entities and entities that hold one) within its radius.
    @Override
    public void gameEvent(GameEvent event, Vec3 pos, GameEvent.Context context) {
        List<GameEventListener> listeners = new ArrayList<>();
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity instanceof GameEventListener.Holder<?> holder) {
                listeners.add(holder.m_280052_());
            }
        }
        for (Entity entity : allEntities()) {
            if (entity instanceof GameEventListener.Holder<?> holder) {
                listeners.add(holder.m_280052_());
            }
        }
        for (GameEventListener listener : listeners) {
            listener.getListenerSource().getPosition(this).ifPresent(listenerPos -> {
                if (listenerPos.m_82554_(pos) <= listener.getListenerRadius()) {
                    listener.handleGameEvent(this, event, context, pos);
                }
            });
        }
    }

    // ---- saving ----

    public void save() {
        dataStorage.save();
    }
}
