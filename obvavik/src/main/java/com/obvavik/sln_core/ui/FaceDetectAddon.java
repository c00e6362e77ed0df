/*
 * Draws a rectangle and a rating meter over each detected face that has a rating, and turns taps
 * on those faces into clicks that carry the face index. setFaces replaces the face list and clears
 * the ratings. setRatings then builds one RatingAnimationAddon per rating, so ratings must be set
 * after faces. Face rectangles are in image coordinates and are mapped through the optional
 * ImgTransform into m_drawRect, a scratch rect shared by draw, onTouchEvent and canHandleEvent.
 * The dirty flag is raised whenever the faces or ratings array changes identity, and this class
 * never clears it.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.animate.RatingAnimationAddon;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

import org.opencv.core.MatOfRect;
import org.opencv.core.Point;

public class FaceDetectAddon extends LightweightButton implements SLNSkinnable
{
	public interface RatingDrawCallback
	{
		void onDrawRating(Canvas canvas, RatingAnimationAddon ratingAddon, int xOffset, int yOffset);
	}
	
	SLNSkin m_skin = SLNSkinFactory.getDefaultSkin();
	/**
	 * Empty until setRatings or setFaces runs.
	 */
	RatingAnimationAddon[] m_ratingAddon = new RatingAnimationAddon[0];
	/**
	 * Null when there are no faces; face i pairs with m_ratings[i] and m_ratingAddon[i].
	 */
	org.opencv.core.Rect[] m_faces = null;
	float[] m_ratings = null;
	boolean m_dirty = false;
	StretchImageHelper.ImgTransform m_trans = null;
	/**
	 * Scratch rect reused for every face in draw and in hit tests; its contents are only
	 * meaningful right after createTransRect.
	 */
	Rect m_drawRect = new Rect();
	Paint m_faceRectClr = new Paint();
	Paint m_faceRectBg;
	
	RatingDrawCallback m_ratingDrawCallback;
	
	
	public FaceDetectAddon(float density)
	{
		m_faceRectClr.setColor(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingRectClr());
		m_faceRectClr.setStyle(Paint.Style.STROKE);
		// The stroke width follows screen density, e.g. 2px at density 1 and 6px at density 3.
		m_faceRectClr.setStrokeWidth(2.0f*density);
		
		m_faceRectBg = new Paint();
		// Translucent grey fill with alpha 65 of 255, drawn over the outline in the FULL_RECT
		// style.
		m_faceRectBg.setARGB(65, 165, 165, 165);
		m_faceRectBg.setStyle(Paint.Style.FILL);
		
		m_ratingDrawCallback = null;
	}
	
	
	public boolean isDirty()
	{
		return m_dirty;
	}
	
	
	protected void setDirty(boolean bDirty)
	{
		m_dirty = bDirty;
	}
	
	
	public void setTransform(StretchImageHelper.ImgTransform trans)
	{
		m_trans = trans;
	}
	
	
	public StretchImageHelper.ImgTransform getTransform()
	{
		return m_trans;
	}
	
	
	public org.opencv.core.Rect[] getFaces()
	{
		return m_faces;
	}
	
	
	public void setFaces(org.opencv.core.Rect[] faces)
	{
		// Compares by identity, so passing the same array keeps the ratings, while a new array
		// with equal contents still clears them.
		if(m_faces != faces)
		{
			// Clear ratings now
			setRatings(null);
			// setRatings(null) only marks dirty when ratings were present; this also covers the
			// case where none were set.
			setDirty(true);
		}
		
		m_faces = faces;
	}
	
	
	public void setFaces(MatOfRect matFaces)
	{
		if(matFaces != null)
		{
			setFaces(matFaces.toArray());
		}
		else
		{
			setFaces((org.opencv.core.Rect[])null);
		}
	}
	
	
	public void setRatings(float[] ratings)
	{
		if(m_ratings != ratings)
		{
			setDirty(true);
		}
		
		m_ratings = ratings;
		// Addons are rebuilt on every call, even for the same array, so any running animation
		// state is discarded.
		initializeRatingAddons();
	}
	
	
	public boolean hasRating(int iFace)
	{
		return m_ratings != null && iFace >= 0 && iFace < m_ratings.length;
	}
	
	
	public float getRating(int iFace)
	{
		// Returns -1 for a face without a rating; draw and the hit tests skip negative ratings, so
		// such faces are neither drawn nor clickable.
		return (!hasRating(iFace)) ? -1 : m_ratings[iFace];
	}
	
	
	public void setRatingDrawCallback(RatingDrawCallback callback)
	{
		m_ratingDrawCallback = callback;
	}
	
	
	protected void initializeRatingAddons()
	{
		if(m_ratings != null && m_ratings.length > 0)
		{
			// The addon count follows the ratings length, not the face count; faces past the last
			// rating fail getRating and are skipped.
			m_ratingAddon = new RatingAnimationAddon[m_ratings.length];
			for(int i = 0; i < m_ratingAddon.length; i++)
			{
				m_ratingAddon[i] = new RatingAnimationAddon();
				m_ratingAddon[i].resetAnimationProps(m_ratings[i]);
			}
		}
		else
		{
			m_ratingAddon = new RatingAnimationAddon[0];
		}
	}
	
	
	public void startRatingAnimations()
	{
		for(RatingAnimationAddon addon : m_ratingAddon)
		{
			addon.startAnimation();
		}
	}
	
	
	public void cancelRatingAnimations()
	{
		for(RatingAnimationAddon addon : m_ratingAddon)
		{
			addon.cancelAnimation();
		}
	}
	
	
	protected void createTransRect(org.opencv.core.Rect cur, Rect drwRect)
	{
		// Converts OpenCV x, y, width and height into Android edges, e.g. x=10, y=20, w=30, h=40
		// gives (10, 20, 40, 60).
		drwRect.set(cur.x, cur.y, cur.x+cur.width, cur.y+cur.height);
		if(m_trans != null)
		{
			StretchImageHelper.transformRect(drwRect, m_trans);
		}
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		if(m_faces != null)
		{
			canvas.save();
			for(int i = 0; i < m_faces.length; i++)
			{
				if(getRating(i) >= 0.0f)
				{
					org.opencv.core.Rect cur = m_faces[i];
					
					// Create transform
					createTransRect(cur, m_drawRect);
					// The rect's left edge moves left by half the meter width, clamped at 0, and
					// the meter then starts another half width further left. E.g. face left 100
					// and meter width 40: the rect's left edge becomes 80 and ratingX 60, so the
					// meter spans 60 to 100, centred on the edge.
					int wOffset = m_ratingAddon[i].getWidth()/2;
					m_drawRect.left -= wOffset;
					m_drawRect.left = m_drawRect.left < 0 ? 0 : m_drawRect.left;
					int minH = m_ratingAddon[i].getHeight();
					if(m_drawRect.height() < minH)
					{
						// Grows the rect evenly to the meter height; integer division can leave it
						// one pixel short, e.g. height 30 and minH 51 give extraH 10 and height
						// 50.
						int extraH = (minH - m_drawRect.height())/2;
						m_drawRect.top -= extraH;
						m_drawRect.bottom += extraH;
						
						// Account for top going off screen
						if(m_drawRect.top < 0)
						{
							// Shifts the rect down by the overflow so its height is kept while top
							// becomes 0.
							m_drawRect.bottom -= m_drawRect.top;
							m_drawRect.top = 0;
						}
					}
					int ratingX = m_drawRect.left - wOffset;
					// Centres the meter vertically within the widened rect.
					int ratingY = m_drawRect.top + (m_drawRect.height() - minH)/2;

					// Draw rect
					drawRatingRect(canvas, m_drawRect, m_ratingAddon[i], ratingX, ratingY);
					
					// Draw the rating
					if(m_ratingDrawCallback != null)
					{
						// A callback replaces the default meter drawing entirely, including
						// setting the rating value.
						m_ratingDrawCallback.onDrawRating(canvas, m_ratingAddon[i], ratingX, ratingY);
					}
					else
					{
						m_ratingAddon[i].setCurrentRating(getRating(i));
						m_ratingAddon[i].setToCurrentRating();
						m_ratingAddon[i].drawAt(canvas, ratingX, ratingY);
					}
				}
			}
			
			canvas.restore();
		}
	}
	
	
	protected void drawRatingRect(Canvas canvas, Rect drawRect, RatingAnimationAddon ratingAddon, int ratingX, int ratingY)
	{
		Rect ratingRect = ratingAddon.getStaticRect();
		// The meter's static rect offset by ratingY gives its vertical span on the canvas, used to
		// cut the gap in the left edge.
		float rating_bottom = ratingRect.bottom + ratingY;
		float rating_top = ratingRect.top + ratingY;
		
		Env.emumRatingRect style = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingRectStyle();
		switch(style)
		{
		case FULL_RECT:
		{
			canvas.drawRect(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom, m_faceRectClr);
			// The outline is drawn first and the translucent fill over it.
			canvas.drawRect(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom, m_faceRectBg);
			break;
		}
		case METER_CUTOFF_RECT:
		{
			canvas.drawLine(drawRect.left, drawRect.top, drawRect.right, drawRect.top, m_faceRectClr);
			canvas.drawLine(drawRect.right, drawRect.top, drawRect.right, drawRect.bottom, m_faceRectClr);
			canvas.drawLine(drawRect.right, drawRect.bottom, drawRect.left, drawRect.bottom, m_faceRectClr);
			// The left side is drawn as two segments, below and above the meter, leaving a gap
			// where the meter sits.
			canvas.drawLine(drawRect.left, drawRect.bottom, drawRect.left, rating_bottom, m_faceRectClr);
			canvas.drawLine(drawRect.left, rating_top, drawRect.left, drawRect.top, m_faceRectClr);
			break;
		}
		// Other styles draw no rectangle; the meter is still drawn by draw.
		default:
			break;
		}
	}
	

	/**
	 * Hit tests use the transformed face rect without the widening and minimum height applied in
	 * draw. The first rated face under the touch takes the event and returns true; other actions
	 * on it are consumed without effect, and touches elsewhere return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, View parentView)
	{
		boolean result = false;
		
		if(m_faces != null)
		{
			org.opencv.core.Point pt = new Point(event.getX(), event.getY());
		
			// Counted for every face, rated or not, so the click payload is the index into
			// m_faces.
			int i = 0;
			for(org.opencv.core.Rect cur : m_faces)
			{
				if(getRating(i) >= 0.0f)
				{
					// Create transformed rect
					createTransRect(cur, m_drawRect);
					if(m_drawRect.contains((int)pt.x, (int)pt.y))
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
								// The face index is boxed and passed as the click payload.
								m_clickListener.onClick(this, i);
							}
							setButtonPressed(false);
							break;
						default:
							break;
						}

						result = true;
						break;
					}
				}
				
				i++;
			}
		}
		
		return result;
	}

	
	/**
	 * The same hit test as onTouchEvent, without changing the pressed state.
	 */
	@Override
	public boolean canHandleEvent(MotionEvent event)
	{
		boolean result = false;
		
		if(m_faces != null)
		{
			org.opencv.core.Point pt = new Point(event.getX(), event.getY());
		
			for(int i = 0; i < m_faces.length; i++)
			{
				if(getRating(i) >= 0.0f)
				{
					org.opencv.core.Rect cur = m_faces[i];
				
					// Create transformed rect
					createTransRect(cur, m_drawRect);
					if(m_drawRect.contains((int)pt.x, (int)pt.y))
					{
						result = true;
						break;
					}
				}
			}
		}
		
		return result;
	}
	
	

	//----------------------------------------------------------------------------------
	// SLNSkinnable implementation
	
	@Override
	public void applySLNSkin(SLNSkin skin)
	{
		m_skin = SLNSkinFactory.getSafeSkin(skin);
		// Only addons that exist now receive the skin; addons built later by setRatings do not.
		for(RatingAnimationAddon addon : m_ratingAddon)
		{
			addon.applySLNSkin(m_skin);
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
		// Delegates with null and relies on the factory's getSafeSkin to supply the skin.
		applySLNSkin(null);
	}
}
