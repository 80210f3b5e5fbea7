// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain; not the game's code.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Dynamic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.minecraft.world.entity.schedule.Activity;

// Memories (only the registered kinds can hold values, optionally expiring), sensors, and
// behaviours grouped by activity and priority. The core activities always run, plus one other.
// Each tick: sensors, expiry, then behaviours of the active activities start (by priority) and tick.
public class Brain<E extends LivingEntity> {
    /**
     * Memories, sensors and behaviours work much as in Minecraft's Brain, with the differences
     * noted below. A brain is built through the Provider, which keeps the memory and sensor types
     * and creates each sensor anew.
     */
    private final Map<MemoryModuleType<?>, Optional<Memory>> memories = new LinkedHashMap<>();
    private final List<Sensor<? super E>> sensors = new ArrayList<>();
    private final Map<Integer, Map<Activity, Set<BehaviorControl<? super E>>>> byPriority = new TreeMap<>();
    private final Map<Activity, Set<Pair<MemoryModuleType<?>, MemoryStatus>>> requirements = new HashMap<>();
    private final Map<Activity, Set<MemoryModuleType<?>>> eraseWhenStopped = new HashMap<>();
    private Set<Activity> coreActivities = new HashSet<>();
    private final Set<Activity> activeActivities = new LinkedHashSet<>();
    private Activity defaultActivity = Activity.f_37979_;

    @SuppressWarnings("unchecked")
    private Brain(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        for (MemoryModuleType<?> type : memoryTypes) {
            this.memories.put(type, Optional.empty());
        }
        // Only the listed memory types are registered here. Minecraft also registers every memory
        // that each created sensor requires, so its sensors can write them.
        for (SensorType<? extends Sensor<? super E>> type : sensorTypes) {
            this.sensors.add(type.create());
        }
    }

    public static <E extends LivingEntity> Provider<E> m_21923_(Collection<? extends MemoryModuleType<?>> memoryTypes,
            Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
        return new Provider<>(memoryTypes, sensorTypes);
    }

