// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl; not the game's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Turns the mob's head (and pitch) toward a wanted point, limited per tick; without one the head
// eases back to the body.
public class LookControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private float yMaxRotSpeed;
    private float xMaxRotAngle;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    // at the entity's eyes, turning at most the given degrees a tick
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        // Eye height for any entity; the game aims at the box's middle for non-living ones.
        this.m_24950_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.m_20185_();
            double dy = this.wantedY - this.mob.m_146892_().f_82480_;
            double dz = this.wantedZ - this.mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (horizontal > 1.0E-5D || Math.abs(dy) > 1.0E-5D) {
                float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                float pitch = (float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI);
                this.mob.m_5616_(MoveControl.rotlerp(this.mob.m_6080_(), yaw, this.yMaxRotSpeed));
                this.mob.m_146926_(MoveControl.rotlerp(this.mob.m_146909_(), pitch, this.xMaxRotAngle));
            }
        } else {
            this.mob.m_5616_(MoveControl.rotlerp(this.mob.m_6080_(), this.mob.f_20883_, 10.0F));
        }
    }
}
