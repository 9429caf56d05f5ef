/*
 * Vibrates the device for the bare JSON number of milliseconds in the request, and replies true
 * once the vibrator has been asked.
 */
package com.talmedor.k2_deviceconfig.command;

import android.content.Context;
import android.os.Vibrator;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Vibrates for the bare number of milliseconds sent.
 */
public class VibrateCommand extends Command {

	public VibrateCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			// An empty value parses to null and unboxing it throws, so the reply is an error and
			// the device does not vibrate.
			long kMilliseconds = (Long) Utility.jsonToObject(vCommandStream.vValue, long.class);
			Vibrator kVibrator = (Vibrator) vPlugin.getActivity()
					.getSystemService(Context.VIBRATOR_SERVICE);
			kVibrator.vibrate(kMilliseconds);
			// The reply says only that the call returned, not how long the device vibrated.
			vValues = Utility.objectToJson(true);
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
