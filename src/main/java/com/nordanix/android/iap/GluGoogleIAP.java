/*
 * Runs Google Play purchases for the game. init reads the record of unclaimed products and
 * connects the billing client, whose callbacks queue { event, product } answers that tick later
 * passes to IAPJava.iapCallbackEventS. A buy sets m_buyingProduct, and onPurchasesUpdated claims
 * each purchase that passes Security.verifyPurchase: it is added to m_unclaimed, saved, then
 * consumed. A completed answer delivered by tick, or an award in forceAsynchronousPurchaseAward,
 * takes the product out of m_unclaimed again. After init, m_unclaimed is locked on itself wherever
 * it is changed and saved.
 */
package com.nordanix.android.iap;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nordanix.googleiap.Security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Google Play in-app purchases. Answers from the billing client are queued and handed to
 * IAPJava by tick, on the thread that ticks. Verified purchases are kept in a record file until
 * the game has been told of them, so that none is lost when the app dies.
 */
public class GluGoogleIAP extends IAP implements PurchasesUpdatedListener
{
	/** The record of unclaimed purchases, in GluUtil's secure save directory. */
	static final String RECORD_FILE = "iap_unclaimed";

	private final Activity m_activity;
	private BillingClient m_billingClient = null;
	private final Hashtable<String, SkuDetails> m_skuDetails = new Hashtable<String, SkuDetails>();
	/** Answers for IAPJava.iapCallbackEventS: { event, product }. */
	private final ConcurrentLinkedQueue<Object[]> m_answers = new ConcurrentLinkedQueue<Object[]>();
	/** Product ids of verified purchases that the game has not been told of yet. */
	private final Vector<String> m_unclaimed = new Vector<String>();

	public GluGoogleIAP(Activity activity)
	{
		// With no activity given it falls back to IAPJava.m_activity, which may also be null; init
		// then does nothing and isIAPConnected stays false.
		m_activity = (activity != null) ? activity : IAPJava.m_activity;
	}

	public void init()
	{
		if (m_activity == null)
		{
			Debug.log("GluGoogleIAP: no activity, cannot reach the store");
			return;
		}
		// Products recorded before the app last stopped are back in m_unclaimed before the billing
		// client can claim more.
		readRecord();
		m_activity.startService(new Intent(m_activity, GluGoogleIAPBKS.class));

		m_billingClient = BillingClient.newBuilder(m_activity).setListener(this).enablePendingPurchases().build();
		m_billingClient.startConnection(new BillingClientStateListener()
		{
			public void onBillingSetupFinished(BillingResult result)
			{
				// Owned purchases are queried only after a successful setup; if setup fails,
				// m_inventoryLoaded stays false.
				m_serviceConnected = (result.getResponseCode() == BillingResponseCode.OK);
				if (m_serviceConnected)
				{
					queryOwnedPurchases();
				}
			}

			public void onBillingServiceDisconnected()
			{
				m_serviceConnected = false;
			}
		});
	}

	public boolean isIAPConnected()
	{
		return m_billingClient != null && m_billingClient.isReady();
	}

	public void querySingleProduct(String productId)
	{
		querySkuDetails(productId, SkuType.INAPP);
	}

