package com.yd2.client.anim.entity.boss;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Blank placeholder for the Twisted Warden's animation art: every clip has its length and
 * looping flag but no keyframes, so the model keeps its rest pose. Lengths in seconds are the
 * TwistedWardenEntity tick constants / 20; each clip covers its last sound keyframe in
 * TwistedWardenSoundAnimations. TWEMERGE is read there by reflection, so it stays public.
 */
public class TwistedWardenKeyframeAnimations1 {
	// Played on ageInTicks; no tick constant.
	public static final AnimationDefinition TWIDLE = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// Permanent mouth loop, played on ageInTicks; no tick constant.
	public static final AnimationDefinition TWLOOP = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// SWIPE_ONE_TOTAL_TICKS = 70.
	public static final AnimationDefinition TWSWIPE1 = AnimationDefinition.Builder.m_232275_(3.5F).m_232282_();
	// SWIPE_TWO_TOTAL_TICKS = 105.
	public static final AnimationDefinition TWSWIPE2 = AnimationDefinition.Builder.m_232275_(5.25F).m_232282_();
	// SPIN_WINDUP_SECONDS = 2.1667F (SPIN_LOOP_START_VISUAL_TICK = 43.334F).
	public static final AnimationDefinition TWSPIN_WINDUP = AnimationDefinition.Builder.m_232275_(2.1667F).m_232282_();
	// SPIN_LOOP_ANIMATION_SECONDS = 0.5333F, SPIN_LOOP_CYCLE_COUNT times.
	public static final AnimationDefinition TWSPIN_LOOP = AnimationDefinition.Builder.m_232275_(0.5333F).m_232274_().m_232282_();
	// SPIN_END_SECONDS = 4.75F (SPIN_END_TICKS = 95).
	public static final AnimationDefinition TWSPIN_END = AnimationDefinition.Builder.m_232275_(4.75F).m_232282_();
	// SONIC_BOOM_TOTAL_TICKS = Math.round(80.834F).
	public static final AnimationDefinition TWSONICBOOM = AnimationDefinition.Builder.m_232275_(4.0417F).m_232282_();
	// ROAR_TOTAL_TICKS = 70.
	public static final AnimationDefinition TWROAR = AnimationDefinition.Builder.m_232275_(3.5F).m_232282_();
	// VOMIT_TOTAL_TICKS = 110.
	public static final AnimationDefinition TWVOMIT = AnimationDefinition.Builder.m_232275_(5.5F).m_232282_();
	// EMERGE_TOTAL_TICKS = 80.
	public static final AnimationDefinition TWEMERGE = AnimationDefinition.Builder.m_232275_(4.0F).m_232282_();
}
