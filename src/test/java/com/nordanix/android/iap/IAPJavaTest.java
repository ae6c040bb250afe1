/*
 * Robolectric tests of IAPJava.iapEvent driving GluGoogleIAP against the BillingClient in stubs,
 * with UnityPlayer.messages collecting what reaches the game. setUp resets the instance, the
 * public key and the store, which then cancels every buy. Tests that need payment open the store
 * with STORE_KEYS' private key so purchases are signed, then set the matching or the other public
 * key through event 19. Clearing IAP.instance and sending event 4 again restarts the store so that
 * it reads the record back.
 */
package com.nordanix.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.nordanix.googleiap.Security;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IAPJavaTest
{
	/**
	 * Two separate RSA pairs: purchases are signed with STORE_KEYS, and OTHER_KEYS' public key
	 * must not verify them.
	 */
	private static final KeyPair STORE_KEYS = keys();
	private static final KeyPair OTHER_KEYS = keys();
	/**
	 * The part of a completed message that names gems, used to count awards.
	 */
	private static final String COMPLETE_GEMS = "BP_COMPLETE</UnityIAP_Key><UnityIAP_Key=Transaction><UnityIAP_Key=TransactionState>"
			+ "</UnityIAP_Key><UnityIAP_Key=ProductIdentifier>gems</UnityIAP_Key>";

	private final List<String> messages = UnityPlayer.messages;
	private Activity activity;

	private static KeyPair keys()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IAPJava.m_activity = activity;
		IAP.instance = null;
		Security.BASE64_ENCODED_PUBLIC_KEY = null;
		openStore(null);
		messages.clear();
	}

	private static void openStore(PrivateKey payingKey)
	{
		Map<String, String> catalog = new HashMap<String, String>();
		catalog.put("gems", SkuType.INAPP);
		catalog.put("vip", SkuType.SUBS);
		BillingClient.setUpStore(catalog, payingKey);
	}

	private static int send(int event, String param)
	{
		return IAPJava.iapEvent(event, 0, param == null ? null : param.getBytes());
	}

	private static void initAndQuery(String... products)
	{
		send(4, "Store");
		for (String product : products)
		{
			send(20, product);
			send(13, product);
		}
	}

	private static void setKey(KeyPair keys)
	{
		send(19, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	private String buy(String product)
	{
		messages.clear();
		send(2, product);
		send(6, null);
		// A buy followed by one tick must give exactly one message, the buy's own answer.
		assertEquals(1, messages.size());
		return messages.get(0);
	}

	private int countComplete()
	{
		int count = 0;
		for (String message : messages)
		{
			count += message.contains(COMPLETE_GEMS) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void initConnectsStartsTheServiceAndLoadsInventory()
	{
		assertEquals(1, send(1, null));
		assertEquals(0, send(12, null));
		assertEquals(0, send(4, "Store"));
		// After init: connected 1, service connected 1, inventory loaded 1, and 0 for event 9.
		assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(send(12, null), send(16, null), send(15, null), send(9, null)));
		assertEquals(GluGoogleIAPBKS.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void listsAndQueriesProducts()
	{
		send(4, "Store");
		assertEquals(0, send(14, "vip"));
		assertEquals(0, send(8, "vip"));
		initAndQuery("gems", "vip", "sword");
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(send(14, "gems"), send(8, "gems"), send(7, "gems")));
		assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(send(14, "vip"), send(8, "vip"), send(7, "vip")));
		// sword is listed, so event 14 gives 1, but the store does not sell it, so events 8 and 7
		// give 0.
		assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(send(14, "sword"), send(8, "sword"), send(7, "sword")));
	}

	@Test
	public void unpaidStoreCancelsAndTheTransactionWaitsUntilTicked()
	{
		initAndQuery("gems");
		send(2, "gems");
		// The cancel waits in the queue, so the buy stays pending until the tick delivers it.
		assertEquals(1, send(5, null));
		send(6, null);
		assertEquals(0, send(5, null));
		assertEquals(Arrays.asList("Store Callback_BuyProductComplete <UnityIAP_Key=BuyProductState>BP_CANCELLED</UnityIAP_Key>"), messages);
	}

	@Test
	public void payingStoreCompletesOnlyWithTheRightKey()
	{
		openStore(STORE_KEYS.getPrivate());
		initAndQuery("gems");
		// With no key set, verification fails and the answer is BP_FAILED; the purchase stays
		// owned because it was never consumed.
		assertTrue(buy("gems").contains("BP_FAILED"));
		setKey(OTHER_KEYS);
		assertTrue(buy("gems").contains("BP_FAILED"));
		setKey(STORE_KEYS);
		assertTrue(buy("gems").contains(COMPLETE_GEMS));
		// An unknown product fails at once without reaching the store.
		assertTrue(buy("sword").contains("BP_FAILED"));
	}

	@Test
	public void restoredPurchasesAreAwardedOnce()
	{
		openStore(STORE_KEYS.getPrivate());
		initAndQuery("gems");
		assertTrue(buy("gems").contains("BP_FAILED"));
		setKey(STORE_KEYS);
		messages.clear();
		// The purchase left owned by the failed buy is claimed on restore, and two award requests
		// award it only once.
		send(3, null);
		send(17, null);
		send(17, null);
		assertEquals(1, messages.size());
		assertEquals(1, countComplete());
	}

	@Test
	public void recordedPurchaseIsAwardedAfterARestartUnlessTheRecordChanged() throws Exception
	{
		openStore(STORE_KEYS.getPrivate());
		initAndQuery("gems");
		setKey(STORE_KEYS);
		send(2, "gems");
		// The buy is pending and unticked, so event 17 skips it and nothing is awarded yet.
		send(17, null);
		assertEquals(0, countComplete());
		IAP.instance = null;
		initAndQuery("gems");
		send(17, null);
		// The new instance reads gems from the record, and event 17 awards it.
		assertEquals(1, countComplete());

		send(2, "gems");
		File record = new File(GluUtil.getSecureSaveDirectory() + GluGoogleIAP.RECORD_FILE);
		RandomAccessFile raf = new RandomAccessFile(record, "rw");
		// Changing a byte near the end makes the record fail verification, so after the next
		// restart nothing is awarded.
		raf.seek(record.length() - 3);
		raf.write('x');
		raf.close();
		IAP.instance = null;
		messages.clear();
		initAndQuery("gems");
		send(17, null);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void serviceMakesAnInstanceAndTicksItOnItsOwn() throws Exception
	{
		// Set directly because no event 4 names the callback object in this test.
		IAPJava.m_callbackObjectName = "Store";
		ServiceController<GluGoogleIAPBKS> service = Robolectric.buildService(GluGoogleIAPBKS.class).create();
		// Waits up to five seconds for the service's instance to load its inventory.
		for (int i = 0; i < 50 && !IAP.hasInventoryLoaded(); i++) Thread.sleep(100);
		send(20, "gems");
		send(13, "gems");
		send(2, "gems");
		// No event 6 is sent, so the message can only come from a tick the service makes.
		for (int i = 0; i < 50 && messages.isEmpty(); i++) Thread.sleep(100);
		service.destroy();
		assertEquals(Arrays.asList("Store Callback_BuyProductComplete <UnityIAP_Key=BuyProductState>BP_CANCELLED</UnityIAP_Key>"), messages);
	}

	@Test
	public void requestProductDataEchoesTheText()
	{
		send(4, "Store");
		assertEquals(0, send(18, "abc"));
		assertEquals(Arrays.asList("Store Callback_RequestProductDataComplete abc"), messages);
	}
}
