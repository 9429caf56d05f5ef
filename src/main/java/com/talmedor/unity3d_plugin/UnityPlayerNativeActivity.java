/*
 * Hosts the Unity player and ties the command core to the Activity lifecycle. onCreate builds the
 * Unity3DConsent and connects it, which registers the plugins. Each later callback reaches that
 * instance through shared(), guarded for null, and Consent passes it on to the plugins.
 */
package com.talmedor.unity3d_plugin;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Unity3DConsent kUnity3DConsent = new Unity3DConsent(this);
		kUnity3DConsent.onCreate();
		kUnity3DConsent.onConenct();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onResume(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onStop(this);
		}
	}

	@Override
	protected void onDestroy() {

		// Plugins get onDestroy, then onDispose clears the plugins and queues and cancels the
		// worker thread, all before the Unity activity itself is torn down.
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onDestroy(this);
		}
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onDispose();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Plugins see the result before the Unity activity does.
		if (Unity3DConsent.shared() != null) {
			Unity3DConsent.shared().onActivityResult(this, requestCode,
					resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