    // ---- memories ----

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        // An unregistered type gives an empty Optional here, where Minecraft throws an
        // IllegalStateException.
        Optional<Memory> memory = this.memories.getOrDefault(type, Optional.empty());
        return memory.map(m -> (U) m.value);
    }

    // null erases
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        this.setMemoryInternal(type, value, -1L);
    }

    // expires after the ticks
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) {
        this.setMemoryInternal(type, value, ticks);
    }

    public void m_21936_(MemoryModuleType<?> type) {
        if (this.memories.containsKey(type)) {
            this.memories.put(type, Optional.empty());
        }
    }

    private void setMemoryInternal(MemoryModuleType<?> type, Object value, long ticks) {
        if (!this.memories.containsKey(type)) {
            return;
        }
        // An empty collection is stored as a value and counts as present. Minecraft erases the
        // memory instead.
        this.memories.put(type, value == null ? Optional.empty() : Optional.of(new Memory(value, ticks)));
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        if (!this.memories.containsKey(type)) {
            return false;
        }
        boolean present = this.memories.get(type).isPresent();
        return status == MemoryStatus.REGISTERED || (status == MemoryStatus.VALUE_PRESENT) == present;
    }

    // ---- activities ----

    // the behaviours get priorities from priorityStart on, in list order
    public void m_21891_(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> behaviors) {
        this.addActivity(activity, withPriorities(priorityStart, behaviors), Set.of(), Set.of());
    }

    // runs while the memory holds a value, which is erased when it stops
    public void m_21895_(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> behaviors,
            MemoryModuleType<?> memory) {
        this.addActivity(activity, withPriorities(priorityStart, behaviors), Set.of(Pair.of(memory, MemoryStatus.VALUE_PRESENT)), Set.of(memory));
    }

    // runs while every memory condition holds
    public void m_21903_(Activity activity, ImmutableList<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> behaviors,
            Set<Pair<MemoryModuleType<?>, MemoryStatus>> conditions) {
        this.addActivity(activity, behaviors, conditions, Set.of());
    }

    private List<Pair<Integer, ? extends BehaviorControl<? super E>>> withPriorities(int start,
            List<? extends BehaviorControl<? super E>> behaviors) {
        List<Pair<Integer, ? extends BehaviorControl<? super E>>> list = new ArrayList<>();
        int priority = start;
        for (BehaviorControl<? super E> behavior : behaviors) {
            list.add(Pair.of(priority++, behavior));
        }
        return list;
    }

    private void addActivity(Activity activity, List<? extends Pair<Integer, ? extends BehaviorControl<? super E>>> behaviors,
            Set<Pair<MemoryModuleType<?>, MemoryStatus>> conditions, Set<MemoryModuleType<?>> erase) {
        this.requirements.put(activity, new HashSet<>(conditions));
        if (!erase.isEmpty()) {
            this.eraseWhenStopped.put(activity, new HashSet<>(erase));
        }
        for (Pair<Integer, ? extends BehaviorControl<? super E>> pair : behaviors) {
            this.byPriority.computeIfAbsent(pair.getFirst(), p -> new LinkedHashMap<>())
                    .computeIfAbsent(activity, a -> new LinkedHashSet<>())
                    .add(pair.getSecond());
        }
    }

    public void m_21930_(Set<Activity> activities) {
        this.coreActivities = new HashSet<>(activities);
    }

    public void m_21944_(Activity activity) {
        this.defaultActivity = activity;
    }

    public void m_21962_() {
        this.setActiveActivity(this.defaultActivity);
    }

    // the first activity whose conditions hold becomes the active one
    public void m_21926_(List<Activity> activities) {
        for (Activity activity : activities) {
            if (this.activityRequirementsAreMet(activity)) {
                this.setActiveActivity(activity);
                return;
            }
        }
    }

    private boolean activityRequirementsAreMet(Activity activity) {
        if (!this.requirements.containsKey(activity)) {
            return false;
        }
        for (Pair<MemoryModuleType<?>, MemoryStatus> condition : this.requirements.get(activity)) {
            if (!this.checkMemory(condition.getFirst(), condition.getSecond())) {
                return false;
            }
        }
        return true;
    }

    private void setActiveActivity(Activity activity) {
        if (this.activeActivities.contains(activity) && this.activeActivities.size() == this.coreActivities.size() + 1) {
            return;
        }
        for (Activity old : this.activeActivities) {
            if (old != activity && !this.coreActivities.contains(old)) {
                this.eraseWhenStopped.getOrDefault(old, Set.of()).forEach(this::m_21936_);
            }
        }
        this.activeActivities.clear();
        this.activeActivities.addAll(this.coreActivities);
        this.activeActivities.add(activity);
    }

    // ---- ticking ----

    public void tick(ServerLevel level, E entity) {
        // Sensors tick before expiry here. Minecraft forgets outdated memories first and then
        // ticks the sensors, so a value a sensor writes this tick can already lose a tick of its
        // lifetime here.
        for (Sensor<? super E> sensor : this.sensors) {
            sensor.tick(level, entity);
        }
        this.forgetOutdatedMemories();
        long gameTime = level.m_46467_();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : this.byPriority.values()) {
            for (Map.Entry<Activity, Set<BehaviorControl<? super E>>> entry : byActivity.entrySet()) {
                if (this.activeActivities.contains(entry.getKey())) {
                    for (BehaviorControl<? super E> behavior : entry.getValue()) {
                        if (behavior.getStatus() == BehaviorControl.Status.STOPPED) {
                            behavior.tryStart(level, entity, gameTime);
                        }
                    }
                }
            }
        }
        for (BehaviorControl<? super E> behavior : this.runningBehaviors()) {
            behavior.tickOrStop(level, entity, gameTime);
        }
    }

    public List<BehaviorControl<? super E>> runningBehaviors() {
        List<BehaviorControl<? super E>> running = new ArrayList<>();
        for (Map<Activity, Set<BehaviorControl<? super E>>> byActivity : this.byPriority.values()) {
            for (Set<BehaviorControl<? super E>> behaviors : byActivity.values()) {
                for (BehaviorControl<? super E> behavior : behaviors) {
                    if (behavior.getStatus() == BehaviorControl.Status.RUNNING) {
                        running.add(behavior);
                    }
                }
            }
        }
        return running;
    }

    private void forgetOutdatedMemories() {
        for (Map.Entry<MemoryModuleType<?>, Optional<Memory>> entry : this.memories.entrySet()) {
            Optional<Memory> memory = entry.getValue();
            if (memory.isPresent() && memory.get().ticksLeft >= 0) {
                if (--memory.get().ticksLeft <= 0) {
                    entry.setValue(Optional.empty());
                }
            }
        }
    }

    // A stored value and the ticks it has left (-1: never expires).
    private static final class Memory {
        private final Object value;
        private long ticksLeft;

        private Memory(Object value, long ticksLeft) {
            this.value = value;
            this.ticksLeft = ticksLeft;
        }
    }

    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;
        private final Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes;

        private Provider(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<? extends SensorType<? extends Sensor<? super E>>> sensorTypes) {
            this.memoryTypes = memoryTypes;
            this.sensorTypes = sensorTypes;
        }

        // the plain model keeps no saved memories, so the data is not read
        public Brain<E> m_22073_(Dynamic<?> data) {
            // Minecraft decodes the saved memories from this data into the new brain.
            return new Brain<>(this.memoryTypes, this.sensorTypes);
        }
    }
}
