/*
 * Supplies a single value and its maximum, defaulting to 0 of 100, plus one label to the chart
 * interface. Every indexed getter ignores its index.
 */
package com.obvavik.sln_core.ui.charts;

public class ProgressChartContent implements ChartContentProvider {
	public static final float DEFAULT_MAX_TOTAL = 100.0f;

	protected float m_value;
	protected float m_maxTotal;
	protected ChartLabel m_label;

	protected ContentListener m_listener;

	/**
	 * The label must exist before resetContent, and the listener starts null, so nothing is
	 * notified until one is set.
	 */
	public ProgressChartContent() {
		m_label = new DefaultChartLabel("def");
		resetContent();
		m_listener = null;
	}

	public void setMaxTotal(float max) {
		m_maxTotal = max;
	}

	public void setValue(float val) {
		m_value = val;
	}

	public void setChartLabelText(String label) {
		m_label.setLabel(label);
	}

	public void resetContent() {
		m_value = 0.0f;
		m_maxTotal = DEFAULT_MAX_TOTAL;
	}

	/**
	 * The setters here do not call this, so listeners hear of changes only when it is invoked from
	 * elsewhere.
	 */
	protected void notifyContentChanged() {
		if (m_listener != null) {
			m_listener.onContentChanged(this);
		}
	}

	@Override
	public int getNumlabels() {
		return 1;
	}

	@Override
	public ChartLabel getLabel(int at) {
		return m_label;
	}

	@Override
	public float getAggregate(int at) {
		return m_value;
	}

	@Override
	public float getMaxTotal() {
		return m_maxTotal;
	}

	/**
	 * Returns null because this content has no layered points.
	 */
	@Override
	public float[] getDataPoints(int at) {
		return null;
	}

	@Override
	public void setContentChangeListener(ContentListener listener) {
		m_listener = listener;
	}
}
