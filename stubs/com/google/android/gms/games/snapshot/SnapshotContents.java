/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose saved-games service is not on this machine. A snapshot's data.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
	byte[] vData;

	SnapshotContents(byte[] _data) {
		vData = _data;
	}

	public boolean writeBytes(byte[] _data) {
		vData = _data.clone();
		return true;
	}

	public byte[] readFully() throws IOException {
		return vData.clone();
	}
}
