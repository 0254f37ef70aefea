/*
 * Holds one text describing a rooting finding and crosses Binder as a single string.
 */
package com.branovex.vguardsecuone.interfaces.threatmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the V-Guard app found when it detected rooting.
 */
public class RootingData implements Parcelable {

	private final String detectedInfo;

	public RootingData(String detectedInfo) {
		this.detectedInfo = detectedInfo;
	}

	public String getDetectedInfo() {
		return detectedInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null detectedInfo is written as a null string, and createFromParcel reads it back as
		// null.
		dest.writeString(detectedInfo);
	}

	public static final Parcelable.Creator<RootingData> CREATOR = new Parcelable.Creator<RootingData>() {

		@Override
		public RootingData createFromParcel(Parcel source) {
			return new RootingData(source.readString());
		}

		@Override
		public RootingData[] newArray(int size) {
			return new RootingData[size];
		}
	};
}
