// Stand-in for the OpenFeint SDK (not available here). There is no server: the account that the
// login dashboard signs in is the one its caller puts in account (null: the user closes the
// dashboard without signing in).
package com.openfeint.api;

import android.content.Context;
import android.util.Log;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint
{
	public static CurrentUser account;

	private static OpenFeintDelegate delegate;
	private static CurrentUser currentUser;

	public static void initializeWithoutLoggingIn(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate)
	{
		Log.i("OpenFeint", "initialized: key " + settings.key + ", id " + settings.id + ", name " + settings.name);
		OpenFeint.delegate = delegate;
		currentUser = null;
	}

	public static void setDelegate(OpenFeintDelegate delegate)
	{
		OpenFeint.delegate = delegate;
	}

	public static boolean isUserLoggedIn()
	{
		return currentUser != null;
	}

	public static CurrentUser getCurrentUser()
	{
		return currentUser;
	}

	/** Shows the login dashboard, signs in the given account, if any, and closes the dashboard. */
	public static void customLogin()
	{
		delegate.onDashboardAppear();
		if (account != null)
		{
			currentUser = account;
			delegate.userLoggedIn(currentUser);
		}
		delegate.onDashboardDisappear();
	}

	public static void logoutUser()
	{
		CurrentUser user = currentUser;
		currentUser = null;
		delegate.userLoggedOut(user);
	}
}
