/*
 * Returns wall-clock milliseconds, the same clock CacheTask.reset uses.
 */
package org.dalneza;

public class Clock
{
	/**
     * 获取当前的毫秒时间戳
	 * @return
	 *  返回Long型的时间戳
	 */
	public static long now()
	{
		return System.currentTimeMillis();
	}
}
