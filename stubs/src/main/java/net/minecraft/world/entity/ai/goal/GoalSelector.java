// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// Runs goals by priority (lower number first). Each tick: running goals that can't continue stop;
// then idle goals that can be used start, if each of their flags is free or held by an
// interruptible goal of a later priority (which is stopped); then running goals tick.
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /**
     * Kept sorted by priority; the game keeps goals in insertion order.
     */
    public void m_25352_(int priority, Goal goal) {
        Entry entry = new Entry(priority, goal);
        int index = 0;
        while (index < this.entries.size() && this.entries.get(index).priority <= priority) {
            index++;
        }
        this.entries.add(index, entry);
    }

    /**
     * No disabled flags here; the game also stops and skips goals using one.
     */
    public void tick() {
        for (Entry entry : new ArrayList<>(this.entries)) {
            if (entry.running && !entry.goal.m_8045_()) {
                this.stop(entry);
            }
        }
        for (Entry entry : new ArrayList<>(this.entries)) {
            if (entry.running || !this.canReplaceAll(entry) || !entry.goal.m_8036_()) {
                continue;
            }
            for (Goal.Flag flag : entry.goal.getFlags()) {
                Entry holder = this.lockedFlags.get(flag);
                if (holder != null && holder.running) {
                    this.stop(holder);
                }
                this.lockedFlags.put(flag, entry);
            }
            entry.running = true;
            entry.goal.m_8056_();
        }
        for (Entry entry : new ArrayList<>(this.entries)) {
            if (entry.running) {
                entry.goal.m_8037_();
            }
        }
    }

    private boolean canReplaceAll(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = this.lockedFlags.get(flag);
            if (holder != null && holder.running && (holder.priority <= entry.priority || !holder.goal.isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(Entry entry) {
        entry.running = false;
        entry.goal.m_8041_();
        this.lockedFlags.values().removeIf(holder -> holder == entry);
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
