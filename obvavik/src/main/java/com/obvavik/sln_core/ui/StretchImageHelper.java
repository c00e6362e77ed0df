package com.obvavik.sln_core.ui;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Fits a source image into a destination area, optionally cropping a vertical zoom box around
 * faces. The computed rects are cached until a size or rotation change sets the update flag.
 */
public class StretchImageHelper {
	public static final int MATCH_UNKNOWN = 0;
	public static final int MATCH_HEIGHT_CENTER_WIDTH = MATCH_UNKNOWN + 1;
	public static final int MATCH_WIDTH_CENTER_HEIGHT = MATCH_HEIGHT_CENTER_WIDTH + 1;

	private Rect		m_srcRect;
	private Rect		m_dstRect;
	private Rect		m_drawRect;
	private Rect		m_zoomBox;
	private int			m_rotation;
	private boolean		m_needUpdate;
	
	public StretchImageHelper() {
		m_srcRect = new Rect(0, 0, 0, 0);
		m_dstRect = new Rect(0, 0, 0, 0);
		m_drawRect = new Rect(0, 0, 0, 0);
		m_zoomBox = new Rect(0, 0, 0, 0);
		m_rotation = 0;
		m_needUpdate = false;
	}

	private void setNeedUpdate(boolean need) {
		m_needUpdate = need;
	}
	
	public boolean needUpdate() {
		return m_needUpdate;
	}
	
	/**
	 * Marks the rects stale only when the rotation actually changes.
	 */
	public void setRotation(int rotate) {
		if (rotate != m_rotation) {
			m_rotation = rotate;
			setNeedUpdate(true);
		}
	}

	/**
	 * Always marks the rects stale, even when the size is the same as before.
	 */
	public void setSrcSize(int width, int height) {
		m_srcRect.set(0, 0, width, height);
		setNeedUpdate(true);
	}

	public void setDstSize(int width, int height) {
		m_dstRect.set(0, 0, width, height);
		setNeedUpdate(true);
	}


	public int getRotation() { 
		return m_rotation; 
	}
	
	/**
	 * The getters return the live Rect fields, so a caller that changes one changes this helper's
	 * state.
	 */
	public Rect getSrcRect() { 
		return m_srcRect; 
	}
	
	public Rect getDstRect() { 
		return m_dstRect; 
	}
	
	public Rect getZoomBox() {
		return m_zoomBox;
	}
	
	public Rect getDrawRect() { 
		return m_drawRect; 
	}

	/**
	 * Letterboxes srcRect's aspect ratio into dstRect. The result is relative to (0,0); dstRect's
	 * own left/top are not added. Example: src 400x300 into dst 300x300 gives width 300, height
	 * 225 and offset 37, so (0,37,300,262).
	 */
	public static void calculateDrawRect(Rect srcRect, Rect dstRect, Rect drwRect) {
		float arFull = (float)srcRect.width()/srcRect.height();
		float arImg = (float)dstRect.width()/dstRect.height();
		// Reset first, because the offsets below are added with += to a zero origin.
		drwRect.set(0, 0, 0, 0);
		
		if (arFull > arImg) {
			drwRect.right = dstRect.width();
			drwRect.bottom = (int)(dstRect.width()/arFull);
			int offset = (dstRect.height() - drwRect.height()) / 2;
			drwRect.top += offset;
			drwRect.bottom += offset;
		} else {
			drwRect.bottom = dstRect.height();
			drwRect.right = (int)(dstRect.height() * arFull);
			int offset = (dstRect.width() - drwRect.width()) / 2;
			drwRect.left += offset;
			drwRect.right += offset;
		}
	}

	/**
	 * Runs only when flagged and both heights are nonzero. A zero height leaves the flag set, so
	 * the work is retried on a later call.
	 */
	public void updateRects(org.opencv.core.Rect[] faces) {
		if (needUpdate() && m_srcRect.height() != 0 && m_dstRect.height() != 0) {
			setNeedUpdate(false);

			if (!calculatePossibleZoombox(faces, m_srcRect, m_dstRect, m_zoomBox)) {
				// If no zoom box applies, the whole source is drawn.
				m_zoomBox.set(m_srcRect);
			}
			
			calculateDrawRect(m_zoomBox, m_dstRect, m_drawRect);
		}
	}

