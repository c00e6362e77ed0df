/*
 * Draws one of two inherited drawables depending on pressed state, optionally rotated about the
 * centre of its base rectangle.
 */
package com.obvavik.sln_core.ui.skins;

import android.graphics.Canvas;

public class ButtonSkinImpl extends MultiDrawableSkinImpl {
	protected ButtonSkinImpl(int button_up_id, int button_down_id) {
		super(button_up_id, button_down_id);
	}

	public void draw(Canvas g, boolean isPressed, int rotation) {
		boolean needRestore = false;

		// Only positive angles save and rotate the canvas, and the matching restore runs only
		// then.
		if (rotation > 0) {
			g.save();
			float rotX = m_baseRect.left + (m_baseRect.width() / 2.0f);
			float rotY = m_baseRect.top + (m_baseRect.height() / 2.0f);
			g.rotate(rotation, rotX, rotY);
			needRestore = true;
		}

		if (isPressed) {
			getDrawableAt(1).draw(g);
		} else {
			getDrawableAt(0).draw(g);
		}

		if (needRestore) {
			g.restore();
		}
	}
}
