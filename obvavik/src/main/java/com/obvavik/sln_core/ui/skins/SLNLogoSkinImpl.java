/*
 * Logo piece with two drawables: slot 0 is the base logo and slot 1 a blur that is drawn over it.
 */
package com.obvavik.sln_core.ui.skins;

import android.graphics.Canvas;

public class SLNLogoSkinImpl extends MultiDrawableSkinImpl
{
	
	public static final int				DEFAULT_CYCLE_DURATION = 2000;
	public static final int				DEFAULT_CYCLE_COUNT = 15;
	public static final int 			DEFAULT_HIDE_DURATION = 2000;
	protected SLNLogoSkinImpl(int base_drawable_id, int blur_drawable_id)
	{
		super(base_drawable_id, blur_drawable_id);
	} 

	public void 						draw(Canvas g, int alpha)
	{
		// The base is drawn every time; the blur then goes on top with alpha clamped to 0..255, so
		// 300 becomes 255 and -5 becomes 0, and at 0 the blur is skipped.
		getDrawableAt(0).draw(g);
		
		if(alpha < 0)
			alpha = 0;
		else if(alpha > 255)
			alpha = 255;
		if(alpha > 0)
		{
			// setAlpha stays on the drawable after this call.
			getDrawableAt(1).setAlpha(alpha);
			getDrawableAt(1).draw(g);
		}
	}

	public int getHideDuration() {return DEFAULT_HIDE_DURATION;}
	public int getSingleCycleDuration(){return DEFAULT_CYCLE_DURATION;}
	/**
	 * With the defaults: 2000 ms * 15 = 30000 ms.
	 */
	public int getTotalCycleDuration(){return (getSingleCycleDuration() * getNumCycles());}
	public int getNumCycles() {return DEFAULT_CYCLE_COUNT;}

}
