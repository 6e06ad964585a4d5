/*
 * Stand-in for the Play Store's in-app billing service (billing API v3): the service a device's
 * Play Store binds for "com.android.vending.billing.InAppBillingService.BIND". It sells the app's
 * coin packs from a catalogue generated here and keeps the purchases a buyer owns in memory, each
 * signed with a key pair made here (the game server checks signatures against publicKey()).
 * It answers unpaid: getBuyIntent opens no purchase, so nothing is bought. Only test code may make
 * a purchase go through, by overriding paid().
 */
package com.android.vending.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingService extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7,
			ITEM_NOT_OWNED = 8;
	/** The coin packs the app's developer sells, cheapest first: 100 coins cost $0.99, bigger packs less per coin. */
	private static final int[] COIN_PACKS = {100, 200, 300, 500, 1000};

	private final Context mContext;
	private final KeyPair mKeys;
	private final Map<String, JSONObject> mProducts = new LinkedHashMap<>();
	/** purchase token to {sku, purchase data, signature}, until consumed */
	private final Map<String, String[]> mOwned = new LinkedHashMap<>();
	private int mOrders;

	public BillingService(Context context) {
		mContext = context;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			mKeys = generator.generateKeyPair();
			for (int coins : COIN_PACKS) {
				long micros = coins * 9900L * (100 - (coins >= 1000 ? 20 : coins >= 500 ? 10 : 0)) / 100 / 10000 * 10000;
				String sku = "com.cytalix.coins" + coins;
				mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
						.put("price", String.format(Locale.US, "$%.2f", micros / 1e6)).put("price_amount_micros", micros)
						.put("price_currency_code", "USD").put("title", coins + " coins")
						.put("description", coins + " coins for extra transfers and chips"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key the store's purchase signatures verify with. */
	public PublicKey publicKey() {
		return mKeys.getPublic();
	}

	/** Whether the buyer pays for a purchase of sku: never here; test code may override this. */
	protected boolean paid(String sku) {
		return false;
	}

	private int check(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && mContext.getPackageName().equals(packageName) && "inapp".equals(type) ? OK
				: DEVELOPER_ERROR;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		int code = check(apiVersion, packageName, type);
		if (code == OK && (skusBundle == null || skusBundle.getStringArrayList("ITEM_ID_LIST") == null)) {
			code = DEVELOPER_ERROR;
		}
		reply.putInt("RESPONSE_CODE", code);
		if (code == OK) {
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (mProducts.containsKey(sku)) details.add(mProducts.get(sku).toString());
			}
			reply.putStringArrayList("DETAILS_LIST", details);
		}
		return reply;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle reply = new Bundle();
		int code = check(apiVersion, packageName, type);
		if (code == OK && !mProducts.containsKey(sku)) code = ITEM_UNAVAILABLE;
		for (String[] owned : mOwned.values()) if (code == OK && owned[0].equals(sku)) code = ITEM_ALREADY_OWNED;
		if (code == OK && !paid(sku)) code = USER_CANCELED;
		reply.putInt("RESPONSE_CODE", code);
		if (code != OK) return reply;
		try {
			String token = UUID.randomUUID().toString();
			String data = new JSONObject().put("orderId", "GPA.0000-" + (++mOrders)).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload == null ? "" : developerPayload)
					.put("purchaseToken", token).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(mKeys.getPrivate());
			signer.update(data.getBytes(StandardCharsets.UTF_8));
			String signature = Base64.getEncoder().encodeToString(signer.sign());
			mOwned.put(token, new String[]{sku, data, signature});
			// The purchase screen answers the app with the signed purchase.
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", signature);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, screen,
					PendingIntent.FLAG_IMMUTABLE));
		} catch (Exception e) {
			reply.putInt("RESPONSE_CODE", 6);
		}
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle reply = new Bundle();
		int code = check(apiVersion, packageName, type);
		reply.putInt("RESPONSE_CODE", code);
		if (code == OK) {
			ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
			for (String[] owned : mOwned.values()) {
				skus.add(owned[0]);
				data.add(owned[1]);
				signatures.add(owned[2]);
			}
			reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		}
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int code = check(apiVersion, packageName, "inapp");
		if (code != OK) return code;
		return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
