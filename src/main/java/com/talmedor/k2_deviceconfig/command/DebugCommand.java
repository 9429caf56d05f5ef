package com.talmedor.k2_deviceconfig.command;

import com.talmedor.k2_corekit.utility.Define;
import com.talmedor.k2_corekit.utility.Utility;

import core.Command;
import core.CommandStream;
import core.PlugIn;

/**
 * Switches the plug-in's debug log; the value is a bare boolean, the reply the flag now in force.
 */
public class DebugCommand extends Command {

	public DebugCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onParser() {
		super.onParser();
		try {
			// A value that fails to parse throws before the assignment, so the flag keeps its
			// value.
			Define.gDebug = (Boolean) Utility.jsonToObject(vCommandStream.vValue, boolean.class);
			// Reads the flag back, so the reply shows the value in force.
			vValues = Utility.objectToJson(Define.gDebug);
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
