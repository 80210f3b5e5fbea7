// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder; not the game's code.
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

// Declarative one-shot behaviours: the definition names the memories it uses and gives the trigger
// that runs with them. Each time the behaviour is tried the definition is applied to the entity's
// brain and the trigger runs once; it "ran" when the trigger returns true.
public final class BehaviorBuilder {
    public static <E extends LivingEntity> OneShot<E> m_258034_(Function<Instance<E>, ? extends Trigger<E>> definition) {
        // Applies the definition on every try; the game builds it once when the behaviour is made.
        return new OneShot<>((level, entity, gameTime) -> definition.apply(new Instance<>(entity.m_6274_())).trigger(level, entity, gameTime));
    }

    public interface Trigger<E extends LivingEntity> {
        boolean trigger(ServerLevel level, E entity, long gameTime);
    }

    public static final class Instance<E extends LivingEntity> {
        private final Brain<?> brain;

        Instance(Brain<?> brain) {
            this.brain = brain;
        }

        // the memory, whether or not it holds a value
        public <U> MemoryAccessor<U> m_257492_(MemoryModuleType<U> type) {
            return new MemoryAccessor<>(this.brain, type);
        }

        public <U> Optional<U> m_257828_(MemoryAccessor<U> accessor) {
            return accessor.value();
        }

        public <A> Group1<E, A> group(A first) {
            return new Group1<>(first);
        }
    }

    public static final class Group1<E extends LivingEntity, A> {
        private final A first;

        Group1(A first) {
            this.first = first;
        }

        public Trigger<E> apply(Instance<E> instance, Function<A, Trigger<E>> body) {
            return body.apply(this.first);
        }
    }

    // A behaviour that, when tried, runs its trigger once and is done.
    public static class OneShot<E extends LivingEntity> implements BehaviorControl<E> {
        private final Trigger<E> trigger;
        private Status status = Status.STOPPED;

        public OneShot(Trigger<E> trigger) {
            this.trigger = trigger;
        }

        @Override
        public Status getStatus() {
            return this.status;
        }

        @Override
        public boolean tryStart(ServerLevel level, E entity, long gameTime) {
            if (this.trigger.trigger(level, entity, gameTime)) {
                this.status = Status.RUNNING;
                return true;
            }
            return false;
        }

        @Override
        public void tickOrStop(ServerLevel level, E entity, long gameTime) {
            this.status = Status.STOPPED;
        }
    }
}
