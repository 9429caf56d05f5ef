/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose saved-games service is not on this machine. The metadata that a commit sets.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
	private String vDescription;
	private Bitmap vCoverImage;

	public static final class Builder {
		private SnapshotMetadataChange vChange = new SnapshotMetadataChange();

		public Builder setDescription(String _description) {
			vChange.vDescription = _description;
			return this;
		}

		public Builder setCoverImage(Bitmap _coverImage) {
			vChange.vCoverImage = _coverImage;
			return this;
		}

		public SnapshotMetadataChange build() {
			return vChange;
		}
	}

	public String getDescription() {
		return vDescription;
	}

	public Bitmap getCoverImage() {
		return vCoverImage;
	}
}
