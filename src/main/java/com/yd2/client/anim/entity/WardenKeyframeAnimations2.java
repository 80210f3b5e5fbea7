package com.yd2.client.anim.entity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Blank placeholder for the rest of the reworked warden's animation art (see
 * WardenKeyframeAnimations): lengths and looping flags, no keyframes.
 */
public class WardenKeyframeAnimations2 {
	// No tick constant; two evenly spaced footsteps at 0.08 and 0.33 s.
	public static final AnimationDefinition RUN = AnimationDefinition.Builder.m_232275_(0.5F).m_232274_().m_232282_();
	// BATTLECRY_TOTAL_TICKS = 65.
	public static final AnimationDefinition BATTLECRY = AnimationDefinition.Builder.m_232275_(3.25F).m_232282_();
	// YDL_WARDEN_DEATH_TOTAL_TICKS = 80 (LivingEntityWardenDeathLengthMixin, YdlWardenModel).
	public static final AnimationDefinition DEATH = AnimationDefinition.Builder.m_232275_(4.0F).m_232282_();
}
