/*
 * Draws a rating type label either as a skin image with centred text over it or as text alone,
 * sizing and placing it from the skin's rectangles. Text size and position are computed lazily in
 * prepareLabel on the next draw. They are recomputed only after setLabel or a skin change marks
 * them stale.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.skins.RatingTypeImpl;
import com.obvavik.sln_core.ui.skins.SLNSkin;
import com.obvavik.sln_core.ui.skins.SLNSkinFactory;
import com.obvavik.sln_core.ui.skins.SLNSkinnable;

public class RatingTypeLabelAddon implements SLNSkinnable {
  protected SLNSkin       m_skin;
  protected RatingTypeImpl  m_impl;
  protected String        m_label;
  private boolean         m_needLabelUpdate;
  protected float         m_labelX;
  protected float         m_labelY;
  protected Paint         m_labelClr;
  private Env.enumRatingLabelStyle  m_drawStyle;

  public RatingTypeLabelAddon() {
    // This runs first while m_skin is still null, so the default skin is applied and m_impl is set
    // before anything reads it.
    setDefaultSkin();
    m_label = "";
    // Forces the first draw to compute the text size and position.
    m_needLabelUpdate = true;
    m_labelX = 0.0F;
    m_labelY = 0.0F;

    m_labelClr = new Paint();
    m_labelClr.setColor(Color.BLACK);
    m_labelClr.setStyle(Paint.Style.STROKE);
    m_labelClr.setTextAlign(Paint.Align.LEFT);
    m_labelClr.setFlags(Paint.ANTI_ALIAS_FLAG);
    m_drawStyle = Env.enumRatingLabelStyle.DRAWABLE_IMAGE;
  }

  protected void setNeedLabelUpdate(boolean needUpdate) {
    m_needLabelUpdate = needUpdate;
  }

  public boolean needLabelUpdate() {
    return m_needLabelUpdate;
  }

  public void setLabel(String label) {
    m_label = label;
    setNeedLabelUpdate(true);
  }

  public String getLabel() {
    return m_label;
  }

  /**
   * Width and height come from the skin rectangle, not from the label text.
   */
  public int getWidth() {
    return m_impl.getRect().width();
  }

  public int getHeight() {
    return m_impl.getRect().height();
  }

  /**
   * Changing the style does not mark the label stale, so the new layout applies only after
   * setLabel or a skin change.
   */
  public void setLabelDrawStyle(Env.enumRatingLabelStyle style) {
    m_drawStyle = style;
  }

  public Env.enumRatingLabelStyle getLabelDrawStyle() {
    return m_drawStyle;
  }

  public void setLabelTextColor(int color) {
    m_labelClr.setColor(color);
  }

  public void draw(Canvas g) {
    drawAt(g, 0, 0);
  }

  public void drawAt(Canvas g, int x, int y) {
    g.save();
    g.translate(x, y);
    // Only the image style draws the skin drawable; the text is drawn in every style.
    if (m_drawStyle == Env.enumRatingLabelStyle.DRAWABLE_IMAGE) {
      m_impl.getDrawable().draw(g);
    }
    drawLabel(g);
    g.restore();
  }

  protected void prepareLabel() {
    if (needLabelUpdate()) {
      Rect rect_avail = new Rect();
      float txtSize = m_impl.getTextSize();
      if (m_drawStyle == Env.enumRatingLabelStyle.DRAWABLE_IMAGE) {
        m_impl.getTextLoc(rect_avail);
      } else {
        rect_avail = m_impl.getRect();
        // Weighted two to one toward the skin size: size 18 and height 30 give (36 + 30) / 3 = 22.
        txtSize = (2.0F * txtSize + rect_avail.height()) / 3.0F;
      }
      m_labelClr.setTextSize(txtSize);
      float txtWidth = m_labelClr.measureText(m_label);
      // Centres the measured text width horizontally in the available rectangle.
      m_labelX = rect_avail.left + ((rect_avail.width() - txtWidth) / 2.0F);
      // For top 0, height 30 and size 18, the baseline is 18 + 6 = 24.
      m_labelY = rect_avail.top + txtSize + ((rect_avail.height() - txtSize) / 2.0F);
      setNeedLabelUpdate(false);
    }
  }

  protected void drawLabel(Canvas g) {
    prepareLabel();
    g.drawText(m_label, m_labelX, m_labelY, m_labelClr);
  }

  @Override
  public void applySLNSkin(SLNSkin skin) {
    skin = SLNSkinFactory.getSafeSkin(skin);
    if (m_skin != skin) {
      m_skin = skin;
      m_impl = m_skin.getRatingTypeImpl();
      setNeedLabelUpdate(true);
    }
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
