/*
 * Answers a Bluetooth status query at once with a JSON object of two flags: whether a default
 * adapter exists and whether it is on.
 */
package com.talmedor.k2_deviceconfig.command;

import android.bluetooth.BluetoothAdapter;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Reports whether the device has Bluetooth and whether it is on.
 */
public class BlueToothInfoCommand extends Command {
	public class ResponeInfo {
		boolean vIsSupport = false;
		boolean vIsEnable = false;
	}

	public BlueToothInfoCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			BluetoothAdapter kAdapter = BluetoothAdapter.getDefaultAdapter();
			ResponeInfo kResponeInfo = new ResponeInfo();
			// With no default adapter the reply is {"vIsSupport":false,"vIsEnable":false} rather
			// than an error.
			kResponeInfo.vIsSupport = kAdapter != null;
			kResponeInfo.vIsEnable = kAdapter != null && kAdapter.isEnabled();
			vValues = Utility.objectToJson(kResponeInfo);
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// The response is pushed on the error path too, with the exception text as its value.
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
