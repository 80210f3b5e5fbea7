// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends Mob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    // every base attribute at its default
    public static AttributeSupplier.Builder m_33035_() {
        // Lists six attributes directly; Minecraft builds this on the shared mob attribute set,
        // which holds more.
        return new AttributeSupplier.Builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22277_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22281_)
                .add(Attributes.f_22284_);
    }
}
