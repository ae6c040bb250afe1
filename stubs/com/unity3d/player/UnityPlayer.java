// Stand-in for Unity's player (the host engine, not available here): only what the plug-in calls.
// UnitySendMessage logs each message and keeps it, "object method message", in messages.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class UnityPlayer
{
	public static Activity currentActivity;
	public static final List<String> messages = new Vector<String>();

	public static void UnitySendMessage(String object, String method, String message)
	{
		// Unity invokes the named GameObject's method; this stub delivers nothing.
		Log.i("UnityPlayer", object + "." + method + ": " + message);
		messages.add(object + " " + method + " " + message);
	}
}
