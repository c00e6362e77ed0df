package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.ButtonSkinImpl;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

/**
 * The Skinnable Button class.
 * 
 * Used for a general button that can be skinned. Relies on a ButtonSkinImpl class to
 * do rendering.
 *
 */
public class SkinnableButton extends LightweightButton implements SLNSkinnable {

	/**
	 * The ID of the button we're drawing.
	 */
	protected Env.enumButtonID m_id;
	/**
	 * The Skin we get our rendering impl from.
	 */
	protected SLNSkin m_skin = SLNSkinFactory.getDefaultSkin();

	/**
	 * The skin implementation belonging to us (from the skin)
	 */
	protected ButtonSkinImpl m_impl;

	/**
	 * Ctor
	 * @param id ID of the button we're drawing.
	 */
	public SkinnableButton( Env.enumButtonID id ) {
		// m_skin is initialised before this body runs, so the impl comes from the default skin.
		super();
		m_id = id;
		m_impl = m_skin.getButtonImpl( m_id );
	}

	/**
	 * @return The button ID
	 */
	public Env.enumButtonID getButtonID() { return m_id; }
	/**
	 * Sets the buttonID, and learns the implementation from the skin.
	 * @param id ButtonID value to set
	 */
	public void setButtonID(Env.enumButtonID id) {
		// Changing the id re-fetches the impl from the current skin.
		m_id = id; m_impl = m_skin.getButtonImpl( m_id );
	}

	/**
	 * @return Is the button a toggle button?
	 */
	public boolean isToggleButton() { return false; }
	
	/**
	 * If active, draw the impl to the screen.
	 */
	public void draw(Canvas g) {
		draw( g, 0 );
	}
	/**
	 * If active, draw the impl to the screen
	 * @param g Canvas to draw onto.
	 * @param rotation Top/Bottom rotation state of rendered elements.
	 */
	public void draw(Canvas g, int rotation) {
		// A skin with no impl for this id leaves the button invisible and unable to take touches.
		if( m_impl != null && isActive() ) {
			m_impl.draw(g, isButtonPressed(), rotation );
		}
	}

	/**
	 * Handle touch event.  If true, notify a listener if set that we've been triggered (pressed).
	 */
	public boolean onTouchEvent(MotionEvent event, View parentView) {
		boolean bHandle = false;
		if( canHandleEvent(event) ) {
			bHandle = true;
			int action = event.getAction();
			// Any handled action returns true, but only DOWN and UP change state.
			switch( action ) {
			case MotionEvent.ACTION_DOWN:
				// our button was pressed.  let the view know
				setButtonPressed(true);
				// let the view re-draw
				parentView.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A click fires only on UP after a DOWN on this button.
				if( isButtonPressed() && m_clickListener != null ) {
					// our button was released.  let the listener know
					m_clickListener.onClick(this);
				}
				setButtonPressed(false);
				// let the view re-draw
				parentView.invalidate();
				break;
			}
		}
		return bHandle;
	}

	/**
	 * Can i handle the event?  If im visible, and skin achieves success, then true, else false
	 * 
	 * @param event MotionEvent to try and handle.
	 * @return true if I can handle, else false.
	 */
	public boolean canHandleEvent(MotionEvent event) {
		return ( isActive() && m_impl != null && m_impl.canHandleEvent(event) );
	}
	
	@Override
	public void applySLNSkin(SLNSkin skin) {
		m_skin = SLNSkinFactory.getSafeSkin(skin);
		m_impl = m_skin.getButtonImpl(m_id);
	}

	@Override
	public SLNSkin getSLNSkin() {
		return m_skin;
	}

	@Override
	public void setDefaultSkin() {
		applySLNSkin(null);
	}
}
