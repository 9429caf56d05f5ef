/*
 * Base for Robolectric tests that drive the plug-in the way Unity would. Before each test it
 * empties UnityPlayer.gMessages and sets up a fresh UnityPlayerNativeActivity, and after the test
 * it pauses, stops and destroys that activity. Requests are JSON objects carrying a category, code
 * and value, passed with an id to the shared Unity3DConsent. Replies are found in gMessages by
 * matching vCommandID. screen() and reply() keep idling the main looper so posted work can run.
 */
package com.talmedor.unity3d_plugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmedor.k2_corekit.utility.MapSafe;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import core.Consent;
import core.PlugIn;

import java.lang.reflect.Field;

/**
 * Launches UnityPlayerNativeActivity as Android does and sends requests as Unity does; replies are
 * read from Unity's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlugInTestCase {
	protected ActivityController<UnityPlayerNativeActivity> vController;
	protected UnityPlayerNativeActivity vActivity;

	@Before
	public void launch() {
		// The list is cleared under the same lock UnitySendMessage uses, so a reply left over from
		// an earlier test can never match a new id.
		synchronized (UnityPlayer.gMessages) {
			UnityPlayer.gMessages.clear();
		}
		vController = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		vActivity = vController.get();
	}

	@After
	public void destroy() {
		vController.pause().stop().destroy();
	}

	protected static String request(int _category, int _code, Object _value) {
		JsonObject kRequest = new JsonObject();
		kRequest.addProperty("vCategory", _category);
		kRequest.addProperty("vCode", _code);
		// vValue is always a string: a String goes through as is, and anything else becomes its
		// Gson JSON text, so 5 becomes "5".
		kRequest.addProperty("vValue", _value instanceof String ? (String) _value : new Gson().toJson(_value));
		return kRequest.toString();
	}

	protected void send(int _id, String _json) {
		Unity3DConsent.shared().onRequest(_id, _json);
	}

	/** Sends a request and waits for its reply. */
	protected JsonObject ask(int _id, int _category, int _code, Object _value) {
		send(_id, request(_category, _code, _value));
		return reply(_id);
	}

	/** The plug-in that the consent registered under _category. */
	@SuppressWarnings("unchecked")
	protected static <T extends PlugIn> T plugIn(int _category) throws Exception {
		// Reads the consent's private vPlugIns map by reflection, so renaming that field breaks
		// every caller with NoSuchFieldException.
		Field kField = Consent.class.getDeclaredField("vPlugIns");
		kField.setAccessible(true);
		return (T) ((MapSafe<Integer, PlugIn>) kField.get(Unity3DConsent.shared())).get(_category);
	}

	/** Runs the main looper until a command starts a screen for a result (10 s at most). */
	protected ShadowActivity.IntentForResult screen() {
		for (long kEnd = System.currentTimeMillis() + 10000; System.currentTimeMillis() < kEnd;) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult kScreen = shadowOf(vActivity).getNextStartedActivityForResult();
			if (kScreen != null) {
				return kScreen;
			}
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no screen started");
		return null;
	}

	/** Runs the main looper until the reply with _id reaches Unity (10 s at most). */
	protected JsonObject reply(int _id) {
		long kEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < kEnd) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.gMessages) {
				for (String kMessage : UnityPlayer.gMessages) {
					JsonObject kReply = JsonParser.parseString(kMessage).getAsJsonObject();
					// Every message must carry vCommandID; otherwise get returns null and this
					// line throws.
					if (kReply.get("vCommandID").getAsInt() == _id) {
						// Returning right after remove avoids a ConcurrentModificationException,
						// and removing consumes the reply so it can't be matched twice.
						UnityPlayer.gMessages.remove(kMessage);
						return kReply;
					}
				}
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("no reply for " + _id);
		return null;
	}
}
