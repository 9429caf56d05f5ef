package com.talmedor.k2_googlestore.utility;

/**
 * Outcome of an in-app billing call: the store's response code (0 is success, IabHelper's own
 * codes are negative) and a message.
 */
public class IabResult {
	private int vResponse;
	private String vMessage;

	public IabResult(int _response, String _message) {
		vResponse = _response;
		vMessage = _message;
	}

	/**
	 * Only the store's OK code counts as success; every other code, IabHelper's negative ones
	 * included, is a failure.
	 */
	public boolean isSuccess() {
		return vResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + vMessage + " (response: " + vResponse + ")";
	}
}
