package com.yd2.client.anim.entity.boss;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Blank placeholder for the rest of the Twisted Warden's animation art (see
 * TwistedWardenKeyframeAnimations1): lengths and looping flags, no keyframes.
 */
public class TwistedWardenKeyframeAnimations2 {
	// No tick constant; four footsteps at 0.46, 0.80, 1.46 and 1.80 s, one pair per second.
	public static final AnimationDefinition TWWALK = AnimationDefinition.Builder.m_232275_(2.0F).m_232274_().m_232282_();
	// INTRO_TOTAL_TICKS = 130.
	public static final AnimationDefinition TWINTRO = AnimationDefinition.Builder.m_232275_(6.5F).m_232282_();
	// Pre-intro hidden pose, played on ageInTicks; no tick constant.
	public static final AnimationDefinition TWHIDDEN = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// DEATH_TOTAL_TICKS = 160.
	public static final AnimationDefinition TWDEATH = AnimationDefinition.Builder.m_232275_(8.0F).m_232282_();
}
