/*
 * Checks a purchase's store signature against the public key the game set, and accepts the
 * purchase only if that check passes.
 */
package com.nordanix.googleiap;

import android.text.TextUtils;
import android.util.Base64;

import com.nordanix.android.iap.Debug;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of a purchase against the app's public key.
 */
public class Security
{
	/** The app's base64 X.509 RSA public key, set by the game (event 19). */
	public static String BASE64_ENCODED_PUBLIC_KEY;

	/** True only when signature is the key's SHA1withRSA signature of signedData. */
	public static boolean verifyPurchase(String signedData, String signature)
	{
		// Until a key is set every purchase fails, which is why the tests' buys before event 19
		// answer BP_FAILED.
		if (signedData == null || TextUtils.isEmpty(signature) || TextUtils.isEmpty(BASE64_ENCODED_PUBLIC_KEY))
		{
			Debug.log("Purchase verification failed: missing data, signature or key");
			return false;
		}
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(BASE64_ENCODED_PUBLIC_KEY, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The data is taken as bytes in the platform default charset, the same way the
			// BillingClient in stubs signs it.
			sig.update(signedData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
			{
				return true;
			}
			Debug.log("Purchase verification failed: signature does not match");
		}
		catch (Exception e)
		{
			Debug.log("Purchase verification failed: ", e);
		}
		return false;
	}
}
