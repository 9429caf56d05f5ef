/*
 * Turns Wi-Fi on or off from a bare JSON boolean in the request and replies with the state the
 * Wi-Fi manager reports right after the call.
 */
package com.talmedor.k2_deviceconfig.command;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Switches Wi-Fi on or off; the value is a bare boolean, the reply Wi-Fi's state afterwards.
 */
public class NetworkCommand extends Command {

	public NetworkCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			// An empty value parses to null and unboxing it throws, and strict parsing rejects
			// text such as yes, so both end as an error reply.
			boolean kIsEnable = (Boolean) Utility.jsonToObject(vCommandStream.vValue, boolean.class);
			WifiManager kManager = (WifiManager) vPlugin.getActivity().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			kManager.setWifiEnabled(kIsEnable);
			vValues = Utility.objectToJson(kManager.isWifiEnabled());
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// Pushed on both paths, so every call of onParser yields exactly one response.
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
