/*
 * Contract a skin fulfils: it supplies the dashboard, button, meter, rating type and logo pieces,
 * plus the logo and frame drawables.
 */
package com.obvavik.sln_core.ui.skins;

import android.graphics.drawable.Drawable;

import com.obvavik.sln_core.common.Env.enumButtonID;

public abstract class SLNSkin
{
	public abstract DashboardSkinImpl							getDashboardImpl();
	public abstract ButtonSkinImpl								getButtonImpl(enumButtonID which_button);
	public abstract RatingMeterImpl								getRatingMeterImpl();
	public abstract RatingTypeImpl								getRatingTypeImpl();
	public abstract SLNLogoSkinImpl								getLogoSkinImpl();
	public abstract Drawable									getSLNLogo();
	public abstract Drawable									getSLNFrame();
}
