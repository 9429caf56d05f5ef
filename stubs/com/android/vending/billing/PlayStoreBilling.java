/*
 * Stand-in for the Play Store's billing service, which is not on this machine. Product details
 * come from catalog.json beside this file. It answers unpaid: its buy screen is a plain Intent
 * that nobody pays, so a purchase ends as when the user backs out, and it owns no purchases. Only
 * a test's own call to pay() records a paid purchase, signed with the test's key.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class PlayStoreBilling implements IInAppBillingService {
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_UNAVAILABLE = 4;
	private static final int DEVELOPER_ERROR = 5;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;
	private static PlayStoreBilling gShared = null;

	private JSONArray vCatalog;
	/** Owned purchases by token: { type, product id, purchase JSON, signature }. */
	private Map<String, String[]> vOwned = new LinkedHashMap<String, String[]>();
	private int vOrder = 0;

	public static synchronized PlayStoreBilling shared() {
		if (gShared == null) {
			gShared = new PlayStoreBilling();
		}
		return gShared;
	}

	private PlayStoreBilling() {
		try (InputStream kStream = getClass().getResourceAsStream("catalog.json")) {
			vCatalog = new JSONArray(new Scanner(kStream, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new IllegalStateException("catalog.json", e);
		}
	}

	private static boolean isType(String _type) {
		return "inapp".equals(_type) || "subs".equals(_type);
	}

	private JSONObject find(String _sku, String _type) {
		for (int i = 0; i < vCatalog.length(); ++i) {
			JSONObject kItem = vCatalog.optJSONObject(i);
			if (kItem.optString("productId").equals(_sku) && kItem.optString("type").equals(_type)) {
				return kItem;
			}
		}
		return null;
	}

	private static Bundle response(int _code) {
		Bundle kBundle = new Bundle();
		kBundle.putInt("RESPONSE_CODE", _code);
		return kBundle;
	}

	@Override
	public int isBillingSupported(int _apiVersion, String _packageName, String _type) {
		return _apiVersion >= 3 && isType(_type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int _apiVersion, String _packageName, String _type, Bundle _skus) {
		if (!isType(_type) || _skus == null || _skus.getStringArrayList("ITEM_ID_LIST") == null) {
			return response(DEVELOPER_ERROR);
		}
		ArrayList<String> kDetails = new ArrayList<String>();
		for (String kSku : _skus.getStringArrayList("ITEM_ID_LIST")) {
			JSONObject kItem = find(kSku, _type);
			if (kItem != null) {
				kDetails.add(kItem.toString());
			}
		}
		Bundle kBundle = response(OK);
		kBundle.putStringArrayList("DETAILS_LIST", kDetails);
		return kBundle;
	}

	/**
	 * The buy screen: an Intent naming the product, its type, the payload and the app.
	 */
	@Override
	public synchronized Bundle getBuyIntent(int _apiVersion, String _packageName, String _sku,
			String _type, String _developerPayload) {
		if (!isType(_type)) {
			return response(DEVELOPER_ERROR);
		}
		if (find(_sku, _type) == null) {
			return response(ITEM_UNAVAILABLE);
		}
		for (String[] kOwned : vOwned.values()) {
			if (kOwned[1].equals(_sku)) {
				return response(ITEM_ALREADY_OWNED);
			}
		}
		Intent kIntent = new Intent(ACTION_BUY).putExtra("packageName", _packageName)
				.putExtra("productId", _sku).putExtra("type", _type)
				.putExtra("developerPayload", _developerPayload);
		Bundle kBundle = response(OK);
		// Wraps a plain Intent that no store screen answers; the real buy intent opens Google
		// Play's purchase screen.
		kBundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
				ActivityThread.currentApplication(), 0, kIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return kBundle;
	}

	@Override
	public synchronized Bundle getPurchases(int _apiVersion, String _packageName, String _type,
			String _continuationToken) {
		// _continuationToken is ignored: every owned purchase of the type comes in one page with
		// no INAPP_CONTINUATION_TOKEN, while the store splits long lists into pages.
		ArrayList<String> kItems = new ArrayList<String>();
		ArrayList<String> kData = new ArrayList<String>();
		ArrayList<String> kSignatures = new ArrayList<String>();
		for (String[] kOwned : vOwned.values()) {
			if (kOwned[0].equals(_type)) {
				kItems.add(kOwned[1]);
				kData.add(kOwned[2]);
				kSignatures.add(kOwned[3]);
			}
		}
		Bundle kBundle = response(OK);
		kBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", kItems);
		kBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", kData);
		kBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", kSignatures);
		return kBundle;
	}

	@Override
	public synchronized int consumePurchase(int _apiVersion, String _packageName, String _token) {
		return vOwned.remove(_token) != null ? OK : ITEM_NOT_OWNED;
	}

	/**
	 * A test's own call: pays for the buy screen _buyIntent, signing the purchase with _key, and
	 * returns the screen's result data, as the store hands it back.
	 */
	public synchronized Intent pay(Intent _buyIntent, PrivateKey _key) throws Exception {
		++vOrder;
		JSONObject kPurchase = new JSONObject();
		kPurchase.put("orderId", "GPA.0000-" + vOrder);
		kPurchase.put("packageName", _buyIntent.getStringExtra("packageName"));
		kPurchase.put("productId", _buyIntent.getStringExtra("productId"));
		kPurchase.put("purchaseTime", System.currentTimeMillis());
		kPurchase.put("purchaseState", 0);
		kPurchase.put("developerPayload", _buyIntent.getStringExtra("developerPayload"));
		kPurchase.put("purchaseToken", "token-" + vOrder);
		String kData = kPurchase.toString();
		Signature kSigner = Signature.getInstance("SHA1withRSA");
		kSigner.initSign(_key);
		kSigner.update(kData.getBytes("UTF-8"));
		String kSignature = Base64.encodeToString(kSigner.sign(), Base64.NO_WRAP);
		vOwned.put("token-" + vOrder, new String[] { _buyIntent.getStringExtra("type"),
				_buyIntent.getStringExtra("productId"), kData, kSignature });
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", kData)
				.putExtra("INAPP_DATA_SIGNATURE", kSignature);
	}
}
