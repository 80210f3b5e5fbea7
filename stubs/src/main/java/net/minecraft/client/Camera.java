// Stand-in for Minecraft's net.minecraft.client.Camera; not the game's code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

// The view: a position and yaw/pitch (degrees), set from the entity it follows. Looking along -Z in
// view space, with +X right and +Y up.
public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();

    // follows the entity's eyes
    public void setup(Entity entity, float partialTick) {
        setPosition(entity.m_20299_(partialTick));
        setRotation(entity.m_146908_(), entity.m_146909_());
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        float toRadians = (float) Math.PI / 180.0F;
        rotation.rotationY((float) Math.PI - yRot * toRadians).rotateX(-xRot * toRadians);
    }

    // position
    public Vec3 m_90583_() {
        return position;
    }

    // rotation
    public Quaternionf m_253121_() {
        return rotation;
    }

    // look vector
    public Vector3f m_253058_() {
        return rotation.transform(new Vector3f(0.0F, 0.0F, -1.0F));
    }

    // up vector
    public Vector3f m_253028_() {
        return rotation.transform(new Vector3f(0.0F, 1.0F, 0.0F));
    }

    // left vector
    public Vector3f m_252775_() {
        return rotation.transform(new Vector3f(-1.0F, 0.0F, 0.0F));
    }
}
