/*
 * Custom view that fills a bar across its width in proportion to one value from a content
 * provider. It overlays evenly spaced break lines and a frame rectangle, using a style object for
 * colours, break count and stroke width. A float animation can make the bar settle toward its
 * value, and each frame posts another redraw while the animation runs.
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

public class ProgressChart extends View {
	protected ChartContentProvider m_content;
	private Paint m_clrFrame;
	private Paint m_clrBar;

	protected float m_density;
	protected ChartStyleBase m_style;

	protected FloatAnimation m_progressAnimation;
	protected FloatTransformation m_transform;

	public ProgressChart(Context context) {
		super(context);
		initClass(context, null, 0);
	}

	public ProgressChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClass(context, attrs, 0);
	}

	public ProgressChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClass(context, attrs, defStyle);
	}

	/**
	 * Builds its own style and changes the break count and orientation through the package-visible
	 * fields. Frame stroke width is fixed here in pixels, e.g. 2 dp at density 2.0 gives 4 px.
	 */
	private void initClass(Context context, AttributeSet attrs, int defStyle) {
		m_content = null;
		m_style = new ChartStyleBase();
		m_style.m_numBreaks = 5;
		m_style.m_orientation = ChartStyleBase.enumOrientation.HORIZONTAL;

		m_density = context.getResources().getDisplayMetrics().density;

		m_clrFrame = new Paint();
		m_clrFrame.setColor(Color.WHITE);
		m_clrFrame.setStyle(Paint.Style.STROKE);
		m_clrFrame.setStrokeWidth(m_style.getFrameSize(m_density));

		m_clrBar = new Paint();
		m_clrBar.setStyle(Paint.Style.FILL_AND_STROKE);
		m_progressAnimation = new FloatAnimation(0.5f, 1.0f);
		m_progressAnimation.setInterpolator(new DecelerateInterpolator());
		m_progressAnimation.setDuration(1500);

		m_transform = new FloatTransformation();
	}

	/**
	 * The check compares references only. The stroke width is recalculated because the Paint keeps
	 * the old pixel width until told otherwise.
	 */
	public void setProgressChartStyle(ChartStyleBase style) {
		if (m_style != style) {
			m_style = style;
			m_clrFrame.setStrokeWidth(m_style.getFrameSize(m_density));
			postInvalidate();
		}
	}

	public void setContentProvider(ChartContentProvider content) {
		m_content = content;
	}

	/**
	 * Writes into the current style object, so a style passed to setProgressChartStyle is changed
	 * for its caller too.
	 */
	public void setNumBreaks(int numBreaks) {
		m_style.m_numBreaks = numBreaks;
	}

	public void startProgressAnimation() {
		m_progressAnimation.start();
		postInvalidate();
	}

	public void cancelProgressAnimation() {
		m_progressAnimation.cancel();
	}

	@Override
	public void onDraw(Canvas g) {
		boolean activeAnimation = false;
		float progress = 1.0f;

		// While the animation reports it is still running, its value replaces the default progress
		// of 1.0 and a redraw is posted at the end.
		if (m_progressAnimation.getTransformation(getDrawingTime(), m_transform)) {
			activeAnimation = true;
			progress = m_transform.getValue();
		}

		int w = getWidth();
		int h = getHeight();

		if (m_content != null) {
			// Only aggregate index 0 is drawn, and the bar always grows left to right whatever the
			// orientation.
			float fValue = calculateAnimatedValue(progress, m_content.getAggregate(0), m_content.getMaxTotal());

			float bar_width = w * (fValue / m_content.getMaxTotal());
			drawBar(g, 0.0f, 0.0f, bar_width, h);
		}

		// Draws numBreaks + 1 lines including both edges, e.g. 5 breaks over 500 px puts lines at
		// 0, 100, 200, 300, 400 and 500.
		if (m_style.m_numBreaks > 0) {
			float dividerW = (float)w / m_style.m_numBreaks;
			float xPos = 0.0f;
			for (int i = 0; i <= m_style.m_numBreaks; i++) {
				g.drawLine(xPos, 0.0f, xPos, h, m_clrFrame);
				xPos += dividerW;
			}
		}

		// Drawn last so the frame sits on top of the bar and break lines.
		g.drawRect(0.0f, 0.0f, w, h, m_clrFrame);

		if (activeAnimation) {
			postInvalidate();
		}
	}

	/**
	 * The highlight covers one fifth of the bar. HORIZONTAL puts it along the bottom, e.g. top 0
	 * and bottom 50 shade 40 to 50. VERTICAL puts it along the right edge.
	 */
	private void drawBar(Canvas g, float left, float top, float right, float bottom) {
		m_clrBar.setColor(m_style.getBarMainClr());
		g.drawRect(left, top, right, bottom, m_clrBar);

		switch (m_style.getOrientation()) {
		case HORIZONTAL:
			m_clrBar.setColor(m_style.getBarHiliteClr());
			g.drawRect(left, bottom - (bottom - top) / 5.0f, right, bottom, m_clrBar);
			break;

		case VERTICAL:
			m_clrBar.setColor(m_style.getBarHiliteClr());
			g.drawRect(right - (right - left) / 5.0f, top, right, bottom, m_clrBar);
			break;
		}
	}

	/**
	 * At progress 1.0 this returns base exactly. At 0.5 with base 40 and max 100 it returns (40 -
	 * 100) * 0.5 + 100 = 70.
	 */
	protected float calculateAnimatedValue(float progress, float base, float max) {
		return (base - max) * progress + max;
	}
}
