/*
 * A custom View that draws a bar chart from a ChartContentProvider. onDraw always draws the two
 * axis lines first. When the content has at least one label, it lays out one bar per label along
 * the style's orientation and scales each bar's aggregate against the provider's max total. It
 * then draws the labels and evenly spaced value markings. The view registers itself as the
 * provider's content listener, so content changes reach refreshChartContent and post a redraw.
 * While the bar FloatAnimation reports itself active, each draw posts another invalidate, so the
 * animation keeps running frame by frame.
 */
package com.obvavik.sln_core.ui.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obvavik.sln_core.animate.FloatAnimation;
import com.obvavik.sln_core.animate.FloatTransformation;

public class BarChart extends View implements ChartContentProvider.ContentListener {
    protected ChartContentProvider m_content;
    private Paint m_barClr;
    private Paint m_frameClr;
    private Paint m_labelClr;
    protected BarChartStyle m_style;
    protected float m_density;
    protected boolean m_dirty;
    protected FloatAnimation m_barAnimation;
    protected FloatTransformation m_transform;

    public BarChart(Context context) {
        super(context);
        initClass(context, null, 0);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClass(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClass(context, attrs, defStyle);
    }

    /**
     * Shared by all three constructors. The density converts the style's dp values to pixels. The
     * style starts as the static default instance, so changing it through its setters affects
     * every chart still using that default.
     */
    private void initClass(Context context, AttributeSet attrs, int defStyle) {
        m_content = null;
        m_dirty = false;
        m_density = context.getResources().getDisplayMetrics().density;
        m_style = BarChartStyle.getDefaultVertStyle();
        m_frameClr = new Paint();
        m_frameClr.setColor(Color.WHITE);
        m_frameClr.setStrokeWidth(m_style.getFrameSize(m_density));
        m_frameClr.setStyle(Paint.Style.FILL_AND_STROKE);
        
        // The copy is taken after the stroke width and FILL_AND_STROKE style are set, so the bar
        // paint starts with the same width and style as the frame paint.
        m_barClr = new Paint(m_frameClr);
        m_labelClr = new Paint();
        m_labelClr.setTextAlign(Paint.Align.CENTER);
        m_labelClr.setStyle(Paint.Style.STROKE);
        m_labelClr.setFlags(Paint.ANTI_ALIAS_FLAG);
        m_barAnimation = new FloatAnimation(0.5f, 1.0f);
        m_barAnimation.setInterpolator(new DecelerateInterpolator());
        m_barAnimation.setDuration(1500);
        m_transform = new FloatTransformation();
    }

    /**
     * Overrides View.isDirty to report this class's own flag. setBarChartStyle sets it and
     * refreshChartContent clears it.
     */
    @Override
    public boolean isDirty() {
        return m_dirty;
    }

    protected void setDirty(boolean dirty) {
        m_dirty = dirty;
    }

    /**
     * The posted invalidate starts drawing; drawBars then keeps posting invalidates for as long as
     * the animation reports itself active.
     */
    public void startBarAnimation() {
        m_barAnimation.start();
        postInvalidate();
    }

    /**
     * Posts no redraw itself.
     */
    public void cancelBarAnimation() {
        m_barAnimation.cancel();
    }

    /**
     * A null style is ignored and leaves the current one in place.
     */
    public void setBarChartStyle(BarChartStyle style) {
        if (style != null) {
            m_style = style;
            m_frameClr.setStrokeWidth(m_style.getFrameSize(m_density));
            setDirty(true);
            postInvalidate();
        }
    }

    /**
     * The listener is registered only when a different non-null provider is set, and taken off
     * the provider it replaces. A null provider is allowed, and then onDraw draws only the frame.
     */
    public void setContentProvider(ChartContentProvider content) {
        if (m_content != content && m_content != null) {
            m_content.setContentChangeListener(null);
        }
        if (m_content != content && content != null) {
            content.setContentChangeListener(this);
        }
        // refreshChartContent runs even when the same provider is set again, so that case still
        // clears the dirty flag and redraws.
        m_content = content;
        refreshChartContent(m_content);
    }

    /**
     * Also reached from onContentChanged, with the provider that raised the change.
     */
    protected void refreshChartContent(ChartContentProvider content) {
        m_content = content;
        setDirty(false);
        postInvalidate();
    }

    /**
     * The label size in pixels is the margin reserved left of and below the axes. Bars are skipped
     * when there is no content or zero labels, which also keeps drawBars from dividing by a count
     * of zero.
     */
    @Override
    public void onDraw(Canvas g) {
        super.onDraw(g);
        int w = getWidth();
        int h = getHeight();
        float labelSize = m_style.getLabelSize(m_density);
        drawBarFrame(g, w, h, labelSize);
        if (m_content != null && m_content.getNumlabels() != 0) {
            drawBars(g, w, h, labelSize);
        }
    }

    protected void drawBarFrame(Canvas g, int w, int h, float labelSize) {
        // y axis
        g.drawLine(labelSize, 0, labelSize, h - labelSize, m_frameClr);

        // x axis
        g.drawLine(labelSize, h - labelSize, w, h - labelSize, m_frameClr);
    }

    protected void drawBars(Canvas g, int w, int h, float offset) {
        boolean animationActive = false;
        float progress = 1.0f;

        // Without an active animation, progress stays at 1.0, so calculateAnimatedValue returns
        // the real aggregates.
        if (m_barAnimation.getTransformation(getDrawingTime(), m_transform)) {
            animationActive = true;
            progress = m_transform.getValue();
        }
        m_labelClr.setColor(m_style.getBarHiliteClr());
        // Alignment is reset on every draw because drawRatingBreaks leaves this shared paint
        // LEFT-aligned from the previous frame.
        m_labelClr.setTextAlign(Paint.Align.CENTER);

        int count = m_content.getNumlabels();
        float barSize = 0;
        float base = 0;
        float spacing = 0;
        float widthAvail = 0;
        float heightAvail = 0;
        float left = 0;
        float bottom, right, top;
        float barStart, fValue;
        float minBarW = 0;
        float minBarH = 0;
        float barEnd = 0;
        // Bars and gaps share the available span. For example, a vertical chart with w=500,
        // offset=100, count=4 and spacing 0.2 gives widthAvail=400, base=100, spacing=20 and
        // barSize=(400-5*20)/4=75. Each bar is preceded by one gap, and the fifth gap is left
        // after the last bar.
        switch (m_style.getOrientation()) {
        case HORIZONTAL:
            heightAvail = h - offset;
            base = heightAvail / count;
            spacing = base * m_style.getBarSpacing();
            barSize = (heightAvail - (count + 1) * spacing) / count;
            top = 0;
            barStart = offset + m_style.getFrameSize(m_density);
            widthAvail = w - barStart - minBarW;
            for (int i = 0; i < count; i++) {
                left = barStart;
                top += spacing;
                bottom = top + barSize;
                fValue = calculateAnimatedValue(progress, m_content.getAggregate(i), m_content.getMaxTotal());
                // The bar length is the fraction fValue/maxTotal of widthAvail, so an aggregate
                // above the max total draws a bar longer than the space available.
                right = ((fValue / m_content.getMaxTotal()) * widthAvail) + left + minBarW;

                drawBar(g, left, top, right, bottom);
                drawLabel(g, i, left, top);
                top = bottom;
            }
            break;
        case VERTICAL:
            widthAvail = w - offset;
            base = widthAvail / count;
            spacing = base * m_style.getBarSpacing();
            barSize = (widthAvail - (count + 1) * spacing) / count;
            minBarH = 0;
            barEnd = h - offset - m_style.getFrameSize(m_density);
            heightAvail = barEnd - minBarH;
            left = offset + m_style.getFrameSize(m_density);
            for (int i = 0; i < count; i++) {
                bottom = barEnd;
                left += spacing;
                right = left + barSize;
                fValue = calculateAnimatedValue(progress, m_content.getAggregate(i), m_content.getMaxTotal());
                // For example, barEnd=300, an aggregate of 40 and a max of 100 give top = 300 -
                // 0.4*300 = 180.
                top = bottom - (((fValue / m_content.getMaxTotal()) * heightAvail)) - minBarH;

                drawBar(g, left, top, right, bottom);
                // The label sits just below the x axis, at the bar's left edge.
                drawLabel(g, i, left, bottom + m_style.getFrameSize(m_density));
                left = right;
            }
            break;
        }

        // Drawn after the bars so the value text lies on top of them.
        drawRatingBreaks(g, w, h);

        if (animationActive) {
            postInvalidate();
        }
    }

    /**
     * The bar is filled with the main color, then a strip one fifth of its thickness is overdrawn
     * in the highlight color. That strip runs along the bottom edge for horizontal bars and the
     * right edge for vertical ones; for example, a 75px-wide vertical bar gets a 15px strip.
     */
    private void drawBar(Canvas g, float left, float top, float right, float bottom) {
        m_barClr.setColor(m_style.getBarMainClr());
        g.drawRect(left, top, right, bottom, m_barClr);

        // fill one edge of the bar with hilight color
        switch (m_style.getOrientation()) {
        case HORIZONTAL:
            m_barClr.setColor(m_style.getBarHiliteClr());
            g.drawRect(left, bottom - (bottom - top) / 5f, right, bottom, m_barClr);
            break;
        case VERTICAL:
            m_barClr.setColor(m_style.getBarHiliteClr());
            g.drawRect(right - (right - left) / 5f, top, right, bottom, m_barClr);
            break;
        }

    }

    /**
     * The font is half the label margin. Text is anchored one font size right of and below the
     * given point, using the CENTER alignment set in drawBars.
     */
    private void drawLabel(Canvas g, int labelNdx, float left, float top) {
        String strLabel = m_content.getLabel(labelNdx).getLabel();
        float labelFontSize = m_style.getLabelSize(m_density) / 2.0f;
        m_labelClr.setTextSize(labelFontSize);
        g.drawText(strLabel, left + labelFontSize, top + labelFontSize, m_labelClr);
    }

    /**
     * Draws numBreaks+2 evenly spaced values from 0 up to the max total. For example, 3 breaks and
     * a max of 100 give 5 values in steps of 25: 0, 25, 50, 75 and 100.
     */
    private void drawRatingBreaks(Canvas g, int w, int h) {
        float labelSize = m_style.getLabelSize(m_density);
        int numVals = m_style.getNumBreaks() + 2; // max, min and breaks
        // determine values
        float base_val = m_content.getMaxTotal() / (numVals - 1);
        float curVal = 0;
        m_labelClr.setTextAlign(Paint.Align.LEFT);
        float top, left, base_loc;
        switch (m_style.getOrientation()) {
        case HORIZONTAL:
            top = 5.0f * m_density;
            left = labelSize - m_style.getFrameSize(m_density);
            base_loc = (w - left) / (numVals - 1);
            // The first value (0) is lowered by a quarter of the label size and the rest by half.
            for (int i = 0; i < numVals; i++) {
                if (i == 0)
                    g.drawText(Integer.toString((int) curVal), left, top + labelSize / 4.0f, m_labelClr);
                else
                    g.drawText(Integer.toString((int) curVal), left, top + labelSize / 2.0f, m_labelClr);
                curVal += base_val;
                left += base_loc;
            }
            break;
        case VERTICAL:
            left = 5.0f * m_density;
            top = h - labelSize - m_style.getFrameSize(m_density);
            // The vertical marks start at the x axis and step upward by top/(numVals-1), so the
            // last value lands at y=0.
            base_loc = top / (numVals - 1);
            for (int i = 0; i < numVals; i++) {
                if (i == 0)
                    g.drawText(Integer.toString((int) curVal), left, top + labelSize / 4.0f, m_labelClr);
                else
                    g.drawText(Integer.toString((int) curVal), left, top + labelSize / 2.0f, m_labelClr);
                curVal += base_val;
                top -= base_loc;
            }
            break;
        }
    }

    /**
     * Interpolates from max at progress 0 to base at progress 1. For example, base 40, max 100 and
     * progress 0.5 give (40-100)*0.5+100 = 70.
     */
    protected float calculateAnimatedValue(float progress, float base, float max) {
        return ((base - max) * progress) + max;
    }

    /**
     * Invoked by the provider whenever its content changes.
     */
    @Override
    public void onContentChanged(ChartContentProvider content) {
        refreshChartContent(content);
    }

    /**
     * Sizes are kept in dp and multiplied by the density on read. getLabelSize rounds to the
     * nearest pixel: 48dp at density 1.5 gives (int)(72+0.5) = 72.
     */
    public static class BarChartStyle extends ChartStyleBase {
        protected int m_labelSize = 48; // base/max charwidth of labels given ideally spaced labels in dp
        protected float m_barSpacing; // fraction of available space between two adjacent bars
        protected float m_minBarWidth; // min bar width (dp)
        /**
         * One instance shared by every chart that keeps the default style.
         */
        private static BarChartStyle m_defaultVert = new BarChartStyle();

        public BarChartStyle() {
            m_frameSize = 2;
            m_barSpacing = 0.2f;
            m_orientation = enumOrientation.VERTICAL;
            m_numBreaks = 3;
            m_minBarWidth = 4.0f;
            m_barMainClr = Color.rgb(125, 245, 125);
            m_barHiliteClr = Color.rgb(195, 245, 195);
        }

        public int getLabelSize(float density) {
            return (int) (m_labelSize * density + 0.5f);
        }

        public float getBarSpacing() {
            return m_barSpacing;
        }

        public float getMinBarWidth(float density) {
            return (m_minBarWidth * density);
        }

        public void setLabelSize(int sizeDP) {
            m_labelSize = sizeDP;
        }

        public void setBarSpacing(float spacing) {
            m_barSpacing = spacing;
        }

        public void setMinBarWidth(float minWidthDP) {
            m_minBarWidth = minWidthDP;
        }

        public static BarChartStyle getDefaultVertStyle() {
            return m_defaultVert;
        }
    }
}