	/**
	 * Returns false and leaves zoomBox untouched unless the image is portrait, is narrower than
	 * the screen in aspect, and is taller than screenH. The box height is screenH taken directly
	 * in image pixels. Example: img 600x1200 on screen 800x400 gives (0,400,600,800) before any
	 * face adjustment.
	 */
	public static boolean calculatePossibleZoombox(
			org.opencv.core.Rect[] faces, Rect img,
			Rect screen, Rect zoomBox) {
		int screenW = screen.width();
		int screenH = screen.height();
		int imgW = img.width();
		int imgH = img.height();

		float screen_aspect = (float)screenW/screenH;
		float img_aspect = (float)imgW/imgH;

		// only act if image is portrait and the screen/itemview is wider than the image (when proportionally scaled), 
		if (img_aspect >= 1.0f || img_aspect >= screen_aspect)
			return false;

		// zoombox will default to center of image
		int newH = screenH;	// desired height of zoombox
		if (newH >= imgH)
			return false;
		
		int offset = (imgH - newH)/2;

		// zoombox center will be moved to within view of the faces, if it's not already:
		// compute a bounding box hull to contain all the supplied faces and see if we need
		// to recenter the view to make all the faces visible
		zoomBox.left = 0;
		zoomBox.right = imgW;
		zoomBox.top = offset;
		zoomBox.bottom = zoomBox.top + newH;

		Rect window = new Rect(), rect = new Rect();
		if (faces != null && faces.length > 0) {
			// find bounding hull to contain all faces
			window.set(faces[0].x, faces[0].y, faces[0].x + faces[0].width, faces[0].y + faces[0].height);
			RatingFrame.scaleRect(window, RatingFrame.DEFAULT_FACE_RECT_SCALE, imgW, imgH);
			for (int j = 1; j < faces.length; j++) {
				rect.set(faces[j].x, faces[j].y, faces[j].x + faces[j].width, faces[j].y + faces[j].height);
				RatingFrame.scaleRect(rect, RatingFrame.DEFAULT_FACE_RECT_SCALE, imgW, imgH);
				window.top = Math.min(rect.top, window.top);
				window.bottom = Math.max(rect.bottom, window.bottom);
				window.left = Math.min(rect.left, window.left);
				window.right = Math.max(rect.right, window.right);
			}
			
			// now shift the zoombox vertically so the window (face box bounding) is better centered
			//    -if the face group is taller than the zoombox, the zoombox takes the face group's
			//       top and bottom
			//    -otherwise the zoombox is moved so the face group is inside it
			if (zoomBox.height() < window.height()) {
				// Here the box grows to the hull's height, so it can end up taller than newH.
				zoomBox.top = window.top;
				zoomBox.bottom = window.bottom;
			} else if (zoomBox.top > window.top) {
				if (zoomBox.bottom < window.bottom) {
					zoomBox.top = window.top;
					zoomBox.bottom = window.bottom;
				} else {
					// the top of the window is off the top of the scaled rect
					int hAvail = zoomBox.height() - window.height();
					int hDiff = zoomBox.top - window.top;
					// Margin above the hull is half the spare height, but never less than hDiff.
					// Example: box 400..800 and hull 300..400 give hAvail 300, hDiff 100 and
					// topOffset 150, so the box becomes 150..550.
					int topOffset = hDiff + Math.max(hAvail/2 - hDiff, 0);
					int h = zoomBox.height();
					// Clamping keeps the top inside the image. The bottom is then rebuilt from h
					// so the height is preserved.
					zoomBox.top = Math.max(0, window.top - topOffset);
					zoomBox.bottom = zoomBox.top + h;
				}
			} else if (zoomBox.bottom < window.bottom) {
				// the bottom of this face is below scaledRect
				int hAvail = zoomBox.height() - window.height();
				int hDiff = window.bottom - zoomBox.bottom;
				int botOffset = hDiff + Math.max(hAvail/2 - hDiff, 0);
				int h = zoomBox.height();
				// Mirror of the case above, clamped to the image bottom; top is derived to keep
				// the height.
				zoomBox.bottom = Math.min(imgH, window.bottom + botOffset);
				zoomBox.top = zoomBox.bottom - h;
			} else {
				// window is completely contained; the face group is adjusted to be centered along Y
				int topAvail = window.top - zoomBox.top;
				int botAvail = zoomBox.bottom - window.bottom;
				// Averages the two margins so the hull is centered. Example: box 400..800 and hull
				// 450..500 give topOffset 175, so the box becomes 275..675.
				int topOffset = (topAvail + botAvail)/2;
				int h = zoomBox.height();
				zoomBox.top = Math.max(0, window.top - topOffset);
				zoomBox.bottom = zoomBox.top + h;
			}
		}
		// True whenever a box was produced, with or without faces.
		return true; 
	}

