// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SculkShriekerBlockEntity; not the game's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;

// A shrieker: each shriek a player sets off raises its warning level; when the shriek ends
// (a scheduled block tick) it responds, and at the top level it summons a warden.
public class SculkShriekerBlockEntity extends BlockEntity {
    private static final BlockEntityType<SculkShriekerBlockEntity> TYPE =
            BlockEntityType.Builder.m_155273_(SculkShriekerBlockEntity::new, Blocks.f_220858_).m_58966_(null);
    private static final int SHRIEK_TICKS = 90;
    private static final int MAX_WARNING_LEVEL = 4;

    private int warningLevel;

    public SculkShriekerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public void tryShriek(ServerLevel level, @Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        BlockState state = m_58900_();
        if (state.m_61143_(BlockStateProperties.f_222996_)) {
            return;
        }
        // The warning level rises by one per shriek, capped at 4, and is kept on this block
        // entity; Minecraft keeps it on nearby players' warden spawn trackers.
        warningLevel = Math.min(warningLevel + 1, MAX_WARNING_LEVEL);
        level.m_7731_(f_58858_, state.m_61124_(BlockStateProperties.f_222996_, true), 3);
        level.m_186460_(f_58858_, state.m_60734_(), SHRIEK_TICKS);
        level.m_220407_(GameEvent.f_223701_, f_58858_, GameEvent.Context.m_223717_(player));
        m_6596_();
    }

    public void tryRespond(ServerLevel level) {
        if (warningLevel >= MAX_WARNING_LEVEL) {
            if (trySummonWarden(level)) {
                warningLevel = 0;
            }
            m_6596_();
        }
    }

    public boolean trySummonWarden(ServerLevel level) {
        Warden warden = EntityType.f_217015_.m_20615_(level);
        if (warden == null) {
            return false;
        }
        // The warden is placed centred on top of the shrieker, unlike Minecraft, which searches
        // around the shrieker for a spawn spot.
        warden.m_7678_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 1.0D, f_58858_.m_123343_() + 0.5D, 0.0F, 0.0F);
        return level.m_7967_(warden);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("warning_level", warningLevel);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        warningLevel = tag.m_128451_("warning_level");
    }
}
