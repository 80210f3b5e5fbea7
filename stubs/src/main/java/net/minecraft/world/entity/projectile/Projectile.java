// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile; not the game's code.
package net.minecraft.world.entity.projectile;

import java.util.Comparator;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

// Something thrown or shot. Each tick it flies by its motion; the first entity on its way is a
// hit: ProjectileImpactEvent is posted, and unless the event skips the entity, onHitEntity runs.
public abstract class Projectile extends Entity {
    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    // who shot it: nothing in the plain model shoots or throws, so no one
    public Entity m_19749_() {
        return null;
    }

    protected float getGravity() {
        return 0.0F;
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_()) {
            return;
        }
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        if (!this.m_9236_().f_46443_) {
            EntityHitResult hit = this.findHit(from, to);
            if (hit != null) {
                ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
                MinecraftForge.EVENT_BUS.post(event);
                if (!event.isCanceled() && event.getImpactResult() != ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) {
                    this.onHitEntity(hit);
                }
            }
        }
        if (!this.m_213877_()) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.99D).m_82520_(0.0D, -this.getGravity(), 0.0D));
        }
    }

    @Nullable
    private EntityHitResult findHit(Vec3 from, Vec3 to) {
        return this.m_9236_().m_6443_(Entity.class, new AABB(from, to).m_82400_(2.0D),
                        e -> e != this && e.m_271807_())
                .stream()
                .map(e -> {
                    Optional<Vec3> clip = e.m_20191_().m_82400_(0.3D).m_82371_(from, to);
                    return clip.map(point -> new EntityHitResult(e, point)).orElse(null);
                })
                .filter(java.util.Objects::nonNull)
                .min(Comparator.comparingDouble(result -> result.m_82450_().m_82557_(from)))
                .orElse(null);
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Writes nothing in this stub; Minecraft's projectile saves its owner here.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
