/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose saved-games service is not on this machine. A snapshot's title, unique name,
 * description and cover; Parcelable, since the saved-games picker hands it back in an Intent.
 */
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
	private String vTitle;
	private String vUniqueName;
	private String vDescription;
	private Uri vCoverImageUri;

	SnapshotMetadata(String _title, String _uniqueName, String _description, Uri _coverImageUri) {
		vTitle = _title;
		vUniqueName = _uniqueName;
		vDescription = _description;
		vCoverImageUri = _coverImageUri;
	}

	public String getTitle() {
		return vTitle;
	}

	public String getUniqueName() {
		return vUniqueName;
	}

	public String getDescription() {
		return vDescription;
	}

	public Uri getCoverImageUri() {
		return vCoverImageUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _out, int _flags) {
		_out.writeString(vTitle);
		_out.writeString(vUniqueName);
		_out.writeString(vDescription);
		_out.writeParcelable(vCoverImageUri, _flags);
	}

	public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
		@Override
		public SnapshotMetadata createFromParcel(Parcel _in) {
			return new SnapshotMetadata(_in.readString(), _in.readString(), _in.readString(),
					_in.readParcelable(Uri.class.getClassLoader(), Uri.class));
		}

		@Override
		public SnapshotMetadata[] newArray(int _size) {
			return new SnapshotMetadata[_size];
		}
	};
}
