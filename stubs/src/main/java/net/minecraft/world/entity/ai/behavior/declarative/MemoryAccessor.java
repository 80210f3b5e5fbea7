// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.declarative.MemoryAccessor; not the game's code.
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.Optional;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

// One memory of the brain a declarative behaviour runs on: read, set, set with expiry.
public final class MemoryAccessor<U> {
    private final Brain<?> brain;
    private final MemoryModuleType<U> type;

    MemoryAccessor(Brain<?> brain, MemoryModuleType<U> type) {
        this.brain = brain;
        this.type = type;
    }

    public Optional<U> value() {
        return this.brain.m_21952_(this.type);
    }

    public void m_257512_(U value) {
        this.brain.m_21879_(this.type, value);
    }

    // expires after the ticks
    public void m_257465_(U value, long ticks) {
        this.brain.m_21882_(this.type, value, ticks);
    }
}
