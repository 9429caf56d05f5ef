/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine. A connection's outcome.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_FAILED = 17;

	private int vErrorCode;
	private PendingIntent vResolution;

	public ConnectionResult(int _errorCode, PendingIntent _resolution) {
		vErrorCode = _errorCode;
		vResolution = _resolution;
	}

	public int getErrorCode() {
		return vErrorCode;
	}

	/**
	 * True when the client asks for a screen (for example a sign-in screen) to resolve it.
	 */
	public boolean hasResolution() {
		return vResolution != null;
	}

	public void startResolutionForResult(Activity _activity, int _requestCode)
			throws IntentSender.SendIntentException {
		// With no resolution this throws NullPointerException; the real one then does nothing.
		_activity.startIntentSenderForResult(vResolution.getIntentSender(), _requestCode, null, 0, 0, 0);
	}
}
