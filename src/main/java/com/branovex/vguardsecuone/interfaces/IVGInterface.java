/*
 * Defines the Binder contract between the SDK and the V-Guard service as twelve calls. They cover
 * run state, security status and start, registering and unregistering three kinds of detection
 * callback plus a status callback, and the answer to a status check. Stub is the service side:
 * onTransact dispatches each transaction code to the matching abstract method and writes its
 * result to the reply. InterfaceProxy is the caller side: each method writes the interface token
 * and arguments into a parcel, sends it under the same code and reads the result back. Codes and
 * argument order must agree on both sides, since only position identifies a value in a parcel.
 */
package com.branovex.vguardsecuone.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the V-Guard secuOne service (AppCtlService) that VGsecuOneCtl drives. The
 * callbacks cross as binders, so the service calls the SDK back through their proxies.
 */
public interface IVGInterface extends IInterface {

	public abstract static class Stub extends Binder implements IVGInterface {
		/**
		 * Every proxy call writes this token and every stub case checks it. It is also the key
		 * queryLocalInterface looks up, so it must be identical on both sides.
		 */
		private static final String DESCRIPTOR = "com.branovex.vguardsecuone.interfaces.IVGInterface";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder
			// returns it, which lets asInterface skip marshalling within one process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder stays null. A binder owned by this process yields the stub itself, so its
		 * calls are plain Java calls. Any other binder is wrapped in InterfaceProxy, so its calls
		 * are marshalled.
		 */
		public static IVGInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IVGInterface)) {
				return (IVGInterface) iin;
			}

			return new InterfaceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Transaction codes 1 to 12 follow the order of the interface's methods and must match
			// the numbers the proxy sends.
			switch (code) {
				// Answers the system's descriptor query with DESCRIPTOR.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case 1: {
					// enforceInterface throws SecurityException unless the parcel begins with this
					// interface token, so a parcel meant for another interface is rejected before
					// any argument is read.
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.isRunningState();
					reply.writeNoException();
					// Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
					// nonzero value as true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 2: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.checkSecurityStatus();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}

				case 3: {
					data.enforceInterface(DESCRIPTOR);
					// Reads the package name, then the key, then the flag, in the order the
					// proxy's startVGuard writes them. Reading out of order would hand the key
					// over as the package name.
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					this.startVGuard(_arg0, _arg1, data.readInt());
					reply.writeNoException();
					return true;
				}

				case 4: {
					data.enforceInterface(DESCRIPTOR);
					// The callback arrives as a binder and is turned back into a typed callback. A
					// null binder gives a null callback, and a binder from another process gives a
					// proxy through which the service can call back.
					boolean _result = this.registerMWCallback(data.readString(), IVGMalwareDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 5: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.unregisterMWCallback(data.readString(), IVGMalwareDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 6: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.registerRTCallback(data.readString(), IVGRootingDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 7: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.unregisterRTCallback(data.readString(), IVGRootingDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 8: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.registerRWCallback(data.readString(), IVGRemoteWareDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 9: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.unregisterRWCallback(data.readString(), IVGRemoteWareDetectedCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 10: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.registerStatusCallback(IVGStatusCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 11: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.unregisterStatusCallback(IVGStatusCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					return true;
				}

				case 12: {
					data.enforceInterface(DESCRIPTOR);
					this.statusCheckResponse(data.readString());
					reply.writeNoException();
					return true;
				}
			}

			// Codes not handled here go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Caller side for a binder in another process. It keeps only the remote binder and holds
		 * no other state.
		 */
		private static class InterfaceProxy implements IVGInterface {
			private IBinder remote;

			InterfaceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this object, so passing the proxy on hands over
				// the service's binder.
				return remote;
			}

			/**
			 * Each request starts with the interface token that the stub's enforceInterface
			 * checks.
			 */
			private Parcel begin() {
				Parcel _data = Parcel.obtain();
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			/**
			 * Blocking two-way call: rethrows what the remote side wrote to the reply, then reads
			 * the int result when the call has one.
			 */
			private int finish(int code, Parcel _data, boolean hasResult) throws RemoteException {
				Parcel _reply = Parcel.obtain();

				try {
					// Flag 0 makes the call block until the stub has written its reply.
					remote.transact(code, _data, _reply, 0);
					_reply.readException();
					// Calls without a result get only the exception header in the reply, so
					// nothing more is read and the 0 returned is ignored.
					return hasResult ? _reply.readInt() : 0;
				} finally {
					// finish owns both parcels, including the _data the caller built. Both are
					// recycled even when transact or readException throws, so each call returns
					// its two pooled parcels.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isRunningState() throws RemoteException {
				// Any nonzero reply counts as true; the stub writes 1 or 0.
				return finish(1, begin(), true) != 0;
			}

			@Override
			public int checkSecurityStatus() throws RemoteException {
				return finish(2, begin(), true);
			}

			@Override
			public void startVGuard(String callingPackageName, String authKey, int flag) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(callingPackageName);
				_data.writeString(authKey);
				_data.writeInt(flag);
				// hasResult is false because the stub's case 3 writes only the exception header.
				finish(3, _data, false);
			}

			@Override
			public boolean registerMWCallback(String packageName, IVGMalwareDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				// A null callback is sent as a null binder, which the stub's asInterface turns
				// back into null.
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(4, _data, true) != 0;
			}

			@Override
			public boolean unregisterMWCallback(String packageName, IVGMalwareDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(5, _data, true) != 0;
			}

			@Override
			public boolean registerRTCallback(String packageName, IVGRootingDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(6, _data, true) != 0;
			}

			@Override
			public boolean unregisterRTCallback(String packageName, IVGRootingDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(7, _data, true) != 0;
			}

			@Override
			public boolean registerRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(8, _data, true) != 0;
			}

			@Override
			public boolean unregisterRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(9, _data, true) != 0;
			}

			@Override
			public boolean registerStatusCallback(IVGStatusCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(10, _data, true) != 0;
			}

			@Override
			public boolean unregisterStatusCallback(IVGStatusCallback callback) throws RemoteException {
				Parcel _data = begin();
				_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				return finish(11, _data, true) != 0;
			}

			@Override
			public void statusCheckResponse(String packageName) throws RemoteException {
				Parcel _data = begin();
				_data.writeString(packageName);
				// Like startVGuard, no result is read, because case 12 replies with the exception
				// header only.
				finish(12, _data, false);
			}
		}
	}

	public boolean isRunningState() throws RemoteException;

	public int checkSecurityStatus() throws RemoteException;

	public void startVGuard(String callingPackageName, String authKey, int flag) throws RemoteException;

	public boolean registerMWCallback(String packageName, IVGMalwareDetectedCallback callback) throws RemoteException;

	public boolean unregisterMWCallback(String packageName, IVGMalwareDetectedCallback callback) throws RemoteException;

	public boolean registerRTCallback(String packageName, IVGRootingDetectedCallback callback) throws RemoteException;

	public boolean unregisterRTCallback(String packageName, IVGRootingDetectedCallback callback) throws RemoteException;

	public boolean registerRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) throws RemoteException;

	public boolean unregisterRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) throws RemoteException;

	public boolean registerStatusCallback(IVGStatusCallback callback) throws RemoteException;

	public boolean unregisterStatusCallback(IVGStatusCallback callback) throws RemoteException;

	public void statusCheckResponse(String packageName) throws RemoteException;
}
