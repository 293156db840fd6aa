/*
 * Debug logging under one fixed tag, and a sleep that returns early when interrupted.
 */
package org.dalneza;

import android.util.Log;

public class Diagnostics
{
	private static final String TAG = "dalneza";

	public static void log(String msg)
	{
		Log.d(TAG, msg);
	}

	/**
	 * 休眠指定的毫秒数，被打断时直接返回
	 */
	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// 忽略
		}
	}
}
