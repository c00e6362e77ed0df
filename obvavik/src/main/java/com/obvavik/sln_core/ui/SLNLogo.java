/*
 * A View that paints the skin's logo with an alpha value driven by its own animation instead of
 * the View animation system. initClass builds a show phase that makes alpha rise and fall for the
 * skin's number of cycles, followed by a hide phase that fades it out. startAnimation starts this
 * set, and each onDraw samples it at the drawing time and requests another frame while it is still
 * running. Size changes are passed to the skin implementation, and measurement falls back to the
 * skin's intrinsic size.
 */
package com.obvavik.sln_core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.obvavik.sln_core.ui.skins.SLNLogoSkinImpl;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

public class SLNLogo extends View implements SLNSkinnable {
  /**
   * Show-then-hide alpha sequence sampled by hand in onDraw rather than attached to the View.
   */
  private AnimationSet  m_blurShowAnimation;
  private Transformation  m_transform;

  protected SLNSkin       m_skin;
  protected SLNLogoSkinImpl   m_impl;

  public SLNLogo(Context context) {
    super(context);
    initClass(context, null, 0);
  }

  public SLNLogo(Context context, AttributeSet attrs) {
    super(context, attrs);
    initClass(context, attrs, 0);
  }

  public SLNLogo(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initClass(context, attrs, defStyle);
  }

  private void initClass(Context context, AttributeSet attrs, int defStyle) {
    m_skin = SLNSkinFactory.getDefaultSkin();
    m_impl = m_skin.getLogoSkinImpl();

    AlphaAnimation anim_show = new AlphaAnimation(0.0F, 1.0F);
    // CycleInterpolator makes alpha rise and fall the number of times the skin gives, spread
    // across the whole show duration.
    anim_show.setInterpolator(new CycleInterpolator(m_impl.getNumCycles()));
    anim_show.setDuration(m_impl.getTotalCycleDuration());

    AlphaAnimation anim_hide = new AlphaAnimation(1.0F, 0.0F);
    anim_hide.setInterpolator(new DecelerateInterpolator());
    anim_hide.setDuration(m_impl.getHideDuration());
    // The hide phase waits for the full show phase, so the two run back to back.
    anim_hide.setStartOffset(m_impl.getTotalCycleDuration());
    // Passing false lets each child animation keep its own interpolator instead of sharing one.
    m_blurShowAnimation = new AnimationSet(false);
    m_blurShowAnimation.addAnimation(anim_show);
    m_blurShowAnimation.addAnimation(anim_hide);
    m_transform = new Transformation();
  }

  public void startAnimation() {
    // Timing begins at the next getTransformation call, which the postInvalidate here triggers
    // through onDraw.
    m_blurShowAnimation.start();
    postInvalidate();
  }

  public void cancelAnimation() {
    m_blurShowAnimation.cancel();
  }

  @Override
  protected void onDraw(Canvas g) {
    super.onDraw(g);

    boolean postInvalidate = false;
    // When the animation is not running, the logo is drawn with alpha 0.
    int alpha = 0;
    if (m_blurShowAnimation.getTransformation(getDrawingTime(), m_transform)) {
      postInvalidate = true;
      // Scales the transformation alpha from the 0..1 range to 0..255.
      alpha = (int) (m_transform.getAlpha() * 255);
    }

    m_impl.draw(g, alpha);
    if (postInvalidate) {
      // Requests the next frame only while the animation reports more to run, so redrawing stops
      // once the hide phase ends.
      postInvalidate();
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Re-layout happens only on a real size change, and the impl is prepared for the full view
    // bounds starting at (0, 0).
    if (w != oldw || h != oldh) {
      m_impl.prepareImpl(0, 0, w, h);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int iMeasureWidth = measureWidth(widthMeasureSpec);
    int iMeasureHeight = measureHeight(heightMeasureSpec);
    setMeasuredDimension(iMeasureWidth, iMeasureHeight);
  }

  /* override this if the measured dimension changes */
  protected int measureWidth(int measureSpec) {
    // Example: AT_MOST 200 with an intrinsic width of 300 gives 200, UNSPECIFIED gives 300, and
    // EXACTLY 150 gives 150.
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      // We were told how big to be
      result = specSize;
    } else {
      // Use the skin's intrinsic width
      result = m_impl.getIntrinsicWidth();
      if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by
        // measureSpec
        result = Math.min(result, specSize);
      }
    }

    return result;
  }

  /* override this if the measured dimension changes */
  protected int measureHeight(int measureSpec) {
    // Follows the same rules as measureWidth, applied to the skin's intrinsic height.
    int result = 0;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      // We were told how big to be
      result = specSize;
    } else {
      // Use the skin's intrinsic height
      result = m_impl.getIntrinsicHeight();
      if (specMode == MeasureSpec.AT_MOST) {
        // Respect AT_MOST value if that was what is called for by
        // measureSpec
        result = Math.min(result, specSize);
      }
    }

    return result;
  }

  @Override
  public void applySLNSkin(SLNSkin skin ) {
    // Swapping skins replaces only the drawing impl; the animation timings stay those of the
    // default skin read in initClass.
    m_skin = SLNSkinFactory.getSafeSkin(skin);
    m_impl = m_skin.getLogoSkinImpl();
  }

  @Override
  public SLNSkin getSLNSkin() {
    return m_skin;
  }

  @Override
  public void setDefaultSkin() {
    applySLNSkin(SLNSkinFactory.getDefaultSkin());
  }
}
