package com.yd2.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.yd2.client.model.vanilla.YdlWardenModel;
import com.yd2.client.renderer.vanilla.YdlWardenDeathRenderState;
import com.yd2.client.renderer.vanilla.YdlWardenRenderTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Redraws only the selected parts of the warden with a full-bright eyes-like texture, at the alpha
 * the layer's function returns; the dissolve glow type replaces it while the warden dies.
 */
public final class YdlWardenEmissiveLayer extends RenderLayer<Warden, YdlWardenModel<Warden>> {
    private final ResourceLocation texture;
    private final AlphaFunction alphaFunction;
    private final DrawSelector drawSelector;

    public YdlWardenEmissiveLayer(RenderLayerParent<Warden, YdlWardenModel<Warden>> renderer,
                                  ResourceLocation texture, AlphaFunction alphaFunction,
                                  DrawSelector drawSelector) {
        super(renderer);
        this.texture = texture;
        this.alphaFunction = alphaFunction;
        this.drawSelector = drawSelector;
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            Warden entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        if (entity.m_20145_()) {
            return;
        }
        // Scaled by the death visibility, as the model scales the body.
        float alpha = alphaFunction.apply(entity, partialTick, ageInTicks) * YdlWardenDeathRenderState.visibleAmount();
        // An alpha of zero or less draws nothing. This happens when the function returns zero or
        // the death visibility has reached zero.
        if (alpha <= 0.0F) {
            return;
        }
        // A positive f_20919_ selects the dissolve glow type, and zero keeps the plain eyes-like
        // type.
        RenderType renderType = entity.f_20919_ > 0
                ? YdlWardenRenderTypes.wardenDeathGlowDissolve(texture)
                : RenderType.m_110488_(texture);
        VertexConsumer consumer = buffer.m_6299_(renderType);
        YdlWardenModel<Warden> model = this.m_117386_();
        ModelPart root = model.m_142109_();
        // m_171331_ includes the part itself, as the p != part filters below assume. So root
        // appears twice here, and distinct() drops the copy.
        List<ModelPart> allParts = Stream.concat(Stream.of(root), root.m_171331_())
                .distinct().collect(Collectors.toList());

        for (ModelPart part : drawSelector.getPartsToDraw(model)) {
            // Ancestors hold the part in their subtree; the outermost has the largest subtree.
            List<ModelPart> chain = allParts.stream()
                    .filter(p -> p != part && p.m_171331_().anyMatch(q -> q == part))
                    .sorted(Comparator.comparingLong((ModelPart p) -> p.m_171331_().count()).reversed())
                    .collect(Collectors.toList());
            // Only ancestors are checked here. If any ancestor is hidden, the glow for this part
            // is skipped, and the part's own flag is not consulted.
            if (chain.stream().anyMatch(p -> !p.f_104207_)) {
                continue;
            }
            // Children are hidden for this draw, so only the part's own cubes glow; a selected
            // child is drawn on its own turn.
            List<ModelPart> below = part.m_171331_().filter(p -> p != part).collect(Collectors.toList());
            // The flags are kept in the same order as below, so each child gets exactly its own
            // flag back.
            List<Boolean> wasVisible = new ArrayList<>(below.size());
            for (ModelPart child : below) {
                wasVisible.add(child.f_104207_);
                child.f_104207_ = false;
            }

            // Ancestor transforms are applied outermost first, because the chain is sorted that
            // way. The pop then lets the next part start from the layer's pose.
            poseStack.m_85836_();
            for (ModelPart ancestor : chain) {
                ancestor.m_104299_(poseStack);
            }
            // 15728880 is full block and sky light, so the layer ignores world lighting.
            part.m_104306_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
            poseStack.m_85849_();

            // The flags are restored before the next selected part, whose own children and
            // ancestors may be among these.
            for (int i = 0; i < below.size(); i++) {
                below.get(i).f_104207_ = wasVisible.get(i);
            }
        }
    }

    /** Alpha of the layer for this frame; 0 or less skips it. */
    public interface AlphaFunction {
        float apply(Warden warden, float partialTick, float ageInTicks);
    }

    /** The model parts the layer draws. */
    public interface DrawSelector {
        List<ModelPart> getPartsToDraw(YdlWardenModel<Warden> model);
    }
}
