/*
 * Lays four soul vomit patches ten blocks apart, each on a floor block and each initialized with
 * the same Twisted Warden as owner. It puts owner, player, zombie and minion one per patch, in the
 * order of the all list. After one tick the player must be burning, the zombie must lose health
 * and carry anti-heal, and neither owner nor minion may hold the patch's damage timestamp. With
 * the entities removed, the patches are aged to TOTAL_LIFETIME_TICKS to check the block turns to
 * air exactly then.
 */
package com.yd2.ydtwo.block;

import static org.junit.jupiter.api.Assertions.*;

import com.yd2.entity.boss.*;
import com.yd2.entity.util.TwistedWardenCombatUtil;
import com.yd2.ydtwo.block.entity.SoulVomitBlockEntity;
import com.yd2.ydtwo.registry.*;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.StandInLauncher;
import org.junit.jupiter.api.Test;

// J7: burns players, drains and anti-heals mobs, spares owner and allies, vanishes after its lifetime.
class SoulVomitBlockTest {
    @Test
    void vomitHurtsOthersSparesOwnerAndAlliesThenVanishes() {
        StandInLauncher.Started s = StandInLauncher.start();
        ServerLevel level = s.level();
        TwistedWardenEntity owner = ModEntities.TWISTED_WARDEN.get().m_20615_(level);
        ServerPlayer p = new ServerPlayer(s.server(), level);
        Mob zombie = EntityType.ZOMBIE.m_20615_(level), minion = EntityType.ZOMBIE.m_20615_(level);
        // Max and current health 300 make the 1% drain a whole number: 300 becomes 297.
        zombie.m_21051_(Attributes.f_22276_).m_22100_(300);
        zombie.m_21153_(300);
        TwistedWardenMinionHandler.markAsMinion(minion, owner);
        List<Entity> all = List.of(owner, p, zombie, minion);
        try {
            // Index i picks both the patch and the entity; index 1 is the player, who joins
            // through the player list instead of addFreshEntity.
            for (int i = 0; i < 4; i++) { // a patch under each
                BlockPos pos = new BlockPos(1040 + 10 * i, 64, 20);
                level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
                level.m_46597_(pos, ModBlocks.SOUL_VOMIT.get().m_49966_());
                ((SoulVomitBlockEntity) level.m_7702_(pos)).initialize(level.m_46467_(), owner);
                all.get(i).m_6034_(pos.m_123341_() + 0.5, 64, 20.5);
                if (i == 1) s.server().m_6846_().placeNewPlayer(p);
                else level.m_7967_(all.get(i));
            }
            StandInLauncher.tick(s, 1);
            assertTrue(p.m_6060_());
            assertEquals(297, zombie.m_21223_(), 1e-4); // 1% of max health
            assertTrue(TwistedWardenCombatUtil.hasAntiHeal(zombie));
            for (Entity spared : List.of(owner, minion))
                assertFalse(spared.getPersistentData().m_128441_("YD2_LastSoulVomitDamageGameTime"));
            s.server().m_6846_().remove(p);
            // The entities are removed first so nothing stands on the patches while they age.
            all.forEach(Entity::m_146870_);
            // One tick has already run, so this brings the count to TOTAL_LIFETIME_TICKS - 1: the
            // patch must still be there, and the next tick turns it to air.
            StandInLauncher.tick(s, SoulVomitBlockEntity.TOTAL_LIFETIME_TICKS - 2);
            assertFalse(level.m_8055_(new BlockPos(1040, 64, 20)).m_60795_());
            StandInLauncher.tick(s, 1);
            assertTrue(level.m_8055_(new BlockPos(1040, 64, 20)).m_60795_());
        } finally {
            s.server().m_6846_().remove(p);
            all.forEach(Entity::m_146870_);
            for (int i = 0; i < 4; i++) level.m_7471_(new BlockPos(1040 + 10 * i, 64, 20), false);
        }
    }
}
