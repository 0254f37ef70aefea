/*
 * Immutable pair of package name and app name that crosses Binder as two strings.
 */
package com.branovex.vguardsecuone.interfaces.threatmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One remote-control app the V-Guard app found: its package and its name.
 */
public class RemoteWareData implements Parcelable {

	private final String packageName;
	private final String appName;

	public RemoteWareData(String packageName, String appName) {
		this.packageName = packageName;
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents flag is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel: package name first, then app
		// name.
		dest.writeString(packageName);
		dest.writeString(appName);
	}

	public static final Parcelable.Creator<RemoteWareData> CREATOR = new Parcelable.Creator<RemoteWareData>() {

		@Override
		public RemoteWareData createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString becomes packageName
			// and the second becomes appName. Swapping the writes would swap the fields.
			return new RemoteWareData(source.readString(), source.readString());
		}

		@Override
		public RemoteWareData[] newArray(int size) {
			return new RemoteWareData[size];
		}
	};
}
