package com.obvavik.common;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without failing: a null stream is skipped and an IOException on close is ignored.
 */
public class StreamHelper {

	public static void safeCloseStream(Closeable stream)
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
