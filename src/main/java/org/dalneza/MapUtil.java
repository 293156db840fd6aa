/*
 * Map helpers that accept null.
 */
package org.dalneza;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtil
{
	/**
	 * 键的快照；map为null时返回null
	 */
	public static <K, V> List<K> keyList(Map<K, V> map)
	{
		if (map == null) return null;
		// A new list, so later changes to the map do not affect it.
		return new ArrayList<K>(map.keySet());
	}

	public static boolean isEmpty(Map<?, ?> map)
	{
		// A null map counts as empty.
		return map == null || map.isEmpty();
	}
}
