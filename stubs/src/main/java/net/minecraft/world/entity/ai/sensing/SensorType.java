// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.SensorType; not the game's code.
package net.minecraft.world.entity.ai.sensing;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

// A kind of sensor, making a fresh sensor for each brain. The project only registers its two and
// reads nothing they would fill, so they sense nothing here.
public class SensorType<U extends Sensor<?>> {
    public static final SensorType<Sensor<LivingEntity>> f_26812_ = new SensorType<>(SensorType::idle);
    public static final SensorType<Sensor<LivingEntity>> f_217825_ = new SensorType<>(SensorType::idle);

    private final Supplier<U> factory;

    public SensorType(Supplier<U> factory) {
        this.factory = factory;
    }

    public U create() {
        return this.factory.get();
    }

    private static Sensor<LivingEntity> idle() {
        return new Sensor<>() {
            @Override
            protected void doTick(ServerLevel level, LivingEntity entity) {
            }
        };
    }
}
