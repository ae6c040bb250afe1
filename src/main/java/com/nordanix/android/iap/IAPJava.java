/*
 * Bridges the game and the in-app purchase layer. iapEvent takes numbered commands, routes them to
 * IAP, and returns an int: 1 or 0 for yes/no queries, a value for lookups, and 0 after commands.
 * iapCallbackEvent takes numbered outcomes and forwards purchase results to the Unity object named
 * in m_callbackObjectName, through UnitySendMessage with a string of nested UnityIAP_Key tags.
 * iapCallbackEventS adapts a String argument to the byte-array form. m_activity must be set before
 * iapEvent logs it or GluUtil resolves directories. The init command (event 4) sets the callback
 * object name.
 */
package com.nordanix.android.iap;

import android.app.Activity;

import com.nordanix.googleiap.Security;
import com.unity3d.player.UnityPlayer;

public class IAPJava
{
	/**
	 * Shared static state; GluUtil.getSecureSaveDirectory and iapEvent's logging both dereference
	 * it.
	 */
	public static Activity m_activity;
	/**
	 * Set from paramS by init event 4; every UnitySendMessage call targets this object.
	 */
	public static String m_callbackObjectName;

	public static final int ANDROID_OS_1_0 = 1;
	public static final int ANDROID_OS_1_1 = 2;
	public static final int ANDROID_OS_1_5 = 3;
	public static final int ANDROID_OS_1_6 = 4;
	public static final int ANDROID_OS_2_0 = 5;
	public static final int ANDROID_OS_2_0_1 = 6;
	public static final int ANDROID_OS_2_1 = 7;
	public static final int ANDROID_OS_2_2 = 8;
	public static final int ANDROID_OS_2_3 = 9;
	public static final int ANDROID_OS_2_3_3 = 10;
	public static final int ANDROID_OS_3_0 = 11;
	public static final int ANDROID_OS_3_1 = 12;
	

	enum BuyProductState
	{
		BP_COMPLETE, BP_CANCELLED, BP_FAILED,
	};

	enum RequestProductDataState
	{

		RPD_COMPLETE, RPD_TIMEDOUT, RPD_FAILED,
	};

	enum SyncTransactionsState
	{
		ST_COMPLETE, ST_FAILED,
	};

	/**
	 * Returns early on null name; otherwise it lays out the same tag structure as
	 * AppendTransaction, with only ProductIdentifier filled in.
	 */
	void AppendProduct(String response, String name)
	{	
		if (name == null)
		{
			return;
		}

		// The product string is built but not returned to the caller.
		String strProduct = response + "<UnityIAP_Key=Product>";
		strProduct += "<UnityIAP_Key=Description></UnityIAP_Key>";
		strProduct += "<UnityIAP_Key=Title></UnityIAP_Key>";
		strProduct += "<UnityIAP_Key=ProductIdentifier>" + name + "</UnityIAP_Key>";
		strProduct += "<UnityIAP_Key=Price></UnityIAP_Key>";
		strProduct += "<UnityIAP_Key=CurrencySymbol></UnityIAP_Key>";
		strProduct += "<UnityIAP_Key=LocaleIdentifier></UnityIAP_Key>";
		strProduct += "</UnityIAP_Key>";
	}

	/**
	 * A null name returns response unchanged, so cancelled and failed callbacks carry only the
	 * state tag. A name such as "gem" adds one Transaction block with only ProductIdentifier
	 * filled.
	 */
	static String AppendTransaction(String response, String name)
	{	
		if (name == null)
		{
			return response;
		}
		
		response += "<UnityIAP_Key=Transaction>";
		response += "<UnityIAP_Key=TransactionState>";
		response += "</UnityIAP_Key>";
		response += "<UnityIAP_Key=ProductIdentifier>" + name + "</UnityIAP_Key>";
		response += "<UnityIAP_Key=TransactionIdentifier></UnityIAP_Key>";
		response += "<UnityIAP_Key=ErrorDescription></UnityIAP_Key>";
		response += "<UnityIAP_Key=ReceiptDescription></UnityIAP_Key>";
		response += "<UnityIAP_Key=Date></UnityIAP_Key>";
	
		response += "</UnityIAP_Key>";
		
		return response;
	}

