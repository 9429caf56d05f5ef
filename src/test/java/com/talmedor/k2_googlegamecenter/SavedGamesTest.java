/*
 * SavedGamesTest saves and loads snapshot slots through the games category, either directly or
 * through the saved-games picker that the plug-in starts for a result. Save data travels
 * Base64-encoded inside the request JSON, and the cover image as an encoded bitmap string or "".
 * Picker tests answer the started activity through pick with a result intent built from
 * Games.Snapshots, which decides which slot is written or read. A cancelled picker is answered as
 * an error for saves and loads alike.
 */
package com.talmedor.k2_googlegamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.unity3d_plugin.PlugInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SavedGamesTest extends PlugInTestCase {
	private static final int GAMES = 0x60000000;
	private static final int SAVE = 0x60000005;
	private static final int LOAD = 0x60000006;

	private static String base64(String _text) {
		// NO_WRAP keeps the encoding on one line with no newlines. The text becomes bytes in the
		// platform's default charset, and data decodes them back the same way.
		return Base64.encodeToString(_text.getBytes(), Base64.NO_WRAP);
	}

	private static String save(boolean _isViewUI, String _name, String _data, String _cover) {
		// vSaveDesc is derived from the data, so a load can show which save it came from, for
		// example "desc of level 3".
		JsonObject kInfo = new JsonObject();
		kInfo.addProperty("vIsViewUI", _isViewUI);
		kInfo.addProperty("vTitleName", "Saves");
		kInfo.addProperty("vSaveName", _name);
		kInfo.addProperty("vSaveDesc", "desc of " + _data);
		kInfo.addProperty("vSaveData", base64(_data));
		kInfo.addProperty("vCoverImageData", _cover);
		return request(GAMES, SAVE, kInfo.toString());
	}

	private static String load(boolean _isViewUI, String _name) {
		JsonObject kInfo = new JsonObject();
		kInfo.addProperty("vIsViewUI", _isViewUI);
		kInfo.addProperty("vTitleName", "Saves");
		kInfo.addProperty("vSaveName", _name);
		return request(GAMES, LOAD, kInfo.toString());
	}

	private JsonObject loaded(int _id) {
		JsonObject kReply = reply(_id);
		assertTrue(kReply.toString(), kReply.get("vIsSuccess").getAsBoolean());
		// The loaded snapshot arrives as a JSON string inside vValue and is parsed into an object
		// here.
		return JsonParser.parseString(kReply.get("vValue").getAsString()).getAsJsonObject();
	}

	private static String data(JsonObject _loaded) {
		return new String(Base64.decode(_loaded.get("vSaveData").getAsString(), Base64.NO_WRAP));
	}

	/** Waits for the saved-games picker and answers it as the user does. */
	private void pick(int _id, int _resultCode, Intent _result) {
		ShadowActivity.IntentForResult kPicker = screen();
		assertEquals(Snapshots.ACTION_SELECT_SNAPSHOT, kPicker.intent.getAction());
		// The plug-in starts the picker with the command's id as the request code, so the result
		// is routed back to that same command.
		assertEquals(_id, kPicker.requestCode);
		shadowOf(vActivity).callOnActivityResult(_id, _resultCode, _result);
	}

	@Test
	public void saveAndLoadDirectlyWithAndWithoutCover() {
		// A 4 by 3 bitmap is saved as the cover. After the round trip, its width of 4 is checked.
		Bitmap kCover = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		send(1, save(false, "slot_a", "level 3", Utility.byteToString(Utility.bitmapToByteArray(kCover))));
		assertEquals("true", reply(1).get("vValue").getAsString());
		// Saved through the sign-in path, without the picker.
		assertNull(shadowOf(vActivity).getNextStartedActivityForResult());
		send(2, load(false, "slot_a"));
		JsonObject kLoaded = loaded(2);
		assertEquals("level 3", data(kLoaded));
		assertEquals("desc of level 3", kLoaded.get("vSaveDesc").getAsString());
		assertEquals("slot_a", kLoaded.get("vSaveName").getAsString());
		assertFalse(kLoaded.get("vIsViewUI").getAsBoolean());
		Bitmap kLoadedCover = Utility.byteArrayToBitmap(Base64.decode(kLoaded.get("vCoverImageData").getAsString(), Base64.NO_WRAP));
		assertEquals(4, kLoadedCover.getWidth());

		send(3, save(false, "slot_b", "level 9", ""));
		assertEquals("true", reply(3).get("vValue").getAsString());
		send(4, load(false, "slot_b"));
		kLoaded = loaded(4);
		assertEquals("level 9", data(kLoaded));
		// A save with an empty cover string loads back with vCoverImageData as "".
		assertEquals("", kLoaded.get("vCoverImageData").getAsString());
		// A loaded slot is closed again, so it loads a second time.
		send(5, load(false, "slot_a"));
		assertEquals("level 3", data(loaded(5)));
	}

	@Test
	public void saveAndLoadThroughThePicker() {
		send(1, save(true, "slot_new", "new game", ""));
		// pickNew answers the picker with a new slot, which is then created under the requested
		// name, slot_new.
		pick(1, Activity.RESULT_OK, Games.Snapshots.pickNew());
		assertEquals("true", reply(1).get("vValue").getAsString());
		assertNotNull(Games.Snapshots.pick("slot_new"));

		send(2, save(true, "slot_other", "picked game", ""));
		// Picking the existing slot_new for a save named slot_other writes into slot_new.
		// slot_other is never created.
		pick(2, Activity.RESULT_OK, Games.Snapshots.pick("slot_new"));
		assertEquals("true", reply(2).get("vValue").getAsString());
		assertNull(Games.Snapshots.pick("slot_other"));

		send(3, load(true, "slot_other"));
		// The load asks for slot_other, but the picker returns slot_new. The loaded name and data
		// therefore come from slot_new.
		pick(3, Activity.RESULT_OK, Games.Snapshots.pick("slot_new"));
		JsonObject kLoaded = loaded(3);
		assertEquals("picked game", data(kLoaded));
		assertEquals("slot_new", kLoaded.get("vSaveName").getAsString());
		assertTrue(kLoaded.get("vIsViewUI").getAsBoolean());

		send(4, save(true, "slot_new", "backed out", ""));
		// Cancelling the picker leaves both the save and the load answered as errors.
		pick(4, Activity.RESULT_CANCELED, null);
		assertTrue(reply(4).get("vIsError").getAsBoolean());
		send(5, load(true, "slot_new"));
		pick(5, Activity.RESULT_CANCELED, null);
		assertTrue(reply(5).get("vIsError").getAsBoolean());
	}
}
