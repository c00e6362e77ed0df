/*
 * Hit testing and drawing contract for an enclosure skin piece.
 */
package com.obvavik.sln_core.ui.skins;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface EnclosureSkinImpl
{

	public boolean canHandleEvent(MotionEvent e);
	public void draw(Canvas g);
}
