/*
 * Writes entries into the two saved-data trackers, saves the level, unloads it, and then fetches
 * each tracker again to show the entries were read back. The placed-block tracker test also checks
 * that its dirty flag is raised only by a real change. It does not rise when an already marked
 * position is marked again or an unmarked one is unmarked.
 */
package com.yd2.ydtwo.saveddata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// The saved-data trackers keep their entries across the level's save and load.
class TrackersTest {
    final ServerLevel level = StandInLauncher.start().level();
    final BlockPos pos = new BlockPos(1100, 64, -80);

    /**
     * The save must come first so the next get finds the written data after the unload.
     */
    void saveAndReload() {
        level.save();
        level.m_8895_().unloadAll();
    }

    @Test
    void bossTrackerKeepsEntriesAndFindsShriekersWithinRadius() {
        UUID boss = UUID.randomUUID();
        TwistedShriekerBossTracker.get(level).register(pos, boss);
        saveAndReload();
        TwistedShriekerBossTracker t = TwistedShriekerBossTracker.get(level);
        try {
            assertEquals(boss, t.getBoss(pos));
            // Offsets 12 and 16 put the point exactly 20 away (12² + 16² = 400), so a shrieker on
            // the radius counts. The next line's one step up takes it past 20.
            assertTrue(t.hasActiveShriekerWithin(pos.m_7918_(12, 0, 16), 20)); // on the radius
            assertFalse(t.hasActiveShriekerWithin(pos.m_7918_(12, 1, 16), 20));
        } finally {
            // Removes the registration again so the shared level holds no leftover boss.
            t.clear(pos, null);
        }
    }

    @Test
    void placedTrackerKeepsMarksAndDirtiesOnlyOnChange() {
        PlayerPlacedBlockTracker t = PlayerPlacedBlockTracker.get(level);
        // Saving here clears the dirty flag, so the next assert sees only the effect of the mark.
        level.save();
        t.mark(pos);
        assertTrue(t.isDirty());
        level.save();
        t.mark(pos);
        t.unmark(pos.m_7494_());
        assertFalse(t.isDirty());
        saveAndReload();
        t = PlayerPlacedBlockTracker.get(level);
        assertTrue(t.isPlayerPlaced(pos));
        t.unmark(pos);
        assertTrue(t.isDirty());
    }
}
