/*
 * Label that only stores its text and leaves drawing to the chart, so its bounds and draw methods
 * do nothing.
 */
package com.obvavik.sln_core.ui.charts;

import android.graphics.Canvas;

public class DefaultChartLabel implements ChartLabel {
	private String m_label;

	public DefaultChartLabel(String label) {
		m_label = label;
	}

	@Override
	public String getLabel() {
		return m_label;
	}

	@Override
	public void setLabel(String label) {
		m_label = label;
	}

	/**
	 * False tells the chart to paint the string from getLabel itself.
	 */
	@Override
	public boolean canHandleDraw() {
		return false;
	}

	@Override
	public void setDrawBounds(int w, int h) {}

	@Override
	public void drawAt(Canvas g, int x, int y) {}
}
