/*
 * On each projectile impact whose hit entity is a TwistedWardenEntity and whose projectile that
 * warden's shouldBlockRearProjectile accepts, this calls deflectRearProjectile and sets the impact
 * result to SKIP_ENTITY so the warden is not hit.
 */
package com.yd2.entity.boss;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hard-block enforcement:
 * If a projectile is about to hit the warden's rear, cancel that hit here.
 */
@Mod.EventBusSubscriber(modid = "ydtwo", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TwistedWardenProjectileDeflectionHandler {
    private TwistedWardenProjectileDeflectionHandler() {
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Block hits and other non-entity results return early, since only an entity hit can land
        // on the warden.
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) {
            return;
        }

        if (!(entityHit.m_82443_() instanceof TwistedWardenEntity warden)) {
            return;
        }

        Projectile projectile = event.getProjectile();
        if (!warden.shouldBlockRearProjectile(projectile)) {
            return;
        }

        warden.deflectRearProjectile(projectile);
        // The event is not cancelled; it is only told to skip the entity, after the warden has
        // already deflected the projectile.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
    }
}
