/*
 * Describes one segment of a float animation: its length, its start and end values, which easing
 * curve to use, and whether a caller-supplied desired value replaces one end. getStartValue and
 * getEndValue pick between the stored values and that desired value. createInterpolator turns the
 * easing choice into an Android interpolator. AnimationSetProfile chains these profiles so each
 * one plays after the previous one ends.
 */
package com.obvavik.sln_core.animate;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**Class that holds the values necessary to create and setup an animation**/
public class AnimationProfile 
{
	public static enum enumInterpolatorType
	{
		ACCELERATE_DECELERATE,
		ACCELERATE,
		DECELERATE,
		ANTICIPATE,
		ANTICIPATE_OVERSHOOT,
		BOUNCE,
		OVERSHOOT
	}
	
	/**
	 * Chooses which end the caller's desired value replaces; with NO_DESIRED_VALUE both stored
	 * values are kept whatever value is passed.
	 */
	public static enum enumValueType
	{
		NO_DESIRED_VALUE,
		DESIRED_VALUE_AT_END,
		DESIRED_VALUE_AT_START
	}
	
	/**
	 * Milliseconds, handed to Animation.setDuration; AnimationSetProfile also adds these up to get
	 * each later segment's start offset.
	 */
	protected long m_duration = 0;
	protected float m_startValue = 0.0f;
	protected float m_endValue = 0.0f;
	protected enumInterpolatorType m_interpolateType = enumInterpolatorType.ACCELERATE_DECELERATE;
	protected enumValueType m_valueType = enumValueType.NO_DESIRED_VALUE;
	
	/**create a new animation profile with the specified parameters**/
	public AnimationProfile(long duration, float startValue, float endValue, 
			enumInterpolatorType interpolate, enumValueType valueType)
	{
		m_duration = duration;
		m_startValue = startValue;
		m_endValue = endValue;
		m_interpolateType = interpolate;
		m_valueType = valueType;
	}
	
    /*gets the appropriate start value based on m_valueType**/
	public float getStartValue(float fDesired)
	{
		// For a profile built as (900, 10, 0, DECELERATE, DESIRED_VALUE_AT_END), getStartValue(3)
		// returns the stored 10, while getEndValue(3) returns 3.
		float fRet = m_startValue;
		
		if (m_valueType == enumValueType.DESIRED_VALUE_AT_START)
			fRet = fDesired;
		
		return fRet;
	}
	
    /*gets the appropriate end value based on m_valueType**/
	public float getEndValue(float fDesired)
	{
		float fRet = m_endValue;
		
		if (m_valueType == enumValueType.DESIRED_VALUE_AT_END)
			fRet = fDesired;
		
		return fRet;
	} 
	
	/**Gets value of the m_duration member**/
	public long getDuration()
	{
		return m_duration;
	}
	
	/**Gets the value of the m_interpolate member**/
	public enumInterpolatorType getInterpolate()
	{
		return m_interpolateType;
	}
	
	/**Gets the value of the m_valueType member**/
	public enumValueType getValueType()
	{
		return m_valueType;
	}
	
	/**
	 * Builds a new interpolator object on every call, so animations set up from the same profile
	 * each get their own instance.
	 */
	public static Interpolator createInterpolator(AnimationProfile profile)
	{
		BaseInterpolator interValue;

		switch (profile.m_interpolateType)
		{
			case ACCELERATE_DECELERATE:
			{
				interValue = new AccelerateDecelerateInterpolator();
				break;
			}
			case ACCELERATE:
			{
				interValue = new AccelerateInterpolator();
				break;
			}
			case DECELERATE:
			{
				interValue = new DecelerateInterpolator();
				break;
			}
			case ANTICIPATE:
			{
				interValue = new AnticipateInterpolator();
				break;
			}
			case ANTICIPATE_OVERSHOOT:
			{
				interValue = new AnticipateOvershootInterpolator();
				break;
			}
			case BOUNCE:
			{
				interValue = new BounceInterpolator();
				break;
			}
			case OVERSHOOT:
			{
				interValue = new OvershootInterpolator();
				break;
			}
			// Only reached if a constant is added to enumInterpolatorType without a case here;
			// such a profile then eases with acceleration.
			default:
			{
				interValue = new AccelerateInterpolator();
				break;
			}
		}

		return interValue;
	}
}
