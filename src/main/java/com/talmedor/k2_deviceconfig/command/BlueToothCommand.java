package com.talmedor.k2_deviceconfig.command;

import android.bluetooth.BluetoothAdapter;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Switches Bluetooth on or off; the value is a bare boolean, the reply its state afterwards. A
 * device without Bluetooth is answered as an error.
 */
public class BlueToothCommand extends Command {

	public BlueToothCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			// An empty value gives null, and its unboxing throws, so it is answered as an error.
			boolean kIsEnable = (Boolean) Utility.jsonToObject(vCommandStream.vValue, boolean.class);
			// Null on a device without Bluetooth; the call below then throws and is answered as an
			// error.
			BluetoothAdapter kAdapter = BluetoothAdapter.getDefaultAdapter();
			if (kIsEnable) {
				kAdapter.enable();
			} else {
				kAdapter.disable();
			}
			// enable and disable are asynchronous, so the state read here may still be the old
			// one.
			vValues = Utility.objectToJson(kAdapter.isEnabled());
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// Runs after both paths, so each request gets exactly one response.
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
