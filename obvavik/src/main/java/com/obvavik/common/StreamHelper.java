package com.obvavik.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Closes streams without failing: a null stream is skipped and an IOException on close is ignored.
 */
public class StreamHelper {

	public static void safeCloseStream(InputStream stream)
	{
		try
		{
			if( stream != null )
				stream.close();
		}
		catch (IOException e)
		{
			// nothing left to do with a stream that will not close
		}
	}

	public static void safeCloseStream(OutputStream stream)
	{
		try
		{
			if( stream != null )
				stream.close();
		}
		catch (IOException e)
		{
			// nothing left to do with a stream that will not close
		}
	}
}
