/*
 * Holds app-wide constants and small enums: rating timings, rating bounds and bands, request
 * codes, and view and button ids. Rating groups map lowercase text keys to score bands, with
 * MEDIUM as the fallback. User levels step forward and back through their ordinals and give null
 * past either end.
 */
package com.obvavik.sln_core.common;

import java.util.HashMap;

public class Env
{
    /**
     * Both stage durations are 15 * 60 = 900, and the lone duration is 60 * 30 = 1800.
     */
    static public final long RATING_STAGE1_DURATION = 15 * 60;
    static public final long RATING_STAGE2_DURATION = 15 * 60;
    static public final long RATING_LONE_DURATION = 60 * 30;

    static public final String XML_DEFAULT_ENCODING = "UTF8";

    static public final int MESSAGE_FACE_DETECTION_COMPLETE = 1;

    /**
     * Adjacent bands share their edges, so 8 is both HIGH's max and VERY_HIGH's min. Which band a
     * boundary score lands in depends on how the caller compares it against getMinVal and
     * getMaxVal.
     */
    static public enum enumRatingGroup
    {
        VERY_HIGH(8, 10, "very_high"),
        HIGH(6, 8, "high"),
        MEDIUM(4, 6, "medium"),
        LOW(2, 4, "low"),
        VERY_LOW(0, 2, "very_low");

        private int m_min = 0;
        private int m_max = 0;
        private String str = null;

        enumRatingGroup(int min_val, int max_val, String mystr)
        {
            m_min = min_val;
            m_max = max_val;
            str = mystr;
        }

        /**
         * Returns the lowercase key, such as "very_high", rather than the constant name. value_map
         * is keyed on these strings, so fromString expects the same form.
         */
        public String toString()
        {
            return str;
        }

        /**
         * Enum constants are built before this static field and block run, so every toString value
         * is already set when the map is filled.
         */
        private static HashMap<String, enumRatingGroup> value_map = new HashMap<String, enumRatingGroup>();
        static
        {
            value_map.put(VERY_HIGH.toString(), VERY_HIGH);
            value_map.put(HIGH.toString(), HIGH);
            value_map.put(MEDIUM.toString(), MEDIUM);
            value_map.put(LOW.toString(), LOW);
            value_map.put(VERY_LOW.toString(), VERY_LOW);
        }

        static public enumRatingGroup fromString(String val)
        {
            enumRatingGroup ret = value_map.get(val);
            // An unknown key gives MEDIUM. So does null, because no null key is ever stored and
            // HashMap.get(null) returns null.
            if (ret == null)    // by default return medium
                ret = MEDIUM;
            return ret;
        }

        public int getMinVal()
        {
            return m_min;
        }

        public int getMaxVal()
        {
            return m_max;
        }
    }

    static public enum emumRatingRect
    {
        FULL_RECT,
        METER_CUTOFF_RECT
    }

    static public final int FACE_MATRECT_INCLUDED = 1;

    static public final float MAX_RATING = 10.0f;
    static public final float MIN_RATING = 0.0f;
    /**
     * (10 + 0) / 2 = 5.0, which lies inside the MEDIUM band of 4 to 6.
     */
    static public final float START_RATING = (MAX_RATING + MIN_RATING) / 2;
    /**
     * LOW_RATING 2 and HIGH_RATING 8 match the LOW/VERY_LOW and HIGH/VERY_HIGH band edges.
     */
    static public final float LOW_RATING = 2.0f;
    static public final float HIGH_RATING = 8.0f;

    static public final int SELECT_PICTURE = 1;	// gallery

    static public final int SHARE_IMAGE = 1000;
    static public final int SHARE_IMAGE_MAX = 1100;

    /**
     * Ids are stored explicitly rather than taken from ordinal(), so VIEW_MODE_NOT_APPLICABLE can
     * report -1.
     */
    static public enum enumViewMode
    {
        VIEW_MODE_NOT_APPLICABLE(-1),
        VIEW_MODE_CAMERA(0),
        VIEW_MODE_CAPTURED(1),
        VIEW_MODE_RATING(2);

        int m_id = 0;
        enumViewMode(int id)
        {
            m_id = id;
        }

        public int getID()
        {
            return m_id;
        }
    }

    static public enum enumMeterFill
    {
        TOP_DOWN,
        BOTTOM_UP
    }

    static public enum enumSLNPage
    {
        MAIN_ACTION_PAGE,
        USER_PROFILE_PAGE
    }

    static public enum enumButtonID
    {
        UNDEFINED(0),
        CAPTURE_BUTTON(1),
        FROM_GALLERY_BUTTON(2),
        SHARE_IMAGE(3),
        HELP_BUTTON(4),
        BACK_BUTTON_ID(5),
        SAVE_IMAGE_BUTTON_ID(6),
        TOGGLE_AUTO_FLASH(7),
        CAMERA_FLIP(8);

        int m_id = 0;
        enumButtonID(int id)
        {
            m_id = id;
        }

        public int getID()
        {
            return m_id;
        }
    }

    static public enum enumUserLevel
    {
        LEVEL_1,
        LEVEL_2,
        LEVEL_3,
        LEVEL_4,
        LEVEL_5;

        /**
         * For example, LEVEL_3 has ordinal 2 and gets values()[1], which is LEVEL_2. LEVEL_1 gets
         * null.
         */
        public enumUserLevel getPrevEnum()
        {
            return this.ordinal() > 0 ? enumUserLevel.values()[this.ordinal() - 1] : null;
        }

        /**
         * LEVEL_5 has ordinal 4, and 5 < 5 is false, so it gets null. values() builds a new array
         * on each call.
         */
        public enumUserLevel getNextEnum()
        {
            return this.ordinal() + 1 < enumUserLevel.values().length ? enumUserLevel.values()[this.ordinal() + 1] : null;
        }
    }

    static public enum enumSwitchMode
    {
        IMAGE_FROM_CAMERA,
        IMAGE_FROM_GALLERY
    }

    static public enum enumRatingFrame
    {
        STRETCHABLE_IMAGE,
        DARKEN_BACKGROUND
    }

    static public enum enumRatingLabelStyle
    {
        DRAWABLE_IMAGE,
        JUST_TEXT
    }
}
