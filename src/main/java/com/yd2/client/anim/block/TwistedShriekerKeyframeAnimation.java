/*
 * Defines one fixed keyframe animation as a shared static constant for the client to play on a
 * block model. The animation is made with a single builder chain that adds four channels, keyed
 * "teeth1" to "teeth4", and each channel is built the same way. Every channel holds a zero vector
 * until 0.3333, then flips between a smaller and a larger three-value pose, then returns to zero
 * at 2.0417. The only state is the finished definition, created once when the class is
 * initialised; callers read ACTIVE and need no setup or call order.
 */
package com.yd2.client.anim.block;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Holds no instance state and has no methods, so it serves only as a home for the static ACTIVE
 * constant. Any new animation for the same model would sit here as another static final field
 * built the same way.
 */
public class TwistedShriekerKeyframeAnimation {

    public static final AnimationDefinition ACTIVE = AnimationDefinition.Builder.m_232275_(2.0417F)
            .m_232279_(
                    "teeth1",new AnimationChannel(
                            AnimationChannel.Targets.f_232251_
                            ,    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.3333F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.4583F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.5417F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.625F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7083F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7917F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.875F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.9583F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.0417F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.125F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2083F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2917F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.375F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.4583F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.5417F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.625F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7083F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7917F,KeyframeAnimations.m_253186_(22.5E0F,18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.875F,KeyframeAnimations.m_253186_(31.1952E0F,38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(2.0417F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                    )
            )
            .m_232279_(
                    "teeth2",new AnimationChannel(
                            AnimationChannel.Targets.f_232251_
                            ,    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.3333F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.4583F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.5417F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.625F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7083F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7917F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.875F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.9583F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.0417F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.125F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2083F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2917F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.375F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.4583F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.5417F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.625F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7083F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7917F,KeyframeAnimations.m_253186_(-22.5E0F,-18.5E0F,-40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.875F,KeyframeAnimations.m_253186_(-31.1952E0F,-38.1161E0F,-63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(2.0417F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                    )
            )
            .m_232279_(
                    "teeth3",new AnimationChannel(
                            AnimationChannel.Targets.f_232251_
                            ,    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.3333F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.4583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.5417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.625F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.875F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.9583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.0417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.125F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.375F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.4583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.5417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.625F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.875F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(2.0417F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                    )
            )
            .m_232279_(
                    "teeth4",new AnimationChannel(
                            AnimationChannel.Targets.f_232251_
                            ,    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.3333F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.4583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.5417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.625F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.7917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.875F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(0.9583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.0417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.125F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.2917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.375F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.4583F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.5417F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.625F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7083F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.7917F,KeyframeAnimations.m_253186_(22.5E0F,-18.5E0F,40.0E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(1.875F,KeyframeAnimations.m_253186_(31.1952E0F,-38.1161E0F,63.6261E0F), AnimationChannel.Interpolations.f_232230_)
                            ,    new Keyframe(2.0417F,KeyframeAnimations.m_253186_(0.0E0F,0.0E0F,0.0E0F), AnimationChannel.Interpolations.f_232230_)
                    )
            )
            .m_232282_();
}
