/*
 * Rating meter contract: static and dynamic drawables, their rect, two animation stage durations
 * and the spot where the rating is placed.
 */
package com.obvavik.sln_core.ui.skins;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class RatingMeterImpl
{
	public abstract Drawable getDynamicMeter();
	public abstract Drawable getStaticMeter();
	public abstract Rect getMeterRect();
	public abstract int getAnimatableHeight();
	public abstract long getFirstStageDurationMillis();
	
	public abstract long getSecondStageDurationMillis();
	public abstract boolean getRatingLoc(Rect dst_transformed);
}
