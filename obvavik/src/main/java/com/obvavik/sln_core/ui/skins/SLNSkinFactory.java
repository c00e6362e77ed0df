/*
 * Process-wide holder of the default skin. initFactory builds it once from a Context, and the
 * static getters return it, or null before initFactory has been called.
 */
package com.obvavik.sln_core.ui.skins;

import android.content.Context;

public class SLNSkinFactory
{
	private static SLNSkinFactory 							m_singleton;
	private Context											m_context;
	private DefaultSkin										m_defaultSkin;

	public static void initFactory(Context c)
	{
		// Only the first call creates anything; any Context passed later is ignored.
		if(m_singleton == null) m_singleton = new SLNSkinFactory(c);
	}
	
	public static DefaultSkin getDefaultSkin()
	{
		return (m_singleton != null ? m_singleton._getDefaultSkin() : null);
	}
	
	public static SLNSkin getSafeSkin(SLNSkin possibly_null)
	{
		// Also returns null when given null before initFactory has run.
		return (possibly_null == null ? getDefaultSkin() : possibly_null);
	}
	
	private SLNSkinFactory(Context c)
	{
		m_context = c;
		m_defaultSkin = new DefaultSkin(m_context);
	}

	private DefaultSkin _getDefaultSkin()
	{
		return m_defaultSkin;
	}

	

}
