/*
 * While a TwistedWardenEntity reports its vomit swallow window as open, projectiles that hit it
 * skip the entity hit and are removed. It runs at HIGHEST priority, so the hit is dropped before
 * lower-priority handlers see it. Hits on blocks, hits on other entities and the client side all
 * pass through unchanged.
 */
package com.yd2.event;

import com.yd2.entity.boss.TwistedWardenEntity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "ydtwo",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TwistedWardenProjectileSwallowEvents {
    private TwistedWardenProjectileSwallowEvents() {
    }

    /**
     * 伤害计算前直接取消 TW 的实体碰撞结果。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult entityHit)) {
            return;
        }

        if (!(entityHit.m_82443_() instanceof TwistedWardenEntity warden)) {
            return;
        }

        // Outside the window the impact goes ahead normally.
        if (!warden.isVomitProjectileSwallowWindow()) {
            return;
        }

        Projectile projectile = event.getProjectile();

        if (projectile.m_9236_().f_46443_) {
            return;
        }

        // SKIP_ENTITY stops the impact from applying to the warden, and m_146870_ is then called
        // on the projectile itself.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        projectile.m_146870_();
    }
}
