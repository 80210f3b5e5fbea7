package com.yd2.client.anim.entity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Blank placeholder for the Flame Construct's animation art: every clip has its length and
 * looping flag but no keyframes, so the model keeps its rest pose. Lengths in seconds are the
 * FlameConstructEntity tick constants / 20; each clip covers its last sound keyframe in
 * FlameConstructSoundAnimations.
 */
public class FlameConstructKeyframeAnimations {
	// Dormant pose, played on ageInTicks; no tick constant.
	public static final AnimationDefinition FCASLEEP = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// AWAKEN_TOTAL_TICKS = 10.
	public static final AnimationDefinition FCAWAKEN = AnimationDefinition.Builder.m_232275_(0.5F).m_232282_();
	// SLEEP_TOTAL_TICKS = 10.
	public static final AnimationDefinition FCSLEEP = AnimationDefinition.Builder.m_232275_(0.5F).m_232282_();
	// Played on ageInTicks; no tick constant.
	public static final AnimationDefinition FCIDLE = AnimationDefinition.Builder.m_232275_(4.0F).m_232274_().m_232282_();
	// No tick constant; two evenly spaced footfalls at 0.21 and 0.75 s.
	public static final AnimationDefinition FCWALK = AnimationDefinition.Builder.m_232275_(1.0833F).m_232274_().m_232282_();
	// No tick constant; four footfalls from 0.17 to 0.96 s, on the walk's cycle.
	public static final AnimationDefinition FCRUN = AnimationDefinition.Builder.m_232275_(1.0833F).m_232274_().m_232282_();
	// DETONATE_TOTAL_TICKS = 40.
	public static final AnimationDefinition FCDETONATE = AnimationDefinition.Builder.m_232275_(2.0F).m_232282_();
	// BREATHE_START_TICKS = 20.
	public static final AnimationDefinition FCBREATHE_START = AnimationDefinition.Builder.m_232275_(1.0F).m_232282_();
	// BREATHE_LOOP_SINGLE_TICKS = 10, repeated BREATHE_LOOP_COUNT times.
	public static final AnimationDefinition FCBREATHE_LOOP = AnimationDefinition.Builder.m_232275_(0.5F).m_232274_().m_232282_();
	// BREATHE_DONE_TICKS = 5.
	public static final AnimationDefinition FCBREATHE_DONE = AnimationDefinition.Builder.m_232275_(0.25F).m_232282_();
}
