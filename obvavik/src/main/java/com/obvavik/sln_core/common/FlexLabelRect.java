/*
 * Scales a stored text size by the same width ratio FlexRect uses. For example, size 20 with owner
 * width 400 drawn at width 200 gives 10. Any zero-sized rect, owner width or target width gives 0.
 */
package com.obvavik.sln_core.common;

import android.graphics.Rect;

public class FlexLabelRect extends FlexRect
{
    protected float m_textSize = 0.0f;

    public void setTextSize(float f)
    {
        m_textSize = f;
    }

    public float getTransformedSize(int width)
    {
        if (m_rect.width() == 0 || m_rect.height() == 0 || width == 0 || m_owner.width() == 0)
            return 0;

        float f = (float) width / m_owner.width();

        return  m_textSize * f;
    }

    public float getTransformedSize(Rect newOwner)
    {
        return getTransformedSize(newOwner.width());
    }
}
