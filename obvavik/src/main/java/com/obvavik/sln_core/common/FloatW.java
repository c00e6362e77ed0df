/*
 * A mutable float holder. Copying from null gives 0.
 */
package com.obvavik.sln_core.common;

public class FloatW
{
    float val = 0;

    public FloatW()
    {

    }

    public FloatW(float newVal)
    {
        val = newVal;
    }

    public FloatW(FloatW newVal)
    {
        val = newVal != null ? newVal.val : 0;
    }
}
