// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.EntityTracker; not the game's code.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

// Follows an entity: at its eyes, or at its feet.
public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    @Override
    public Vec3 currentPosition() {
        return this.trackEyeHeight ? this.entity.m_146892_() : this.entity.m_20182_();
    }

    @Override
    public BlockPos currentBlockPosition() {
        return this.entity.m_20183_();
    }

    @Override
    public boolean isVisibleBy(LivingEntity viewer) {
        // Calls m_142582_ directly; Minecraft's tracker checks the viewer's
        // nearest-visible-entities memory instead.
        return this.entity.m_6084_() && viewer.m_142582_(this.entity);
    }
}
