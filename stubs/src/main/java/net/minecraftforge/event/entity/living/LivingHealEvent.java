// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingHealEvent; not Forge's code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

// Posted before a heal; cancelling stops it.
@Cancelable
public class LivingHealEvent extends LivingEvent {
    /**
     * Fixed here; Forge has setAmount.
     */
    private final float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }
}
