// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingChangeTargetEvent; not Forge's code.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

// Posted when a mob picks a new target; the mob takes getNewTarget() afterwards, or keeps its old one if cancelled.
@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    @Nullable
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    @Nullable
    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(@Nullable LivingEntity newTarget) {
        this.newTarget = newTarget;
    }
}
