// Stand-in for Minecraft's net.minecraft.client.model.ArmedModel; not the game's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

// A model that can move a pose to one of its hands.
public interface ArmedModel {
    // moves the pose to the arm's hand, where a held item goes
    void m_6002_(HumanoidArm arm, PoseStack poseStack);
}
