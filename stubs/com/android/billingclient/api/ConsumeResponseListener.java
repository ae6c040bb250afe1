// Stand-in for Google Play billing (the Play Billing Library, not available here).
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
