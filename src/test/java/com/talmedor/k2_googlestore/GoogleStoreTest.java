/*
 * GoogleStoreTest runs product lookups, purchases, ownership queries, consumption and version
 * checks through the store category against the PlayStoreBilling class on the test classpath.
 * Purchases are signed with an RSA key pair made per test, and its public key goes Base64-encoded
 * in each request's vBase64. A purchase starts a buy screen, which buyScreen waits for. pay
 * answers it under the command's id with data signed by a chosen private key. A different key or a
 * changed payload must make the purchase fail.
 */
package com.talmedor.k2_googlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBilling;
import com.android.vending.market.MarketPageServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmedor.k2_googlestore.utility.MarketVersionChecker;
import com.talmedor.unity3d_plugin.PlugInTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

public class GoogleStoreTest extends PlugInTestCase {
	/**
	 * The store category. The codes below select buy, consume and owned purchases, while product
	 * info and versions use their codes inline.
	 */
	private static final int STORE = 0x40000000;
	private static final int BUY = 0x40000002;
	private static final int CONSUME = 0x40000003;
	private static final int OWNED = 0x40000004;

	private static JsonElement value(JsonObject _reply) {
		assertTrue(_reply.toString(), _reply.get("vIsSuccess").getAsBoolean());
		// vValue is itself JSON text, returned as an element because some commands answer with an
		// array and others with an object.
		return JsonParser.parseString(_reply.get("vValue").getAsString());
	}

	private static JsonObject info(String _base64) {
		JsonObject kInfo = new JsonObject();
		kInfo.addProperty("vBase64", _base64);
		return kInfo;
	}

	private static JsonObject buy(String _base64, String _sku, String _payload) {
		JsonObject kInfo = info(_base64);
		// vDevelopPayload is the payload that a successful purchase must carry back as
		// vDeveloperPayload.
		kInfo.addProperty("vProductID", _sku);
		kInfo.addProperty("vDevelopPayload", _payload);
		kInfo.addProperty("vProductType", "inapp");
		return kInfo;
	}

	/** Waits for the store's buy screen, started for a result under the command's id (10 s at most). */
	private Intent buyScreen(int _id) {
		Intent kScreen = null;
		// The main looper is idled repeatedly until an activity has started or 10 seconds have
		// passed. If none starts, kScreen stays null and the next line throws, failing the test.
		for (long kEnd = System.currentTimeMillis() + 10000; kScreen == null && System.currentTimeMillis() < kEnd;) {
			shadowOf(Looper.getMainLooper()).idle();
			kScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(PlayStoreBilling.ACTION_BUY, kScreen.getAction());
		// The purchase is started for a result with the command's id as its request code.
		assertEquals(_id, shadowOf(vActivity).getLastIntentSenderRequest().requestCode);
		return kScreen;
	}

	private void pay(int _id, Intent _screen, KeyPair _keys) throws Exception {
		// The billing class builds the result intent, signed with the given private key, and it is
		// delivered to the activity as RESULT_OK.
		shadowOf(vActivity).callOnActivityResult(_id, Activity.RESULT_OK,
				PlayStoreBilling.shared().pay(_screen, _keys.getPrivate()));
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator kGenerator = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit RSA pair. Each test uses its own key, so signatures never carry over.
		kGenerator.initialize(1024);
		return kGenerator.generateKeyPair();
	}

	@Test
	public void productInfoForKnownProductsAndErrorForUnknown() {
		JsonObject kInfo = info("");
		JsonArray kIds = new JsonArray();
		kIds.add("gem_100");
		kIds.add("gem_500");
		kInfo.add("vProductIDs", kIds);
		// Products come back in the order of the requested ids, so index 0 is gem_100.
		JsonArray kProducts = value(ask(1, STORE, 0x40000001, kInfo.toString())).getAsJsonArray();
		assertEquals(2, kProducts.size());
		JsonObject kGem = kProducts.get(0).getAsJsonObject();
		assertEquals("gem_100", kGem.get("vProductId").getAsString());
		assertEquals("$0.99", kGem.get("vPrice").getAsString());
		// $0.99 times 1,000,000 gives 990000 micros, returned as a string.
		assertEquals("990000", kGem.get("vPrice_Amount_Micros").getAsString());
		assertEquals("USD", kGem.get("vPrice_Currency_Code").getAsString());
		assertEquals("inapp", kGem.get("vType").getAsString());
		assertEquals("500 Gems", kProducts.get(1).getAsJsonObject().get("vTitle").getAsString());
		// One unknown id makes the whole lookup an error, not a shorter list.
		kIds.add("no_such_item");
		assertTrue(ask(2, STORE, 0x40000001, kInfo.toString()).get("vIsError").getAsBoolean());
	}

	@Test
	public void purchaseOwnAndConsume() throws Exception {
		KeyPair kKeys = keys();
		String kBase64 = Base64.encodeToString(kKeys.getPublic().getEncoded(), Base64.NO_WRAP);
		String kOwnedRequest = info(kBase64).toString();
		assertEquals(0, value(ask(1, STORE, OWNED, kOwnedRequest)).getAsJsonArray().size());

		send(2, request(STORE, BUY, buy(kBase64, "gem_100", "p-2").toString()));
		buyScreen(2);
		// A cancelled buy screen is answered as an error.
		shadowOf(vActivity).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		assertTrue(reply(2).get("vIsError").getAsBoolean());

		send(3, request(STORE, BUY, buy(kBase64, "gem_100", "p-3").toString()));
		pay(3, buyScreen(3), kKeys);
		JsonObject kBought = value(reply(3)).getAsJsonObject();
		assertEquals("gem_100", kBought.get("vProductId").getAsString());
		assertEquals("p-3", kBought.get("vDeveloperPayload").getAsString());
		assertEquals("inapp", kBought.get("vType").getAsString());
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), kBought.get("vPackageName").getAsString());
		assertFalse(kBought.get("vPurchaseToken").getAsString().isEmpty());

