/*
 * Holds a user's level and sub-level. It starts at LEVEL_1 and sub-level 1, and
 * AchievementManager.updateAchievement overwrites both from a rating count.
 */
package com.obvavik.sln_core.user;

import com.obvavik.sln_core.common.Env.enumUserLevel;

/**
 * Data class for storing user level state.
 */
public class SLNAchievement
{
	private enumUserLevel m_level;
	private int m_subLevel;
	
	public SLNAchievement()
	{
		m_level = enumUserLevel.LEVEL_1;
		// Sub-level 1 differs from the 0 the manager computes for a count of 0, so the first
		// update of a fresh achievement reports a change.
		m_subLevel = 1;
	}
	
	public enumUserLevel getUserLevel()
	{
		return m_level;
	}
	
	public int getSubLevel()
	{
		return m_subLevel;
	}
	
	public void setUserLevel(enumUserLevel level)
	{
		m_level = level;
	}
	
	public void setSubLevel(int level)
	{
		m_subLevel = level;
	}
}
