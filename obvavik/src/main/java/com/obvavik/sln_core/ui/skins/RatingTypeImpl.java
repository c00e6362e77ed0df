package com.obvavik.sln_core.ui.skins;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

//NOTE: THIS WILL NOT SUPPORT RESIZING THE IMAGE AT RUNTIME!! DO NOT DO THIS!!
public abstract class RatingTypeImpl
{
	/**
	 * A label graphic, plus the text size and text rect placed on it.
	 */
	public abstract Drawable getDrawable();
	public abstract Rect getRect();
	public abstract float getTextSize();
	public abstract boolean getTextLoc(Rect loc);
}
