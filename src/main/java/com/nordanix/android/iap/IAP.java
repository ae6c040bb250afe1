/*
 * Holds the one store instance that IAPJava drives and answers store-neutral requests from shared
 * state: the listed products, whether a buy is pending, and the flags set by billing callbacks.
 * createIAPInstance always makes a GluGoogleIAP, and the abstract methods are what that store
 * provides.
 */
package com.nordanix.android.iap;

import android.os.Build;

import java.util.Vector;

/**
 * The store-neutral side of in-app purchases: the one shared instance and the requests of IAPJava
 * that need no particular store.
 */
public abstract class IAP
{
	public static IAP instance = null;

	/** Products that the game listed (event 20). */
	private static final Vector<String> sm_products = new Vector<String>();

	/**
	 * Indexed by event number, so index 20 is LIST_SINGLE_PRODUCT; the order must stay in step
	 * with the event numbers.
	 */
	private static final String[] EVENT_NAMES =
	{
		"UNKNOWN", "IS_IAP_SUPPORTED", "BUY_PRODUCT", "RESTORE_UNCLAIMED_ITEMS", "INIT_IAP",
		"GET_TRANSACTION_STATE", "TICK", "GET_PRODUCT_TYPE", "IS_PRODUCT_VALID", "DOES_SYSTEM_HAVE_BUTTON",
		"SET_BUTTON_CENTER_XY", "SET_BUTTON_VISIBLE", "IS_IAP_CONNECTED", "QUERY_SINGLE_PRODUCT",
		"IS_ITEM_SUPPORTED", "HAS_INVENTORY_LOADED", "IS_GOOGLE_SERVICE_CONNECTED",
		"ASYNCHRONOUS_PURCHASE_FORCE_AWARD", "REQUEST_PRODUCT_DATA", "SET_PUBLIC_KEY", "LIST_SINGLE_PRODUCT",
	};

	/** The product of the buy that waits for its answer, or null. */
	protected volatile String m_buyingProduct = null;
	/**
	 * Set from billing callbacks and read by the static getters, which may run on other threads.
	 */
	protected volatile boolean m_inventoryLoaded = false;
	protected volatile boolean m_serviceConnected = false;

	public static void createIAPInstance()
	{
		instance = new GluGoogleIAP(IAPJava.m_activity);
	}

	public static String eventToString(int event)
	{
		// 0 and out-of-range numbers give UNKNOWN with the number, e.g. 21 gives "UNKNOWN(21)",
		// while 6 gives "TICK".
		return (event > 0 && event < EVENT_NAMES.length) ? EVENT_NAMES[event] : EVENT_NAMES[0] + "(" + event + ")";
	}

	public static boolean isIAPSupported()
	{
		return Build.VERSION.SDK_INT >= IAPJava.ANDROID_OS_2_2;
	}

	public static int getTransactionState()
	{
		// 1 from buyProduct until tick delivers that buy's answer; otherwise 0, including when
		// there is no instance.
		return (instance != null && instance.m_buyingProduct != null) ? 1 : 0;
	}

	/** Google Play shows no store button of its own. */
	public static boolean doesIAPHaveButton()
	{
		return false;
	}

	public static void initSingleProduct(String productId)
	{
		// Null and duplicates are skipped. The list is static, so it outlives any replaced
		// instance.
		if (productId != null && !sm_products.contains(productId))
		{
			sm_products.add(productId);
		}
	}

	public static boolean nativeIsItemSupported(String productId)
	{
		// Only checks whether the game listed the id. The store is not asked, so a listed id the
		// store lacks still gives true.
		return sm_products.contains(productId);
	}

	public static boolean hasInventoryLoaded()
	{
		return instance != null && instance.m_inventoryLoaded;
	}

	public static boolean isGoogleServiceConnected()
	{
		return instance != null && instance.m_serviceConnected;
	}

	public abstract void init();

	public abstract boolean isIAPConnected();

	public abstract void querySingleProduct(String productId);

	public abstract boolean isProductValid(String productId);

	public abstract int getProductType(String productId);

	public abstract void buyProduct(String productId);

	public abstract void restoreUnclaimedItems();

	public abstract void forceAsynchronousPurchaseAward();

	public abstract void tick(int dt);

	/** The store has no button to move. */
	public void setButtonCenterXY(int xy)
	{
	}

	/** The store has no button to show. */
	public void setButtonVisible(int visible)
	{
	}
}
