package com.obvavik.sln_core.ui;

import android.view.MotionEvent;
import android.view.View;

import com.obvavik.sln_core.common.Env;

public class SkinnableToggleButton extends SkinnableButton {

	public SkinnableToggleButton(Env.enumButtonID id) {
		super(id);
	}

	public boolean isToggleButton() { return true; }
	
	/**
	 * Toggles on DOWN and reports the new state. UP and other actions are consumed without effect.
	 */
	public boolean onTouchEvent(MotionEvent event, View parentView) {
		boolean bHandle = false;
		if( canHandleEvent(event) ) {
			bHandle = true;
			int action = event.getAction();
			switch( action ) {
			case MotionEvent.ACTION_DOWN:
				// our button was pressed.  let the view know
				togglePressed();
				if( m_clickListener != null ) {
					// our button was pressed.  let the listener know
					m_clickListener.onToggle( this, isButtonPressed() );
				}

				// let the view re-draw
				parentView.invalidate();
				break;
			}
		}
		return bHandle;
	}
	
	protected void togglePressed() {
		if( isButtonPressed() ) {
			setButtonPressed(false);
		}
		else {
			setButtonPressed(true);
		}
	}

}
