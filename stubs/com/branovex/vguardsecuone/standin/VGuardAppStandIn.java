/*
 * Stand-in for the V-Guard secuOne app (a host program these machines lack), for tests and the
 * example only. It plays the app's AppCtlService: it keeps the SDK's callbacks, starts running
 * when asked, answers status from what it has reported, and reports findings on request.
 */
package com.branovex.vguardsecuone.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.branovex.vguardsecuone.interfaces.IVGInterface;
import com.branovex.vguardsecuone.interfaces.IVGMalwareDetectedCallback;
import com.branovex.vguardsecuone.interfaces.IVGRemoteWareDetectedCallback;
import com.branovex.vguardsecuone.interfaces.IVGRootingDetectedCallback;
import com.branovex.vguardsecuone.interfaces.IVGStatusCallback;
import com.branovex.vguardsecuone.interfaces.VGsecuOneConstant;
import com.branovex.vguardsecuone.interfaces.threatmodel.MalwareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VGuardAppStandIn extends IVGInterface.Stub {

	public static final String PACKAGE = "com.branovex.vguardsecuone";
	public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".interfaces.AppCtlService");

	private final Map<String, List<IVGMalwareDetectedCallback>> malwareCallbacks = new HashMap<>();
	private final Map<String, List<IVGRootingDetectedCallback>> rootingCallbacks = new HashMap<>();
	private final Map<String, List<IVGRemoteWareDetectedCallback>> remoteWareCallbacks = new HashMap<>();
	private final List<IVGStatusCallback> statusCallbacks = new ArrayList<>();

	private boolean running;
	private boolean malwareRemained;
	private boolean remoteWareRemained;

	/** The package, key and flag of the last startVGuard call. */
	public String startedBy;
	public String startKey;
	public int startFlag = -1;
	/** The packages that answered a status check, in order. */
	public final List<String> statusResponses = new ArrayList<>();

	/**
	 * Installs the V-Guard app as the device would have it: the package installed and enabled,
	 * and bindService on its AppCtlService answered with a binder that only forwards
	 * transactions, so the SDK reaches the stand-in through IVGInterface's proxy.
	 */
	public static VGuardAppStandIn install(Application application) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = PACKAGE;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = PACKAGE;
		packageInfo.applicationInfo.enabled = true;
		shadowOf(application.getPackageManager()).installPackage(packageInfo);

		VGuardAppStandIn standIn = new VGuardAppStandIn();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(SERVICE), SERVICE, remoteOf(standIn));
		return standIn;
	}

	/**
	 * A binder of another process's kind for a local one: queryLocalInterface gives null, so
	 * asInterface hands out its proxy, and every call crosses as parcels.
	 */
	public static IBinder remoteOf(Binder local) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		};
	}

	@Override
	public synchronized boolean isRunningState() {
		return running;
	}

	@Override
	public synchronized int checkSecurityStatus() {
		if (!running) {
			return VGsecuOneConstant.ERR_STATUS_VG_REALTIME_SERVICE_NOT_RUNNING;
		}
		if (malwareRemained) {
			return VGsecuOneConstant.ERR_STATUS_DETECTED_MALWARES_REMAINED;
		}
		if (remoteWareRemained) {
			return VGsecuOneConstant.ERR_STATUS_DETECTED_REMOTEWARES_REMAINED;
		}
		return VGsecuOneConstant.SAFE_STATUS;
	}

	@Override
	public synchronized void startVGuard(String callingPackageName, String authKey, int flag) {
		System.out.println("[V-Guard stand-in] startVGuard by " + callingPackageName + " flag " + flag);
		startedBy = callingPackageName;
		startKey = authKey;
		startFlag = flag;
		running = true;
	}

	@Override
	public boolean registerMWCallback(String packageName, IVGMalwareDetectedCallback callback) {
		return add(malwareCallbacks, packageName, callback);
	}

	@Override
	public boolean unregisterMWCallback(String packageName, IVGMalwareDetectedCallback callback) {
		return remove(malwareCallbacks, packageName, callback);
	}

	@Override
	public boolean registerRTCallback(String packageName, IVGRootingDetectedCallback callback) {
		return add(rootingCallbacks, packageName, callback);
	}

	@Override
	public boolean unregisterRTCallback(String packageName, IVGRootingDetectedCallback callback) {
		return remove(rootingCallbacks, packageName, callback);
	}

	@Override
	public boolean registerRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) {
		return add(remoteWareCallbacks, packageName, callback);
	}

	@Override
	public boolean unregisterRWCallback(String packageName, IVGRemoteWareDetectedCallback callback) {
		return remove(remoteWareCallbacks, packageName, callback);
	}

	@Override
	public synchronized boolean registerStatusCallback(IVGStatusCallback callback) {
		return add(statusCallbacks, callback);
	}

	@Override
	public synchronized boolean unregisterStatusCallback(IVGStatusCallback callback) {
		return remove(statusCallbacks, callback);
	}

	@Override
	public synchronized void statusCheckResponse(String packageName) {
		statusResponses.add(packageName);
	}

	/** How many callbacks of all four kinds it holds. */
	public synchronized int callbackCount() {
		return statusCallbacks.size() + all(malwareCallbacks).size() + all(rootingCallbacks).size() + all(remoteWareCallbacks).size();
	}

	public void reportMalware(List<MalwareData> malwareList, boolean canAlertToUser) throws RemoteException {
		synchronized (this) {
			malwareRemained |= !malwareList.isEmpty();
		}
		for (IVGMalwareDetectedCallback callback : all(malwareCallbacks)) {
			callback.onMalwareDetected(malwareList, canAlertToUser);
		}
	}

	public void reportRooting(RootingData rootingData) throws RemoteException {
		for (IVGRootingDetectedCallback callback : all(rootingCallbacks)) {
			callback.onRootingDetected(rootingData);
		}
	}

	public void reportRemoteWare(List<RemoteWareData> remoteWareList, boolean canAlertToUser) throws RemoteException {
		synchronized (this) {
			remoteWareRemained |= !remoteWareList.isEmpty();
		}
		for (IVGRemoteWareDetectedCallback callback : all(remoteWareCallbacks)) {
			callback.onRemoteWareDetected(remoteWareList, canAlertToUser);
		}
	}

	public void requestStatusCheck() throws RemoteException {
		List<IVGStatusCallback> callbacks;
		synchronized (this) {
			callbacks = new ArrayList<>(statusCallbacks);
		}
		for (IVGStatusCallback callback : callbacks) {
			callback.onStatusCheckRequest();
		}
	}

	/** The user removed what was found. */
	public synchronized void clearFindings() {
		malwareRemained = false;
		remoteWareRemained = false;
	}

	private synchronized <T extends IInterface> boolean add(Map<String, List<T>> callbacks, String packageName, T callback) {
		return add(callbacks.computeIfAbsent(packageName, k -> new ArrayList<>()), callback);
	}

	private synchronized <T extends IInterface> boolean remove(Map<String, List<T>> callbacks, String packageName, T callback) {
		return remove(callbacks.getOrDefault(packageName, new ArrayList<>()), callback);
	}

	/** Adds the callback unless it is null or its binder is already there. */
	private static <T extends IInterface> boolean add(List<T> list, T callback) {
		return callback != null && indexOf(list, callback) < 0 && list.add(callback);
	}

	private static <T extends IInterface> boolean remove(List<T> list, T callback) {
		int index = callback == null ? -1 : indexOf(list, callback);
		return index >= 0 && list.remove(index) != null;
	}

	/** Callbacks are the same when their binders are: a proxy is made anew for every call. */
	private static int indexOf(List<? extends IInterface> list, IInterface callback) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).asBinder() == callback.asBinder()) {
				return i;
			}
		}
		return -1;
	}

	private synchronized <T> List<T> all(Map<String, List<T>> callbacks) {
		List<T> result = new ArrayList<>();
		for (List<T> list : callbacks.values()) {
			result.addAll(list);
		}
		return result;
	}
}
