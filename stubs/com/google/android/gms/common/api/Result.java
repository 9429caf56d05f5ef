/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
