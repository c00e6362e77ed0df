/*
 * Contract for objects that take, report and reset to a skin.
 */
package com.obvavik.sln_core.ui.skins;

public interface SLNSkinnable
{
	public void 								applySLNSkin(SLNSkin skin);
	public SLNSkin								getSLNSkin();
	public void 								setDefaultSkin();
}
