// Stand-in for Google Play billing (the Play Billing Library, not available here): a purchase, its
// JSON and the store's signature of it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase
{
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken");
	}

	public ArrayList<String> getSkus()
	{
		ArrayList<String> skus = new ArrayList<String>();
		// Reads only productId; the Play Billing Library also reads a productIds array when
		// present.
		skus.add(json.optString("productId"));
		return skus;
	}
}
