package com.talmedor.k2_googlestore.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details that IabHelper.queryInventory found.
 */
public class Inventory {
	/**
	 * Both maps are keyed by product id, so there is at most one entry per product.
	 */
	private Map<String, SkuDetails> vSkuDetails = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> vPurchases = new HashMap<String, Purchase>();

	/**
	 * Null for a product that the store doesn't know.
	 */
	public SkuDetails getSkuDetails(String _sku) {
		return vSkuDetails.get(_sku);
	}

	public List<Purchase> getAllPurchases() {
		// A fresh list on each call, in no set order; changing it leaves the inventory as it was.
		return new ArrayList<Purchase>(vPurchases.values());
	}

	void addSkuDetails(SkuDetails _value) {
		vSkuDetails.put(_value.getSku(), _value);
	}

	void addPurchase(Purchase _value) {
		// A second purchase of the same product replaces the first one.
		vPurchases.put(_value.getSku(), _value);
	}
}
