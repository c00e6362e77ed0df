/*
 * Lays out and paints a flat-style rating frame. A rectangle is sized from m_baseRect, the meter
 * drawn by m_ratingDraw sits to its left, a text label sits below it, and everything in the parent
 * outside the rectangle is dimmed. prepareForDraw recomputes the rectangle and the line gradients
 * only when needsInvalidate reports a change, then calls prepareDrawables to place the logo, meter
 * and label from that rectangle. drawFrame reads m_drawRect and both gradient shaders, so it
 * depends on that preparation having run first.
 */
package com.obvavik.sln_core.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.common.Env;

public class RatingFrameFlat extends RatingFrameBase {
  /**
   * Gradients for the edge lines, rebuilt on each invalidation; the horizontal one spans the
   * parent width and the vertical one spans its height.
   */
  private LinearGradient m_lineShaderHorz;
  private LinearGradient m_lineShaderVert;
  private Paint          m_colorBG;
  /**
   * One paint is shared by all four edge lines, and drawFrame swaps its shader between the
   * horizontal and vertical pairs.
   */
  private Paint          m_colorBGLine;
  private float          m_density;
  private float          m_defaultOffset;

  public RatingFrameFlat(float density) {
    super();
    m_density = density;
    // Base gap in density-independent units, multiplied by m_density wherever pixels are needed,
    // so density 2 gives a 12 px gap.
    m_defaultOffset = 6.0f;

    m_scale = new Point(120, 140);
    
    // 255 is full opacity for the logo paint in this style.
    m_logoPaint.setAlpha(255);
    
    m_colorBG = new Paint();
    m_colorBG.setStyle(Paint.Style.FILL);
    m_colorBG.setARGB(105, 25, 25, 25);

    m_colorBGLine = new Paint();
    m_colorBGLine.setStyle(Paint.Style.STROKE);
    // Stroke width scales with density, so density 1.5 gives a 3 px line.
    m_colorBGLine.setStrokeWidth(2.0F * density);

    m_ratingTypeLabel.setLabelDrawStyle(Env.enumRatingLabelStyle.JUST_TEXT);
    m_ratingTypeLabel.setLabelTextColor(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getRatingTextClr());
  }

  @Override
  protected void prepareForDraw(int parentW, int parentH) {
    if (needsInvalidate()) {
      createLineShaders(parentW, parentH);

      int offset = (int) (m_density * m_defaultOffset);
      m_drawRect.set(m_baseRect);

      // scale
      int minW = m_ratingTypeLabel.getWidth() + m_ratingDraw.getWidth() + offset;
      int minH = m_ratingDraw.getHeight() + m_ratingTypeLabel.getHeight() + (offset * 2);
      // scaleRect gets the smallest size that still fits the meter beside the label plus one gap
      // horizontally, and both heights plus two gaps vertically.
      scaleRect(m_drawRect, m_scale, parentW, parentH, minW, minH);

      // Keeps the left edge far enough right that the meter, placed at left - meterWidth - offset,
      // starts at x >= 0; with meter width 40 and offset 12, minLeft is 52 and the meter lands at
      // x 0.
      int minLeft = m_ratingDraw.getWidth() + offset;
      m_drawRect.left = (m_drawRect.left >= minLeft) ? m_drawRect.left : minLeft;

      // Caps the bottom so that the label, drawn at bottom + offset, ends one gap above the
      // parent's lower edge.
      int minBottom = parentH - m_ratingTypeLabel.getHeight() - (offset * 2);
      m_drawRect.bottom = (m_drawRect.bottom <= minBottom) ? m_drawRect.bottom : minBottom;
      prepareDrawables(parentW, parentH);
    }
    // Cleared even when nothing was recomputed, so later calls skip layout until the flag is set
    // again.
    m_bInvalidate = false;
  }

  protected void createLineShaders(int parentW, int parentH) {
    // Five stops run from alpha 105 at both ends to opaque white in the middle, so each edge line
    // is brightest across the centre of the parent.
    int[] colors = { Color.argb(105, 255, 255, 255), Color.argb(195, 255, 255, 255),
        Color.argb(255, 255, 255, 255), Color.argb(195, 255, 255, 255), Color.argb(105, 255, 255, 255) };
    float[] positions = { 0.0F, 0.2F, 0.5F, 0.8F, 1.0F };

    // Lines are drawn from 0 to the full parent size, which covers exactly one gradient cycle, so
    // REPEAT only matters outside that span.
    m_lineShaderHorz = new LinearGradient(0, 0, parentW, 0, colors, positions, Shader.TileMode.REPEAT);
    m_lineShaderVert = new LinearGradient(0, 0, 0, parentH, colors, positions, Shader.TileMode.REPEAT);
  }

  @Override
  protected void prepareDrawables(int parentW, int parentH) {
    final Drawable frame = m_skin.getSLNFrame();
    final Drawable logo = m_skin.getSLNLogo();

    if (frame != null) {
      frame.setBounds(m_drawRect);
      final Rect framePad = new Rect();
      frame.getPadding(framePad);

      m_logoRect.left = 0;
      m_logoRect.right = m_logoRect.left + logo.getIntrinsicWidth();
      m_logoRect.top = 0;
      m_logoRect.bottom = m_logoRect.top + logo.getIntrinsicHeight();
      logo.setBounds(m_logoRect);


      // text rectangles
      m_ratingDraw.setCurrentRating(m_rating);
      m_ratingDraw.setToCurrentRating();

      float offset = m_density * m_defaultOffset;
      // The meter sits one gap to the left of the frame and is centred vertically on it.
      m_ratingX = (int) (m_drawRect.left - m_ratingDraw.getWidth() - offset);
      m_ratingY = (int) (m_drawRect.top + ((m_drawRect.height() - m_ratingDraw.getHeight()) / 2.0F));

      m_ratingTypeLabel.setLabel(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getStringForRating(m_rating));
      // The label is centred horizontally under the frame, one gap below its bottom edge.
      m_labelX = (int) (m_drawRect.left + ((m_drawRect.width() - m_ratingTypeLabel.getWidth()) / 2.0F));
      m_labelY = (int) (m_drawRect.bottom + offset);
    }
  }

  @Override
  protected void drawFrame(Canvas g) {
    // draw overall background first
    g.drawRect(0, 0, m_parentW, m_drawRect.top, m_colorBG);
    g.drawRect(0, m_drawRect.bottom, m_parentW, m_parentH, m_colorBG);
    g.drawRect(0, m_drawRect.top, m_drawRect.left, m_drawRect.bottom, m_colorBG);
    g.drawRect(m_drawRect.right, m_drawRect.top, m_parentW, m_drawRect.bottom, m_colorBG);

    // The shared paint needs its shader set before each pair of lines; the lines span the whole
    // parent, so the gradient fades toward the parent's edges, not the frame's.
    m_colorBGLine.setShader(m_lineShaderHorz);
    g.drawLine(0, m_drawRect.top, m_parentW, m_drawRect.top, m_colorBGLine);
    g.drawLine(0, m_drawRect.bottom, m_parentW, m_drawRect.bottom, m_colorBGLine);

    m_colorBGLine.setShader(m_lineShaderVert);
    g.drawLine(m_drawRect.left, 0, m_drawRect.left, m_parentH, m_colorBGLine);
    g.drawLine(m_drawRect.right, 0, m_drawRect.right, m_parentH, m_colorBGLine);
  }
}
