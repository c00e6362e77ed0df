package com.obvavik.sln_core.ui.charts;

/**
 * Supplies chart values by index; ProgressChart reads only index 0 and never registers a listener.
 */
public interface ChartContentProvider {
	public interface ContentListener {
		public void onContentChanged(ChartContentProvider content_provider);
	}

	public float[] getDataPoints(int at); // multiple points for one value. Eg, a layered bar.
    public float getMaxTotal(); // Total for the chart graphic: Frame.
    public float getAggregate(int at); // the total shown per value (bar chart)
    public ChartLabel getLabel(int at);
    public int getNumlabels();

    public void setContentChangeListener(ContentListener listener);
}
