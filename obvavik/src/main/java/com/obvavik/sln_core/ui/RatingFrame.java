/*
 * Lays out a skinned frame around a rated face, with the rating meter straddling its left edge, a
 * logo inside the top right corner and a rating label near the bottom. The layout is only
 * recomputed while the invalidate flag is set, and prepareDrawables positions every element from
 * the final m_drawRect and the frame padding.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obvavik.sln_core.ResourceIDBundle;

public class RatingFrame extends RatingFrameBase
{
	@Override
	protected void prepareForDraw(int parentW, int parentH)
	{
		if(needsInvalidate())
		{
			m_drawRect.set(m_baseRect);
			
			// Constrain draw rect based on frame and rating draws
			int minW = m_ratingTypeLabel.getWidth() + m_ratingDraw.getWidth();
			int minH = m_ratingDraw.getHeight() + m_ratingTypeLabel.getHeight();
			scaleRect(m_drawRect, m_scale, parentW, parentH, minW, minH);
			// Keeps the left half of the meter on screen, e.g. a meter 40 wide forces left to at
			// least 20.
			m_drawRect.left = m_drawRect.left >= (int)(m_ratingDraw.getWidth()/2.0f) ? m_drawRect.left : (int)(m_ratingDraw.getWidth()/2.0f);
			// Keeps the lower half of the label above the parent's bottom edge.
			m_drawRect.bottom = m_drawRect.bottom <= (int)(parentH - m_ratingTypeLabel.getHeight()/2.0f) ? m_drawRect.bottom : (int)(parentH - m_ratingTypeLabel.getHeight()/2.0f);
			
			prepareDrawables(parentW, parentH);
		}
		
		// Cleared on every call, so the layout is reused until a setter or skin change invalidates
		// it.
		m_bInvalidate = false;
	}
	
	
	@Override
	protected void prepareDrawables(int parentW, int parentH)
	{
		Drawable frame = m_skin.getSLNFrame();
		Drawable logo = m_skin.getSLNLogo();

		// Without a frame drawable, the logo, meter and label keep their previous positions.
		if(frame != null)
		{
			// Prepare frame
			frame.setBounds(m_drawRect);

			// Position base on frame padding
			Rect framePad = new Rect();
			frame.getPadding(framePad);
			
			// Logo
			m_logoRect.left = m_drawRect.right - framePad.right - logo.getIntrinsicWidth();
			m_logoRect.right = m_logoRect.left + logo.getIntrinsicWidth(); 
			m_logoRect.top = m_drawRect.top + framePad.top;
			m_logoRect.bottom = m_logoRect.top + logo.getIntrinsicHeight(); 
			logo.setBounds(m_logoRect);

			// Rating draw
			m_ratingDraw.setCurrentRating(m_rating);
			// The rating only reaches the meter here, and setRating does not invalidate, so a new
			// rating appears after the next relayout.
			m_ratingDraw.setToCurrentRating();
			// E.g. left 100, meter width 40 and left padding 10 give ratingX 85.
			m_ratingX = (int)(m_drawRect.left - (m_ratingDraw.getWidth() - framePad.left)/2.0f);
			m_ratingY = (int)(m_drawRect.top + (m_drawRect.height() - m_ratingDraw.getHeight())/2.0f); 

			// Rating type text
			m_ratingTypeLabel.setLabel(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getStringForRating(m_rating));
			m_labelX = (int)(m_drawRect.left + (m_drawRect.width() - m_ratingTypeLabel.getWidth())/2.0f);
			// Centres the label over the bottom padding band, e.g. bottom 300, padding 20 and
			// label height 30 give labelY 275.
			m_labelY = (int)(m_drawRect.bottom - framePad.bottom - (m_ratingTypeLabel.getHeight() - framePad.bottom)/2.0f);
		}
	}
}
