// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl; not the game's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

// Walks the mob toward a wanted position: turns it (up to 90 degrees a tick) and sets its forward
// input and speed (speed modifier times movement speed, never past the position), and asks for a
// jump, for this tick, when the position is a step up just ahead.
public class MoveControl {
    private final Mob mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    public void tick() {
        this.mob.setJumping(false);
        if (!this.hasWanted) {
            this.mob.m_21564_(0.0F);
            return;
        }
        this.hasWanted = false;
        double dx = this.wantedX - this.mob.m_20185_();
        double dz = this.wantedZ - this.mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4D) {
            this.mob.m_21564_(0.0F);
            return;
        }
        float wantedYaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.mob.m_146922_(rotlerp(this.mob.m_146908_(), wantedYaw, 90.0F));
        // The game does not cap speed at the distance left.
        float speed = (float) Math.min(distance, this.speedModifier * this.mob.m_21133_(Attributes.f_22279_));
        this.mob.m_7910_(speed);
        this.mob.m_21564_(1.0F);
        // The game compares with the mob's step height, not a fixed 0.6.
        if (this.wantedY > this.mob.m_20186_() + 0.6D && distance < 1.5D && this.mob.m_20096_()) {
            this.mob.setJumping(true);
        }
    }

    static float rotlerp(float from, float to, float maxStep) {
        float diff = to - from;
        while (diff < -180.0F) {
            diff += 360.0F;
        }
        while (diff >= 180.0F) {
            diff -= 360.0F;
        }
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }
}