	/**
	 * For BP_COMPLETE with "gem" it sends
	 * "<UnityIAP_Key=BuyProductState>BP_COMPLETE</UnityIAP_Key>" followed by the Transaction
	 * block, to the method Callback_BuyProductComplete.
	 */
	static void BuyProductComplete(BuyProductState state, String transaction)
	{
		String response = "";
		response += "<UnityIAP_Key=BuyProductState>";
		switch (state)
		{
		case BP_COMPLETE:
			response += "BP_COMPLETE";
			break;
		case BP_CANCELLED:
			response += "BP_CANCELLED";
			break;
		case BP_FAILED:
			response += "BP_FAILED";
			break;
		default:
			response += "BP_UNKNOWN";
			break;
		}
		response += "</UnityIAP_Key>";

		response = AppendTransaction(response, transaction);

		UnityPlayer.UnitySendMessage(m_callbackObjectName, "Callback_BuyProductComplete", response);
	}
	

	/**
	 * Always returns 1. paramBA is decoded with the default charset and trimmed; trim removes
	 * chars at or below space, including the trailing zero byte iapCallbackEventS appends.
	 */
	public static int iapCallbackEvent(int iapEvent, int iParam, byte[] paramBA)
	{
		int result = 1;
		String sParam = "";
		if (paramBA != null)
		{
			sParam = new String(paramBA).trim();
		}
		switch (iapEvent)
		{
		case 1: // transaction cancelled

			Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_CANCELLED, " + iParam + ", " + sParam);
			BuyProductComplete(BuyProductState.BP_CANCELLED, null);
			break;

		case 2: // transaction completed

			Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_COMPLETED, " + iParam + ", " + sParam);
			BuyProductComplete(BuyProductState.BP_COMPLETE, sParam);
			break;

		case 3: // product data received

			Debug.log("Entering IAPJava.iapCallbackEvent(PRODUCT_DATA_RECEIVED, " + iParam + ", " + sParam);
			break;

		case 4: // transaction failed

			Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_FAILED, " + iParam + ", " + sParam);
			BuyProductComplete(BuyProductState.BP_FAILED, null);
			break;

		// A timeout is reported to Unity as BP_FAILED, the same as event 4.
		case 8: // transaction timeout

			Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_TIMEOUT, " + iParam + ", " + sParam);
			BuyProductComplete(BuyProductState.BP_FAILED, null);
			break;
		// An asynchronous add is reported as a normal completion carrying sParam as the product
		// identifier. Codes 3, 6, 7 and 9 below only log.
		case 5: // add item asynchronously

			Debug.log("Entering IAPJava.iapCallbackEvent(ADD_ITEM_ASYNCHRONOUSLY, " + iParam + ", " + sParam);
			BuyProductComplete(BuyProductState.BP_COMPLETE, sParam);
			break;
		case 6: // remove item asynchronously

			Debug.log("Entering IAPJava.iapCallbackEvent(REMOVE_ITEM_ASYNCHRONOUSLY, " + iParam + ", " + sParam);
			break;
		case 7: // item not available in region

			Debug.log("Entering IAPJava.iapCallbackEvent(ITEM_NOT_AVAILABLE_IN_REGION, " + iParam + ", " + sParam);
			break;
		case 9:

			Debug.log("Entering IAPJava.iapCallbackEvent(TRANSACTION_CANCELLED, " + iParam + ", " + sParam);
			break;
		}

		return result;

	}

	/**
	 * Keeps only the low 8 bits of each char and adds a zero byte, so "abc" becomes 61 62 63 00;
	 * the return value is whatever iapCallbackEvent returns, currently always 1.
	 */
	public static int iapCallbackEventS(int iapEvent, int iParam, String paramS)
	{
		Debug.log("iapCallbackEvent - " + iapEvent + ", param - " + paramS);
        int retVal;
		if (paramS != null) {
			char[] val_ca = paramS.toCharArray();
			byte[] ba = new byte[val_ca.length + 1];
			for (int j = 0; j < val_ca.length; j++)
			{
				ba[j] = (byte) val_ca[j];
			}
			ba[val_ca.length] = 0;
			retVal = iapCallbackEvent(iapEvent, iParam, ba);
		} else {
			retVal = iapCallbackEvent(iapEvent, iParam, null);
		}
		return retVal;
	}

