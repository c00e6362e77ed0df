package com.obvavik.sln_m;

import android.graphics.Color;
import android.os.Bundle;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.SLNActivityBase;
import com.obvavik.sln_core.ui.charts.BarChart;
import com.obvavik.sln_core.ui.charts.ChartStyleBase;

/**
 *	media or app specific overrides for SLNActivityBase
 *
 *	sets the resource bundle and the styles of the
 *	progress chart and the bar chart.
 */

public class DBNActivityMain extends SLNActivityBase {

	public DBNActivityMain() {
		super();
	}

	@Override
	public void setupResourceIDBundle() {
		// Replaces the shared static bundle, so every later read of ACTIVE_RESOURCE_BUNDLE gets
		// the app-specific values.
		ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE = new ResourceIDBundle_M();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The styles are applied after the base setup. If the profile controller is still null at
		// this point, they are skipped.
		super.onCreate(savedInstanceState);

		//
		//	set progress chart orientation to horizontal
		//

		ChartStyleBase style = new ChartStyleBase();
		style.setOrientation(ChartStyleBase.enumOrientation.HORIZONTAL);
		// Five breaks, the same count updateProgressChart sets on the chart each time it runs.
		style.setNumBreaks(5);
		style.setBarMainClr(Color.rgb(245,245,125));
		style.setBarHiliteClr(Color.rgb(245,245,195));

		//
		//	set bar chart orientation to vertical
		//

		BarChart.BarChartStyle b_style = new BarChart.BarChartStyle();
		b_style.setOrientation(ChartStyleBase.enumOrientation.VERTICAL);
		b_style.setBarMainClr(Color.rgb(245,125,125));
		b_style.setBarHiliteClr(Color.rgb(245,195,195));

		if (m_userProfileController != null) {
			m_userProfileController.setProgressChartStyle(style);
			m_userProfileController.setBarChartStyle(b_style);
		}
	}
}