	/** Asks for the in-app product's details, then for the subscription's if there is none. */
	private void querySkuDetails(final String productId, final String skuType)
	{
		// When not connected, no query runs and no answer 3 is ever queued.
		if (!isIAPConnected())
		{
			return;
		}
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList(productId)).setType(skuType).build();
		m_billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
		{
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details)
			{
				if (details != null)
				{
					for (SkuDetails d : details)
					{
						m_skuDetails.put(d.getSku(), d);
					}
				}
				// An id unknown as INAPP is tried once more as SUBS. Answer 3 is queued once the
				// product is found or both types have been tried, so a subscription such as
				// "season_pass" makes two queries and one answer.
				if (!m_skuDetails.containsKey(productId) && skuType.equals(SkuType.INAPP))
				{
					querySkuDetails(productId, SkuType.SUBS);
				}
				else
				{
					answer(3, productId);
				}
			}
		});
	}

	/** The store's details of the product, or null while unknown. */
	private SkuDetails getSkuDetails(String productId)
	{
		return (productId != null) ? m_skuDetails.get(productId) : null;
	}

	public boolean isProductValid(String productId)
	{
		return getSkuDetails(productId) != null;
	}

	public int getProductType(String productId)
	{
		SkuDetails details = getSkuDetails(productId);
		if (details == null)
		{
			return 0;
		}
		// 1 for an in-app product and 2 for a subscription; 0 above when the details are unknown.
		return SkuType.SUBS.equals(details.getType()) ? 2 : 1;
	}

	public void buyProduct(String productId)
	{
		SkuDetails details = getSkuDetails(productId);
		// An unknown product fails at once through iapCallbackEventS, not through the queue, and
		// m_buyingProduct keeps its old value.
		if (details == null || !isIAPConnected())
		{
			Debug.log("GluGoogleIAP: cannot buy unknown product " + productId);
			IAPJava.iapCallbackEventS(4, 0, productId);
			return;
		}
		// Stays set until tick delivers answer 1, 2 or 4. Until then IAP.getTransactionState
		// returns 1 and forceAsynchronousPurchaseAward skips this product.
		m_buyingProduct = productId;
		m_billingClient.launchBillingFlow(m_activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
	}

	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
	{
		String buying = m_buyingProduct;
		boolean answered = false;
		if (result.getResponseCode() == BillingResponseCode.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				// Every verified purchase is claimed, even one for another product. Only the
				// pending buy gets an answer: 2 when its purchase verified, 4 when it did not.
				boolean claimed = claim(purchase);
				if (buying != null && purchase.getSkus().contains(buying))
				{
					answer(claimed ? 2 : 4, buying);
					answered = true;
				}
			}
		}
		// When no purchase matched the pending buy, USER_CANCELED gives 1 and any other code gives
		// 4, such as ITEM_UNAVAILABLE or OK with a null list.
		if (buying != null && !answered)
		{
			answer(result.getResponseCode() == BillingResponseCode.USER_CANCELED ? 1 : 4, buying);
		}
	}

	public void restoreUnclaimedItems()
	{
		// Purchases claimed here are only recorded; the game learns of them through
		// forceAsynchronousPurchaseAward.
		if (isIAPConnected())
		{
			queryOwnedPurchases();
		}
	}

	private void queryOwnedPurchases()
	{
		// Only INAPP purchases are requested, so subscriptions are never claimed on this path.
		m_billingClient.queryPurchasesAsync(SkuType.INAPP, new PurchasesResponseListener()
		{
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
			{
				if (purchases != null)
				{
					for (Purchase purchase : purchases)
					{
						claim(purchase);
					}
				}
				// Set even when the query failed or returned nothing.
				m_inventoryLoaded = true;
			}
		});
	}

	/** A verified purchase goes into the record and is consumed at the store. */
	private boolean claim(Purchase purchase)
	{
		if (!Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))
		{
			return false;
		}
		// The product is saved before consumeAsync, so it is still in the record if the app dies
		// after the store has dropped the purchase. Each claim adds its products again, so
		// m_unclaimed can hold duplicates.
		synchronized (m_unclaimed)
		{
			m_unclaimed.addAll(purchase.getSkus());
			saveRecord();
		}
		m_billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				new ConsumeResponseListener()
				{
					public void onConsumeResponse(BillingResult result, String purchaseToken)
					{
						Debug.log("GluGoogleIAP: consumed " + purchaseToken + ", response " + result.getResponseCode());
					}
				});
		return true;
	}

	public void forceAsynchronousPurchaseAward()
	{
		synchronized (m_unclaimed)
		{
			// Iterates over a copy because entries are removed inside the loop. remove drops one
			// occurrence per pass, so a product recorded twice is awarded twice.
			for (String productId : new Vector<String>(m_unclaimed))
			{
				// The pending buy's product is left for tick, which answers it as 2 and removes
				// it, so it is not awarded twice.
				if (!productId.equals(m_buyingProduct))
				{
					IAPJava.iapCallbackEventS(5, 0, productId);
					m_unclaimed.remove(productId);
				}
			}
			saveRecord();
		}
	}

	public void tick(int dt)
	{
		Object[] answer;
		while ((answer = m_answers.poll()) != null)
		{
			int event = (Integer) answer[0];
			String productId = (String) answer[1];
			IAPJava.iapCallbackEventS(event, 0, productId);
			// The completed buy has reached the game, so one recorded entry of it is dropped and
			// the record is rewritten.
			if (event == 2)
			{
				synchronized (m_unclaimed)
				{
					m_unclaimed.remove(productId);
					saveRecord();
				}
			}
			// Cancelled, completed and failed answer the buy that waited.
			if (event == 1 || event == 2 || event == 4)
			{
				m_buyingProduct = null;
			}
		}
	}

	private void answer(int event, String productId)
	{
		m_answers.add(new Object[] { event, productId });
	}

	private static File getRecordFile()
	{
		return new File(GluUtil.getSecureSaveDirectory() + RECORD_FILE);
	}

	private void readRecord()
	{
		File file = getRecordFile();
		// A record that fails GluUtil.verifySecureFile is ignored entirely.
		if (!GluUtil.verifySecureFile(file))
		{
			return;
		}
		try
		{
			FileInputStream fis = GluUtil.getFISCrc32(file);
			try
			{
				// The layout is an int count followed by that many strings, as saveRecord writes
				// it. An error partway through keeps the entries read so far.
				int count = GluUtil.readInt(fis);
				for (int i = 0; i < count; i++)
				{
					m_unclaimed.add(GluUtil.readString(fis));
				}
			}
			finally
			{
				fis.close();
			}
		}
		catch (Exception e)
		{
			Debug.log("GluGoogleIAP: error reading the record ", e);
		}
	}

	private void saveRecord()
	{
		try
		{
			// Written to GluUtil's temporary secure file first, and saveSecureFile then makes it
			// the record, so a failed write leaves the earlier record untouched.
			FileOutputStream fos = new FileOutputStream(GluUtil.getTmpSecureFile());
			GluUtil.writeInt(fos, m_unclaimed.size());
			for (String productId : m_unclaimed)
			{
				GluUtil.writeString(fos, productId);
			}
			fos.close();
			GluUtil.saveSecureFile(getRecordFile());
		}
		catch (Exception e)
		{
			Debug.log("GluGoogleIAP: error saving the record ", e);
		}
	}
}
