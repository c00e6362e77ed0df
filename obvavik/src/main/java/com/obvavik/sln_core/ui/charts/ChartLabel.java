package com.obvavik.sln_core.ui.charts;

import android.graphics.Canvas;

public interface ChartLabel {
	public String getLabel();
	public void setLabel(String label);

	/**
	 * Whether the label will paint itself or if the chart is responsible
	 * for painting the string in getLabel().
	 */
	public boolean canHandleDraw();

	/**
	 * Used only when canHandleDraw() returns true; otherwise the chart paints getLabel() itself.
	 */
	public void setDrawBounds(int width, int height);
	public void drawAt(Canvas g, int x, int y);
}
