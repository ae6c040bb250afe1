/*
 * Robolectric tests of GluOpenFeint's single event entry point. Each test sends events through
 * openFeintEvent and checks the strings recorded in GluGServeCallback.calls and the log lines
 * under the OpenFeint and Dashboard tags. Most tests first initialize with events 22 and 7, then
 * log in by setting OpenFeint.account before event 1.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GluOpenFeintTest
{
	/**
	 * A shared static list, so setUp clears it before each test.
	 */
	private final List<String> calls = GluGServeCallback.calls;

	@Before
	public void setUp() throws Exception
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The game starts once per process; each test starts it anew.
		Field running = GluOpenFeint.class.getDeclaredField("isRunning");
		running.setAccessible(true);
		running.setBoolean(null, false);
		new GluOpenFeint();
		// With no account, event 1 ends without a login, as dashboardClosedWithoutLoggingInFails
		// expects.
		OpenFeint.account = null;
		calls.clear();
	}

	private static int send(int event, int data, String utf16)
	{
		// The byte array is always null here; text travels only as UTF-16 chars.
		return GluOpenFeint.openFeintEvent(event, data, null, utf16 == null ? null : utf16.toCharArray());
	}

	private static void initialize()
	{
		send(22, 0, "secret");
		// The three fields are split on "##", and the expected log reads key k, id i, name n.
		send(7, 0, "k##i##n");
	}

	private void logIn()
	{
		CurrentUser me = new CurrentUser("u1", "Me");
		me.friends.add(new User("f2", "Bob"));
		me.friends.add(new User("f1", "alice"));
		OpenFeint.account = me;
		send(1, 0, null);
	}

	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void nothingRunsBeforeInitializationWhichHappensOnce()
	{
		OpenFeint.account = new CurrentUser("u1", "Me");
		send(1, 0, null);
		// Before initialization, event 23 returns 0 and nothing reaches the callback list.
		assertEquals(0, send(23, 0, null));
		assertTrue(calls.isEmpty());

		initialize();
		// A second initialization with other values adds no log line.
		send(22, 0, "other");
		send(7, 0, "x##y##z");
		assertEquals(Arrays.asList("initialized: key k, id i, name n"), logs("OpenFeint"));
	}

	@Test
	public void logsInThroughTheDashboardOrAtOnceWhenLoggedIn()
	{
		initialize();
		logIn();
		// Logging in reports the user id (6), the name (8) and then 4 with 1; sending event 1
		// again repeats the same three.
		List<String> loggedIn = Arrays.asList("6 0 u1", "8 0 Me", "4 1");
		assertEquals(loggedIn, calls);
		calls.clear();
		send(1, 0, null);
		assertEquals(loggedIn, calls);
	}

	@Test
	public void dashboardClosedWithoutLoggingInFails()
	{
		initialize();
		send(1, 0, null);
		assertEquals(Arrays.asList("4 2"), calls);
	}

	@Test
	public void logsOut()
	{
		initialize();
		logIn();
		assertEquals(1, send(23, 0, null));
		calls.clear();
		send(2, 0, null);
		assertEquals(Arrays.asList("12 0"), calls);
		assertEquals(0, send(23, 0, null));
	}

	@Test
	public void loadsFriendsSortedByNameAndLooksUpTheirNames()
	{
		initialize();
		logIn();
		calls.clear();
		send(6, 0, null);
		send(20, 0, "f2");
		send(20, 0, "nobody");
		// Friends come back as a count and id-name pairs, with f1 alice ahead of f2 Bob although
		// Bob was added first. An unknown id gives 10 with no name.
		assertEquals(Arrays.asList("9 2 f1 alice f2 Bob", "10 0 Bob", "10 0"), calls);
	}

	@Test
	public void opensDashboardPagesOnlyWhenLoggedIn()
	{
		initialize();
		send(25, 0, null);
		send(26, 0, null);
		send(29, 0, null);
		assertTrue(logs("Dashboard").isEmpty());
		logIn();
		send(25, 0, null);
		send(26, 0, null);
		send(29, 0, null);
		assertEquals(Arrays.asList("opened achievements", "opened leaderboards", "opened the dashboard"), logs("Dashboard"));
	}

	@Test
	public void submitsScoresAndAchievementProgress()
	{
		initialize();
		logIn();
		calls.clear();
		send(27, 500, "board");
		send(27, 100, "board");
		send(28, 50, "medal");
		send(28, 100, "medal");
		// The first score on a board gives 13 1 and a lower one gives 13 0; achievement progress
		// 50 gives 14 0 and 100 gives 14 1.
		assertEquals(Arrays.asList("13 1", "13 0", "14 0", "14 1"), calls);
	}
}
