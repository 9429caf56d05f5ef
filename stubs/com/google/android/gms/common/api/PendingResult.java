/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine. The stand-in's calls finish at once, so await() hands the result back.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private R vResult;

	public PendingResult(R _result) {
		vResult = _result;
	}

	public R await() {
		// Returns at once even on the main thread, where the real await() throws
		// IllegalStateException.
		return vResult;
	}
}
