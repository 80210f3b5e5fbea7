// Stand-in for Forge's net.minecraftforge.event.entity.ProjectileImpactEvent; not Forge's code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Event;

// Posted before a projectile's hit is applied; the impact result tells the projectile what to do.
public class ProjectileImpactEvent extends Event {
    private final Projectile projectile;
    private final HitResult rayTraceResult;
    private ImpactResult impactResult = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult rayTraceResult) {
        this.projectile = projectile;
        this.rayTraceResult = rayTraceResult;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return rayTraceResult;
    }

    public ImpactResult getImpactResult() {
        return impactResult;
    }

    public void setImpactResult(ImpactResult impactResult) {
        this.impactResult = impactResult;
    }

    /**
     * Forge also has two STOP_AT_CURRENT results; this stub lacks them.
     */
    public enum ImpactResult {
        // the hit is applied
        DEFAULT,
        // the entity hit is skipped and the projectile flies on
        SKIP_ENTITY
    }
}
