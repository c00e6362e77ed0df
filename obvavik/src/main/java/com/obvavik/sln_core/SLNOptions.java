package com.obvavik.sln_core;

import android.graphics.Point;

/**Contains options for configuration.**/
public class SLNOptions 
{
	// Private or protected members.
	/**the desired image size to use for images when processing**/
	protected static Point m_desiredImgSize = new Point(1080, 720);
	
	// Public members.
	/**If set to true then we take the full image, otherwise we take a subimage of the full image**/
	public static boolean m_takeFullImage = true;
	
	/**Sets the desired image size to use for images when processing**/
	public static void setDesiredImgSize(int x, int y)
	{
		// Changes the shared Point in place. Callers that kept the result of getDesiredImgSize see
		// the new size, and writing to that result changes the option.
		m_desiredImgSize.set(x, y);
	}
	
	/**Returns the desired image size to use for images when processing**/
	public static Point getDesiredImgSize()
	{
		return m_desiredImgSize;
	}	
}
