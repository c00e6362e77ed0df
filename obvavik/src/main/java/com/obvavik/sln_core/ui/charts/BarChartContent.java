/*
 * Keeps bar chart rows as a list of label-and-value-array pairs, and each bar's height is the sum
 * of its array. Adding rows or clearing them notifies the single registered listener, which the
 * chart uses to redraw. The max total defaults to 100, and setMaxTotal changes it without
 * notifying the listener.
 */
package com.obvavik.sln_core.ui.charts;

import java.util.ArrayList;

public class BarChartContent implements ChartContentProvider {
    public static final float DEFAULT_MAX_TOTAL = 100.0f;

    protected ArrayList<BarData> m_data = new ArrayList<BarData>();
    protected float m_maxTotal = DEFAULT_MAX_TOTAL;
    protected ContentListener m_listener = null;

    public void setMaxTotal(float max) {
        m_maxTotal = max;
    }

    public void addLabel(ChartLabel label, float[] value) {
        m_data.add(new BarData(label, value));
        notifyContentChanged();
    }

    public void addLabel(String label, float[] value) {
        m_data.add(new BarData(new DefaultChartLabel(label), value));
        notifyContentChanged();
    }

    public void resetContent() {
        m_data.clear();
        notifyContentChanged();
    }

    /**
     * Out-of-range indices give a null label, a zero sum or null data points instead of throwing.
     */
    protected boolean validIndex(int at) {
        return (at >= 0 && at < m_data.size());
    }

    protected boolean validData(BarData data) {
        return (data != null && data.m_value != null);
    }

    protected void notifyContentChanged() {
        if (m_listener != null) {
            m_listener.onContentChanged(this);
        }
    }

    @Override
    public int getNumlabels() {
        return m_data.size();
    }

    @Override
    public ChartLabel getLabel(int at) {
        if (validIndex(at))
            return m_data.get(at).m_label;
        else
            return null;
    }

    /**
     * Sums every value of the row: {10, 20, 5} gives 35. A bad index or a null array gives 0.
     */
    @Override
    public float getAggregate(int at) {
        float sum = 0.0f;
        if (validIndex(at)) {
            BarData data = m_data.get(at);
            if (validData(data)) {
                for (float f : data.m_value)
                    sum += f;
            }
        }
        return sum;
    }

    @Override
    public float getMaxTotal() {
        return m_maxTotal;
    }

    @Override
    public float[] getDataPoints(int at) {
        if (validIndex(at)) {
            BarData data = m_data.get(at);
            if (validData(data)) {
                return data.m_value;
            }
        }
        return null;
    }

    /**
     * Only one listener is kept, and each call replaces the previous one; null detaches it.
     */
    @Override
    public void setContentChangeListener(ContentListener listener) {
        m_listener = listener;
    }
}
