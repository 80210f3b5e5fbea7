// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.RunOne; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.datafixers.util.Pair;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

// When the memory conditions hold, starts one of its behaviours, picked at random by weight (the
// next ones tried if it can't start); runs until that one stops.
public class RunOne implements BehaviorControl<Mob> {
    private final Map<MemoryModuleType<?>, MemoryStatus> entryCondition;
    private final List<Pair<? extends BehaviorControl<? super Mob>, Integer>> behaviors;
    private BehaviorControl<? super Mob> running;

    public RunOne(Map<MemoryModuleType<?>, MemoryStatus> entryCondition, List<Pair<? extends BehaviorControl<? super Mob>, Integer>> behaviors) {
        this.entryCondition = entryCondition;
        this.behaviors = behaviors;
    }

    @Override
    public Status getStatus() {
        return this.running == null ? Status.STOPPED : Status.RUNNING;
    }

    @Override
    public boolean tryStart(ServerLevel level, Mob mob, long gameTime) {
        for (Map.Entry<MemoryModuleType<?>, MemoryStatus> condition : this.entryCondition.entrySet()) {
            if (!mob.m_6274_().checkMemory(condition.getKey(), condition.getValue())) {
                return false;
            }
        }
        List<Pair<? extends BehaviorControl<? super Mob>, Integer>> pool = new ArrayList<>(this.behaviors);
        while (!pool.isEmpty()) {
            int total = pool.stream().mapToInt(Pair::getSecond).sum();
            int roll = total > 0 ? mob.m_217043_().m_188503_(total) : 0;
            int index = 0;
            while (index < pool.size() - 1 && roll >= pool.get(index).getSecond()) {
                roll -= pool.get(index).getSecond();
                index++;
            }
            BehaviorControl<? super Mob> behavior = pool.remove(index).getFirst();
            if (behavior.tryStart(level, mob, gameTime)) {
                this.running = behavior;
                return true;
            }
        }
        // Reports failure when no behaviour starts; Minecraft's RunOne returns true and becomes
        // RUNNING whenever its memory conditions hold, then stops at its next tick if no behaviour
        // is running.
        return false;
    }

    @Override
    public void tickOrStop(ServerLevel level, Mob mob, long gameTime) {
        if (this.running != null) {
            this.running.tickOrStop(level, mob, gameTime);
            if (this.running.getStatus() == Status.STOPPED) {
                this.running = null;
            }
        }
    }
}
