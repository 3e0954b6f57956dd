/*
 * Writes debug and warning lines to the Android log under one fixed tag, each message starting
 * with the sub-tag in brackets, e.g. "[Billing] ready".
 */
package com.evrivel.unreal;

import android.util.Log;

/**
 * Logs to android.util.Log under one tag, each message prefixed with the sub-tag.
 */
public class TaggedLogger
{
	private final String tag;
	private final String subTag;

	public TaggedLogger(String tag, String subTag)
	{
		this.tag = tag;
		this.subTag = subTag;
	}

	public void debug(String message)
	{
		Log.d(tag, "[" + subTag + "] " + message);
	}

	public void warn(String message)
	{
		Log.w(tag, "[" + subTag + "] " + message);
	}
}
