/*
 * Holds the drawing settings a chart reads: frame thickness in density-independent units,
 * orientation, number of break lines, and the main and highlight bar colours. Both constructors
 * set every field, either to fixed defaults or by copying another style.
 */
package com.obvavik.sln_core.ui.charts;

import android.graphics.Color;

public class ChartStyleBase {
	/**
	 * Frame thickness in dp; it becomes pixels only through getFrameSize.
	 */
	protected int m_frameSize;
	public enum enumOrientation { HORIZONTAL, VERTICAL };

	protected enumOrientation m_orientation;
	protected int m_numBreaks;
	protected int m_barMainClr;
	protected int m_barHiliteClr;

	public ChartStyleBase() {
		m_frameSize = 2;
		m_orientation = enumOrientation.VERTICAL;
		m_numBreaks = 3;
		m_barMainClr = Color.rgb(125, 125, 245);
		m_barHiliteClr = Color.rgb(195, 195, 245);
	}

	/**
	 * Copies all five fields, so changing the copy's setters leaves anInst unchanged.
	 */
	public ChartStyleBase(ChartStyleBase anInst) {
		m_frameSize = anInst.m_frameSize;
		m_orientation = anInst.m_orientation;
		m_numBreaks = anInst.m_numBreaks;
		m_barMainClr = anInst.m_barMainClr;
		m_barHiliteClr = anInst.m_barHiliteClr;
	}

	public int getBarMainClr() {
		return m_barMainClr;
	}

	public int getBarHiliteClr() {
		return m_barHiliteClr;
	}

	/**
	 * Scales the stored dp size by the screen density, e.g. the default 2 on a density of 1.5
	 * gives 3.0 pixels.
	 */
	public float getFrameSize(float density) {
		return m_frameSize * density;
	}

	public enumOrientation getOrientation() {
		return m_orientation;
	}

	public int getNumBreaks() {
		return m_numBreaks;
	}

	public void setBarMainClr(int clr) {
		m_barMainClr = clr;
	}

	public void setBarHiliteClr(int clr) {
		m_barHiliteClr = clr;
	}

	public void setNumBreaks(int numBreaks) {
		m_numBreaks = numBreaks;
	}

	public void setOrientation(enumOrientation orientation) {
		this.m_orientation = orientation;
	}

	public void setFrameSize(int sizeDP) {
		m_frameSize = sizeDP;
	}
}
