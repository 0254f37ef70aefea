/*
 * Carries a remote-control finding across Binder from the V-Guard service to the SDK. The proxy
 * writes the interface token, the list and the alert flag into one parcel under code 1. The stub
 * reads them back in that order and passes them to onRemoteWareDetected. asInterface returns the
 * local stub directly when the binder belongs to this process, and a proxy otherwise.
 */
package com.branovex.vguardsecuone.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;

import java.util.List;

/**
 * Callback interface used over Binder to report remote-control apps; the list travels as a typed
 * list, followed by whether the V-Guard app alerts the user itself.
 */
public interface IVGRemoteWareDetectedCallback extends IInterface {

	public abstract static class Stub extends Binder implements IVGRemoteWareDetectedCallback {
		private static final String DESCRIPTOR = "com.branovex.vguardsecuone.interfaces.IVGRemoteWareDetectedCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IVGRemoteWareDetectedCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IVGRemoteWareDetectedCallback)) {
				return (IVGRemoteWareDetectedCallback) iin;
			}

			return new RemoteWareCallbackProxy(obj);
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
					data.enforceInterface(DESCRIPTOR);
					// Rebuilds each element with RemoteWareData.CREATOR. A list written as null
					// comes back as null, and an empty list comes back as an empty list.
					List<RemoteWareData> _arg0 = data.createTypedArrayList(RemoteWareData.CREATOR);
					// Any nonzero int is true; the proxy writes 1 or 0.
					boolean _arg1 = (0 != data.readInt());
					this.onRemoteWareDetected(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class RemoteWareCallbackProxy implements IVGRemoteWareDetectedCallback {
			private IBinder remote;

			RemoteWareCallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onRemoteWareDetected(List<RemoteWareData> list, boolean canAlertToUser) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the element count, then each element through its own writeToParcel.
					_data.writeTypedList(list);
					_data.writeInt(canAlertToUser ? 1 : 0);
					// Flag 0 waits for the stub to finish, so readException can rethrow an
					// exception the stub side reported.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onRemoteWareDetected(List<RemoteWareData> list, boolean canAlertToUser) throws RemoteException;
}
