package com.talmedor.unity3d_plugin;

import android.app.Activity;

import com.talmedor.k2_deviceconfig.plugin.DeviceConfig;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlestore.plugin.GoogleStore;
import com.unity3d.player.UnityPlayer;

import core.Consent;
import core.PlugIn;

/**
 * Consent that bridges Unity and the plugins; responses go back to Unity by message.
 */
public class Unity3DConsent extends Consent {
	private static Unity3DConsent gShared = null;

	public Unity3DConsent(Activity _activity) {
		super(_activity);
		// The last constructed instance becomes the one shared() returns.
		gShared = this;
	}

	@Override
	public void pushResponse(Integer _commandID, String _value) {
		super.pushResponse(_commandID, _value);
		// The base call runs first so the command leaves the queues before Unity gets its reply.
		UnityPlayer.UnitySendMessage("DevicePlugIn", "onReciver", _value);
	}

	/**
	 * Registers each plugin once per key; a second push under a taken key is ignored.
	 */
	@Override
	public void onConenct() {
		super.onConenct();
		PlugIn kPlugIn = null;
		kPlugIn = new DeviceConfig(this);
		pushPlugIn(0x10000000, kPlugIn);

		kPlugIn = new GoogleStore(this);
		pushPlugIn(GoogleStore.gCategory, kPlugIn);
		
		kPlugIn = new GoolgeGameCenter(this);
		pushPlugIn(0x60000000, kPlugIn);
		
	}

	public void onRequest(int _commandID, String _value) {
		pushCommand(_commandID,_value);
	}

	/**
	 * Returns null until a consent has been constructed.
	 */
	public static Unity3DConsent shared() {
		return gShared;
	}
}
