/*
 * Builds Android Message objects from a what code, two int arguments and an object. The shorter
 * overloads fill any missing arguments with 0 or null, and faceDetectFinished presets the
 * face-detection code and flag.
 */
package com.obvavik.sln_core.process;

import android.os.Message;

import com.obvavik.sln_core.common.Env;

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
	
	public static Message getMessage(int whatID, int arg1, int arg2, Object objInfo)
	{
		// Message.obtain takes a message from Android's shared pool instead of allocating one,
		// then all four fields are set explicitly.
		Message msg = Message.obtain();
		msg.what = whatID;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = objInfo;
		return msg;
	}
	
	/**
	 * Builds a message with what = MESSAGE_FACE_DETECTION_COMPLETE and arg1 = FACE_MATRECT_INCLUDED
	 * carrying objInfo; handlers must match on that what.
	 */
	public static Message faceDetectFinished(Object objInfo)
	{
		return getMessage(Env.MESSAGE_FACE_DETECTION_COMPLETE, Env.FACE_MATRECT_INCLUDED, objInfo);
	}
}
