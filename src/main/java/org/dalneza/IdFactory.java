/*
 * Produces random version-4 UUIDs as standard 36-character dashed strings.
 */
package org.dalneza;

import java.util.UUID;

public class IdFactory
{
	/**
	 * 生成唯一标识
	 */
	public static String generateId()
	{
		return UUID.randomUUID().toString();
	}
}
