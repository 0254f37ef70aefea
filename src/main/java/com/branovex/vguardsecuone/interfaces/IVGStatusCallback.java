/*
 * Lets the V-Guard service ask the SDK for a status check over Binder. The request carries nothing
 * but the interface token under code 1; the stub checks the token and calls onStatusCheckRequest.
 * As with the other interfaces, asInterface returns the stub itself for a binder in this process
 * and a StatusCallbackProxy otherwise.
 */
package com.branovex.vguardsecuone.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface used over Binder by the V-Guard service to ask the SDK for a status check;
 * the SDK answers through IVGInterface.statusCheckResponse.
 */
public interface IVGStatusCallback extends IInterface {

	public abstract static class Stub extends Binder implements IVGStatusCallback {
		private static final String DESCRIPTOR = "com.branovex.vguardsecuone.interfaces.IVGStatusCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IVGStatusCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IVGStatusCallback)) {
				return (IVGStatusCallback) iin;
			}

			return new StatusCallbackProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case 1: {
					// Rejects a parcel whose token is not this interface's before the handler
					// runs.
					data.enforceInterface(DESCRIPTOR);
					this.onStatusCheckRequest();
					reply.writeNoException();
					return true;
				}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class StatusCallbackProxy implements IVGStatusCallback {
			private IBinder remote;

			StatusCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onStatusCheckRequest() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// This blocking call has no arguments. The reply holds only the exception
					// header, which readException checks.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onStatusCheckRequest() throws RemoteException;
}
