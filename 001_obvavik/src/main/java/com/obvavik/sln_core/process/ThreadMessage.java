package com.obvavik.sln_core.process;

import android.os.Message;

public class ThreadMessage
{
	public static Message getMessage(int whatID)
	{
		return getMessage(whatID, 0, 0, null);
	}
	
	public static Message getMessage(int whatID, int arg1)
	{
		return getMessage(whatID, arg1, 0, null);
	}
	
	public static Message getMessage(int whatID, int arg1, Object objInfo)
	{
		return getMessage(whatID, arg1, 0, objInfo);
	}
	
	public static Message getMessage(int whatID, Object objInfo)
	{
		return getMessage(whatID, 0, 0, objInfo);
	}
	
	/**
	 * Message.obtain takes a message from the pool. Any field not passed in is left as 0 or null.
	 */
	public static Message getMessage(int whatID, int arg1, int arg2, Object objInfo)
	{
		Message msg = Message.obtain();
		msg.what = whatID;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = objInfo;
		return msg;
	}
	
	/**
	 * Builds a message with what = 1 and arg1 = 1 carrying objInfo; handlers must match on what =
	 * 1.
	 */
	public static Message faceDetectFinished(Object objInfo)
	{
		//what = 1 signals a finished face detection
		return getMessage(1, 1, objInfo);
	}
}
