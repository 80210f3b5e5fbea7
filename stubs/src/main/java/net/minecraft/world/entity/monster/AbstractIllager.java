// Stand-in for Minecraft's net.minecraft.world.entity.monster.AbstractIllager; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public abstract class AbstractIllager extends Raider {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) {
        super(type, level);
    }

    // how the renderer poses the arms
    public IllagerArmPose m_6768_() {
        return this.m_37888_() ? IllagerArmPose.CELEBRATING : this.m_5912_() ? IllagerArmPose.ATTACKING : IllagerArmPose.CROSSED;
    }

    public enum IllagerArmPose {
        CROSSED,
        ATTACKING,
        CELEBRATING
    }
}
