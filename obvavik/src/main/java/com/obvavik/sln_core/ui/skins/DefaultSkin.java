/*
 * Builds the default skin: one object that loads each drawable resource named by the active
 * resource bundle and hands out skin pieces for the dashboard, buttons, rating meter, rating type
 * label and logo. The constructor creates the pieces, fills the button map, then loads all
 * graphics through a Context, so the getters return loaded objects once construction ends. The
 * inner dashboard piece, when sized through prepareImpl, reaches back into the outer skin's button
 * map and places the buttons along the right edge for the camera, capture and ratings views.
 */
package com.obvavik.sln_core.ui.skins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.common.Env.enumButtonID;
import com.obvavik.sln_core.common.FlexLabelRect;
import com.obvavik.sln_core.common.FlexRect;

import java.util.Collection;
import java.util.HashMap;

public class DefaultSkin extends SLNSkin
{
	private final DefaultDashboardImpl 						m_dashboardImpl;
	/**
	 * Filled by createSkinImpls; looking up an ID that was never put here returns null.
	 */
	private final HashMap<enumButtonID, ButtonSkinImpl> 	m_buttonImpls;
	private final DefaultRatingMeterImpl					m_ratingMeterImpl;
	private final DefaultRatingTypeImpl						m_ratingTypeImpl;
	private final SLNLogoSkinImpl							m_logoImpl;
	/**
	 * Loaded from the same resource as the logo piece's first drawable, but Resources.getDrawable
	 * returns a separate Drawable, so bounds set on one do not move the other.
	 */
	private Drawable										m_slnLogo;
	private Drawable										m_slnFrame;

	/**
	 * Multiplied by a button's height to get the vertical gap between buttons: an 80 px button
	 * gives (int)(80 * 0.10) = 8 px.
	 */
	public static final float 								BUTTON_SPACING = .10f;				//percentage

