/*
 * Replies with the active network's connection flag and type name as a JSON object, read from the
 * connectivity service of the plug-in's activity.
 */
package com.talmedor.k2_deviceconfig.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Reports the active network; no network is reported as not connected.
 */
public class NetworkInfoCommand extends Command {
	public class ResponeInfo {
		boolean vIsConnected = false;
		String vType = "";
	}

	public NetworkInfoCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			ConnectivityManager kManager = (ConnectivityManager) vPlugin.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo kNetworkInfo = kManager.getActiveNetworkInfo();
			ResponeInfo kResponeInfo = new ResponeInfo();
			// With no active network the defaults stand, giving {"vIsConnected":false,"vType":""}.
			if (kNetworkInfo != null) {
				// The flag comes from isConnected, because an active network can still be reported
				// as not connected.
				kResponeInfo.vIsConnected = kNetworkInfo.isConnected();
				kResponeInfo.vType = kNetworkInfo.getTypeName();
			}
			vValues = Utility.objectToJson(kResponeInfo);
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// Pushed whether the lookup succeeded or threw, so every call gets one response.
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
