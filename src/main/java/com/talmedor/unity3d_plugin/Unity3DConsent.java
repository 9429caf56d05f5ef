/*
 * Bridges Unity to the command core. Unity calls onRequest with a JSON request, and each response
 * is cleared from the queues by the base class and then forwarded to the Unity object
 * "DevicePlugIn".
 */
package com.talmedor.unity3d_plugin;

import android.app.Activity;

import com.talmedor.k2_deviceconfig.plugin.DeviceConfig;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlestore.plugin.GoogleStore;
import com.unity3d.player.UnityPlayer;

import core.Consent;

public class Unity3DConsent extends Consent {
	private static Unity3DConsent gShared = null;

	public Unity3DConsent(Activity _activity) {
		super(_activity);
		// The latest instance becomes the one shared() returns; before any construction, shared()
		// returns null.
		gShared = this;
	}

	@Override
	public void pushResponse(Integer _commandID, String _value) {
		super.pushResponse(_commandID, _value);
		UnityPlayer.UnitySendMessage("DevicePlugIn", "onReciver", _value);
	}

	@Override
	public void onConenct() {
		super.onConenct();
		pushPlugIn(DeviceConfig.gCategory, new DeviceConfig(this));

		// pushPlugIn ignores keys already present, so a repeated onConenct keeps the first plugin
		// instances.
		pushPlugIn(GoogleStore.gCategory, new GoogleStore(this));
		
		pushPlugIn(GoolgeGameCenter.gCategory, new GoolgeGameCenter(this));
		
	}

	public void onRequest(int _commandID, String _value) {
		pushCommand(_commandID,_value);
	}

	public static Unity3DConsent shared() {
		return gShared;
	}
}