	protected DefaultSkin(Context ctxt)
	{
		//load our sln logo
		m_slnLogo = ctxt.getResources().getDrawable(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.sln_logo());
		m_slnFrame = ctxt.getResources().getDrawable(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.rating_frame());
		//build our dashboard skin
		m_dashboardImpl = new DefaultDashboardImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.enclosure_side());
		//build our button skins
		m_buttonImpls = new HashMap<enumButtonID, ButtonSkinImpl>();
		//build our rating meter graphics
		m_ratingMeterImpl = new DefaultRatingMeterImpl();
		//build our rating type graphics
		m_ratingTypeImpl = new DefaultRatingTypeImpl();
		// The button map must be filled before loadGraphics runs, because loadGraphics reaches the
		// button pieces only by walking the map's values; in the reverse order no button would be
		// loaded.
		m_logoImpl = new SLNLogoSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.sln_logo(),
											ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.sln_logo_blur());
		

		//create all of our skin implementations
		createSkinImpls();
		//load all of our graphics
		loadGraphics(ctxt);
	}
	
	@Override
	public Drawable getSLNLogo()
	{
		return m_slnLogo;
	}
	
	@Override
	public Drawable getSLNFrame()
	{
		return m_slnFrame;
	}

	@Override
	public DashboardSkinImpl getDashboardImpl()
	{
		return m_dashboardImpl;
	}

	@Override
	public ButtonSkinImpl getButtonImpl(enumButtonID which_button)
	{
		return m_buttonImpls.get(which_button);
	}
	
	@Override
	public RatingMeterImpl getRatingMeterImpl()
	{
		return m_ratingMeterImpl;
	}
	
	@Override
	public RatingTypeImpl getRatingTypeImpl()
	{
		return m_ratingTypeImpl;
	}
	
	@Override
	public SLNLogoSkinImpl getLogoSkinImpl()
	{
		return m_logoImpl;
	}

	/**
	 * Pairs each button ID with an up and a down resource id; loadGraphics later calls
	 * loadGraphics on each of these pieces.
	 */
	private void createSkinImpls()
	{
		m_buttonImpls.put(enumButtonID.CAPTURE_BUTTON,
							new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.capture_button_up(), 
										ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.capture_button_down()));
		m_buttonImpls.put(enumButtonID.FROM_GALLERY_BUTTON,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.gallery_button_up(), 
														ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.gallery_button_down()));
		m_buttonImpls.put(enumButtonID.SHARE_IMAGE,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.share_button_up(), 
														ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.share_button_down()));
		m_buttonImpls.put(enumButtonID.HELP_BUTTON,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.help_button_up(),
														ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.help_button_down()));
		m_buttonImpls.put(enumButtonID.BACK_BUTTON_ID,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.back_button_up(),
													ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.back_button_down()));
		m_buttonImpls.put(enumButtonID.SAVE_IMAGE_BUTTON_ID,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.save_button_up(),
													ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.save_button_down()));
		m_buttonImpls.put(enumButtonID.TOGGLE_AUTO_FLASH,
									new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.autoflash_button_up(),
														ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.autoflash_button_down()));
		m_buttonImpls.put(enumButtonID.CAMERA_FLIP,
							new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.camera_flip_up(),
							ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.camera_flip_down()));
		// UNDEFINED reuses the capture button's resources, so looking it up returns a piece rather
		// than null.
		m_buttonImpls.put(enumButtonID.UNDEFINED,
				new ButtonSkinImpl(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.capture_button_up(),
				ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.capture_button_down()));
	}
	
	/**
	 * Runs after createSkinImpls, and before any layout, because the layout code reads the
	 * buttons' intrinsic sizes.
	 */
	private void loadGraphics(Context c)
	{
		//load the dashboard graphics
		m_dashboardImpl.loadGraphics(c);
		//load the rating meter graphics
		m_ratingMeterImpl.loadGraphics(c);
		//load the rating type graphics
		m_ratingTypeImpl.loadGraphics(c);
		//load the logo
		m_logoImpl.loadGraphics(c);
		
		//finally load the button graphics
		Collection<ButtonSkinImpl> impls = m_buttonImpls.values();
		for (ButtonSkinImpl impl : impls)
		{
			impl.loadGraphics(c);
		}
	}

	/**
	 * Meter piece whose rect takes the dynamic meter's intrinsic size, with the static meter given
	 * the same bounds so the two overlay exactly.
	 */
	public class DefaultRatingMeterImpl extends RatingMeterImpl
	{
		
		Drawable											m_dynamicMeter;
		Drawable											m_staticMeter;
		Rect												m_meterRect;
		FlexRect											m_ratingRect;

		private DefaultRatingMeterImpl()
		{
			m_dynamicMeter = null;
			m_staticMeter = null;
			m_meterRect = new Rect();
			m_ratingRect = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingRect();
		}

		private void loadGraphics(Context c)
		{
			m_dynamicMeter = c.getResources().getDrawable(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.meter_dynamic());
			m_staticMeter = c.getResources().getDrawable(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.meter_static());
			// The static meter is fitted to the dynamic meter's size, stretched or shrunk if its
			// own intrinsic size differs.
			m_meterRect.set(0, 0, m_dynamicMeter.getIntrinsicWidth(), m_dynamicMeter.getIntrinsicHeight());
			
			m_dynamicMeter.setBounds(m_meterRect);
			m_staticMeter.setBounds(m_meterRect);
		}

		public boolean getRatingLoc(Rect dst)
		{
			// Hands the bundle's FlexRect the meter width, which stays 0 until loadGraphics has
			// set the rect.
			return m_ratingRect.getTransformed(dst, m_meterRect.width());
		}

		@Override
		public Drawable getStaticMeter()
		{
			return m_staticMeter;
		}

		@Override
		public Drawable getDynamicMeter()
		{
			return m_dynamicMeter;
		}

		@Override
		public Rect getMeterRect()
		{
			return m_meterRect;
		}

		@Override
		public int getAnimatableHeight()
		{
			// Truncated to an int: a 250 px tall meter gives 200.
			return (int) (m_meterRect.height() * 0.8f);
		}

		/**
		 * The two stages together last 3500 ms.
		 */
		@Override
		public long getFirstStageDurationMillis()
		{
			return 2000;
		}
		
		@Override
		public long getSecondStageDurationMillis()
		{
			return 1500;
		}
		
	}

	/**
	 * Label piece: its rect is the label drawable's intrinsic size, and the bundle's FlexLabelRect
	 * derives the text size and position from that rect.
	 */
	public class DefaultRatingTypeImpl extends RatingTypeImpl
	{
		Drawable						m_drawable;
		Rect							m_drawableRect;
		FlexLabelRect					m_labelRect;

		private DefaultRatingTypeImpl()
		{
			m_drawableRect = new Rect();
			m_labelRect = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingTypeRect();
		}

		private void loadGraphics(Context c)
		{
			m_drawable = c.getResources().getDrawable(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.rating_type_label());
			m_drawableRect.set(0,0,m_drawable.getIntrinsicWidth(), m_drawable.getIntrinsicHeight());

			
			m_drawable.setBounds(m_drawableRect);
		}

		@Override
		public Drawable getDrawable()
		{
			return m_drawable;
		}
		
		@Override
		public Rect getRect()
		{
			return m_drawableRect;
		}

		@Override
		public float getTextSize()
		{
			// Like getTextLoc, this reads m_drawableRect, which stays empty until loadGraphics has
			// run.
			return m_labelRect.getTransformedSize(m_drawableRect);
		}

		@Override
		public boolean getTextLoc(Rect loc)
		{
			return m_labelRect.getTransformed(loc, m_drawableRect);
		}
	}

	/**
	 * Full-screen dashboard background; being a non-static inner class, it calls the outer skin's
	 * getButtonImpl to lay out the buttons each time it is sized.
	 */
	public class DefaultDashboardImpl extends DashboardSkinImpl
	{

		private int				m_drawableID;
		private Drawable		m_drawable;
		private Rect			m_rect;

		private DefaultDashboardImpl(int graphic_id)
		{
			m_drawableID = graphic_id;
			// Stays null until loadGraphics, so prepareImpl and draw need the outer constructor's
			// loadGraphics call to have run first.
			m_drawable = null;

			// Empty, so canHandleEvent returns false for every touch until prepareImpl sizes it.
			m_rect = new Rect(0,0,0,0);
		}

		@Override
		public void loadGraphics(Context c)
		{
			m_drawable = c.getResources().getDrawable(m_drawableID);

		}

		@Override
		public Drawable getDrawable()
		{
			return m_drawable;
		}

		@Override
		public Rect getRect()
		{
			return m_rect;
		}

		@Override
		public void prepareImpl(int ownerW, int ownerH)
		{
			m_rect.set(0, 0, ownerW, ownerH);
			m_drawable.setBounds(m_rect);

			layoutComponents(ownerW, ownerH);

		}

		@Override
		public void draw(Canvas g)
		{
			m_drawable.draw(g);
		}

		@Override
		public boolean canHandleEvent(MotionEvent e)
		{
			// Touch coordinates are truncated to ints before the hit test.
			return m_rect.contains((int) e.getX(), (int) e.getY());
		}

		/**
		 * Runs the camera, capture and ratings layouts in that order. With the flags passed here,
		 * the help button is placed by none of them, and the back button only by the capture
		 * layout.
		 */
		public void layoutComponents(int ownerW, int ownerH)
		{
			layoutCameraViewButtons(ownerW, ownerH);
			layoutCaptureViewButtons(ownerW, ownerH, false);
			layoutRatingsViewButtons(ownerW, ownerH, true, true);

		}

		/**
		 * Example with wAvail 1000, hAvail 600 and 100x80 buttons: gallery at left 900, top 520;
		 * camera flip at top 520 - 8 - 80 = 432; auto-flash at top 0.
		 */
		private void layoutCameraViewButtons(int wAvail, int hAvail)
		{
			ButtonSkinImpl impl = null;
			int w = 0;
			int h = 0;
			int top = 0;
			int left = 0;

			impl = getButtonImpl(enumButtonID.FROM_GALLERY_BUTTON);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			
			//place in bottom right of camera view
			left = wAvail - w;
			top = hAvail - h;
			
			//prepare the impl
			impl.prepareImpl(left, top, left + w, top + h);
			
			//note where we are at for this impl
			int back_top = top;
			// The gap comes from the gallery button's height, not the camera flip's.
			int hSpace = (int)(h * DefaultSkin.BUTTON_SPACING);

			//push camera flip to just above the gallery button
			impl = getButtonImpl(enumButtonID.CAMERA_FLIP);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			
			top = back_top - hSpace - h;
			left = wAvail - w;

			//prepare the impl
			impl.prepareImpl(left, top, left + w, top + h);

			//place in top right of camera view
			impl = getButtonImpl(enumButtonID.TOGGLE_AUTO_FLASH);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			top = 0;
			left = wAvail - w;
			impl.prepareImpl(left, top, left + w, top + h);

			//place in center right of camera view
			impl = getButtonImpl(enumButtonID.CAPTURE_BUTTON);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			left = wAvail - w;
			// With hAvail 600 and a 120 px capture button: top = (600 - 240) / 2 = 180, so the
			// button spans 180 to 300 and ends at the midline.
			top = (hAvail - h * 2) / 2;
			impl.prepareImpl(left, top, left + w, top + h);
		}

		/**
		 * Back goes in the top-right corner; help goes bottom right unless bIgnoreHelp is set.
		 */
		private void layoutCaptureViewButtons(int wAvail, int hAvail, boolean bIgnoreHelp)
		{
			ButtonSkinImpl impl = null;
			int w = 0;
			int h = 0;
			int top = 0;
			int left = 0;
			
			impl = getButtonImpl(enumButtonID.BACK_BUTTON_ID);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			
			left = wAvail - w;
			top = 0;
			
			//prepare the impl
			impl.prepareImpl(left, top, left + w, top + h);
			
			if(!bIgnoreHelp) //place the help button in the bottom right of capture view
			{
				impl = getButtonImpl(enumButtonID.HELP_BUTTON);
				w = impl.getIntrinsicWidth();
				h = impl.getIntrinsicHeight();
				left = wAvail - w;
				top = hAvail - h;
				impl.prepareImpl(left, top, left + w, top + h);
			}
			
		}

		/**
		 * Stacks save above share so that the pair, with the gap between them, is centred
		 * vertically on the right edge; back and help are placed only when their flags are false.
		 */
		private void layoutRatingsViewButtons(int wAvail, int hAvail,
			boolean bIgnoreHelp, boolean bIgnoreBack)
		{
			ButtonSkinImpl impl = null;
			int w = 0;
			int h = 0;
			int top = 0;
			int left = 0;
			
			impl = getButtonImpl(enumButtonID.SAVE_IMAGE_BUTTON_ID);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			int hSpace = (int)(h * DefaultSkin.BUTTON_SPACING);
			
			//place just above center right of screen, share can then be placed just below this one
			left = wAvail - w;
			// Worked case with hAvail 600, 80 px buttons and an 8 px gap: top = (600 - 160 - 8) /
			// 2 = 216, so save spans 216 to 296.
			top = (hAvail - (h * 2) - hSpace) / 2;
			
			//prepare impl
			impl.prepareImpl(left, top, left + w, top + h);
			
			
			//set the share button up
			impl = getButtonImpl(enumButtonID.SHARE_IMAGE);
			w = impl.getIntrinsicWidth();
			h = impl.getIntrinsicHeight();
			
			//place just below the save button we placed above
			left = wAvail - w;
			// Continues from save's top using share's height: 216 + 80 + 8 = 304, giving 304 to
			// 384. The pair's midpoint is 300 only when both buttons have the same height.
			top += (h + hSpace);
			
			//prepare impl
			impl.prepareImpl(left, top, left + w, top + h);
			
			if(!bIgnoreBack)
			{
				impl = getButtonImpl(enumButtonID.BACK_BUTTON_ID);
				w = impl.getIntrinsicWidth();
				h = impl.getIntrinsicHeight();
				
				left = wAvail - w;
				top = 0;
				
				//prepare the impl
				impl.prepareImpl(left, top, left + w, top + h);
			}

			if (!bIgnoreHelp) //place the help button in the bottom right of ratings view
			{
				impl = getButtonImpl(enumButtonID.HELP_BUTTON);
				w = impl.getIntrinsicWidth();
				h = impl.getIntrinsicHeight();
				left = wAvail - w;
				top = hAvail - h;
				impl.prepareImpl(left, top, left + w, top + h);
			}

		}

	}

}
