package org.dalneza;

/**
 * 回调函数接口
 */
public interface Callback
{
	/**
	 * 通用的回调函数接口
	 * @param arg
	 */
	public void call(Object arg);
}
