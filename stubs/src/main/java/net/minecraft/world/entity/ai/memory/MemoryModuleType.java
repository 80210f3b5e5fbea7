// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType; not the game's code.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

// A kind of brain memory holding values of type U. Names and value types follow the project's use;
// memories it only registers (value never shown) are plain flags named by their field.
public final class MemoryModuleType<U> {
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<PositionTracker> f_26371_ = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<Boolean> f_26373_ = new MemoryModuleType<>("attack_cooling_down");
    public static final MemoryModuleType<Unit> f_26377_ = new MemoryModuleType<>("f_26377_");
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>("dig_cooldown");
    public static final MemoryModuleType<Unit> f_217772_ = new MemoryModuleType<>("f_217772_");
    public static final MemoryModuleType<Unit> f_217775_ = new MemoryModuleType<>("f_217775_");
    public static final MemoryModuleType<Unit> f_217776_ = new MemoryModuleType<>("f_217776_");
    public static final MemoryModuleType<Unit> f_217777_ = new MemoryModuleType<>("f_217777_");
    public static final MemoryModuleType<Unit> f_217782_ = new MemoryModuleType<>("f_217782_");
    public static final MemoryModuleType<BlockPos> f_217783_ = new MemoryModuleType<>("disturbance_location");
    public static final MemoryModuleType<Unit> f_217785_ = new MemoryModuleType<>("sniffing");
    public static final MemoryModuleType<Unit> f_217786_ = new MemoryModuleType<>("emerging");
    public static final MemoryModuleType<Unit> f_148194_ = new MemoryModuleType<>("f_148194_");
    public static final MemoryModuleType<Unit> f_148204_ = new MemoryModuleType<>("f_148204_");
    public static final MemoryModuleType<Unit> f_148205_ = new MemoryModuleType<>("f_148205_");
    public static final MemoryModuleType<Unit> f_148206_ = new MemoryModuleType<>("f_148206_");
    public static final MemoryModuleType<Unit> f_217769_ = new MemoryModuleType<>("f_217769_");
    public static final MemoryModuleType<Unit> f_217771_ = new MemoryModuleType<>("f_217771_");
    public static final MemoryModuleType<Unit> f_217773_ = new MemoryModuleType<>("f_217773_");
    public static final MemoryModuleType<Unit> f_217774_ = new MemoryModuleType<>("f_217774_");
    public static final MemoryModuleType<Unit> f_217784_ = new MemoryModuleType<>("f_217784_");
    public static final MemoryModuleType<Unit> f_26326_ = new MemoryModuleType<>("f_26326_");
    public static final MemoryModuleType<Unit> f_26333_ = new MemoryModuleType<>("f_26333_");
    public static final MemoryModuleType<Unit> f_26368_ = new MemoryModuleType<>("f_26368_");

    private final String name;

    /**
     * Minecraft registers each type and may give it a codec for saving the value; this stub keeps
     * only a name.
     */
    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Minecraft returns the registry key, such as minecraft:walk_target; this stub returns the
        // bare name, which for unnamed fields is the field name.
        return this.name;
    }
}