	/**
	 * Uses the width ratio only and truncates each edge. Example: src width 4000 and scaled width
	 * 1000 give 0.25, so a top of 400 becomes 100.
	 */
	public static void createScaledZoombox(
			Rect srcRect, Rect zoomBox, Rect scaled, Rect scaledZoom) {
		// create a new zoombox scaled for the given rect
		// scaled is a rect associated with an image that is a subsample of an original image
		// scale must be the same in both X and Y (typically it is)
		float fScale = (float)scaled.width()/srcRect.width();
		scaledZoom.left = (int)(zoomBox.left*fScale);
		scaledZoom.top = (int)(zoomBox.top*fScale);
		scaledZoom.right = (int)(zoomBox.right*fScale);
		scaledZoom.bottom = (int)(zoomBox.bottom*fScale);
	}

	public static void transformRect(Rect rect, Rect drawRect, Rect srcRect) {
		ImgTransform trans = new ImgTransform();
		getTransform(trans, drawRect, srcRect);
		transformRect(rect, trans);
	}
	
	/**
	 * Scales first, then shifts, because the offset is already in draw-rect pixels. Each edge is
	 * truncated after scaling.
	 */
	public static void transformRect(Rect rect, ImgTransform trans) {
		rect.left = (int)(rect.left*trans.fScale);
		rect.top = (int)(rect.top*trans.fScale);
		rect.right = (int)(rect.right*trans.fScale);
		rect.bottom = (int)(rect.bottom*trans.fScale);
		rect.left += trans.offset.x;
		rect.right += trans.offset.x;
		rect.top += trans.offset.y;
		rect.bottom += trans.offset.y;
	}
	
	public static class ImgTransform {
	    public float fScale = 1.0F;
	    public Point offset = new Point(0, 0);
	}
	
	/**
	 * Leaves trans unchanged when drawRect has zero width or height. Example: src 400x300 drawn
	 * into 300x225 at (0,37) gives fScale 0.75 and offset (0,37).
	 */
	public static void getTransform(ImgTransform trans, Rect drawRect, Rect srcRect) {
		float fScale = 1.0F;
		// determine how the full size image was placed inside the drawRect
		//  -- that is, get the scale factor and offset
		int artifact;
		if (drawRect.width() == 0 || drawRect.height() == 0) {
			return;
		}
		
		int srcW = srcRect.width(), srcH = srcRect.height();
        float arDrw = (float)drawRect.width()/drawRect.height(); 
        float arSrc = (float)srcW/srcH;
        if (arDrw < arSrc) {
            artifact = StretchImageHelper.MATCH_HEIGHT_CENTER_WIDTH;
        } else {
            artifact = StretchImageHelper.MATCH_WIDTH_CENTER_HEIGHT;
        }
        fScale = 1.0f;
        if (artifact == StretchImageHelper.MATCH_HEIGHT_CENTER_WIDTH) {
            fScale = (float) drawRect.height()/ srcH;
        } else {
            fScale = (float) drawRect.width()/ srcW;
        }
        trans.fScale = fScale;
        // Subtracting the scaled source origin maps srcRect's left/top onto drawRect's left/top.
        trans.offset.x = drawRect.left - (int)(srcRect.left*fScale);
        trans.offset.y = drawRect.top - (int)(srcRect.top*fScale);
	}
	
