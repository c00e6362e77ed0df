/*
 * Animates the value shown by a rating meter. A randomly chosen AnimationSetProfile configures the
 * animation set, and on each draw the set's current float is copied into the inherited rating and
 * meter rect before the base class paints. Callers run resetAnimationProps with the target rating,
 * then startAnimation, then draw or drawAt on each frame; the returned flag says whether that
 * frame was animated.
 */
package com.obvavik.sln_core.animate;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.obvavik.sln_core.ui.RatingMeterAddon;

public class RatingAnimationAddon extends RatingMeterAddon
{
    private FloatTransformation m_transform = new FloatTransformation();
    private FlexibleAnimationSet m_mainAnimation = new FlexibleAnimationSet(false, new FloatTransformation());
    AnimationSetProfile m_profile = AnimationSetProfile.getRandomProfile();

    public RatingAnimationAddon()
    {
        // The profile is applied first, so setupAddon then initializes an already configured set
        // with the meter rect's width and height.
        m_profile.applyToAnimationSet(m_mainAnimation);
        setupAddon();
    }

    private void setupAddon()
    {
        Rect staticRect = m_impl.getMeterRect();
        m_dynamicRect.set(staticRect);
        if(m_mainAnimation.isInitialized() == false)
            m_mainAnimation.initialize(staticRect.width(), staticRect.height(), staticRect.width(), staticRect.height());
    }

    public void resetAnimationProps(float fDesiredRating) {
        m_mainAnimation.reset();
        m_profile.applyDesiredValueToSet(m_mainAnimation, fDesiredRating);
    }

    public void startAnimation() {
        m_mainAnimation.start();
    }

    public void cancelAnimation() {
        m_mainAnimation.cancel();
    }

    protected void applyTransform(FloatTransformation trans)
    {
        m_fCurrentRating = trans.getValue();
        getRectForRating(m_impl, m_fCurrentRating, m_dynamicRect);
    }

    public boolean draw(Canvas g, long drawTime) {
        return drawAt(g, 0, 0, drawTime);
    }

    public boolean drawAt(Canvas g, int x, int y, long drawTime)
    {
        boolean bAnimationActive = false;
        // m_transform is reused on every frame. Rating and rect are recomputed only while the set
        // reports a transformation; otherwise the last values are drawn again.
        if(m_mainAnimation.getTransformation(drawTime, m_transform)) {
            bAnimationActive = true;
            applyTransform(m_transform);
        }
        super.drawAt(g, x, y);
        return bAnimationActive;
    }
}
