/*
 * Scales a view between two per-axis factors as the animation runs, and the factors and pivot can
 * be changed after construction through the setAnimation overloads. Every constructor calls one of
 * those setters. applyTransformation reads the stored fields on each frame, so a later
 * setAnimation call takes effect on the next frame drawn.
 */
package com.obvavik.sln_core.animate;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MutableScaleAnimation extends Animation
{
    protected float m_fromX = 1.0f;
    protected float m_toX = 1.0f;
    protected float m_fromY = 1.0f;
    protected float m_toY = 1.0f;

    protected float m_pivotX = 0.0f;
    protected float m_pivotY = 0.0f;

    public MutableScaleAnimation()
    {
        setAnimation(1, 1, 1, 1, 0, 0);
    }

    public MutableScaleAnimation(float fromX, float toX, float fromY, float toY) {
        setAnimation(fromX, toX, fromY, toY);
    }

    public MutableScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY)
    {
        setAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
    }

    public MutableScaleAnimation(Rect size, Rect fromRect, Rect toRect)
    {
        setAnimation(size, fromRect, toRect);
    }

    /**
     * Leaves the pivot fields untouched, so the default origin pivot, or a pivot from an earlier
     * call, stays in effect.
     */
    public void setAnimation(float fromX, float toX, float fromY, float toY) {
        m_fromX = fromX;
        m_toX = toX;
        m_fromY = fromY;
        m_toY = toY;
    }

    public void setAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY)
    {
        m_fromX = fromX;
        m_toX = toX;
        m_fromY = fromY;
        m_toY = toY;
        m_pivotX = pivotX;
        m_pivotY = pivotY;
    }

    /**
     * Each factor is a rect's size relative to size, and the pivot is size's top-left corner; for
     * example, size 200x100, fromRect 100x100 and toRect 200x50 give X 0.5 to 1.0 and Y 1.0 to
     * 0.5.
     */
    public void setAnimation(Rect size, Rect fromRect, Rect toRect)
    {
        m_fromX = (float)fromRect.width() / size.width();
        m_toX = (float)toRect.width() / size.width();
        m_fromY = (float)fromRect.height() / size.height();
        m_toY = (float)toRect.height() / size.height();
        m_pivotX = size.left;
        m_pivotY = size.top;
    }

    @Override
    protected void applyTransformation(float time, Transformation trans)
    {
        // time is the animation's progress fraction and the blend is linear, so X going from 0.5
        // to 1.0 at time 0.4 gives 0.7.
        float newX = interpolate(m_fromX, m_toX, time);
        float newY = interpolate(m_fromY, m_toY, time);

        if((m_pivotX == 0.0f) && (m_pivotY == 0.0f))
            trans.getMatrix().setScale(newX, newY);
        else
            trans.getMatrix().setScale(newX, newY, m_pivotX, m_pivotY);
    }

    protected float interpolate(float from, float to, float time)
    {
        if((from == 1.0f) && (to == 1.0f))
            return from;
        else
            return from + (to - from) * time;
    }
}
