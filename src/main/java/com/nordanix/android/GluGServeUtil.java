/*
 * Converts Java strings into zero-terminated arrays for native code, as UTF-8 bytes or as UTF-16
 * chars; a null string gives null.
 */
package com.nordanix.android;

import java.nio.charset.StandardCharsets;

/**
 * Turns Java strings into the C strings that the native side reads: UTF-8 bytes or UTF-16 chars,
 * each ending in a 0.
 */
public class GluGServeUtil
{
	public static byte[] stringToNativeByteArray(String s)
	{
		return utf16ToUtf8(s, true);
	}

	public static char[] stringToNativeCharArray(String s)
	{
		if (s == null)
		{
			return null;
		}
		// The extra slot stays 0 because new arrays are zero-filled, so "ab" becomes {'a', 'b',
		// 0}.
		char[] chars = new char[s.length() + 1];
		s.getChars(0, s.length(), chars, 0);
		return chars;
	}

	/** UTF-8 bytes of s, with a 0 byte added when nullTerminate is true. */
	public static byte[] utf16ToUtf8(String s, boolean nullTerminate)
	{
		if (s == null)
		{
			return null;
		}
		byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
		if (!nullTerminate)
		{
			return utf8;
		}
		// The last byte is left 0 in the same way, so "é" gives its 2 UTF-8 bytes plus the 0,
		// length 3.
		byte[] bytes = new byte[utf8.length + 1];
		System.arraycopy(utf8, 0, bytes, 0, utf8.length);
		return bytes;
	}
}
