/*
 * Holds the shared state and painting for a rating frame: a base rect, scale percentages, and the
 * derived positions of the frame, logo, meter and label. Changing the geometry or the skin sets an
 * invalidate flag. draw then calls the subclass prepareForDraw with the size given to
 * prepareForOwner and paints the frame, logo, meter and label in that order, so later items sit on
 * top. Touch handling treats m_drawRect as one button.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

public abstract class RatingFrameBase extends LightweightButton implements SLNSkinnable
{
	/**
	 * Percentages of the base rect: 150 makes the frame 1.5 times as wide and 180 makes it 1.8
	 * times as tall.
	 */
	public static final Point DEFAULT_FACE_RECT_SCALE = new Point(150, 180);
	
	protected Rect m_logoRect = new Rect(0,0,0,0);
	protected Rect m_baseRect = new Rect(0, 0, 0, 0);
	protected Rect m_drawRect = new Rect(0, 0, 0, 0);
	protected int m_ratingX = 0;
	protected int m_ratingY = 0;
	protected int m_labelX = 0;
	protected int m_labelY = 0;
	/**
	 * Until prepareForOwner runs, these limits are so large that the right and bottom clamps in
	 * scaleRect never apply.
	 */
	protected int m_parentW = Integer.MAX_VALUE;
	protected int m_parentH = Integer.MAX_VALUE;
	// Own copy, so that setScalePercent does not change the shared default
	protected Point m_scale = new Point(DEFAULT_FACE_RECT_SCALE.x, DEFAULT_FACE_RECT_SCALE.y);
	protected Point m_offset = new Point(0, 0);
	protected SLNSkin m_skin = getSafeSkin(null);
	protected boolean m_bInvalidate = false;
	protected float m_rating = 0.0f;
	protected RatingMeterAddon m_ratingDraw = new RatingMeterAddon();
	protected RatingTypeLabelAddon m_ratingTypeLabel = new RatingTypeLabelAddon();
	
	protected Paint m_logoPaint = new Paint();
	
	
	public RatingFrameBase()
	{
		// Applied only on the BitmapDrawable path of drawSLNLogo; other logo drawables draw with
		// their own alpha.
		m_logoPaint.setAlpha(85);// 1/3 translucency
	}
	
	
	public SLNSkin getSafeSkin(SLNSkin skin)
	{
		if(skin == null)
		{
			skin = SLNSkinFactory.getDefaultSkin();
		}
		
		return skin;
	}
	
	
	/**
	 * Returns the live rect; changing it directly skips invalidate, so the layout is not
	 * recomputed.
	 */
	public Rect getBaseRect()
	{
		return m_baseRect;
	}
	
	
	public Rect getDrawRect()
	{
		return m_drawRect;
	}
	
	
	public Point getScale()
	{
		return m_scale;
	}
	
	
	public Point getOffset()
	{
		return m_offset;
	}
	
	
	public float getRating()
	{
		return m_rating;
	}
	
	
	public void setBaseRect(Rect base)
	{
		setBaseRect(base.left, base.top, base.right, base.bottom);
	}
	
	
	public void setBaseRect(int left, int top, int right, int bottom)
	{
		m_baseRect.set(left, top, right, bottom);
		invalidate();
	}
	
	
	public void setScalePercent(Point scale)
	{
		setScalePercent(scale.x, scale.y);
	}
	
	
	public void setScalePercent(int xPerc, int yPerc)
	{
		m_scale.set(xPerc, yPerc);
		invalidate();
	}
	
	
	public void setOffset(Point offset)
	{
		setOffset(offset.x, offset.y);
	}
	
	
	public void setOffset(int x, int y)
	{
		m_offset.set(x, y);
		invalidate();
	}
	
	
	public void setRating(float rating)
	{
		m_rating = rating;
	}
	
	
	public void invalidate()
	{
		m_bInvalidate = true;
	}
	
	
	public boolean needsInvalidate()
	{
		return m_bInvalidate;
	}
	
	
	public static void scaleRect(Rect rect, Point scale, int parentW, int parentH, int minW, int minH)
	{
		// E.g. rect (100, 100, 200, 200) with scale (150, 180) gives w 150 and h 180 around the
		// centre (150, 150), i.e. (75, 60, 225, 240).
		int w = Math.max(minW, (int)(rect.width() * scale.x/100.0f));
		int h = Math.max(minH, (int)(rect.height() * scale.y/100.0f));
		int cx = (rect.left + rect.right)/2;
		int cy = (rect.top + rect.bottom)/2;
		rect.left = cx - w/2;
		rect.top = cy - h/2;
		rect.right = rect.left + w;
		rect.bottom = rect.top + h;
		
		// Constrain
		rect.left = rect.left >= 0 ? rect.left : 0;
		rect.top = rect.top >= 0 ? rect.top : 0;
		rect.bottom = rect.bottom <= parentH ? rect.bottom : parentH;
		rect.right = rect.right <= parentW ? rect.right : parentW;
	}
	
	
	public static void scaleRect(Rect rect, Point scale, int parentW, int parentH)
	{
		scaleRect(rect, scale, parentW, parentH, 0, 0);
	}
	
	
	public void prepareForOwner(int parentW, int parentH)
	{
		m_parentW = parentW;
		m_parentH = parentH;
	}
	
	
	protected abstract void prepareForDraw(int parentW, int parentH);

	
	protected abstract void prepareDrawables(int parentW, int parentH);
	
	
	@Override
	public void draw(Canvas canvas)
	{
		// The layout is computed lazily here, at draw time, from the stored parent size.
		prepareForDraw(m_parentW, m_parentH);
		
		drawFrame(canvas);
		drawSLNLogo(canvas);
		m_ratingDraw.drawAt(canvas, m_ratingX, m_ratingY);
		m_ratingTypeLabel.drawAt(canvas, m_labelX, m_labelY);
	}
	
	
	protected void safeDrawDrawable(Canvas canvas, Drawable drawable)
	{
		if(drawable != null)
		{
			drawable.draw(canvas);
		}
	}
	
	
	protected void drawFrame(Canvas canvas)
	{
		safeDrawDrawable(canvas, m_skin.getSLNFrame());
	}
	
	
	protected void drawSLNLogo(Canvas canvas)
	{
		Drawable logo = m_skin.getSLNLogo();
		
		// This is bad - move this out, since it will be executed every frame
		if(logo instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable)logo).getBitmap();
			// The bitmap is drawn at the bounds' top left corner at its own size, not stretched to
			// the bounds.
			canvas.drawBitmap(bitmap, logo.getBounds().left, logo.getBounds().top, m_logoPaint);
		}
		else if(logo != null)
		{
			logo.draw(canvas);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event, View parentView)
	{
		// DOWN inside presses, and UP inside fires a click if pressed, then releases. Events
		// outside release and return false.
		boolean result = true;
		
		// Other actions inside the rect return true without changing the pressed state.
		if(canHandleEvent(event))
		{
			int action = event.getAction();
			switch(action)
			{
			case MotionEvent.ACTION_DOWN:
				setButtonPressed(true);
				parentView.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if(isButtonPressed() && m_clickListener != null)
				{
					m_clickListener.onClick(this);
				}
				setButtonPressed(false);
				parentView.invalidate();
				break;
			}
		}
		else
		{
			setButtonPressed(false);
			result = false;
		}
		
		return result;
	}
	

	@Override
	public boolean canHandleEvent(MotionEvent event)
	{
		// Tests against the last computed layout; before the first layout the rect is empty and
		// nothing is hit.
		return m_drawRect.contains((int)event.getX(), (int)event.getY());
	}
	
	//----------------------------------------------------------------------------------
	// SLNSkinnable implementation
	
	@Override
	public void applySLNSkin(SLNSkin skin)
	{
		SLNSkin safeSkin = getSafeSkin(skin);
		// Compared by identity, so reapplying the same skin does not force a relayout.
		if(m_skin != safeSkin)
		{
			m_skin = safeSkin;
			invalidate();
		}
	}

	
	@Override
	public SLNSkin getSLNSkin()
	{
		return m_skin;
	}

	
	@Override
	public void setDefaultSkin()
	{
		// Unlike applySLNSkin this does not invalidate, so the layout keeps the previous skin's
		// padding until the next invalidation.
		m_skin = getSafeSkin(null);
	}
}
