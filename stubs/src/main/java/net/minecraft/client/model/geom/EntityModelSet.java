// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet; not the game's code.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// The layer definitions known to the client, baked on request. Holds the game's own armour layers;
// the mod's are added when its layer definitions are registered.
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
        roots.put(ModelLayers.f_171164_, humanoid(0.5F));
        roots.put(ModelLayers.f_171165_, humanoid(1.0F));
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        // Only the two armour layers exist unless registered; the game's set knows every vanilla
        // layer.
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }

    // A humanoid's named parts, each a plain cube grown by the armour's thickness (the stand-in has no body art).
    private static LayerDefinition humanoid(float grow) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        for (String part : java.util.List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            root.m_171599_(part, CubeListBuilder.m_171558_().m_171488_(-1, -1, -1, 2, 2, 2, new CubeDeformation(grow)), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }
}
