/*
 * Defines a Binder callback that carries a rooting-detection result, a RootingData parcelable,
 * from one process to another. The receiving side extends Stub and implements onRootingDetected.
 * The sending side wraps a binder with asInterface and calls the same method, which the proxy
 * packs into transaction code 1. Both sides write and check the same descriptor string, so it must
 * stay identical on both ends.
 */
package com.branovex.vguardsecuone.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;

public interface IVGRootingDetectedCallback extends IInterface {

	public abstract static class Stub extends Binder implements IVGRootingDetectedCallback {
		public Stub() {
			attachInterface(this, "com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback");
		}
		
		public static IVGRootingDetectedCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface("com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback");
			// A binder in the same process is returned as it is, so its calls go through without
			// any parceling.
			if (iin != null && (iin instanceof IVGRootingDetectedCallback)) {
				return (IVGRootingDetectedCallback) iin;
			}

			return new RootingCallbackProxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString("com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback");
					return true;
				}
				
				case 1: {
					data.enforceInterface("com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback");

					final RootingData _arg0;
					// A leading int of 0 marks a null RootingData. This must match the 1 or 0 that
					// the proxy writes before the object.
					if (0 != data.readInt()) {
						_arg0 = RootingData.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}

					this.onRootingDetected(_arg0);
					reply.writeNoException();
					return true;
				}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class RootingCallbackProxy implements IVGRootingDetectedCallback {
			private IBinder remote;
			
			RootingCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public void onRootingDetected(RootingData rootingData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken("com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback");
					if (rootingData != null) {
						_data.writeInt(1);
						rootingData.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					// A flags value of 0 makes this a blocking two-way call. readException then
					// rethrows any exception that the remote side wrote into the reply.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool, even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
	
	public void onRootingDetected(RootingData data) throws RemoteException;
}
