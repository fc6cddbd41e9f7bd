/*
 * Writes every line under the single tag QCLogger. The debug switch is process-wide and can only
 * be turned on, so once showDebugInfo has run, d prints for the rest of the process.
 */
package com.privirix.sdk;

import android.util.Log;

/**
 * Log output of the additions. Debug lines are written only after showDebugInfo.
 */
public class QCLogger
{
	public static final String TAG = "QCLogger";

	private static boolean showDebug = false;

	public static void showDebugInfo()
	{
		showDebug = true;
	}

	public static void d(String msg)
	{
		if (showDebug)
		{
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void i(Throwable e)
	{
		Log.i(TAG, e.toString(), e);
	}

	public static void w(Throwable e)
	{
		Log.w(TAG, e);
	}
}
