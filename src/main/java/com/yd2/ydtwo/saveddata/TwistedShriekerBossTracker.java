/*
 * Persists, per server level, a map from a packed source block position to the UUID of the boss
 * tied to it, so each position holds at most one boss. register overwrites any earlier entry, and
 * clear removes an entry only when its UUID matches the expected one or none is given.
 * hasActiveShriekerWithin scans every stored position for one near a given block. Each entry is
 * saved as a compound holding a long position and a UUID.
 */
package com.yd2.ydtwo.saveddata;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class TwistedShriekerBossTracker extends SavedData {
    private static final String DATA_NAME = "ydtwo_twisted_shrieker_bosses";
    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_POS = "Pos";
    private static final String TAG_BOSS = "Boss";

    private final Map<Long, UUID> activeBosses = new HashMap<>();

    public static TwistedShriekerBossTracker get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            TwistedShriekerBossTracker::load,
            TwistedShriekerBossTracker::new,
            DATA_NAME
        );
    }

    public static TwistedShriekerBossTracker load(CompoundTag tag) {
        TwistedShriekerBossTracker data = new TwistedShriekerBossTracker();
        // 10 = compound tag type
        ListTag entries = tag.m_128437_(TAG_ENTRIES, 10);
        for (int index = 0; index < entries.size(); index++) {
            CompoundTag entry = entries.m_128728_(index);
            // 4 = long tag type
            if (entry.m_128425_(TAG_POS, 4) && entry.m_128403_(TAG_BOSS)) {
                data.activeBosses.put(entry.m_128454_(TAG_POS), entry.m_128342_(TAG_BOSS));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag entries = new ListTag();
        for (Map.Entry<Long, UUID> entry : this.activeBosses.entrySet()) {
            CompoundTag savedEntry = new CompoundTag();
            savedEntry.m_128356_(TAG_POS, entry.getKey());
            savedEntry.m_128362_(TAG_BOSS, entry.getValue());
            entries.add(savedEntry);
        }

        tag.m_128365_(TAG_ENTRIES, entries);
        return tag;
    }

    public void register(BlockPos sourcePos, UUID bossUuid) {
        // put replaces any UUID already stored at this position, and the data is flagged as
        // changed even when the same UUID is stored again.
        this.activeBosses.put(sourcePos.m_121878_(), bossUuid);
        this.m_77762_();
    }

    public void clear(BlockPos sourcePos, @Nullable UUID expectedBossUuid) {
        long key = sourcePos.m_121878_();
        UUID current = this.activeBosses.get(key);
        if (current == null) {
            return;
        }

        // A null expected UUID clears the entry unconditionally; a different non-null one leaves
        // it alone, so a caller holding an older UUID cannot remove a newer registration at the
        // same position.
        if (expectedBossUuid != null && !expectedBossUuid.equals(current)) {
            return;
        }

        this.activeBosses.remove(key);
        this.m_77762_();
    }

    @Nullable
    public UUID getBoss(BlockPos sourcePos) {
        return this.activeBosses.get(sourcePos.m_121878_());
    }

    public boolean hasActiveShriekerWithin(BlockPos testedShriekerPos, double radius) {
        // Compares squared distances, so no square root is needed, and the bound is inclusive. For
        // example, radius 16 gives 256, and a source offset by (10, 0, 12) sums to 244, so it
        // counts as within.
        double radiusSquared = radius * radius;
        for (long packedSourcePos : this.activeBosses.keySet()) {
            BlockPos sourcePos = BlockPos.m_122022_(packedSourcePos);
            double deltaX = sourcePos.m_123341_() - testedShriekerPos.m_123341_();
            double deltaY = sourcePos.m_123342_() - testedShriekerPos.m_123342_();
            double deltaZ = sourcePos.m_123343_() - testedShriekerPos.m_123343_();
            if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ <= radiusSquared) {
                return true;
            }
        }
        return false;
    }
}
