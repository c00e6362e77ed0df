/*
 * Animates a single float between m_start and m_end, writing the interpolated value into a
 * FloatTransformation as the Android animation framework steps through time.
 */
package com.obvavik.sln_core.animate;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**class that makes animating a float easy**/
public class FloatAnimation extends Animation
{
	float m_start = 5.0f, m_end = 5.0f;
	
	public FloatAnimation()
	{
		setValues(5.0f, 5.0f);
	}
	
	public FloatAnimation(float start, float end)
	{
		setValues(start, end);
	}
	
	public void setValues(float start, float end)
	{
		m_start = start;
		m_end = end;
	}
	
	@Override
	protected void applyTransformation(float time, Transformation trans)
	{
		// Other Transformation types are left untouched.
		if(trans instanceof FloatTransformation)
		{
			FloatTransformation floatTrans = (FloatTransformation)trans;
			float value = interpolate(m_start, m_end, time);
			floatTrans.setValue(value);
		}
	}
	
	/**
	 * Linear blend: from 2, to 6 at time 0.25 gives 2 + 4 × 0.25 = 3.
	 */
	protected float interpolate(float from, float to, float time)
	{
		if(from != 1.0f || to != 1.0f)
			return  from + ((to - from) * time);
		else
			return from;
	}
}
