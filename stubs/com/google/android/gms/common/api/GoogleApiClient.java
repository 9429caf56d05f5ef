/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine. Connecting signs in one local player,
 * told on the main thread, unless a test's own call has set gRefuseSignIn.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	/** Set by a test to make the sign-in service refuse. */
	public static volatile boolean gRefuseSignIn = false;
	/** Set by a test: the invitation that the next connection brings, or null. */
	public static volatile String gInvitationId = null;
	public static final String EXTRA_INVITATION = "invitation";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks vCallbacks;
		private OnConnectionFailedListener vFailedListener;

		public Builder(Context _context, ConnectionCallbacks _callbacks,
				OnConnectionFailedListener _failedListener) {
			vCallbacks = _callbacks;
			vFailedListener = _failedListener;
		}

		/**
		 * Builds with no addApi call, where the real builder throws IllegalStateException.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(vCallbacks, vFailedListener);
		}
	}

	private ConnectionCallbacks vCallbacks;
	private OnConnectionFailedListener vFailedListener;
	private Handler vHandler = new Handler(Looper.getMainLooper());
	private volatile boolean vIsConnected = false;
	private volatile boolean vIsConnecting = false;

	private GoogleApiClient(ConnectionCallbacks _callbacks, OnConnectionFailedListener _failedListener) {
		vCallbacks = _callbacks;
		vFailedListener = _failedListener;
	}

	public boolean isConnected() {
		return vIsConnected;
	}

	public boolean isConnecting() {
		return vIsConnecting;
	}

	public void connect() {
		if (vIsConnected || vIsConnecting) {
			return;
		}
		vIsConnecting = true;
		vHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!vIsConnecting) {
					return;
				}
				vIsConnecting = false;
				if (gRefuseSignIn) {
					vFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED, null));
					return;
				}
				vIsConnected = true;
				Bundle kHint = new Bundle();
				kHint.putString(EXTRA_INVITATION, gInvitationId);
				vCallbacks.onConnected(kHint);
			}
		});
	}

	public void disconnect() {
		vIsConnected = false;
		vIsConnecting = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}
}
