// Stand-in for Google Play billing (the Play Billing Library, not available here): a product's details.
package com.android.billingclient.api;

public class SkuDetails
{
	private final String sku;
	private final String type;

	SkuDetails(String sku, String type)
	{
		this.sku = sku;
		this.type = type;
	}

	public String getSku()
	{
		return sku;
	}

	public String getType()
	{
		return type;
	}
}
