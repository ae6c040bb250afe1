// Stand-in for Google Play billing (the Play Billing Library, not available here). The store
// sells the catalog that its caller gives in setUpStore and answers unpaid: each billing flow ends
// in USER_CANCELED. Only a test's own setUpStore call with a private key makes it pay: it then
// signs each purchase's JSON with that key (SHA1withRSA) and keeps the purchase as owned until it
// is consumed. Every answer comes at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BillingClient
{
	public static class SkuType
	{
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static class BillingResponseCode
	{
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ERROR = 6;
		public static final int ITEM_NOT_OWNED = 8;
	}

	private static Map<String, String> catalog = new HashMap<String, String>();
	private static PrivateKey payingKey;
	private static final List<Purchase> owned = new Vector<Purchase>();
	private static int orders;

	/** The store's own setup: the products it sells (id to SkuType) and the key that makes it pay, or null. */
	public static void setUpStore(Map<String, String> products, PrivateKey key)
	{
		catalog = new HashMap<String, String>(products);
		payingKey = key;
		owned.clear();
	}

	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The context is ignored in this stub, whereas the library needs it to reach Google Play.
	 */
	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public static class Builder
	{
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		/**
		 * Does nothing in this stub, so no purchase is ever pending; in the library it enables
		 * pending purchases.
		 */
		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(listener);
		}
	}

	/**
	 * Never fails and never calls onBillingServiceDisconnected, whereas the library's connection
	 * can fail or drop later.
	 */
	public void startConnection(BillingClientStateListener stateListener)
	{
		ready = true;
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public boolean isReady()
	{
		return ready;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener)
	{
		List<SkuDetails> details = new ArrayList<SkuDetails>();
		for (String sku : params.skus)
		{
			if (params.type.equals(catalog.get(sku)))
			{
				details.add(new SkuDetails(sku, params.type));
			}
		}
		detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		String sku = params.skuDetails.getSku();
		if (!catalog.containsKey(sku))
		{
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null);
		}
		else if (payingKey == null)
		{
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		}
		else
		{
			try
			{
				int order = ++orders;
				JSONObject json = new JSONObject();
				json.put("orderId", "order." + order);
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseToken", "token." + order);
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(payingKey);
				signer.update(json.toString().getBytes());
				Purchase purchase = new Purchase(json.toString(), Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
				owned.add(purchase);
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
			}
			catch (Exception e)
			{
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
			}
		}
		// Always OK here, even after the listener was given an error; the library's return value
		// reports whether the flow could be launched.
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener)
	{
		boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
		int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener)
	{
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (Purchase purchase : new ArrayList<Purchase>(owned))
		{
			if (skuType.equals(catalog.get(purchase.getSkus().get(0))))
			{
				purchases.add(purchase);
			}
		}
		purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
	}
}
