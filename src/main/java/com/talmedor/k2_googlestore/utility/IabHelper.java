/*
 * Wraps the Play Store billing service bound through AIDL. startSetup binds it and reports whether
 * billing is supported; the query, purchase and consume calls then go through vService. Owned
 * purchases are read page by page using continuation tokens and are kept only when their signature
 * verifies. A purchase takes two steps: launchPurchaseFlow records the request code, item type and
 * listener, and handleActivityResult must later get the matching result to verify and report it.
 * Background work runs on plain threads, and its listeners are posted to the main looper.
 */
package com.talmedor.k2_googlestore.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.talmedor.k2_corekit.utility.Utility;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (version 3). A purchase counts only when its
 * signature verifies against the store's public key given to the constructor.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The negative codes are made by this helper itself; listeners get them alongside the store's
	 * response codes.
	 */
	public static final int IABHELPER_ERROR = -1000;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context vContext = null;
	private String vBase64PublicKey = null;
	private IInAppBillingService vService = null;
	/**
	 * Bound to the main looper, so results from the worker threads in queryInventoryAsync and
	 * consumeAsync reach their listeners on the UI thread.
	 */
	private Handler vHandler = new Handler(Looper.getMainLooper());
	/**
	 * These three fields hold the one purchase in flight; a new launchPurchaseFlow overwrites
	 * them.
	 */
	private int vRequestCode = 0;
	private String vPurchaseItemType = null;
	private OnIabPurchaseFinishedListener vPurchaseListener = null;

	public IabHelper(Context _context, String _base64PublicKey) {
		// The application context, not the caller's, is kept, and the service is bound on it.
		vContext = _context.getApplicationContext();
		vBase64PublicKey = _base64PublicKey;
	}

	/**
	 * Binds the store's billing service and checks that in-app billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener _listener) {
		ServiceConnection kConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName _name, IBinder _service) {
				// vService is set only here, so every service call depends on this connection
				// having arrived first.
				vService = IInAppBillingService.Stub.asInterface(_service);
				IabResult kResult;
				try {
					int kResponse = vService.isBillingSupported(API_VERSION,
							vContext.getPackageName(), ITEM_TYPE_INAPP);
					kResult = new IabResult(kResponse, "Billing v3 setup");
				} catch (Exception e) {
					kResult = new IabResult(IABHELPER_ERROR, e.toString());
				}
				// The listener gets the store's isBillingSupported code, so 0 means in-app billing
				// is supported for this package.
				_listener.onIabSetupFinished(kResult);
			}

			@Override
			public void onServiceDisconnected(ComponentName _name) {
				vService = null;
			}
		};
		Intent kIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		kIntent.setPackage("com.android.vending");
		// When bindService returns false no connection follows, so the listener is told here and
		// onServiceConnected never runs.
		if (!vContext.bindService(kIntent, kConnection, Context.BIND_AUTO_CREATE)) {
			_listener.onIabSetupFinished(new IabResult(
					BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * The owned purchases and, when asked, the details of the given products; throws on a failure.
	 */
	public Inventory queryInventory(boolean _querySkuDetails, List<String> _moreItemSkus,
			List<String> _moreSubsSkus) throws Exception {
		Inventory kInventory = new Inventory();
		// In-app items and subscriptions go into one inventory; a failure in either throws, and no
		// partial inventory is returned.
		queryPurchases(kInventory, ITEM_TYPE_INAPP);
		queryPurchases(kInventory, ITEM_TYPE_SUBS);
		if (_querySkuDetails) {
			querySkuDetails(kInventory, ITEM_TYPE_INAPP, _moreItemSkus);
			querySkuDetails(kInventory, ITEM_TYPE_SUBS, _moreSubsSkus);
		}
		return kInventory;
	}

	/**
	 * queryInventory off the UI thread; the listener is called back on it.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener _listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult kResult = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory kInventory = null;
				try {
					kInventory = queryInventory(false, null, null);
				} catch (Exception e) {
					// On failure the inventory stays null, so the listener must check the result
					// before using it.
					kResult = new IabResult(IABHELPER_ERROR, e.toString());
				}
				final IabResult kFinalResult = kResult;
				final Inventory kFinalInventory = kInventory;
				vHandler.post(new Runnable() {
					@Override
					public void run() {
						_listener.onQueryInventoryFinished(kFinalResult, kFinalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks the store for its buy screen and starts it for a result under _requestCode;
	 * handleActivityResult finishes the purchase.
	 */
	public void launchPurchaseFlow(Activity _activity, String _sku, int _requestCode,
			String _itemType, OnIabPurchaseFinishedListener _listener, String _developerPayload) {
		try {
			Bundle kBuyIntentBundle = vService.getBuyIntent(API_VERSION,
					vContext.getPackageName(), _sku, _itemType, _developerPayload);
			// A bundle without a response code counts as OK; see getResponseCode.
			int kResponse = getResponseCode(kBuyIntentBundle);
			if (kResponse != BILLING_RESPONSE_RESULT_OK) {
				_listener.onIabPurchaseFinished(new IabResult(kResponse, "Unable to buy item"), null);
				return;
			}
			PendingIntent kPendingIntent = kBuyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored only after the store agreed, so a refused buy leaves any earlier purchase
			// state as it was.
			vRequestCode = _requestCode;
			vPurchaseItemType = _itemType;
			vPurchaseListener = _listener;
			// The result returns to this activity's onActivityResult, which has to pass it on to
			// handleActivityResult.
			_activity.startIntentSenderForResult(kPendingIntent.getIntentSender(), _requestCode,
					new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Clearing the listener means a late result for this request code is not taken as a
			// purchase.
			vPurchaseListener = null;
			_listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, e.toString()), null);
		}
	}

	/**
	 * False for a request that is not this helper's purchase; otherwise reads the purchase from
	 * the result and calls the purchase listener.
	 */
	public boolean handleActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// A second result for the same code is refused, because the first one cleared the
		// listener.
		if (_requestCode != vRequestCode || vPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener kListener = vPurchaseListener;
		// Cleared before the callback, so each purchase is reported once even if the listener
		// starts another.
		vPurchaseListener = null;
		IabResult kResult;
		Purchase kPurchase = null;
		int kResponse = _data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(_data.getExtras());
		// For example, RESULT_CANCELED gives -1005 whatever the data, while RESULT_OK with a
		// response code of 1 in the extras gives a failure carrying 1.
		if (_resultCode != Activity.RESULT_OK || _data == null) {
			kResult = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (kResponse != BILLING_RESPONSE_RESULT_OK) {
			kResult = new IabResult(kResponse, "Problem purchasing item.");
		} else {
			String kData = _data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String kSignature = _data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			try {
				if (!verifyPurchase(kData, kSignature)) {
					throw new Exception("Signature verification failed.");
				}
				// The item type is the one stored by launchPurchaseFlow.
				kPurchase = new Purchase(vPurchaseItemType, kData, kSignature);
				kResult = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (Exception e) {
				kResult = new IabResult(IABHELPER_VERIFICATION_FAILED, e.toString());
			}
		}
		kListener.onIabPurchaseFinished(kResult, kPurchase);
		return true;
	}

	/**
	 * Consumes off the UI thread; the listener is called back on it.
	 */
	public void consumeAsync(final Purchase _purchase, final OnConsumeFinishedListener _listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult kResult;
				try {
					// The binder call is synchronous, which is why it runs on a worker thread.
					int kResponse = vService.consumePurchase(API_VERSION,
							vContext.getPackageName(), _purchase.getToken());
					kResult = new IabResult(kResponse, "Consume " + _purchase.getSku());
				} catch (Exception e) {
					kResult = new IabResult(IABHELPER_ERROR, e.toString());
				}
				final IabResult kFinalResult = kResult;
				vHandler.post(new Runnable() {
					@Override
					public void run() {
						_listener.onConsumeFinished(_purchase, kFinalResult);
					}
				});
			}
		}).start();
	}

	private void queryPurchases(Inventory _inventory, String _itemType) throws Exception {
		// Null asks for the first page; each later request sends the token the last page returned,
		// and the loop stops when the token is null or empty.
		String kContinuationToken = null;
		do {
			Bundle kOwned = vService.getPurchases(API_VERSION, vContext.getPackageName(),
					_itemType, kContinuationToken);
			int kResponse = getResponseCode(kOwned);
			if (kResponse != BILLING_RESPONSE_RESULT_OK) {
				throw new Exception("Error querying owned items: " + kResponse);
			}
			ArrayList<String> kDataList = kOwned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> kSignatureList = kOwned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The two lists are read in step, so signature i belongs to purchase i; a failed
			// signature drops only that purchase.
			for (int i = 0; i < kDataList.size(); ++i) {
				if (verifyPurchase(kDataList.get(i), kSignatureList.get(i))) {
					_inventory.addPurchase(new Purchase(_itemType, kDataList.get(i), kSignatureList.get(i)));
				} else {
					Utility.debugLog(getClass().getName(), "Signature verification failed: " + kDataList.get(i));
				}
			}
			kContinuationToken = kOwned.getString(INAPP_CONTINUATION_TOKEN);
		} while (kContinuationToken != null && !kContinuationToken.isEmpty());
	}

	private void querySkuDetails(Inventory _inventory, String _itemType, List<String> _skus)
			throws Exception {
		// No SKUs means no request at all, not an error.
		if (_skus == null || _skus.isEmpty()) {
			return;
		}
		Bundle kQuery = new Bundle();
		kQuery.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(_skus));
		Bundle kDetails = vService.getSkuDetails(API_VERSION, vContext.getPackageName(), _itemType, kQuery);
		int kResponse = getResponseCode(kDetails);
		if (kResponse != BILLING_RESPONSE_RESULT_OK) {
			throw new Exception("Error querying product details: " + kResponse);
		}
		for (String kJson : kDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			_inventory.addSkuDetails(new SkuDetails(kJson));
		}
	}

	/**
	 * True only when _signature is the SHA1withRSA signature of _data under the store's key.
	 */
	private boolean verifyPurchase(String _data, String _signature) {
		try {
			// The key is decoded on every call, and any failure in decoding or verifying counts as
			// not verified.
			PublicKey kKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(vBase64PublicKey, Base64.DEFAULT)));
			Signature kVerifier = Signature.getInstance("SHA1withRSA");
			kVerifier.initVerify(kKey);
			kVerifier.update(_data.getBytes("UTF-8"));
			return kVerifier.verify(Base64.decode(_signature, Base64.DEFAULT));
		} catch (Exception e) {
			Utility.debugLog("IabHelper", e.toString());
			return false;
		}
	}

	private static int getResponseCode(Bundle _bundle) {
		// A missing bundle and a missing code both count as OK (0).
		Object kCode = _bundle == null ? null : _bundle.get(RESPONSE_CODE);
		if (kCode == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		// Read through Number, so any numeric box type in the bundle works.
		return ((Number) kCode).intValue();
	}
}
