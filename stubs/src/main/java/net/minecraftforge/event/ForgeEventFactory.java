// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory; not Forge's code.
package net.minecraftforge.event;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ForgeEventFactory {
    // Whether the entity may change blocks: the level's mob griefing rule.
    public static boolean getMobGriefingEvent(Level level, Entity entity) {
        // No event is posted, unlike Forge; these three only return the vanilla answer.
        return level.m_46469_().m_46207_(GameRules.MOB_GRIEFING);
    }

    // Whether the entity may break the block at pos: the block state decides.
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return state.canEntityDestroy(entity.m_9236_(), pos, entity);
    }

    // Finishes a freshly spawned mob (equipment, spawn data) as natural spawning would.
    @Nullable
    public static SpawnGroupData onFinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag spawnTag) {
        return mob.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
    }
}