	public static int iapEvent(int iapEvent, int iParam, byte[] paramBA)
	{
		int result = 1;
		String paramS = null;
		if (paramBA != null)
		{
			paramS = new String(paramBA).trim();
		}
		
		// Skip logging for frequently sent events.
		if(iapEvent != 6 && iapEvent != 17 && iapEvent != 1)
		{
			Debug.log("Entering IAPJava.iapEvent(" + IAP.eventToString(iapEvent) + ", " + iParam + ", " + paramS + ") m_activity - "
					+ m_activity.toString());
		}
		
		// Events 1 and 18 are handled before the instance check, so they work before
		// initialisation.
		if (iapEvent == 1) { // is IAP supported
			result = IAP.isIAPSupported() ? 1 : 0;
		} else if(iapEvent == 18){ // request product data
			UnityPlayer.UnitySendMessage(m_callbackObjectName, "Callback_RequestProductDataComplete", paramS);
			result = 0;
		} else {
			// With no instance yet, only event 4 creates and initialises one; every other code
			// returns 0 without acting.
			if (IAP.instance == null) {
				if (iapEvent == 4) { // init IAP
					m_callbackObjectName = paramS;
					IAP.createIAPInstance();
					IAP.instance.init();
				}
				// May be called numerous times before init is complete.
				return 0;
			}
			if (iapEvent == 2) // buy product
			{
				IAP.instance.buyProduct(paramS);
			}
			else if(iapEvent == 3) // restore unclaimed items
			{
				IAP.instance.restoreUnclaimedItems();
			}
			else if (iapEvent == 4) // init IAP
			{
				// With an instance already present, event 4 replaces the callback name and creates
				// and initialises a fresh instance.
				m_callbackObjectName = paramS;
				IAP.createIAPInstance();
				IAP.instance.init();
			} else if (iapEvent == 5) // get transaction state
			{
				// Lookup events return their value directly and skip the result = 0 below.
				return IAP.getTransactionState();
			}
			else if (iapEvent == 6) // tick
			{
				IAP.instance.tick(iParam);
			}
			else if (iapEvent == 7) // get product type
			{
				return IAP.instance.getProductType(paramS);
			}
			else if (iapEvent == 8) // is product valid
			{
				return IAP.instance.isProductValid(paramS) ? 1 : 0;
			}
			else if (iapEvent == 9) // does system have button
			{
				return (IAP.doesIAPHaveButton() ? 1 : 0);
			}
			else if (iapEvent == 10) // set button center XY
			{
				IAP.instance.setButtonCenterXY(iParam);
			}
			else if (iapEvent == 11) // set button visible
			{
				IAP.instance.setButtonVisible(iParam);
			}
			else if (iapEvent == 12) // is IAP connected
			{
				return (IAP.instance.isIAPConnected() ? 1 : 0);
			}
			else if (iapEvent == 13) // query single product
			{
				IAP.instance.querySingleProduct(paramS);
			}
			else if (iapEvent == 14) // is item supported
			{
				return (IAP.nativeIsItemSupported(paramS) ? 1 : 0);
			}
			else if (iapEvent == 15) // has inventory loaded
			{
				return IAP.hasInventoryLoaded() ? 1 : 0;
			}
			else if (iapEvent == 16) // is Google service connected
			{
				return IAP.isGoogleServiceConnected() ? 1 : 0;
			}
			else if (iapEvent == 17) // asynchronous purchase force award
			{
				IAP.instance.forceAsynchronousPurchaseAward();
			}
			else if (iapEvent == 19) // set public key
			{
				// Stores paramS unchanged in a static field of Security; nothing here checks or
				// decodes it.
				Security.BASE64_ENCODED_PUBLIC_KEY = paramS;
			}
			else if (iapEvent == 20) // list single product
			{
				IAP.initSingleProduct(paramS);
			}
			// Commands without their own return, and unrecognised codes, all give 0.
			result = 0;
		}

		return result;
	}
}
