/*
 * Turns a total rating count into a user level and a sub-level within that level. A lazily created
 * singleton holds each level's minimum count (0, 5, 25, 50 and 100). updateAchievement finds the
 * level first, then measures how far the count lies through that level's range in NUM_SUBLEVELS
 * steps, and writes both into an SLNAchievement. The static methods hand lookups to the instance.
 */
package com.obvavik.sln_core.user;

import com.obvavik.sln_core.common.Env.enumUserLevel;

import java.util.HashMap;

/**
 * Manager class for determining achievement levels.
 */
public class AchievementManager
{
    /**
     * Steps that getAchievementSubLevel divides each level's range into.
     */
    public static final int NUM_SUBLEVELS = 5;

    //singleton
    private static AchievementManager m_instance = null;

    public static AchievementManager instance()
    {
        // The instance is built on the first call and reused after that, so the level minimums are
        // filled in once.
        if (m_instance != null)
            return m_instance;
        else
        {
            m_instance = new AchievementManager();
            return m_instance;
        }
    }

    private AchievementManager()
    {
        m_levelMins.put(enumUserLevel.LEVEL_1, 0);
        m_levelMins.put(enumUserLevel.LEVEL_2, 5);
        m_levelMins.put(enumUserLevel.LEVEL_3, 25);
        m_levelMins.put(enumUserLevel.LEVEL_4, 50);
        m_levelMins.put(enumUserLevel.LEVEL_5, 100);
    }

    /**
     * Java runs this initializer before the constructor body, so the map already exists when the
     * constructor fills it. getMinCount unboxes the stored value, so looking up a level with no
     * entry throws NullPointerException.
     */
    HashMap<enumUserLevel, Integer> m_levelMins = new HashMap<enumUserLevel, Integer>();

    /**
     * Update the specified achievement to reflect <i>count</i> total rating
     * items.
     */
    public static boolean updateAchievement(SLNAchievement ach, int count)
    {
        boolean bChanged = false;

        // The level is computed first because the sub-level is measured from that level's minimum.
        enumUserLevel level = AchievementManager.getAchievementLevel(count);
        int sublevel = AchievementManager.getAchievementSubLevel(level, count);

        // Both fields are written back even when they are unchanged. The result is true only if
        // either one differed from what the achievement held.
        if (ach.getUserLevel() != level || ach.getSubLevel() != sublevel)
            bChanged = true;

        ach.setUserLevel(level);
        ach.setSubLevel(sublevel);

        return bChanged;
    }

    public static int getMinCount(enumUserLevel level)
    {
        return instance()._getMinCount(level);
    }

    public int _getMinCount(enumUserLevel level)
    {
        return m_levelMins.get(level);
    }

    public static int getAchievementSubLevel(enumUserLevel level, int count)
    {
        // The level's range runs from its own minimum to the next level's, as in
        // getAchievementRange.
        enumUserLevel next = level.getNextEnum();
        int minCount = getMinCount(level);
        int maxDist;
        // A level with no next level uses its own minimum as the range width. For example, if
        // LEVEL_5 has no next level, the width is 100 and each step is 20, so the result keeps
        // rising past 4: count 250 gives 150 / 20 = 7.
        if (next != null)
            maxDist = getMinCount(next) - minCount;
        else
            maxDist = minCount;

        int curDist = count - minCount;

        float step = (float)maxDist / NUM_SUBLEVELS;
        // The cast truncates toward zero. If LEVEL_3 follows LEVEL_2, the width is 20 and the step
        // is 4, so count 6 gives 1 / 4 = 0 and count 24 gives 19 / 4 = 4. A count equal to the
        // next minimum still maps to the lower level and yields 5: LEVEL_1 at count 5 gives 5 / 1
        // = 5.
        return (int)(curDist / step);
    }

    public static int getAchievementRange(SLNAchievement ach)
    {
        // Returns the width of the current level's range, computed as in getAchievementSubLevel.
        // If LEVEL_4 follows LEVEL_3, the width is 50 - 25 = 25.
        enumUserLevel cur = ach.getUserLevel();
        enumUserLevel next = cur.getNextEnum();
        int nextVal;
        if (next != null)
            nextVal = getMinCount(next) - getMinCount(cur);
        else
            nextVal = getMinCount(cur);

        return nextVal;
    }

    public static enumUserLevel getAchievementLevel(int count)
    {
        return instance()._getAchievementLevel(count);
    }

    public enumUserLevel _getAchievementLevel(int count)
    {
        enumUserLevel bestLevel = enumUserLevel.LEVEL_1;

        // Walks the levels in values() order. A count strictly above a level's minimum selects
        // that level, a count equal to it keeps the earlier choice, and the first minimum above
        // the count ends the loop. With ascending declarations, count 5 stays LEVEL_1, count 6
        // gives LEVEL_2, and count 0 gives LEVEL_1.
        for (enumUserLevel level : enumUserLevel.values())
        {
            if (count > getMinCount(level))
                bestLevel = level;
            else if (count < getMinCount(level))
                break;
        }

        return bestLevel;
    }
}
