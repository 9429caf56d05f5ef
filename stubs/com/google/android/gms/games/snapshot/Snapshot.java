/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose saved-games service is not on this machine. An open snapshot.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private SnapshotMetadata vMetadata;
	private SnapshotContents vContents;

	Snapshot(SnapshotMetadata _metadata, SnapshotContents _contents) {
		vMetadata = _metadata;
		vContents = _contents;
	}

	public SnapshotMetadata getMetadata() {
		return vMetadata;
	}

	public SnapshotContents getSnapshotContents() {
		return vContents;
	}
}
