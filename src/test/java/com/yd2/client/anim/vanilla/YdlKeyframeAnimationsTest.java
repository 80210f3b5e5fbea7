/*
 * Tests the keyframe animator with the excavator model: clips pose the right arm by time, a
 * transition player blends one clip into the next over 10 ticks, and sound keyframes fire only
 * during an unsuppressed world entity render. Each test works on a fresh model and entity built
 * from the launcher's client.
 */
package com.yd2.client.anim.vanilla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd2.client.anim.keyframe.sound.ExcavatorSoundAnimations;
import com.yd2.client.model.entity.ExcavatorModel;
import com.yd2.client.render.YdlRenderContext;
import com.yd2.entity.mob.illager.ExcavatorEntity;
import com.yd2.ydtwo.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.fml.StandInLauncher;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

// Issue client-anim: keyframe clips pose named parts, transitions blend, sound keyframes fire once.
class YdlKeyframeAnimationsTest {
    private final StandInLauncher.Started s = StandInLauncher.start();
    private final ExcavatorModel model = new ExcavatorModel(s.client().m_167973_().bakeLayer(ExcavatorModel.LAYER_LOCATION));
    /**
     * The right arm is the one part every assertion reads; its x rotation is the measured value.
     */
    private final ModelPart arm = model.m_142109_().m_171324_("upper_body").m_171324_("right_arm");
    private final ExcavatorEntity excavator = ModEntities.EXCAVATOR.get().m_20615_(s.client().f_91073_);

    // Rest pose, then the clip at the given time; returns the right arm's x rotation.
    private float pose(YdlAnimationDefinition clip, long ms) {
        model.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // No sound player or listener is passed, so posing never fires sound keyframes.
        YdlKeyframeAnimations.animate(model, clip, ms, 1.0F, new Vector3f(), excavator, null, null);
        return arm.f_104203_;
    }

    @Test
    void clipPosesNamedPartsByTime() {
        // keyframes of right_arm in EHEAVY_ATTACK: -60.54 degrees at 0 s, -193.41 at 0.5 s
        assertEquals(Math.toRadians(-60.5387), pose(ExcavatorSoundAnimations.HEAVY_ATTACK, 0), 1.0E-4);
        // 500 ms lands exactly on the 0.5 s keyframe, so no interpolation error enters; the
        // tolerance is in radians.
        assertEquals(Math.toRadians(-193.4087), pose(ExcavatorSoundAnimations.HEAVY_ATTACK, 500), 1.0E-4);
    }

    @Test
    void transitionBlendsFromOneClipIntoTheNext() {
        YdlAnimationTransitionPlayer<ExcavatorEntity> transition = new YdlAnimationTransitionPlayer<>();
        float idle = pose(ExcavatorSoundAnimations.IDLE, 0);
        float heavy = pose(ExcavatorSoundAnimations.HEAVY_ATTACK, 500);
        // The two poses must differ by more than a radian, or a blend could not be told apart from
        // either end.
        assertTrue(Math.abs(heavy - idle) > 1.0F);
        // The context is pushed in try and popped in finally, so a failed assertion cannot leave
        // it pushed for later tests.
        YdlRenderContext.pushRealWorldEntityRender(0, 0, 0);
        try {
            // The first frame with key "idle" at age 0 sets the starting clip, so nothing is
            // blended yet.
            assertEquals(idle, frame(transition, "idle", ExcavatorSoundAnimations.IDLE, 0, 0.0F), 1.0E-5);
            // switch at age 10 over 10 ticks: smoothstep 0 at once, 0.5 at age 15, done at age 20
            assertEquals(idle, frame(transition, "heavy", ExcavatorSoundAnimations.HEAVY_ATTACK, 500, 10.0F), 1.0E-5);
            // At age 15 the blend is half done: t = 0.5 and smoothstep 3·0.25 − 2·0.125 = 0.5, so
            // the arm sits at the plain average of the two poses.
            assertEquals((idle + heavy) / 2, frame(transition, "heavy", ExcavatorSoundAnimations.HEAVY_ATTACK, 500, 15.0F), 1.0E-5);
            assertEquals(heavy, frame(transition, "heavy", ExcavatorSoundAnimations.HEAVY_ATTACK, 500, 20.0F), 1.0E-5);
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
        }
    }

    /**
     * beginFrame gets the key, age and a 10-tick blend length before the clip poses the model, and
     * apply runs after, so it works on that frame's fresh clip pose.
     */
    private float frame(YdlAnimationTransitionPlayer<ExcavatorEntity> transition, String key, YdlAnimationDefinition clip, long ms, float age) {
        transition.beginFrame(excavator, model.m_142109_(), key, age, 10.0F);
        pose(clip, ms);
        transition.apply(model.m_142109_(), age);
        return arm.f_104203_;
    }

    @Test
    void soundKeyframeFiresOnceAndOnlyWhileSideEffectsAreAllowed() {
        List<Float> fired = new ArrayList<>();
        YdlAnimationSoundKeyframePlayer<ExcavatorEntity> sounds = new YdlAnimationSoundKeyframePlayer<>();
        Runnable play = () -> {
            // 800 ms appears twice to show a repeated time fires nothing again; the 0.71 s
            // keyframe falls between 700 and 720, the 0.85 s one between 800 and 900.
            for (long ms : new long[] {0, 700, 720, 800, 800, 900, 1000}) {
                YdlKeyframeAnimations.animate(model, ExcavatorSoundAnimations.HEAVY_ATTACK, ms, 1.0F, new Vector3f(), excavator,
                        sounds, event -> fired.add(event.getKeyframe().timeSeconds()));
            }
        };
        // The same sound player serves all three runs; this first one, with no world render
        // context, must add nothing.
        play.run(); // outside a world entity render
        YdlRenderContext.pushRealWorldEntityRender(0, 0, 0);
        try {
            YdlRenderContext.pushSuppressAnimationSideEffects();
            play.run();
            YdlRenderContext.popSuppressAnimationSideEffects();
            // Neither the run outside a world render nor the suppressed one recorded a keyframe.
            assertEquals(List.of(), fired);
            play.run(); // HEAVY_ATTACK sounds at 0.71 s and 0.85 s
        } finally {
            YdlRenderContext.popRealWorldEntityRender();
        }
        // Each keyframe appears once, in time order, from the third run alone.
        assertEquals(List.of(0.71F, 0.85F), fired);
    }
}
