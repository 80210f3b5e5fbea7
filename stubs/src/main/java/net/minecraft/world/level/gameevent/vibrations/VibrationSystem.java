// Stand-in for Minecraft's net.minecraft.world.level.gameevent.vibrations.VibrationSystem; not the game's code.
package net.minecraft.world.level.gameevent.vibrations;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

// A vibration sensor: its Listener accepts a heard event as a vibration that travels one block per
// tick, and the Ticker hands it to the User when it arrives.
public interface VibrationSystem {
    Data m_280002_();

    User m_280445_();

    // What the sensor is and does with vibrations.
    interface User {
        int m_280351_();

        PositionSource m_280010_();

        TagKey<GameEvent> m_280028_();

        boolean m_280080_(ServerLevel level, BlockPos pos, GameEvent event, GameEvent.Context context);

        void m_280271_(ServerLevel level, BlockPos pos, GameEvent event, @Nullable Entity sourceEntity,
                @Nullable Entity projectileOwner, float distance);

        void m_280022_();

        boolean m_280215_();
    }

    // The vibration on its way, if any.
    final class Data {
        /**
         * The event is written as its index in this process's GameEvent list, whereas Minecraft's
         * codec writes the event's registry name, and no candidate selector is saved with it.
         */
        public static final Codec<Data> f_279637_ = new Codec<>() {
            @Override
            public <T> DataResult<Data> parse(DynamicOps<T> ops, T input) {
                if (!(input instanceof CompoundTag tag)) {
                    return DataResult.error("Vibration data is not a compound tag: " + input);
                }
                Data data = new Data();
                if (tag.m_128441_("event")) {
                    GameEvent event = GameEvent.byIndex(tag.m_128451_("event"));
                    if (event == null) {
                        return DataResult.error("Unknown game event " + tag.m_128451_("event"));
                    }
                    data.event = event;
                    data.distance = tag.m_128457_("distance");
                    data.pos = new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
                    data.sourceUuid = tag.m_128403_("source") ? tag.m_128342_("source") : null;
                    data.projectileOwnerUuid = tag.m_128403_("projectile_owner") ? tag.m_128342_("projectile_owner") : null;
                    data.travelTimeInTicks = tag.m_128451_("travel_ticks");
                }
                return DataResult.success(data);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Data data) {
                CompoundTag tag = new CompoundTag();
                if (data.event != null) {
                    tag.m_128405_("event", data.event.index());
                    tag.m_128350_("distance", data.distance);
                    tag.m_128347_("x", data.pos.f_82479_);
                    tag.m_128347_("y", data.pos.f_82480_);
                    tag.m_128347_("z", data.pos.f_82481_);
                    if (data.sourceUuid != null) {
                        tag.m_128362_("source", data.sourceUuid);
                    }
                    if (data.projectileOwnerUuid != null) {
                        tag.m_128362_("projectile_owner", data.projectileOwnerUuid);
                    }
                    tag.m_128405_("travel_ticks", data.travelTimeInTicks);
                }
                return DataResult.success((T) tag);
            }
        };

        @Nullable
        private GameEvent event;
        private float distance;
        private Vec3 pos = Vec3.f_82478_;
        @Nullable
        private UUID sourceUuid;
        @Nullable
        private UUID projectileOwnerUuid;
        private int travelTimeInTicks;

        public Data() {
        }

        public boolean hasVibration() {
            return event != null;
        }
    }

    // The sensor's game event listener.
    class Listener implements GameEventListener {
        private final VibrationSystem f_279547_;

        public Listener(VibrationSystem system) {
            this.f_279547_ = system;
        }

        @Override
        public PositionSource getListenerSource() {
            return f_279547_.m_280445_().m_280010_();
        }

        @Override
        public int getListenerRadius() {
            return f_279547_.m_280445_().m_280351_();
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, GameEvent event, GameEvent.Context context, Vec3 pos) {
            Data data = f_279547_.m_280002_();
            User user = f_279547_.m_280445_();
            // Only the listenable-events tag is checked here, whereas Minecraft's User also turns
            // away events from spectators, from sneaking entities for some events, and from
            // sources or blocks that dampen vibrations.
            if (data.hasVibration() || !user.m_280028_().contains(BuiltInRegistries.GAME_EVENT.getKey(event))) {
                return false;
            }
            Optional<Vec3> listenerPos = user.m_280010_().getPosition(level);
            if (listenerPos.isEmpty()) {
                return false;
            }
            double distance = listenerPos.get().m_82554_(pos);
            if (distance > getListenerRadius()) {
                return false;
            }
            BlockPos eventBlock = BlockPos.m_274446_(pos);
            if (!user.m_280080_(level, eventBlock, event, context)) {
                return false;
            }
            Entity source = context.f_223711_();
            Entity owner = source instanceof Projectile projectile ? projectile.m_19749_() : null;
            // The first event to pass is taken at once. Minecraft instead gathers candidates in a
            // selector and schedules the closest on the next tick. It also drops any whose path is
            // blocked by vibration-occluding blocks, and it sends the travelling particle then,
            // which this stub never does.
            data.event = event;
            data.distance = (float) distance;
            data.pos = pos;
            data.sourceUuid = source == null ? null : source.m_20148_();
            data.projectileOwnerUuid = owner == null ? null : owner.m_20148_();
            data.travelTimeInTicks = (int) Math.floor(distance);
            user.m_280022_();
            return true;
        }
    }

    // Moves the vibration on and delivers it when it arrives.
    interface Ticker {
        static void m_280259_(Level level, Data data, User user) {
            if (!(level instanceof ServerLevel serverLevel) || data.event == null) {
                return;
            }
            data.travelTimeInTicks--;
            if (data.travelTimeInTicks > 0) {
                return;
            }
            GameEvent event = data.event;
            Entity source = data.sourceUuid == null ? null : serverLevel.m_8791_(data.sourceUuid);
            Entity owner = data.projectileOwnerUuid == null ? null : serverLevel.m_8791_(data.projectileOwnerUuid);
            BlockPos pos = BlockPos.m_274446_(data.pos);
            float distance = data.distance;
            data.event = null;
            data.sourceUuid = null;
            data.projectileOwnerUuid = null;
            data.travelTimeInTicks = 0;
            user.m_280271_(serverLevel, pos, event, source, owner, distance);
            user.m_280022_();
        }
    }
}
