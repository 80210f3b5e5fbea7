// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.MeshDefinition; not the game's code.
package net.minecraft.client.model.geom.builders;

import java.util.List;

import net.minecraft.client.model.geom.PartPose;

// The tree of part definitions of a model, under one root.
public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(List.of(), PartPose.f_171404_);

    // root
    public PartDefinition m_171576_() {
        return root;
    }
}
