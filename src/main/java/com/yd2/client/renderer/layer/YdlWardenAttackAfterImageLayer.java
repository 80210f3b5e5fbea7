/*
 * Adds attack after-image trails to the vanilla Warden model for wardens that implement
 * WardenReworkAccess. The superclass receives three Definitions at construction. The id, activity
 * flag and countdown ticks come from the access interface, and getAfterImageAnimationSeconds turns
 * that countdown into elapsed seconds. Wardens without the interface are treated as inactive, with
 * id 0 and 0 seconds.
 */
package com.yd2.client.renderer.layer;

import com.yd2.access.WardenReworkAccess;
import com.yd2.client.model.vanilla.YdlWardenModel;
import com.yd2.client.renderer.afterimage.AttackAfterImageLayer;

import java.util.List;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.warden.Warden;

public final class YdlWardenAttackAfterImageLayer extends
        AttackAfterImageLayer<Warden, YdlWardenModel<Warden>> {
    /**
     * A single box shared by both arm bones, 8 wide and deep and 14 long from the arm part's
     * origin.
     */
    private static final AfterImageBox UPPER_ARM_BOX = new AfterImageBox(
            -4.0F, 0.0F, -4.0F, 4.0F, 14.0F, 4.0F, 0.22F);
    /**
     * Walks from m_142109_ through "all" and "torso" down to the arm, three names deep.
     */
    private static final Bone<YdlWardenModel<Warden>> LEFT_ARM = new Bone<>("left_arm", List.of(
            model -> model.m_142109_(),
            model -> model.m_142109_().m_171324_("all"),
            model -> model.m_142109_().m_171324_("all").m_171324_("torso"),
            model -> model.m_142109_().m_171324_("all").m_171324_("torso").m_171324_("left_arm")),
            List.of(UPPER_ARM_BOX));
    private static final Bone<YdlWardenModel<Warden>> RIGHT_ARM = new Bone<>("right_arm", List.of(
            model -> model.m_142109_(),
            model -> model.m_142109_().m_171324_("all"),
            model -> model.m_142109_().m_171324_("all").m_171324_("torso"),
            model -> model.m_142109_().m_171324_("all").m_171324_("torso").m_171324_("right_arm")),
            List.of(UPPER_ARM_BOX));
    /**
     * Same five-step fading ramp idea as the Twisted Warden trails, but with lower peak values
     * (0.86 down to 0.08).
     */
    private static final List<TrailColor> WARDEN_COLORS = List.of(
            new TrailColor(0.78F, 1.0F, 1.0F, 0.86F),
            new TrailColor(0.2F, 0.94F, 1.0F, 0.66F),
            new TrailColor(0.04F, 0.67F, 1.0F, 0.45F),
            new TrailColor(0.035F, 0.31F, 0.96F, 0.24F),
            new TrailColor(0.015F, 0.055F, 0.46F, 0.08F));
    /**
     * Ids 1 and 2 trail one arm each from 0.58 to 0.88 seconds. Id 3 trails both arms, starting
     * later at 0.67 with a smaller 0.026 value.
     */
    private static final List<Definition<YdlWardenModel<Warden>>> DEFINITIONS = List.of(
            new Definition<>(1, 0.58F, 0.88F, List.of(LEFT_ARM),
                    9, 0.028F, WARDEN_COLORS),
            new Definition<>(2, 0.58F, 0.88F, List.of(RIGHT_ARM),
                    9, 0.028F, WARDEN_COLORS),
            new Definition<>(3, 0.67F, 0.88F, List.of(LEFT_ARM, RIGHT_ARM),
                    9, 0.026F, WARDEN_COLORS));

    public YdlWardenAttackAfterImageLayer(RenderLayerParent<Warden, YdlWardenModel<Warden>> renderer) {
        super(renderer, DEFINITIONS);
    }

    @Override
    protected boolean isAfterImageAnimationActive(Warden entity) {
        // Trails need both the interface and its client custom-attack flag.
        return entity instanceof WardenReworkAccess access && access.ydl$isWardenCustomAttackClient();
    }

    @Override
    protected int getAfterImageAnimationId(Warden entity) {
        // A warden without the interface gets id 0, which matches none of the three definitions.
        return entity instanceof WardenReworkAccess access ? access.ydl$getWardenAttackAnimIdClient() : 0;
    }

    @Override
    protected float getAfterImageAnimationSeconds(Warden entity, float partialTick) {
        if (!(entity instanceof WardenReworkAccess access)) {
            return 0.0F;
        }
        // Clamped to at least 1 so the clamp ceiling below is never zero or negative.
        int total = Math.max(1, access.ydl$getWardenAttackAnimTotalTicksClient());
        // Negative remaining ticks are treated as zero, which counts as the end of the countdown.
        int ticksLeft = Math.max(0, access.ydl$getWardenAttackAnimTicksClient());
        // Elapsed ticks derived from the remaining countdown, converted to seconds.
        float tick = total - (ticksLeft - partialTick);
        // Keeps the result between 0 and total. For example, total 40, ticksLeft 30 and
        // partialTick 0.5 give 40 - 29.5 = 10.5 ticks, and ticksLeft above total would go negative
        // and clamp to 0.
        tick = Mth.m_14036_(tick, 0.0F, total);
        // Divides by 20 ticks per second, so 10.5 ticks becomes 0.525 seconds, in the same units
        // as the definition windows.
        return tick / 20.0F;
    }
}
