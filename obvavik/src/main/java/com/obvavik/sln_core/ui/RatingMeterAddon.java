/*
 * Draws a rating meter from two skin layers: a static image drawn whole, and a dynamic image
 * clipped to a rectangle computed from the rating on a 0 to 10 scale, with the rating number
 * written on top. Callers set the rating, then call setToCurrentRating to refresh the clip
 * rectangle, then draw. Setting the rating alone does not change what is drawn. Text metrics are
 * cached and are recomputed only after a skin change.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.RatingMeterImpl;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

public class RatingMeterAddon implements SLNSkinnable {
  protected SLNSkin          m_skin;
  protected RatingMeterImpl  m_impl;
  protected Rect             m_dynamicRect;
  protected Rect             m_ratingRect;
  protected Paint            m_ratingClr;
  protected float            m_fCurrentRating = 5.0F;
  protected float            m_fTxtYOffset;
  protected float            m_fTxtH;
  /**
   * True when the cached text size and baseline offset must be recomputed from the skin's rating
   * rectangle.
   */
  protected boolean          m_bTxtInfoDirty;

  public RatingMeterAddon() {
    m_skin = SLNSkinFactory.getDefaultSkin();
    m_impl = m_skin.getRatingMeterImpl();
    m_dynamicRect = new Rect();
    m_ratingRect = new Rect();
    m_ratingClr = new Paint();
    m_ratingClr.setColor(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingTextClr());
    m_ratingClr.setStyle(Paint.Style.STROKE);
    m_ratingClr.setTextAlign(Paint.Align.LEFT);
    m_ratingClr.setFlags(Paint.ANTI_ALIAS_FLAG);
    m_bTxtInfoDirty = true;
    setupAddon();
  }

  private void setupAddon() {
    Rect staticRect = m_impl.getMeterRect();
    // The clip starts as the full meter rectangle, so the whole dynamic layer shows until
    // setToCurrentRating or setDynamicRect narrows it.
    m_dynamicRect.set(staticRect);
  }

  public static void getRectForRating(RatingMeterImpl cInfo, float fRating, Rect rectDst) {
    Env.enumMeterFill fillStyle = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getMeterFillStyle();
    Rect rectSrc = cInfo.getMeterRect();
    int validFillH = cInfo.getAnimatableHeight();
    // validFillY is the part of the meter height that lies outside the animatable band.
    int validFillY = rectSrc.height() - validFillH;
    float fScale;
    rectDst.set(rectSrc);
    switch (fillStyle) {
    case TOP_DOWN:
      // TOP_DOWN keeps a top band of validFillH times (10 - rating) / 10; rating 7 with validFillH
      // 100 gives a 30 px band.
      fScale = (10.0F - fRating) / 10.0F;
      rectDst.bottom = rectDst.top + (int) (validFillH * fScale);
      break;

    case BOTTOM_UP:
      fScale = fRating / 10.0F;
      // BOTTOM_UP grows up from the bottom. With meter height 120, animatable height 100 and
      // rating 7, validFillY is 20 and top = bottom - 90. Ratings outside 0 to 10 are not clamped.
      rectDst.top = rectDst.bottom - (validFillY + (int) (validFillH * fScale));
      break;

    // Any other fill style leaves the full meter rectangle.
    default:
      break;
    }
  }

  public void setDynamicRect(int left, int top, int right, int bottom) {
    m_dynamicRect.set(left, top, right, bottom);
  }

  public void setToCurrentRating() {
    getRectForRating(m_impl, m_fCurrentRating, m_dynamicRect);
  }

  public Rect getDynamicRect() {
    return m_dynamicRect;
  }

  public void setCurrentRating(float fRating) {
    m_fCurrentRating = fRating;
  }

  public float getCurrentRating() {
    return m_fCurrentRating;
  }

  public int getWidth() {
    return m_impl.getMeterRect().width();
  }

  public int getHeight() {
    return m_impl.getMeterRect().height();
  }

  public Rect getStaticRect() {
    return m_impl.getMeterRect();
  }
  
  public void draw(Canvas g) {
    drawAt(g, 0, 0);
  }

  public void drawAt(Canvas g, int x, int y) {
    g.save();
    g.translate(x, y);
    m_impl.getStaticMeter().draw(g);

    // The inner save confines the clip to the dynamic layer. Restoring it before drawRating leaves
    // the text unclipped, and the outer restore then undoes the translation.
    g.save(Canvas.CLIP_SAVE_FLAG);

    g.clipRect(m_dynamicRect);
    m_impl.getDynamicMeter().draw(g);
    g.restore();
    drawRating(g);
    g.restore();
  }

  protected void drawRating(Canvas g) {
    // Text is drawn only where the skin reports a rating location, which getRatingLoc writes into
    // m_ratingRect.
    if (m_impl.getRatingLoc(m_ratingRect)) {
      setupRatingDraw();

      // Negative ratings show as 0.0; other ratings are rounded to one decimal, so 7.46 becomes 75
      // / 10 = 7.5.
      g.drawText(Float.toString(m_fCurrentRating < 0.0F ? 0.0F : (Math.round(m_fCurrentRating * 10.0F) / 10.0F)),
          m_ratingRect.left, m_ratingRect.top + m_fTxtYOffset, m_ratingClr);
    }
  }

  protected void setupRatingDraw() {
    if (m_bTxtInfoDirty) {
      m_fTxtH = m_ratingRect.height();
      m_ratingClr.setTextSize(m_fTxtH);
      Rect bounds = new Rect();
      m_ratingClr.getTextBounds("0123456789", 0, 10, bounds);
      // Text size equals the rectangle height, and the baseline centres the digit glyph height;
      // with integer division, height 30 and digit height 22 give 4 + 22 = 26.
      m_fTxtYOffset = ((m_ratingRect.height() - bounds.height()) / 2) + bounds.height();
      m_bTxtInfoDirty = false;
    }
  }

  @Override
  public void applySLNSkin(SLNSkin skin) {
    skin = SLNSkinFactory.getSafeSkin(skin);
    // A null skin resolves through getSafeSkin, and reapplying the same skin keeps the cached impl
    // and text metrics.
    if (m_skin != skin) {
      m_skin = skin;
      m_impl = m_skin.getRatingMeterImpl();
      m_bTxtInfoDirty = true;
    }
  }

  @Override
  public SLNSkin getSLNSkin() {
    return m_skin;
  }

  @Override
  public void setDefaultSkin() {
    applySLNSkin(null);
  }
}
