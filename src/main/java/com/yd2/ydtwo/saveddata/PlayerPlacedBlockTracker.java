/*
 * Persists, per server level, a set of block positions packed into longs, so other code can ask
 * whether a block was placed by a player. get returns the level's instance stored under DATA_NAME,
 * with load as its reader and the constructor as its factory. load rebuilds the set from the saved
 * long array, and saving writes the whole set back as one array.
 */
package com.yd2.ydtwo.saveddata;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerPlacedBlockTracker extends SavedData {
    private static final String DATA_NAME = "ydtwo_player_placed_blocks";
    private static final String TAG_POSITIONS = "Positions";

    private final LongSet positions = new LongOpenHashSet();

    public static PlayerPlacedBlockTracker get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            PlayerPlacedBlockTracker::load,
            PlayerPlacedBlockTracker::new,
            DATA_NAME
        );
    }

    public static PlayerPlacedBlockTracker load(CompoundTag tag) {
        PlayerPlacedBlockTracker data = new PlayerPlacedBlockTracker();
        for (long packedPos : tag.m_128467_(TAG_POSITIONS)) {
            data.positions.add(packedPos);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_(TAG_POSITIONS, this.positions.toLongArray());
        return tag;
    }

    public void mark(BlockPos pos) {
        // add returns false for a position already present, so a duplicate mark does not flag the
        // data as changed and causes no extra save.
        if (this.positions.add(pos.m_121878_())) {
            this.m_77762_();
        }
    }

    public void unmark(BlockPos pos) {
        if (this.positions.remove(pos.m_121878_())) {
            this.m_77762_();
        }
    }

    public boolean isPlayerPlaced(BlockPos pos) {
        return this.positions.contains(pos.m_121878_());
    }
}
