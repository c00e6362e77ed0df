/*
 * Pairs one chart label with the value array that makes up its bar.
 */
package com.obvavik.sln_core.ui.charts;

class BarData {
    ChartLabel m_label;
    float[] m_value;

    public BarData(ChartLabel label, float[] value) {
        m_label = label;
        m_value = value;
    }
}
