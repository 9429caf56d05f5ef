/*
 * DeviceConfigTest drives the device-configuration commands through the plug-in test case's
 * request queue and checks each reply against the shadowed Android service it should have changed.
 * Replies are JSON objects whose vValue holds either a plain "true" or "false" or a nested JSON
 * string, which value unwraps after asserting success. Error cases check vIsError and, for one
 * case, the exception text carried in vValue.
 */
package com.talmedor.k2_deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmedor.k2_corekit.utility.Define;
import com.talmedor.unity3d_plugin.PlugInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class DeviceConfigTest extends PlugInTestCase {
	/**
	 * The category that every command in this test is sent under. The individual codes follow it
	 * in each call.
	 */
	private static final int CATEGORY = 0x10000000;

	private JsonObject value(JsonObject _reply) {
		// The reply's text is the assertion message, so a failed command shows its error in the
		// test output.
		assertTrue(_reply.toString(), _reply.get("vIsSuccess").getAsBoolean());
		return JsonParser.parseString(_reply.get("vValue").getAsString()).getAsJsonObject();
	}

	@Test
	public void debugSwitchesTheFlag() {
		// Code 0x10000001 sets Define.gDebug to the boolean it is sent and echoes that boolean
		// back as a string.
		assertEquals("true", ask(1, CATEGORY, 0x10000001, true).get("vValue").getAsString());
		assertTrue(Define.gDebug);
		assertEquals("false", ask(2, CATEGORY, 0x10000001, false).get("vValue").getAsString());
		assertFalse(Define.gDebug);
	}

	@Test
	public void networkInfoReportsTheActiveNetwork() {
		JsonObject kInfo = value(ask(1, CATEGORY, 0x10000002, ""));
		assertTrue(kInfo.get("vIsConnected").getAsBoolean());
		ConnectivityManager kManager = (ConnectivityManager) vActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network in the shadowed ConnectivityManager, the same query must now
		// report vIsConnected false.
		shadowOf(kManager).setActiveNetworkInfo(null);
		assertFalse(value(ask(2, CATEGORY, 0x10000002, "")).get("vIsConnected").getAsBoolean());
	}

	@Test
	public void networkSwitchesWifi() {
		WifiManager kWifi = (WifiManager) vActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched off first and then on, so each assertion sees a real change in the
		// shadowed WifiManager.
		assertEquals("false", ask(1, CATEGORY, 0x10000003, false).get("vValue").getAsString());
		assertFalse(kWifi.isWifiEnabled());
		assertEquals("true", ask(2, CATEGORY, 0x10000003, true).get("vValue").getAsString());
		assertTrue(kWifi.isWifiEnabled());
	}

	@Test
	public void bluetoothInfoAndSwitch() {
		// The adapter is disabled first, so that the info query reports vIsEnable false before
		// code 0x10000005 turns it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		JsonObject kInfo = value(ask(1, CATEGORY, 0x10000004, ""));
		assertTrue(kInfo.get("vIsSupport").getAsBoolean());
		assertFalse(kInfo.get("vIsEnable").getAsBoolean());
		assertEquals("true", ask(2, CATEGORY, 0x10000005, true).get("vValue").getAsString());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(value(ask(3, CATEGORY, 0x10000004, "")).get("vIsEnable").getAsBoolean());
	}

	@Test
	public void vibrateInfoAndVibrate() {
		assertEquals("true", ask(1, CATEGORY, 0x10000006, "").get("vValue").getAsString());
		assertEquals("true", ask(2, CATEGORY, 0x10000007, 250).get("vValue").getAsString());
		Vibrator kVibrator = (Vibrator) vActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// The 250 sent as the request value reaches the shadowed Vibrator as its duration in
		// milliseconds.
		assertEquals(250, shadowOf(kVibrator).getMilliseconds());
	}

	@Test
	public void failuresAreAnsweredAsErrors() {
		// "yes" and "long" are not the boolean and number these codes need, so both are answered
		// as errors.
		assertTrue(ask(1, CATEGORY, 0x10000003, "yes").get("vIsError").getAsBoolean());
		assertTrue(ask(2, CATEGORY, 0x10000007, "long").get("vIsError").getAsBoolean());
		// This Robolectric switch is static, and the finally block restores it so that later tests
		// still see a Bluetooth adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		try {
			assertFalse(value(ask(3, CATEGORY, 0x10000004, "")).get("vIsSupport").getAsBoolean());
			JsonObject kReply = ask(4, CATEGORY, 0x10000005, true);
			assertTrue(kReply.get("vIsError").getAsBoolean());
			// Without an adapter, the switch command fails, and its reply carries the exception's
			// text.
			assertTrue(kReply.get("vValue").getAsString().contains("NullPointerException"));
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}
}
