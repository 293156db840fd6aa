/*
 * Helper for joining byte arrays.
 */
package org.dalneza;

import java.util.List;

public class ByteUtil
{
	/**
	 * 按顺序拼接所有字节数组
	 */
	public static byte[] join(List<byte[]> parts)
	{
		// Lengths are summed first so that one array of the exact size is allocated. Null parts
		// are skipped in both passes, and an empty list gives an empty array.
		int length = 0;
		for (byte[] part : parts)
		{
			if (part != null) length += part.length;
		}

		byte[] joined = new byte[length];
		int offset = 0;
		for (byte[] part : parts)
		{
			if (part == null) continue;
			System.arraycopy(part, 0, joined, offset, part.length);
			offset += part.length;
		}
		return joined;
	}
}
