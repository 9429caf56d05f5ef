/*
 * SkuDetails parses a product's details JSON once, in the constructor, into fields and keeps the
 * raw string for toString.
 */
package com.talmedor.k2_googlestore.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them.
 */
public class SkuDetails {
	private String vJson;
	private String vSku;
	private String vType;
	private String vPrice;
	private long vPriceAmountMicros;
	private String vPriceCurrencyCode;
	private String vTitle;
	private String vDescription;

	public SkuDetails(String _json) throws JSONException {
		vJson = _json;
		// Missing keys become "" or 0 through the opt getters. price_amount_micros is in
		// millionths of the currency unit, so "$0.99" comes with 990000. A malformed string throws
		// JSONException.
		JSONObject kJson = new JSONObject(_json);
		vSku = kJson.optString("productId");
		vType = kJson.optString("type");
		vPrice = kJson.optString("price");
		vPriceAmountMicros = kJson.optLong("price_amount_micros");
		vPriceCurrencyCode = kJson.optString("price_currency_code");
		vTitle = kJson.optString("title");
		vDescription = kJson.optString("description");
	}

	public String getSku() {
		return vSku;
	}

	public String getType() {
		return vType;
	}

	public String getPrice() {
		return vPrice;
	}

	public long getPriceAmountMicros() {
		return vPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return vPriceCurrencyCode;
	}

	public String getTitle() {
		return vTitle;
	}

	public String getDescription() {
		return vDescription;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + vJson;
	}
}
