// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources; not the game's code.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

// Makes the common damage sources from the level's damage type registry. A type missing from the
// data is registered with its path as message id.
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(Level level) {
        this.damageTypes = level.m_9598_().m_175515_(Registries.f_268580_);
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        // The game throws for a missing type rather than registering one.
        if (this.damageTypes.get(key).isEmpty()) {
            this.damageTypes.register(key.location(), new DamageType(key.location().m_135815_(), 0.1F));
        }
        return this.damageTypes.m_246971_(key);
    }

    // a mob's melee hit
    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(type(DamageTypes.MOB_ATTACK), attacker);
    }

    // a sonic boom
    public DamageSource m_269285_(Entity attacker) {
        return new DamageSource(type(DamageTypes.SONIC_BOOM), attacker);
    }

    // an explosion (direct cause, responsible entity)
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource(type(DamageTypes.EXPLOSION), direct, causing);
    }

    // an arrow shot by its owner
    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource(type(DamageTypes.ARROW), arrow, owner);
    }

    // standing in fire
    public DamageSource m_269387_() {
        return new DamageSource(type(DamageTypes.IN_FIRE));
    }

    public DamageSource generic() {
        return new DamageSource(type(DamageTypes.GENERIC));
    }
}
