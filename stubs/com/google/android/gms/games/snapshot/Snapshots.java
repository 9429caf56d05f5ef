/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose saved-games service is not on this machine. Each snapshot (name, data,
 * description, cover) is kept in memory, so what is saved loads back; a cover is written to a PNG
 * file and served through its file Uri. A snapshot stays open until it is committed or discarded,
 * and opening it again meanwhile is a conflict. The saved-games picker is an Intent started for a
 * result; pick() and pickNew() give the result of picking a slot, as the picker hands it back.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
	public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SHOW_SELECT_SNAPSHOT";

	public interface OpenSnapshotResult extends Result {
		Snapshot getSnapshot();
	}

	public interface CommitSnapshotResult extends Result {
	}

	private Map<String, Snapshot> vSaved = new HashMap<String, Snapshot>();
	private Set<String> vOpen = new HashSet<String>();

	public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient _client,
			String _name, boolean _createIfMissing) {
		Games.checkConnected(_client);
		Snapshot kSaved = vSaved.get(_name);
		final Status kStatus = new Status(vOpen.contains(_name) ? GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT
				: kSaved != null || _createIfMissing ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND);
		if (kStatus.isSuccess()) {
			vOpen.add(_name);
		}
		final Snapshot kSnapshot = kSaved != null
				? new Snapshot(kSaved.getMetadata(), new SnapshotContents(kSaved.getSnapshotContents().vData))
				: new Snapshot(new SnapshotMetadata(_name, _name, "", null), new SnapshotContents(new byte[0]));
		return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
			@Override
			public Status getStatus() {
				return kStatus;
			}

			@Override
			public Snapshot getSnapshot() {
				return kStatus.isSuccess() ? kSnapshot : null;
			}
		});
	}

	public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient _client,
			Snapshot _snapshot, SnapshotMetadataChange _change) {
		Games.checkConnected(_client);
		SnapshotMetadata kOld = _snapshot.getMetadata();
		vOpen.remove(kOld.getUniqueName());
		Uri kCover = kOld.getCoverImageUri();
		int kStatus = GamesStatusCodes.STATUS_OK;
		if (_change.getCoverImage() != null) {
			try {
				File kFile = File.createTempFile("snapshot-cover", ".png");
				kFile.deleteOnExit();
				try (FileOutputStream kOut = new FileOutputStream(kFile)) {
					_change.getCoverImage().compress(Bitmap.CompressFormat.PNG, 100, kOut);
				}
				kCover = Uri.fromFile(kFile);
			} catch (Exception e) {
				kStatus = GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
			}
		}
		final SnapshotMetadata kMetadata = new SnapshotMetadata(kOld.getTitle(), kOld.getUniqueName(),
				_change.getDescription() != null ? _change.getDescription() : kOld.getDescription(), kCover);
		if (kStatus == GamesStatusCodes.STATUS_OK) {
			vSaved.put(kMetadata.getUniqueName(), new Snapshot(kMetadata, _snapshot.getSnapshotContents()));
		}
		final Status kResultStatus = new Status(kStatus);
		return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
			@Override
			public Status getStatus() {
				return kResultStatus;
			}
		});
	}

	public synchronized void discardAndClose(GoogleApiClient _client, Snapshot _snapshot) {
		Games.checkConnected(_client);
		vOpen.remove(_snapshot.getMetadata().getUniqueName());
	}

	public Intent getSelectSnapshotIntent(GoogleApiClient _client, String _title,
			boolean _allowAddButton, boolean _allowDelete, int _maxSnapshots) {
		Games.checkConnected(_client);
		return new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", _title)
				.putExtra("allowAdd", _allowAddButton).putExtra("allowDelete", _allowDelete)
				.putExtra("maxSnapshots", _maxSnapshots);
	}

	/**
	 * The picker's result when the user picks the saved slot _name; null when there is none.
	 */
	public synchronized Intent pick(String _name) {
		Snapshot kSaved = vSaved.get(_name);
		return kSaved == null ? null : new Intent().putExtra(EXTRA_SNAPSHOT_METADATA, kSaved.getMetadata());
	}

	/**
	 * The picker's result when the user asks for a new slot.
	 */
	public Intent pickNew() {
		return new Intent().putExtra(EXTRA_SNAPSHOT_NEW, true);
	}
}
