package com.yd2.client.anim.entity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Blank placeholder for the reworked warden's animation art: every clip has its length and
 * looping flag but no keyframes, so the model keeps its rest pose. Lengths in seconds are the
 * WardenReworkMixin tick constants / 20; each clip covers its last sound keyframe in
 * WardenSoundAnimations.
 */
public class WardenKeyframeAnimations {
	// Played on ageInTicks; no tick constant.
	public static final AnimationDefinition IDLE = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// No tick constant; two evenly spaced footsteps at 1.00 and 3.00 s.
	public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// SWIPE_TOTAL_TICKS = 30.
	public static final AnimationDefinition LEFTSWIPE = AnimationDefinition.Builder.m_232275_(1.5F).m_232282_();
	// SWIPE_TOTAL_TICKS = 30.
	public static final AnimationDefinition RIGHTSWIPE = AnimationDefinition.Builder.m_232275_(1.5F).m_232282_();
	// SLAM_TOTAL_TICKS = Math.round(35.8F).
	public static final AnimationDefinition SLAM = AnimationDefinition.Builder.m_232275_(1.79F).m_232282_();
	// COMBAT_DIG_TOTAL_TICKS = 60.
	public static final AnimationDefinition COMBATDIG = AnimationDefinition.Builder.m_232275_(3.0F).m_232282_();
	// COMBAT_EMERGE_TOTAL_TICKS = Math.round(70.834F).
	public static final AnimationDefinition COMBATEMERGE = AnimationDefinition.Builder.m_232275_(3.5417F).m_232282_();
	// FAKE_DIG_TOTAL_TICKS = 100 (also the brain's Digging(100)).
	public static final AnimationDefinition DIG = AnimationDefinition.Builder.m_232275_(5.0F).m_232282_();
	// No tick constant for the vanilla emerge pose; the combat emerge's length is used.
	public static final AnimationDefinition EMERGE = AnimationDefinition.Builder.m_232275_(3.5417F).m_232282_();
	// ECHO_ROAR_TOTAL_TICKS = 65 (the echo roar holds Pose.ROARING).
	public static final AnimationDefinition ROAR = AnimationDefinition.Builder.m_232275_(3.25F).m_232282_();
	// REWORKED_SONIC_BOOM_TOTAL_TICKS = 90.
	public static final AnimationDefinition SONIC_BOOM = AnimationDefinition.Builder.m_232275_(4.5F).m_232282_();
	// STAGGER_TOTAL_TICKS = 130.
	public static final AnimationDefinition STAGGER = AnimationDefinition.Builder.m_232275_(6.5F).m_232282_();
	// NOVELTY_TOTAL_TICKS = 80.
	public static final AnimationDefinition NOVELTY = AnimationDefinition.Builder.m_232275_(4.0F).m_232282_();
}
