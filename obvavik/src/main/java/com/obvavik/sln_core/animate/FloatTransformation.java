/*
 * Holds one float alongside the standard transformation; compose with another FloatTransformation
 * and clone both carry it over, and callers set and read it directly.
 */
package com.obvavik.sln_core.animate;

import android.view.animation.Transformation;

public class FloatTransformation extends Transformation implements Cloneable
{
    /**
     * Stays 5.0f until setValue, or composing with another FloatTransformation, replaces it.
     */
    protected float m_value = 5.0f;

    @Override
    public void compose(Transformation trans)
    {
        super.compose(trans);
        // Only another FloatTransformation carries a value; composing a plain Transformation
        // leaves m_value unchanged.
        if(trans instanceof FloatTransformation)
            m_value = ((FloatTransformation)trans).m_value;
    }

    @Override
    public FloatTransformation clone() {
        FloatTransformation copy = new FloatTransformation();
        // set copies only the base Transformation state, so m_value is copied on the next line.
        copy.set(this);
        copy.m_value = m_value;
        return copy;
    }

    public void setValue(float rating) {
        m_value = rating;
    }

    public float getValue() {
        return m_value;
    }
}
