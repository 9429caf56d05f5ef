package com.talmedor.k2_googlegamecenter.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talmedor.k2_corekit.utility.Utility;

/**
 * Signs the player in to Play Games and keeps the client connected while the activity runs; the
 * listener hears each sign-in's outcome once.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code of the sign-in screen that GameHelper starts where the client asks for one.
	 */
	public static final int RC_RESOLVE = 9001;
	/**
	 * Activity result code of a failure that no screen answered.
	 */
	public static final int RESULT_CODE_UNDEFINED = -100;

	public interface GameHelperListener {
		public void onSignInFailed();

		public void onSignInSucceeded();
	}

	/**
	 * Why a sign-in failed: the service's error code and the sign-in screen's result code.
	 */
	public static class SignInFailureReason {
		private int vServiceErrorCode;
		private int vActivityResultCode;

		public SignInFailureReason(int _serviceErrorCode, int _activityResultCode) {
			vServiceErrorCode = _serviceErrorCode;
			vActivityResultCode = _activityResultCode;
		}

		public int getServiceErrorCode() {
			return vServiceErrorCode;
		}

		public int getActivityResultCode() {
			return vActivityResultCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode:" + vServiceErrorCode
					+ ", activityResultCode:" + vActivityResultCode + ")";
		}
	}

	private Activity vActivity = null;
	private int vRequestedClients = 0;
	private boolean vIsDebugLog = false;
	private GoogleApiClient vApiClient = null;
	private GameHelperListener vListener = null;
	private boolean vIsSetupDone = false;
	private boolean vIsExpectingResolution = false;
	private SignInFailureReason vSignInFailureReason = null;
	private String vInvitationId = null;

	public GameHelper(Activity _activity, int _clients) {
		vActivity = _activity;
		vRequestedClients = _clients;
	}

	public void enableDebugLog(boolean _enabled) {
		vIsDebugLog = _enabled;
	}

	private void log(String _message) {
		if (vIsDebugLog) {
			Utility.debugLog(getClass().getName(), _message);
		}
	}

	/**
	 * Builds the client for the asked clients; call once, before any sign-in.
	 */
	public void setup(GameHelperListener _listener) {
		log("setup clients " + vRequestedClients);
		vListener = _listener;
		vApiClient = new GoogleApiClient.Builder(vActivity, this, this).build();
		vIsSetupDone = true;
	}

	public void setGameHelperListener(GameHelperListener _listener) {
		vListener = _listener;
	}

	public boolean isSetupDone() {
		return vIsSetupDone;
	}

	public GoogleApiClient getApiClient() {
		return vApiClient;
	}

	public void onStart(Activity _activity) {
		vActivity = _activity;
		// While the sign-in screen is up, onStart does not connect; onActivityResult connects once
		// the screen returns RESULT_OK.
		if (!vApiClient.isConnected() && !vIsExpectingResolution) {
			vApiClient.connect();
		}
	}

	public void onStop() {
		vApiClient.disconnect();
	}

	/**
	 * Tells the listener at once when connected; otherwise connects and tells it the outcome.
	 */
	public void beginUserInitiatedSignIn() {
		// Already connected: the listener hears success without reconnecting.
		if (vApiClient.isConnected()) {
			notifyListener(true);
			return;
		}
		// Clears the reason from an earlier attempt, so hasSignInError speaks only of this one.
		vSignInFailureReason = null;
		vApiClient.connect();
	}

	/**
	 * The result of the sign-in screen that GameHelper started; other results are not its own.
	 */
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// Results under other request codes are left to the activity's other handlers.
		if (_requestCode != RC_RESOLVE) {
			return;
		}
		// Cleared on every outcome, so a later onStart may connect again.
		vIsExpectingResolution = false;
		if (_resultCode == Activity.RESULT_OK) {
			vApiClient.connect();
		} else {
			// A user who backs out gives RESULT_CANCELED here, reported as SIGN_IN_FAILED.
			vSignInFailureReason = new SignInFailureReason(ConnectionResult.SIGN_IN_FAILED, _resultCode);
			notifyListener(false);
		}
	}

	public boolean isSignedIn() {
		return vApiClient != null && vApiClient.isConnected();
	}

	public void signOut() {
		log("signOut");
		vApiClient.disconnect();
	}

	public void disconnect() {
		vApiClient.disconnect();
	}

	public void reconnectClient() {
		vApiClient.reconnect();
	}

	public boolean hasSignInError() {
		return vSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return vSignInFailureReason;
	}

	/**
	 * The invitation that the connection brought, or null.
	 */
	public String getInvitationId() {
		return vInvitationId;
	}

	public Dialog makeSimpleDialog(String _message) {
		return new AlertDialog.Builder(vActivity).setMessage(_message)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String _title, String _message) {
		return new AlertDialog.Builder(vActivity).setTitle(_title).setMessage(_message)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	@Override
	public void onConnected(Bundle _connectionHint) {
		log("onConnected");
		vSignInFailureReason = null;
		// The hint may be null; the invitation is then null too.
		vInvitationId = _connectionHint == null ? null
				: _connectionHint.getString(GoogleApiClient.EXTRA_INVITATION);
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int _cause) {
		log("onConnectionSuspended " + _cause);
		// A suspended connection is reconnected at once; the listener hears only when it connects
		// again.
		vApiClient.connect();
	}

	/**
	 * Starts the sign-in screen where the client asks for one; otherwise the sign-in failed.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult _result) {
		log("onConnectionFailed " + _result.getErrorCode());
		if (_result.hasResolution()) {
			try {
				// Set before the screen starts, so the onStart that follows when the user comes
				// back does not connect while the result is still due.
				vIsExpectingResolution = true;
				_result.startResolutionForResult(vActivity, RC_RESOLVE);
				return;
			} catch (Exception e) {
				// A screen that cannot start falls through to a failure without one.
				vIsExpectingResolution = false;
			}
		}
		// RESULT_CODE_UNDEFINED marks that no screen answered this failure.
		vSignInFailureReason = new SignInFailureReason(_result.getErrorCode(), RESULT_CODE_UNDEFINED);
		notifyListener(false);
	}

	private void notifyListener(boolean _isSuccess) {
		// With no listener the outcome is dropped; getSignInError still holds a failure.
		if (vListener == null) {
			return;
		}
		if (_isSuccess) {
			vListener.onSignInSucceeded();
		} else {
			vListener.onSignInFailed();
		}
	}
}
