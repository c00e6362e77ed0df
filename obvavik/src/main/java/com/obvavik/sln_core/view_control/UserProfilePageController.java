package com.obvavik.sln_core.view_control;

import android.widget.TextView;

import com.obvavik.sln_core.R;
import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.SLNActivityBase;
import com.obvavik.sln_core.common.Env;
import com.obvavik.sln_core.ui.charts.BarChart;
import com.obvavik.sln_core.ui.charts.BarChartContent;
import com.obvavik.sln_core.ui.charts.ChartStyleBase;
import com.obvavik.sln_core.ui.charts.ProgressChart;
import com.obvavik.sln_core.ui.charts.ProgressChartContent;
import com.obvavik.sln_core.user.AchievementManager;
import com.obvavik.sln_core.user.RatingGroupItem;
import com.obvavik.sln_core.user.SLNAchievement;
import com.obvavik.sln_core.user.SLNUser;

import java.util.Map;

/**
 * Drives the profile page's bar chart (rating counts per group) and progress chart (progress
 * within the current achievement level) from the owner's user.
 */
public class UserProfilePageController extends ViewController {

	BarChart           m_ratingsChart;
	BarChartContent    m_ratingsContent;
	ProgressChart      m_progressChart;
	ProgressChartContent  m_progressContent;

	public UserProfilePageController(SLNActivityBase owner) throws ImproperInitialization {
		super(owner);

		m_ratingsChart = m_owner.findViewById(R.id.stats_chart);
		m_ratingsContent = new BarChartContent();
		m_ratingsChart.setContentProvider(m_ratingsContent);

		m_progressChart = m_owner.findViewById(R.id.progress_chart);
		m_progressContent = new ProgressChartContent();
		m_progressChart.setContentProvider(m_progressContent);

		// Builds one bar-chart label per rating group, in enum order; updateChartContent later
		// writes values back by that same index.
		resetChartContent();
	}

	public void setBarChartStyle(BarChart.BarChartStyle style) {
		m_ratingsChart.setBarChartStyle(style);
	}

	public void setProgressChartStyle(ChartStyleBase style) {
		m_progressChart.setProgressChartStyle(style);
	}

	private void resetChartContent() {
		//
		//	reset the contents of the progress chart
		//

		updateProgressChart(false);

		//
		//	reset the contents of the bar chart
		//

		SLNUser user = m_owner.getSLNUser();

		//
		//	do a full reset here
		//

		m_ratingsContent.resetContent();
		Map<Env.enumRatingGroup, RatingGroupItem> ratings = user.getRatings();
		for (Env.enumRatingGroup group : Env.enumRatingGroup.values()) {
			// Assumes the ratings map has an entry for every group; a missing group makes item
			// null here.
			RatingGroupItem item = ratings.get(group);
			float[]    val = { item.count };
			m_ratingsContent.addLabel(labelForGroup(group), val);
		}
	}

	private void updateChartContent() {
		//
		//	update progress chart
		//

		updateProgressChart(true);

		//
		//	populate bar chart contents
		//

		SLNUser user = m_owner.getSLNUser();

		//
		//	bar chart is a named series of 1 value per named series,
		//	so labels of each named series should remain the same,
		//	so long as the categories are not changing order all
		//	that is needed here is to update the values in each data
		//	point per category or series name.
		//

		Map<Env.enumRatingGroup, RatingGroupItem> ratings = user.getRatings();
		// The index follows enum declaration order, matching the order labels were added in
		// resetChartContent. Adding or reordering groups without a full reset would put values
		// under the wrong labels.
		int   cur = 0;
		for (Env.enumRatingGroup group : Env.enumRatingGroup.values()) {
			RatingGroupItem item = ratings.get(group);
			float[]  data = m_ratingsContent.getDataPoints(cur++);
			data[0] = item.count;
		}

		m_ratingsChart.postInvalidate();
	}

	/**
	 * The constructor passes false; the refresh paths pass true to post a redraw, which can be
	 * requested from any thread.
	 */
	private void updateProgressChart(boolean invalidate) {
		//
		//	populate progress chart contents
		//

		SLNUser user = m_owner.getSLNUser();
		SLNAchievement ach = user.getAchievementLevel();

		m_progressChart.setNumBreaks(5);
		m_progressContent.setMaxTotal(AchievementManager.getAchievementRange(ach));
		// Progress counts from the level's minimum, not from zero. For example, a total of 37 with
		// a level minimum of 25 shows 12 out of the level's range.
		m_progressContent.setValue(user.getTotalRatingCount() - AchievementManager.getMinCount(ach.getUserLevel()));

		if (invalidate) {
			m_progressChart.postInvalidate();
		}
	}

	private void updateAchievementLevel() {
		//
		//	populate the achievement level
		//

		TextView ach_view = m_owner.findViewById(R.id.achievement_text);
		SLNUser user = m_owner.getSLNUser();
		SLNAchievement ach = user.getAchievementLevel();

		ach_view.setText(ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE.getAchievementText(ach.getUserLevel()));
	}

	/**
	 * A group with min 0 and max 2 gives the label "0-2".
	 */
	private static String labelForGroup(Env.enumRatingGroup group) {
		StringBuilder txt = new StringBuilder(Integer.toString(group.getMinVal()));
		txt.append("-");

		return txt.append(Integer.toString(group.getMaxVal())).toString();
	}

	@Override
	public void onUserLoaded() {
		updateChartContent();
		updateAchievementLevel();
	}

	@Override
	public void onPreShowView() {
		//
		//	re-populate the bar chart contents
		//

		updateChartContent();
		updateAchievementLevel();
	}

	@Override
	public void onShowView() {
		// Animations start only once the view is visible and are cancelled before it hides.
		m_ratingsChart.startBarAnimation();
		m_progressChart.startProgressAnimation();
	}

	@Override
	public void onPreHideView() {
		m_ratingsChart.cancelBarAnimation();
		m_progressChart.cancelProgressAnimation();
	}

	@Override
	public void onHideView() {
	}

	@Override
	public boolean canHandleBackPressed() {
		return false;
	}
}
