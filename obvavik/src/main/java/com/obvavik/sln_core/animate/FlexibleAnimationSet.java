package com.obvavik.sln_core.animate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import java.util.List;

/**Class that extends the standard AnimationSet object but allows the animation 
 * listener to be set.**/
public class FlexibleAnimationSet extends AnimationSet 
{
	protected boolean m_hasStarted = false;
	protected boolean m_hasEnded = false;
	/**
	 * Scratch transformation that each child writes into before it is composed into the caller's.
	 * FloatAnimation children only write into a FloatTransformation, so the float value animates
	 * only when one is passed to the two-argument constructor.
	 */
	protected Transformation m_transform;
	protected AnimationListener m_listener = null;
	
	public FlexibleAnimationSet(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initClass(new Transformation());
	}
	
	public FlexibleAnimationSet(boolean bShareInterpolator)
	{
		super(bShareInterpolator);
		initClass(new Transformation());
		
	}
	
	public FlexibleAnimationSet(boolean bShareInterpolator, Transformation transform)
	{
		super(bShareInterpolator);
		initClass(transform);
	}
	
	private void initClass(Transformation transform)
	{
		m_transform = transform;
	}
	
	/**Clears the started and ended flags so the next run reports its own start and end**/
	@Override
	public void reset()
	{
		super.reset();
		m_hasStarted = false;
		m_hasEnded = false;
	}
	
	/**Returns whether the whole animation set has started**/
	@Override
	public boolean hasStarted()
	{
		return m_hasStarted;
	}
	
	/**Returns whether the whole animation set has ended**/
	@Override
	public boolean hasEnded()
	{
		return m_hasEnded;
	}
	
	/**Changes the way the animation listener is set, 
	 * the previous listener is lost**/
	@Override
	public void setAnimationListener(AnimationListener listener)
	{
		// Does not call super, so the listener receives only this class's aggregate start and end
		// events.
		m_listener = listener;
	}
	
	/**Changes the way we check for the has started and has ended flags.  the 
	 * AnimationSet makes the assumption the first and last listed Animation will
	 * receive the startup and shutdown events.  In actuality we need to query each Animation
	 * in the AnimationSet to determine if true start and true end have been fired.**/
	@Override
	public boolean getTransformation(long drawTime, Transformation trans)
	{
		//get all the animations
		final List<Animation> animations = getAnimations();
		boolean started = false;
		// ended starts as true, so an empty set counts as ended and its first frame fires
		// onAnimationEnd.
		boolean ended = true;
		boolean hasRunningAnimation = false;
		boolean curRunning;
		
		Animation curAnim;
		//for each animation
		final int num = animations.size();
		// Every child is evaluated at the same drawTime. The set counts as started once any child
		// has started, ended only when all children have ended, and running while any child runs.
		for (int i = num - 1; i >= 0; --i)
		{
			curAnim = animations.get(i);
			
			//set the flag to whether or not the animation is running
			curRunning = curAnim.getTransformation(drawTime, m_transform);
			if(!curRunning && !hasRunningAnimation)
				hasRunningAnimation = false;
			else
				hasRunningAnimation = true;
		
			//include transformation in the return value if the animation is running
			if(curRunning)
				trans.compose(m_transform);
			
			//set the started flag
			if(!started && !curAnim.hasStarted())
				started = false;
			else
				started = true;
			
			//set the ended flag
			if(ended && curAnim.hasEnded())
				ended = true;
			else
				ended = false;
		}
		
		//if an Animation has started and the whole animation set hasn't started
		if(started && !hasStarted())
		{
			//if no listener then do nothing
			//otherwise give an animation listener and true started event
			if(m_listener != null)
				m_listener.onAnimationStart(this);
			
			//set the started flag to true
			m_hasStarted = true;
		}
		
		//if the ended state of the whole animation set has changed
		if(ended != hasEnded())
		{
			//if no listener then do nothing
			//otherwise give an animation listener and true ended event
			if(m_listener != null)
				m_listener.onAnimationEnd(this);
			
			//update the ended flag
			m_hasEnded = ended;
		}
		
		return hasRunningAnimation;
	}
	
	/**Gives the copy its own transformation instance**/
	@Override
	protected FlexibleAnimationSet clone() throws CloneNotSupportedException
	{
		FlexibleAnimationSet ret = (FlexibleAnimationSet)super.clone();
		try {
			// The copy gets a fresh instance of the same Transformation class, so that class needs
			// an accessible no-arg constructor. If creating it fails, the copy keeps sharing the
			// original's instance from the shallow super.clone().
			ret.m_transform = (Transformation)m_transform.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
