/*
 * Base for touch-aware items that a parent View draws and routes events to, without being Views
 * themselves. The owner asks canHandleEvent whether an event applies, passes it to onTouchEvent
 * along with itself for redraw requests, and calls draw to paint.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public abstract class LightweightComponent
{
	public interface OnClickListener
	{
		void onClick(LightweightComponent comp);
		void onClick(LightweightComponent comp, Object payload);
		void onToggle(LightweightComponent comp, boolean bToggle);
	}
	
	protected OnClickListener m_clickListener;
	/**
	 * Starts true; nothing in this class reads it.
	 */
	protected boolean m_active;
	
	
	public LightweightComponent()
	{
		m_clickListener = null;
		m_active = true;
	}
	
	
	public void setOnClickListener(OnClickListener listener)
	{
		m_clickListener = listener;
	}
	
	
	public void setActive(boolean bActive)
	{
		m_active = bActive;
	}
	
	
	public boolean isActive()
	{
		return m_active;
	}
	
	
	public abstract boolean canHandleEvent(MotionEvent event);
	
	
	public abstract boolean onTouchEvent(MotionEvent e, View parentView);
	
	
	public abstract void draw(Canvas canvas);
}
