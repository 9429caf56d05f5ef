/*
 * Purchase parses the store's purchase JSON once, in the constructor, into read-only fields, and
 * keeps the raw JSON string and its signature exactly as they were passed in. The item type comes
 * from the caller, not from the JSON. Every getter returns a field without further work.
 */
package com.talmedor.k2_googlestore.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON, the signature of that JSON and its item type.
 */
public class Purchase {
	private String vItemType;
	private String vOriginalJson;
	private String vSignature;
	private String vOrderId;
	private String vPackageName;
	private String vSku;
	private long vPurchaseTime;
	private int vPurchaseState;
	private String vDeveloperPayload;
	private String vToken;

	public Purchase(String _itemType, String _json, String _signature) throws JSONException {
		vItemType = _itemType;
		vOriginalJson = _json;
		vSignature = _signature;
		// org.json's optString gives "" and optLong and optInt give 0 for a missing key, so a
		// purchase without, for example, "developerPayload" gets an empty payload rather than an
		// exception. Only JSON that does not parse makes the constructor throw.
		JSONObject kJson = new JSONObject(_json);
		vOrderId = kJson.optString("orderId");
		vPackageName = kJson.optString("packageName");
		vSku = kJson.optString("productId");
		vPurchaseTime = kJson.optLong("purchaseTime");
		vPurchaseState = kJson.optInt("purchaseState");
		vDeveloperPayload = kJson.optString("developerPayload");
		vToken = kJson.optString("purchaseToken");
	}

	public String getItemType() {
		return vItemType;
	}

	public String getOrderId() {
		return vOrderId;
	}

	public String getPackageName() {
		return vPackageName;
	}

	public String getSku() {
		return vSku;
	}

	public long getPurchaseTime() {
		return vPurchaseTime;
	}

	public int getPurchaseState() {
		return vPurchaseState;
	}

	public String getDeveloperPayload() {
		return vDeveloperPayload;
	}

	public String getToken() {
		return vToken;
	}

	public String getOriginalJson() {
		return vOriginalJson;
	}

	public String getSignature() {
		return vSignature;
	}

	@Override
	public String toString() {
		// Prints the raw JSON rather than the parsed fields, so the log shows keys that the parsed
		// fields leave out.
		return "PurchaseInfo(type:" + vItemType + "):" + vOriginalJson;
	}
}
