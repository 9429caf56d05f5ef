/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine. A call's status code.
 */
package com.google.android.gms.common.api;

public class Status implements Result {
	private int vStatusCode;

	public Status(int _statusCode) {
		vStatusCode = _statusCode;
	}

	public boolean isSuccess() {
		return vStatusCode <= 0;
	}

	public int getStatusCode() {
		return vStatusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
