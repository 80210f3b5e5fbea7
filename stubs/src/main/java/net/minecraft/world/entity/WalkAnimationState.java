// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState; not the game's code.
package net.minecraft.world.entity;

// Limb swing of a walking entity: a speed eased toward how fast it moved, and the distance walked.
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float targetSpeed, float easing) {
        this.speedOld = this.speed;
        this.speed += (targetSpeed - this.speed) * easing;
        this.position += this.speed;
    }

    // speed at the partial tick
    public float m_267711_(float partialTick) {
        return this.speedOld + (this.speed - this.speedOld) * partialTick;
    }

    public float position() {
        return this.position;
    }
}
