/*
 * Holds a lightweight button's selected and pressed flags in one int for subclasses that draw and
 * handle touches; each setter changes only its own bit, and each getter tests only that bit.
 */
package com.obvavik.sln_core.ui;

/**
 * Button state is a bit set; selected and pressed are independent flags.
 */
public abstract class LightweightButton extends LightweightComponent
{
	public static final int STRETCH_STYLE_LOCKED = 0;
	public static final int STRETCH_STYLE_UNLOCKED = 1;
	
	public static final int BUTTON_STATE_DEFAULT = 0;
	public static final int BUTTON_STATE_SELECTED = 1 << 0;
	public static final int BUTTON_STATE_PRESSED = 1 << 1;
	
	/**
	 * Zero means no flags are set.
	 */
	protected int m_iState = BUTTON_STATE_DEFAULT;

	
	public boolean isButtonSelected()
	{
		return (m_iState & BUTTON_STATE_SELECTED) != 0;
	}
	
	
	public boolean isButtonPressed()
	{
		return (m_iState & BUTTON_STATE_PRESSED) != 0;
	}
	
	
	public void setButtonSelected(boolean bSelect)
	{
		if(bSelect)
		{
			m_iState |= BUTTON_STATE_SELECTED;
		}
		else
		{
			// ANDing with the complement clears only the selected bit: for example, state 3 (both
			// flags) becomes 2, so pressed stays set.
			m_iState &= ~BUTTON_STATE_SELECTED;
		}
	}
	
	
	public void setButtonPressed(boolean bPressed)
	{
		if(bPressed)
		{
			m_iState |= BUTTON_STATE_PRESSED;
		}
		else
		{
			m_iState &= ~BUTTON_STATE_PRESSED;
		}
	}
}
