/*
 * Stores a rectangle in the coordinates of an owner image and rescales it to a new owner width.
 * Call setRect and setOwnerRect before getTransformed.
 */
package com.obvavik.sln_core.common;

import android.graphics.Rect;

public class FlexRect
{
    protected Rect m_rect = new Rect();	// in old image scale
    protected Rect m_owner = new Rect();	// old owner image

    public void setRect(int l, int t, int r, int b)
    {
        m_rect.set(l, t, r, b);
    }

    public void setOwnerRect(int l, int t, int r, int b)
    {
        m_owner.set(l, t, r, b);
    }

    public boolean getTransformed(Rect dst, int width)
    {
        // When the check below fails, it returns false and dst is left untouched.
        boolean bRet = false;
        if (m_rect.width() != 0 && m_rect.height() != 0 && width != 0 && m_owner.width() != 0)
        {
            // Only the width ratio is used, so vertical edges scale by it too. For example, owner
            // 400, target 200 and left 30 give f 0.5 and left 15. Fractions are truncated by the
            // int casts.
            float f = (float) width / m_owner.width();
            dst.left = (int)(m_rect.left * f);
            dst.top = (int)(m_rect.top * f);
            dst.right = (int)(m_rect.right * f);
            dst.bottom = (int)(m_rect.bottom * f);

            bRet = true;
        }
        return bRet;
    }

    public boolean getTransformed(Rect dst, Rect newOwner)
    {
        return getTransformed(dst, newOwner.width());
    }
}
