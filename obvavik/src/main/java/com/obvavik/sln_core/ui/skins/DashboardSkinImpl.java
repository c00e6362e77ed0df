/*
 * Declares the contract a dashboard skin subclass must fill: loading graphics from a context,
 * sizing and layout for given dimensions, drawing, touch-event acceptance and access to its
 * rectangle and drawable.
 */
package com.obvavik.sln_core.ui.skins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public abstract class DashboardSkinImpl {
	public abstract void loadGraphics(Context context);
	public abstract void prepareImpl(int width, int height);
	public abstract void layoutComponents(int width, int height);
	public abstract void draw(Canvas g);
	public abstract boolean canHandleEvent(MotionEvent event);
	public abstract Rect getRect();
	public abstract Drawable getDrawable();
}
