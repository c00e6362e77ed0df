/*
 * Base for skin pieces drawn from several resource drawables that share one rect. The constructor
 * records the ids, loadGraphics turns them into drawables, and prepareImpl then gives all of them
 * the same bounds.
 */
package com.obvavik.sln_core.ui.skins;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class MultiDrawableSkinImpl
{

	protected Drawable[]				m_drawables;
	protected int[]						m_drawable_ids;
	protected Rect						m_baseRect;
	
	protected MultiDrawableSkinImpl(int... drawable_ids)
	{
		assert (drawable_ids.length > 0);
		// Zero ids would leave no drawable 0, which the intrinsic size getters read.
		if (drawable_ids.length == 0) throw new RuntimeException("MultiDrawableSkinImpl constructor expects at least one resource id.");
		
		m_drawable_ids = drawable_ids;
		m_drawables = new Drawable[m_drawable_ids.length];
		m_baseRect = new Rect(0, 0, 0, 0);
	}

	public void 						loadGraphics(Context context)
	{
		// Must run before prepareImpl, whose loop calls setBounds on each slot.
		for(int i = 0; i < m_drawable_ids.length; i++) m_drawables[i] = context.getResources().getDrawable(m_drawable_ids[i]);
	}

	public int getNumDrawables(){return m_drawables.length;}
	public Drawable getDrawableAt(int i)
	{
		int max = (m_drawables.length - 1);
		// Any index outside 0..length-1 returns null rather than throwing.
		if(i < 0 || i > max) return null;
		return m_drawables[i];
	}
	
	public void prepareImpl(int left, int top, int right, int bottom)
	{
		m_baseRect.set(left, top, right, bottom);
		//set the bounds on all of our drawables
		for(Drawable d : m_drawables) d.setBounds(m_baseRect);
	}

	/**
	 * The size comes from drawable 0 alone; the others are stretched to whatever rect prepareImpl
	 * gives.
	 */
	public int getIntrinsicHeight(){return m_drawables[0].getIntrinsicHeight();}
	public int getIntrinsicWidth(){return m_drawables[0].getIntrinsicWidth();}
	public Rect getRect(){return m_baseRect;}
	public boolean canHandleEvent(MotionEvent e)
	{
		return m_baseRect.contains((int)e.getX(), (int)e.getY());
	}

	

	

}