		JsonArray kOwned = value(ask(4, STORE, OWNED, kOwnedRequest)).getAsJsonArray();
		assertEquals(1, kOwned.size());
		// The owned purchase is the one just bought, matched by its purchase token.
		assertEquals(kBought.get("vPurchaseToken"), kOwned.get(0).getAsJsonObject().get("vPurchaseToken"));

		JsonObject kConsume = info(kBase64);
		kConsume.add("vBuyProductInfo", kBought);
		// Consuming returns the purchase and removes it from the owned list. A second consume of
		// the same purchase is an error.
		assertEquals("gem_100", value(ask(5, STORE, CONSUME, kConsume.toString())).getAsJsonObject().get("vProductId").getAsString());
		assertEquals(0, value(ask(6, STORE, OWNED, kOwnedRequest)).getAsJsonArray().size());
		assertTrue(ask(7, STORE, CONSUME, kConsume.toString()).get("vIsError").getAsBoolean());

		send(8, request(STORE, BUY, buy(kBase64, "potion", "p-8").toString()));
		// The purchase is signed by a fresh key pair, not the one whose public key was sent, so
		// verification fails.
		pay(8, buyScreen(8), keys());
		assertTrue(reply(8).get("vIsError").getAsBoolean());

		send(9, request(STORE, BUY, buy(kBase64, "elixir", "p-9").toString()));
		// The payload in the result no longer matches "p-9". The error text names
		// verifyDeveloperPayload.
		pay(9, buyScreen(9).putExtra("developerPayload", "someone-else"), kKeys);
		JsonObject kReply = reply(9);
		assertTrue(kReply.get("vIsError").getAsBoolean());
		assertTrue(kReply.get("vValue").getAsString().contains("verifyDeveloperPayload"));
	}

	@Test
	public void appVersionFromManifestAndStorePage() throws Exception {
		MarketPageServer kServer = new MarketPageServer(0);
		// MarketVersionChecker reads this property before its default address, so the version
		// fetch goes to the local server.
		System.setProperty(MarketVersionChecker.gMarketUrlProperty, kServer.url());
		try {
			JsonObject kVersions = value(ask(1, STORE, 0x40000005, "")).getAsJsonObject();
			assertEquals("1.0.0", kVersions.get("vAppVersion").getAsString());
			// The app version comes from the manifest and the store version from the served page.
			assertEquals("1.0.1", kVersions.get("vStoreAppVersion").getAsString());
			assertNotNull(MarketVersionChecker.getMarketVersionFast(RuntimeEnvironment.getApplication().getPackageName()));
		} finally {
			// The server is stopped before the second request, so that fetch fails.
			kServer.stop();
		}
		// A failed fetch: the command's catch answers with empty versions.
		JsonObject kVersions = value(ask(2, STORE, 0x40000005, "")).getAsJsonObject();
		assertEquals("", kVersions.get("vStoreAppVersion").getAsString());
		assertEquals("", kVersions.get("vAppVersion").getAsString());
		// Cleared so that later tests fetch from the default address again.
		System.clearProperty(MarketVersionChecker.gMarketUrlProperty);
	}
}