	/**
	 * Returns 1 when the image already fits. Otherwise it uses the smaller rounded ratio, so one
	 * axis stays near the desired size. Example: 4000x3000 with desired 1000x1000 gives min(4,3) =
	 * 3.
	 */
	public static int calculateSampleSize(int w, int h, Point desired) { 
		// return sample size to use for subsample decode
		int sampleSize = 1;
		if (w > desired.x || h > desired.y) {
			int ratio_w = Math.max(1,  Math.round((float)w/desired.x));
			int ratio_h = Math.max(1,  Math.round((float)h/desired.y));
			sampleSize = Math.min(ratio_w, ratio_h);
		}
		return sampleSize;
	}

	/**
	 * Negative angles get a single +360, so -90 acts as 270. Angles other than 0/90/180/270 return
	 * x unchanged.
	 */
	public static float rotateX_deg(int angle_deg, float x, float y) {
		if (angle_deg < 0)
			angle_deg += 360;

		/////A[0][0] = cos, A[0][1] = -sin,	A[1][0] = sin, A[1][1] = cos;

		// 0       1        0
		// -1      0        270
		// 0       -1       180
		// 1       0        90

		switch (angle_deg) {
		case 0:
			break;
		case 90:
			x = -y;
			break;
		case 180:
			x = -x;
			break;
		case 270:
			x = y;
			break;
		}
		return x;
	}

	/**
	 * Angle 0 returns y, 90 returns x, 180 returns -y and 270 returns -x. Unlisted angles return
	 * x.
	 */
	public static float rotateY_deg(int angle_deg, float x, float y) {
		if (angle_deg < 0)
			angle_deg += 360;

		/////A[0][0] = cos, A[0][1] = -sin,	A[1][0] = sin, A[1][1] = cos;

		// 0       1        0
		// -1      0        270
		// 0       -1       180
		// 1       0        90

		switch (angle_deg) {
		case 0:
			x = y;
			break;
		case 90:
			break;
		case 180:
			x = -y;
			break;
		case 270:
			x = -x;
			break;
		}
		return x;
	}
	
	/**
	 * Rotates the two corners independently. The result can have negative or swapped edges.
	 */
	public static void rotateRect_deg(int angle_deg, Rect rect) {
		float x, y;
		
		x = rotateX_deg(angle_deg, rect.left, rect.top);
		y = rotateY_deg(angle_deg, rect.left, rect.top);
		rect.left = (int)x;
		rect.top = (int)y;

		x = rotateX_deg(angle_deg, rect.right, rect.bottom);
		y = rotateY_deg(angle_deg, rect.right, rect.bottom);
		rect.right = (int)x;
		rect.bottom = (int)y;
	}
	
	/**
	 * Absolute values mirror negative coordinates into the positive quadrant. Example:
	 * (-300,-200,0,0) becomes (0,0,300,200).
	 */
	public static void normalizeRect(Rect rect) {
		int left = Math.abs(rect.left);
		int right = Math.abs(rect.right);
		int top = Math.abs(rect.top);
		int bottom = Math.abs(rect.bottom);
	
		rect.left = Math.min(left, right);
		rect.top = Math.min(top, bottom);
		rect.right = Math.max(left, right);
		rect.bottom = Math.max(top, bottom);
	}

	/**
	 * Compound assignment of a float to an int truncates. Example: left 10 plus 2.7 becomes 12.
	 */
	public static void offsetRect(Rect rect, float rotX, float rotY) { 
		rect.left += rotX;
		rect.top += rotY;
		rect.right += rotX;
		rect.bottom += rotY;
	}
	
}
