/*
 * Holds the element and attribute names used when reading and writing the XML documents, plus
 * number parsers that never throw on bad text. Each parser catches the parse failure, prints its
 * stack trace and returns 0 or the caller's default instead. getElemName picks which name a SAX
 * callback should match against.
 */
package com.obvavik.sln_core.conv;

public class XMLHelper
{
    static public final String XML_ITEM_SLN_USER_PROFILE = "user_profile";
    static public final String XML_ITEM_SLN_USER_DOC = "user_doc";

	static public final String XML_ITEM_SLN_USER_PREFS = "user_preferences";
	static public final String XML_ITEM_RATINGS_DOC = "ratings_doc";
	static public final String XML_ITEM_RATING_ITEM = "rating_item";
	static public final String XML_ITEM_SLN_RATING_GROUP = "rating_group";	// separate group

	static public final String XML_ATTR_LABEL = "label";
	static public final String XML_ATTR_RATING = "rating";
	static public final String XML_ATTR_CLASSIFIER_VERSION = "classifier-version";
	static public final String XML_ATTR_CLASSIFIER_SIZE = "classifier-size";
	static public final String XML_ATTR_RATING_VERSION = "rating-version";
	static public final String XML_ATTR_RATING_SIZE = "rating-size";
	static public final String XML_ATTR_AUTO_FLASH = "auto-flash";
	static public final String XML_ATTR_SLN_RATING_GROUP_TYPE = "type";
	static public final String XML_ATTR_SLN_USER_LEVEL = "level";
	static public final String XML_ATTR_SLN_COUNT = "count";
	static public final String XML_ATTR_SLN_TOTAL = "total";
	static public final String XML_ATTR_STANDARD_FACE_WIDTH = "face_width";
	static public final String XML_ATTR_STANDARD_FACE_HEIGHT = "face_height";
	static public final String XML_USER_EULA_VERSION = "eula-version";	// member of user_profile

	static public final String XML_ENCODE_UTF16 = "UTF16LE";
	static public final String XML_ENCODE_UTF8 = "UTF8";

	/**
	 * Any text that does not parse yields 0 rather than an exception.
	 */
	static public Integer parseInteger(String strValue)
	{
		try
		{
			// For null, Integer.valueOf throws NumberFormatException, so null also yields 0.
			return Integer.valueOf(strValue);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		// The int 0 is autoboxed to an Integer, so callers never get null.
		return 0;
	}

    /**
     * defVal is returned for any text that does not parse.
     */
    static public int parseInt(String strValue, int defVal)
    {
        int ret = defVal;
        try
        {
            // Integer.valueOf throws NumberFormatException for null, for surrounding spaces and
            // for out-of-range text. So null, " 12" and "3000000000" all give defVal, while "12"
            // gives 12.
            ret = Integer.valueOf(strValue);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    static public long parseLong(String strValue, long defVal)
    {
        long ret = defVal;
        try
        {
            // As with parseInt, null and text outside the long range both end up as defVal,
            // because Long.valueOf reports them as NumberFormatException.
            ret = Long.valueOf(strValue);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Unparseable text or null yields 0f.
     */
    static public Float parseFloat(String strValue)
	{
		try
		{
			return Float.valueOf(strValue);
		}
		catch(NumberFormatException | NullPointerException e)
		{
			e.printStackTrace();
		}
		return 0f;
	}

    static public float parseFloat(String strValue, float defVal)
    {
        float ret = defVal;

        try
        {
            // Text such as "7" or "1e3" parses here. Anything Float.valueOf rejects, including
            // null, leaves defVal in place.
            ret = Float.valueOf(strValue);
        }
        catch(NumberFormatException | NullPointerException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * SAX parsers give an empty localName when namespace processing is off. In that case the
     * qualified name is used.
     */
    static public String getElemName(String namespace, String localName, String qName)
	{
		// If localName is null this throws rather than falling back to qName.
		return localName.length() <= 0 ? qName : localName;
	}
}
