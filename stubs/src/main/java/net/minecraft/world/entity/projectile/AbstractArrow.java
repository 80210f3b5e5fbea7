// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow; not the game's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

// An arrow: falls as it flies; a hit deals its base damage times its speed and removes it.
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    protected float getGravity() {
        return 0.05F;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        Entity owner = this.m_19749_();
        float damage = (float) Math.ceil(this.m_20184_().m_82553_() * this.baseDamage);
        DamageSource source = this.m_269291_().arrow(this, owner);
        // A refused hit leaves it flying; Minecraft bounces the arrow back.
        if (target.m_6469_(source, damage)) {
            this.m_146870_();
        }
    }
}
