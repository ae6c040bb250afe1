/*
 * Runs one scripted session through GluOpenFeint.openFeintEvent and IAPJava.iapEvent and prints
 * each return value, so the output shows what reached the game. A player with two friends is
 * signed in beforehand, and the billing store sells one in-app product and one subscription
 * without taking payment.
 */
package com.nordanix.android;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.nordanix.android.iap.IAPJava;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The Unity host's part, as the game does it: one short run of requests through the plug-in's two
 * entry points, printing what each returns and the logs, which show what reached the game. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		// The stand-ins log every message that they receive; the plug-in logs too.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The store instance is built from IAPJava.m_activity, so it must be set before event 4.
		IAPJava.m_activity = activity;
		new GluOpenFeint();

		CurrentUser player = new CurrentUser("1001", "Player");
		player.friends.add(new User("1003", "Zoe"));
		player.friends.add(new User("1002", "Adam"));
		OpenFeint.account = player;
		Map<String, String> catalog = new HashMap<String, String>();
		catalog.put("coins_100", SkuType.INAPP);
		catalog.put("season_pass", SkuType.SUBS);
		// A null key makes every billing flow end as USER_CANCELED, so the buy below is answered
		// as cancelled.
		BillingClient.setUpStore(catalog, null);

		feint("secret", 22, 0, "s3cr3t");
		feint("initialize", 7, 0, "key##app-id##Example Game");
		feint("log in", 1, 0, null);
		feint("is logged in", 23, 0, null);
		feint("load friends", 6, 0, null);
		feint("friend's name", 20, 0, "1003");
		feint("submit score", 27, 1200, "high-scores");
		feint("achievement progress", 28, 100, "first-win");
		feint("open achievements", 25, 0, null);

		iap("is IAP supported", 1, null);
		iap("init", 4, "IAPCallbacks");
		iap("is connected", 12, null);
		iap("list", 20, "coins_100");
		iap("list", 20, "season_pass");
		iap("query", 13, "coins_100");
		// season_pass is not an in-app product, so the INAPP query finds nothing and a SUBS query
		// follows; the product type request then returns 2.
		iap("query", 13, "season_pass");
		iap("product type", 7, "season_pass");
		iap("buy", 2, "coins_100");
		// Before the tick the buy is still pending, so this returns 1; after the tick it returns
		// 0.
		iap("transaction state", 5, null);
		iap("tick", 6, null);
		iap("transaction state", 5, null);
	}

	private static void feint(String name, int event, int data, String utf16)
	{
		int result = GluOpenFeint.openFeintEvent(event, data, null, utf16 == null ? null : utf16.toCharArray());
		System.out.println("openFeintEvent " + event + " (" + name + ") returned " + result);
	}

	private static void iap(String name, int event, String param)
	{
		// The parameter is sent as bytes in the platform default charset.
		int result = IAPJava.iapEvent(event, 0, param == null ? null : param.getBytes());
		System.out.println("iapEvent " + event + " (" + name + ") returned " + result);
	}
}
