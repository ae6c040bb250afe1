// Stand-in for the game's native library, which receives these calls through JNI in the shipped
// game. Each call is logged and kept in calls as "event data", then the byte array and the char
// arrays decoded to text, when given.
package com.nordanix.android;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

public class GluGServeCallback
{
	public static final List<String> calls = new Vector<String>();

	public static void javaToNativeOpenFeint(int event, int data, byte[] ascii8BitData)
	{
		javaToNativeOpenFeint(event, data, ascii8BitData, null);
	}

	public static void javaToNativeOpenFeint(int event, int data, byte[] ascii8BitData, char[][] utf16Data)
	{
		StringBuilder call = new StringBuilder(event + " " + data);
		if (ascii8BitData != null)
		{
			int end = 0;
			while (end < ascii8BitData.length && ascii8BitData[end] != 0) end++;
			call.append(' ').append(new String(ascii8BitData, 0, end, StandardCharsets.UTF_8));
		}
		if (utf16Data != null)
		{
			for (char[] chars : utf16Data)
			{
				if (chars == null) chars = "null".toCharArray();
				int end = 0;
				while (end < chars.length && chars[end] != 0) end++;
				call.append(' ').append(chars, 0, end);
			}
		}
		Log.i("GluGServeCallback", call.toString());
		calls.add(call.toString());
	}
}
