package org.dalneza;

/**
 * A single-method interface; arg has no fixed type and may be null.
 */
public interface EventHandler
{
	/**
	 * 通用的事件处理函数
	 * @param arg
	 */
	public void handle(Object arg);
}
