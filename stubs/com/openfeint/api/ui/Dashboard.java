// Stand-in for the OpenFeint SDK (not available here): logs which dashboard page it opened.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard
{
	public static void open()
	{
		Log.i("Dashboard", "opened the dashboard");
	}

	public static void openAchievements()
	{
		Log.i("Dashboard", "opened achievements");
	}

	public static void openLeaderboards()
	{
		Log.i("Dashboard", "opened leaderboards");
	}
}
