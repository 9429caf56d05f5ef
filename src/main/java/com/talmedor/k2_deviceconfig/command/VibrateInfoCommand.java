/*
 * Replies with a bare JSON boolean that says whether the plug-in's activity reaches a vibrator the
 * device actually has.
 */
package com.talmedor.k2_deviceconfig.command;

import android.content.Context;
import android.os.Vibrator;

import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Reports whether the device has a vibrator.
 */
public class VibrateInfoCommand extends Command {

	public VibrateInfoCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			Vibrator kVibrator = (Vibrator) vPlugin.getActivity()
					.getSystemService(Context.VIBRATOR_SERVICE);
			// A missing service and a service without hardware both give false, not an error.
			vValues = Utility.objectToJson(kVibrator != null && kVibrator.hasVibrator());
			vIsScuccess = true;
			vIsError = false;
		} catch (Exception e) {
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// Pushed on both paths, with the exception text as the value on failure.
		vPlugin.pushResponse(this);
	}

	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}
}
