// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingDeathEvent; not Forge's code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

// Posted when an entity dies; cancelling keeps it alive.
@Cancelable
public class LivingDeathEvent extends LivingEvent {
    /**
     * Drops source, unlike Forge.
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }
}
