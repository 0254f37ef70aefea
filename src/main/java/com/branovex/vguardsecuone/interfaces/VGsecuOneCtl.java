/*
 * Connects a host app to a separate security service through a bound AIDL interface and passes
 * that service's threat reports on to listeners the app registers. startVGuard checks that the
 * service is installed and usable, checks the auth key and the license, then asks the system to
 * bind. When the system reports the connection, startConnectionOperation stores the binder,
 * registers the malware, rooting, remote-ware and status callbacks, sends the start request and
 * notifies the state listeners. Detection callbacks arrive on binder threads and are passed to the
 * copy-on-write listener lists. stopVGuard unregisters the remote callbacks, unbinds and clears
 * every list, and the query methods need both a live binder and connectionState 1.
 */
package com.branovex.vguardsecuone.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.branovex.vguardsecuone.interfaces.auth.AuthManager;
import com.branovex.vguardsecuone.interfaces.listener.MalwareDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.RemoteWareDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.RootingDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.VGsecuOneStateListener;
import com.branovex.vguardsecuone.interfaces.threatmodel.MalwareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A process-wide singleton whose connection flag and app context are static fields, so every
 * caller in the process shares one binding, one binder proxy and one set of listener lists.
 */
public class VGsecuOneCtl {
	
	/**
	 * Private so that getInstance is the only way to build the object. It also resets the static
	 * connection flag, which only happens once because the instance is created only once.
	 */
	private VGsecuOneCtl ()
	{
		connectionState = 0;
	}
	
	/**
	 * Created lazily by getInstance under the class lock and never replaced afterwards.
	 */
	private static VGsecuOneCtl instance;
	
	/**
	 * Read only when a connection completes, where it is sent to the service's start call as flag
	 * 1 when true and 0 when false. Changing it after the connection has no effect until the next
	 * connect.
	 */
	public static boolean showActivateToastMsg = true;

	/**
	 * The application context used for bindService, unbindService and the user alerts. startVGuard
	 * fills it only when it is null, the query methods overwrite it on every call, and the
	 * connected path of stopVGuard sets it back to null.
	 */
	private static Context appContext;
	
	/**
	 * Only startConnectionOperation sets this to 1. The disconnect callback and stopVGuard set it
	 * back to 0, and startVGuard reads it to skip binding a second time.
	 */
	private static int connectionState = 0;		// connectionState => 0 : ServiceDisconnect(default),  1 : Connected
	
	/**
	 * Proxy built by IVGInterface.Stub.asInterface. It is null before the first connect and after
	 * a disconnect, and it is only read and written through the synchronized getter and setter.
	 */
	private IVGInterface binder;
	
	/**
	 * True from an accepted bindService until stopVGuard unbinds, also while the bind is pending or
	 * after the service dropped.
	 */
	private boolean serviceBound = false;
	
	/**
	 * The same object must be passed to bindService and unbindService so the system can match the
	 * binding. Both of its callbacks forward to startConnectionOperation, which runs them under
	 * the instance lock.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName comName, IBinder service) {
			
			// The service binder arrives here on the main thread once bindService has succeeded,
			// and this can happen again after the service restarts.
			startConnectionOperation(service, comName,  true);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName comName) {
			
			startConnectionOperation(null, comName, false);
		}

	};
	
	// Copy-on-write, because the callbacks iterate these on binder threads while the app registers.
	private final CopyOnWriteArrayList<VGsecuOneStateListener> stateListeners = new CopyOnWriteArrayList<VGsecuOneStateListener>();

	private final CopyOnWriteArrayList<MalwareDetectedListener> malwareListeners = new CopyOnWriteArrayList<MalwareDetectedListener>();
	private final CopyOnWriteArrayList<RootingDetectedListener> rootingListeners = new CopyOnWriteArrayList<RootingDetectedListener>();
	private final CopyOnWriteArrayList<RemoteWareDetectedListener> remoteWareListeners = new CopyOnWriteArrayList<RemoteWareDetectedListener>();
	
	/**
	 * Double-checked creation: the first null check avoids taking the lock on every call, and the
	 * second stops two threads that both passed the first check from each creating an instance.
	 */
	public static VGsecuOneCtl getInstance()
	{
		if(instance==null)
		{
			synchronized (VGsecuOneCtl.class)
			{
				if(instance==null) 
				{
					instance = new VGsecuOneCtl();
					System.out.println("[VGsecuOneCTL]  Instance created.");
				}
			}
		}
		return instance;
	}
	
	/**
	 * Start V-Guard secuOne
	 * 
	 * @param context					: App's context
	 * @return							: error code
	 */
	public int startVGuard(Context context)
	{
		
		if(context == null)
		{
			System.out.println("[VGsecuOneCTL]  [startVGuard] FAIL ---- Context is NULL" );
			return VGsecuOneConstant.ERR_PARAM_NULL;
		}
			
		// The context is kept only when none is stored yet. A second call with another context
		// therefore keeps the first application context, unless stopVGuard or a query method has
		// replaced it in between.
		if(appContext == null)
			setContext(context.getApplicationContext());
		
		if(!Utility.isVGuardsecuOneInstalled(context))
		{
			System.out.println("[VGsecuOneCTL]  [startVGuard] FAIL ---- VGuardsecuOne" +" is Not Installed.");
			return VGsecuOneConstant.ERR_VGUARD_NOT_INSTALLED;
		} else if(!Utility.isVGuardsecuOneUsable(context))
		{
			System.out.println("[VGsecuOneCTL]  [startVGuard] FAIL ---- VGuardsecuOne" +" is Not Usable.");
			return VGsecuOneConstant.ERR_VGUARD_NOT_USABLE;
		}
		
		
		// Writes the package name into VGsecuOneConstant.placeholder. That value is the caller
		// identity sent with authorize, with the callback registrations and with the status
		// replies, so this call must come before all of them.
		setAppPackageName(appContext.getPackageName());

		int authKeyResult = Utility.getAuthKey(context);
		
		// Maps the auth-key result to a return code: -1 gives 105, -2 gives 106, -3 gives 107 and
		// 0 gives 102. Any other negative value, for example -4, leaves errResult at 0 and the
		// method goes on to the license check. Positive values skip this block entirely.
		if(authKeyResult <= 0)
		{
			
			int errResult = 0;
			
			switch(authKeyResult)
			{
				
				case -1:
					errResult = 105;
					break;
					
				case -2:
					errResult = 106;
					break;
					
				case -3:
					errResult = 107;
					break;
					
				case 0:
					errResult = 102;
					break;
					
				default:
					break;
			}

			if(errResult != 0)
				return errResult;
		}

		// Results other than the two accepted ones are mapped as follows: 4202 gives 108, 4000
		// gives 109 and 4101 gives 110. Any other result leaves errResult2 at 0, and the flow
		// continues to the binding step.
		int licenseResult = AuthManager.getInstance().authorize(context, VGsecuOneConstant.placeholder, VGsecuOneConstant.authKey);
		
		int errResult2 = 0;
		
		// 1000 and 1001 are the accepted authorization results
		if(licenseResult != 1000 &&
				licenseResult != 1001)
		{
			if(licenseResult == 4202)
				errResult2 = 108;
			else if(licenseResult == 4000)
				errResult2 = 109;
			else if(licenseResult == 4101)
				errResult2 = 110;
			
			if(errResult2 != 0)
				return errResult2;
		}
		
		// A nonzero state means onServiceConnected has already run, so success is reported without
		// binding again.
		if(connectionState != 0)
		{
			System.out.println("[VGsecuOneCTL]  [startVGuard] SUCCESS ---- already connected");
			return VGsecuOneConstant.ACTIVATE_VGUARD_SUCC;

		} else {

			Intent intent = new Intent();
			
			// An explicit component in the service's own package. With BIND_AUTO_CREATE the system
			// starts that service if it is not already running.
			intent.setComponent(new ComponentName("com.branovex.vguardsecuone", "com.branovex.vguardsecuone.interfaces.AppCtlService"));
			
			boolean result = appContext.bindService(intent, serviceConnection,  Context.BIND_AUTO_CREATE);
		
			if(!result)
			{
				System.out.println("[VGsecuOneCTL]  [startVGuard] FAIL ---- connecting fail..." +
						" some of param is invalid OR bindService doesn't work.");
				return VGsecuOneConstant.ACTIVATE_VGUARD_FAIL;
			}
			// Set only after the system has accepted the bind. stopVGuard uses this flag to decide
			// whether it must call unbindService.
			serviceBound = true;

			System.out.println("[VGsecuOneCTL]  [startVGuard] SUCC ---- CLIENT CONNECTING SUCCESS");
			// Success here only means the bind request was accepted. The connection arrives later
			// and asynchronously, so isVGuardsecuOneRunning or getSecurityStatus called straight
			// after this can still report that the service is not connected.
			return VGsecuOneConstant.ACTIVATE_VGUARD_SUCC;
		}
			
	}
	
	/**
	 * Check V-Guard's running status
	 * @param context					: App's context
	 * @return							: true or false
	 */
	public boolean isVGuardsecuOneRunning(Context context)
	{
		
		if(context == null)
		{
			System.out.println("[VGsecuOneCTL]  [isVGuardsecuOneRunning] Fail - Context is NULL");
			return false;
		}

		// Each call replaces the stored context with this caller's application context.
		setContext(context.getApplicationContext());
		
		// True is returned only if the binder exists and is alive, connectionState is above 0 and
		// the remote isRunningState returns true. A RemoteException is logged and gives false.
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive()) {
			
			System.out.println("[VGsecuOneCTL]  [isVGuardsecuOneRunning] FAIL ---- V-Guard secuOne was not Connected by 2.");
			return false;
		}
		
		boolean result = false;
		
		if (connectionState > 0) {

			try {
				boolean getRunningState = getVGBinder().isRunningState();
				
				if(getRunningState)
				{
					result = true;
					System.out.println("[VGsecuOneCTL]  [isVGuardsecuOneRunning] SUCCESS ---- Check Running is Success.");
				}
					
			} catch (RemoteException e) {
				e.printStackTrace();
				System.out.println("[VGsecuOneCTL]  [isVGuardsecuOneRunning] FAIL ---- Check Running is Fail.");
			}

		} else {
			
			System.out.println("[VGsecuOneCTL]  [isVGuardsecuOneRunning] FAIL ---- V-Guard secuOne was not Connected by 1.");
		}
		
		return result;
	}
	
	
	/**
	 * Stop V-Guard secuOne
	 */
	public void stopVGuard() 
	{
		// Listeners hear of the stop only while connected. The binding is released below either way.
		if(connectionState > 0 && getVGBinder().asBinder().isBinderAlive()) 
			{

				// The remote callbacks are removed while the binder is still bound and alive.
				// After unbindService the remote calls would no longer reach the service.
				unregisterAllCallbacks();
				
				if(serviceBound) 
				{
					appContext.unbindService(serviceConnection);
					serviceBound = false;
				}
				
				// The state is set to 0 before the listeners are called, so a listener that
				// queries from onVGsecuOneDisconnected sees the disconnected state.
				setConnectionState(0);
				
				if(stateListeners.size() > 0)
				{
					
					for(VGsecuOneStateListener stateListener : stateListeners)
					{
						if(stateListener != null)
						{
							stateListener.onVGsecuOneDisconnected();
						}
					}
				}

				// The context is cleared, so the next startVGuard stores a fresh application
				// context.
				setContext(null);
			}
		
		// A bind still pending, or one whose service dropped or died, is released too, so the
		// system cannot reconnect it and re-register callbacks after the stop.
		if(serviceBound)
		{
			appContext.unbindService(serviceConnection);
			serviceBound = false;
			setConnectionState(0);
		}
		
		// Runs whether or not the service was connected. After every stop the app must register
		// its listeners again before it calls startVGuard.
		clearAllListeners();
		
	}
	
	/**
	 * Returns ERR_PARAM_NULL for a null context and ERR_ACTION_VGUARD_NOT_CONNECTED when the
	 * binder is missing or dead, the state is 0 or the remote call throws. Otherwise it returns
	 * the service's own status code unchanged.
	 */
	public int getSecurityStatus(Context context) {
		
		if(context == null)
		{
			System.out.println("[VGsecuOneCTL]  [getSecurityStatus] FAIL ---- Context is NULL");
			return VGsecuOneConstant.ERR_PARAM_NULL;
		}
		
		// Like isVGuardsecuOneRunning, this overwrites the stored context with the caller's
		// application context.
		setContext(context.getApplicationContext());
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
		{
			System.out.println("[VGsecuOneCTL]  [getSecurityStatus] FAIL ---- VGuard3 CTL was not Connected.");
			return VGsecuOneConstant.ERR_ACTION_VGUARD_NOT_CONNECTED;
		}
		
		int result = 0;
		
		if (connectionState > 0) {

			try {
				result = getVGBinder().checkSecurityStatus();
				System.out.println("[VGsecuOneCTL]  [getSecurityStatus] SUCCESS ---- Check SecurityStatus : " + result);
					
			} catch (RemoteException e) {
				e.printStackTrace();
				System.out.println("[VGsecuOneCTL]  [getSecurityStatus] FAIL ---- Check Running is Fail.");
				result = VGsecuOneConstant.ERR_ACTION_VGUARD_NOT_CONNECTED;
			}

		} else {
			System.out.println("[VGsecuOneCTL]  [getSecurityStatus] FAIL ---- Bind Serivce was not Connected.");
			result = VGsecuOneConstant.ERR_ACTION_VGUARD_NOT_CONNECTED;
		}
		
		return result;
	}
	
	public String getSDKVersion() {
		// A fixed string built into this class. It does not consult the service.
		return "3.0.20231218.41850";
	}
	
	/**
	 * Register V-Guard State Listener
	 * 
	 * @param vguardsecuOneStateListener
	 */
	public void registerVGsecuOneStateListener(VGsecuOneStateListener vguardsecuOneStateListener) 
	{
		
		// Null and duplicate listeners are rejected, where contains decides duplicates by equals.
		// Listeners are told only of connect and disconnect events that happen after they
		// register, so registering while already connected brings no onVGsecuOneConnected.
		if(vguardsecuOneStateListener == null) 
		{
			System.out.println("[VGsecuOneCTL]  [registerVGsecuOneStateListener] FAIL ---- VGsecuOneStateListener Added Fail : listener is NULL");
			return ;
		}
		
		if(stateListeners.contains(vguardsecuOneStateListener)) 
		{
			System.out.println("[VGsecuOneCTL]  [registerVGsecuOneStateListener] FAIL ---- VGsecuOneStateListener Added Fail : listener is already registerd");
			return ;
		}
		
		boolean result = stateListeners.add(vguardsecuOneStateListener);
	
		if(result)
		{
			System.out.println("[VGsecuOneCTL]  [registerVGsecuOneStateListener] SUCCESS ---- VGsecuOneStateListener Added Success.");
					
		} else {
			
			System.out.println("[VGsecuOneCTL]  [registerVGsecuOneStateListener] FAIL ---- VGsecuOneStateListener Added Fail.");
		}
		
	}
	
	/**
	 * UnRegister V-Guard State Listener
	 * 
	 * @param vguardsecuOneStateListener
	 */
	public void unregisterVGsecuOneStateListener(VGsecuOneStateListener vguardsecuOneStateListener) 
	{
		
		boolean result = false;
		
		// remove matches by equals and removes only the first match. Passing null or an unknown
		// listener leaves the list unchanged and is logged as a failure.
		if(stateListeners.size() > 0)
		{
			result = stateListeners.remove(vguardsecuOneStateListener);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [unregisterVGsecuOneStateListener] SUCCESS ---- VGsecuOneStateListener Removed Success.");
			} else {
				System.out.println("[VGsecuOneCTL]  [unregisterVGsecuOneStateListener] FAIL ---- VGsecuOneStateListener Removed Fail.");
			}
							
		} else {
			
			System.out.println("[VGsecuOneCTL]  [unregisterVGsecuOneStateListener] CANNOT REMOVE LISTENER!" +
					" mStateList is NULL");
		}
		
	}
	
	/**
	 * Register Malware Detected Notification Listener
	 * 
	 * @param malwareDetectListener
	 */
	public synchronized void registerMalwareDetectedListener(MalwareDetectedListener malwareDetectListener)
	{
		
		// This method is synchronized on the instance, which is the same lock
		// startConnectionOperation holds. The contains check and the add therefore cannot
		// interleave with another synchronized register or unregister call.
		if(malwareDetectListener == null) 
		{
			System.out.println("[VGsecuOneCTL]  [registerMalwareDetectedListener] FAIL ---- MalwareDetectedListener Added Fail : listener is NULL");
			return ;
		}

		if(malwareListeners.contains(malwareDetectListener)) 
		{
			System.out.println("[VGsecuOneCTL]  [registerMalwareDetectedListener] FAIL ---- MalwareDetectedListener Added Fail : listener is already registered");
			return ;
		}
		
		malwareListeners.add(malwareDetectListener);

		System.out.println("[VGsecuOneCTL]  [registerMalwareDetectedListener] SUCC ---- MalwareDetectedListener Added Success.");
		
	}
	
	/**
	 * UnRegister Malware Detected Notification Listener
	 * 
	 * @param malwareDetectListener
	 */
	public synchronized void unregisterMalwareDetectedListener(MalwareDetectedListener malwareDetectListener)
	{
		
		boolean result = false;
		// Only the outcome and the remaining size are logged. Nothing is returned to the caller.
		if(malwareListeners.size() > 0)
		{
			result = malwareListeners.remove(malwareDetectListener);
			
			System.out.println("[VGsecuOneCTL]  [unregisterMalwareDetectedListener] unregisterResult : " + result + "/" + malwareListeners.size());
		}
		
	}
	
	
	/**
	 * Register Rooting Detected Notification Listener
	 * 
	 * @param rootingDetectListener
	 */
	public synchronized void registerRootingDetectedListener(RootingDetectedListener rootingDetectListener)
	{
		
		// Same rules as the malware registration: null and duplicates are refused, and the method
		// runs under the instance lock.
		if(rootingDetectListener == null) 
		{
			System.out.println("[VGsecuOneCTL]  [registerRootingDetectedListener] FAIL ---- RootingDetectedListener Added Fail : listener is NULL");
			return ;
		}

		if(rootingListeners.contains(rootingDetectListener)) 
		{
			System.out.println("[VGsecuOneCTL]  [registerRootingDetectedListener] FAIL ---- RootingDetectedListener Added Fail : listener is already registered");
			return ;
		}
		
		rootingListeners.add(rootingDetectListener);

		System.out.println("[VGsecuOneCTL]  [registerRootingDetectedListener] SUCC ---- RootingDetectedListener Added Success.");
		
	}
	
	/**
	 * UnRegister Rooting Detected Notification Listener
	 * 
	 * @param rootingDetectListener
	 */
	public synchronized void unregisterRootingDetectedListener(RootingDetectedListener rootingDetectListener)
	{
		
		boolean result = false;
		
		// When the list is empty the removal is skipped silently, with no log line.
		if(rootingListeners.size() > 0)
		{
			result = rootingListeners.remove(rootingDetectListener);
			
			System.out.println("[VGsecuOneCTL]  [unregisterRootingDetectedListener] unregisterResult : " + result + "/" + rootingListeners.size());
		}
				
	}

	
	/**
	 * Register RemoteWare Detected Notification Listener
	 * 
	 * @param remoteWareDetectListener
	 */
	public synchronized void registerRemoteWareDetectedListener(RemoteWareDetectedListener remoteWareDetectListener)
	{
		
		// Same rules as the malware registration: null and duplicates are refused, and the method
		// runs under the instance lock.
		if(remoteWareDetectListener == null) 
		{
			System.out.println("[VGsecuOneCTL]  [registerRemoteWareDetectedListener] FAIL ---- RemoteWareDetectedListener Added Fail : listener is NULL");
			return ;
		}

		if(remoteWareListeners.contains(remoteWareDetectListener)) 
		{
			System.out.println("[VGsecuOneCTL]  [registerRemoteWareDetectedListener] FAIL ---- RemoteWareDetectedListener Added Fail : listener is already registerd");
			return ;
		}
		
		remoteWareListeners.add(remoteWareDetectListener);

		System.out.println("[VGsecuOneCTL]  [registerRemoteWareDetectedListener] SUCC ---- RemoteWareDetectedListener Added Success.");
	
	}
	
	/**
	 * UnRegister RemoteWare Detected Notification Listener
	 * 
	 * @param remoteWareDetectListener
	 */
	public synchronized void unregisterRemoteWareDetectedListener(RemoteWareDetectedListener remoteWareDetectListener)
	{
		
		boolean result = false;
		
		// Only the outcome and the remaining size are logged. Nothing is returned to the caller.
		if(remoteWareListeners.size() > 0)
		{
			result = remoteWareListeners.remove(remoteWareDetectListener);
			
			System.out.println("[VGsecuOneCTL]  [unregisterRemoteWareDetectedListener] registerResult : " + result + "/" + remoteWareListeners.size());
		}

		
	}

	/**
	 * Called only from the connected branch of startConnectionOperation, after the callbacks are
	 * registered. If the binder is null it does nothing, and a RemoteException is logged but not
	 * rethrown, so startVGuard never learns that this step failed.
	 */
	private void startVGuardViaAidl(String callingPackageName, String authKey, int flag) 
	{

		if(getVGBinder() != null) 
		{
			
			try {
				getVGBinder().startVGuard(callingPackageName, authKey, flag);
				System.out.println("[VGsecuOneCTL]  [startVGuardAIDL] SUCCESS ---- AIDL startVGuard CONNECTED.");
				
			} catch (RemoteException e) {
				e.printStackTrace();
				System.out.println("[VGsecuOneCTL]  [startVGuardAIDL] FAIL ---- AIDL startVGuard NOT CONNECTED.");
			}
		}
		
	}
	
	
	/**************************************************************************
	 ************************ 콜백 관련 함수 START *****************************
	 ***************************************************************************
	**************************************************************************/
	
	// 최초에 수신 콜백과 상태 체크 콜백을 등록한다.
	private void registerAllCallbacks() 
	{
		// The return codes of all four registrations are discarded, so a registration that fails
		// shows up only in the log.
		registerMalwareCallback();			// 유해 행위 탐지에 대한 수신 콜백
		registerRootingCallback();
		registerRemoteWareCallback();
		registerStatusCallback();			// 상태 체크 콜백
	}
	
	// UnBindService 호출 직전에 콜백을 전부 해제한다.
	private void unregisterAllCallbacks()
	{
			// stopVGuard calls this only after it has confirmed that the binder is alive. Each
			// call below checks the binder again and returns 203 on its own if it has died.
			unregisterMalwareCallback();
			unregisterRootingCallback();
			unregisterRemoteWareCallback();
			unregisterStatusCallback();
	}
	
	// returns 0 on success, 204 if the remote call refused, 203 on binder error
	private int registerMalwareCallback() {
		
		// A missing or dead binder returns 203, the same code a RemoteException gives, so the
		// caller cannot tell the two cases apart.
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {
			// The package name stored by startVGuard goes with the callback, so the service can
			// link the callback to this app.
			boolean result = getVGBinder().registerMWCallback(VGsecuOneConstant.placeholder, malwareCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [register MW Callback] SUCCESS ---- MW Callback Added Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [register MW Callback] FAIL ---- MW Callback Added Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [register MW Callback] FAIL ---- MW Callback Added Fail(2)");
			return 203;
		}
		
	}
	
	private int unregisterMalwareCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
				
		try {
			// The same malwareCallback instance that was registered is passed here, so the service
			// can find it and remove it.
			boolean result = getVGBinder().unregisterMWCallback(VGsecuOneConstant.placeholder, malwareCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [unregister MW Callback] SUCCESS ---- MW Callback Removed Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [unregister MW Callback] FAIL ---- MW Callback Removed Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [unregister MW Callback] FAIL ---- MW Callback Removed Fail(2)");
			return 203;
		}
		
	}
	
	private int registerRootingCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {
			// Mirrors the malware registration and returns the same codes: 0, 204 or 203.
			boolean result = getVGBinder().registerRTCallback(VGsecuOneConstant.placeholder, rootingCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [register RT Callback] SUCCESS ---- RT Callback Added Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [register RT Callback] FAIL ---- RT Callback Added Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [register RT Callback] FAIL ---- RT Callback Added Fail(2)");
			return 203;
		}
		
	}
	
	private int unregisterRootingCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {
			// Uses the same rootingCallback instance as the registration, so the service can match
			// it.
			boolean result = getVGBinder().unregisterRTCallback(VGsecuOneConstant.placeholder, rootingCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [unregister RT Callback] SUCCESS ---- RT Callback Removed Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [unregister RT Callback] FAIL ---- RT Callback Removed Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [unregister RT Callback] FAIL ---- RT Callback Removed Fail(2)");
			return 203;
		}

	}

	private int registerRemoteWareCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {
			// Mirrors the malware registration and returns the same codes: 0, 204 or 203.
			boolean result = getVGBinder().registerRWCallback(VGsecuOneConstant.placeholder, remoteWareCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [register RW Callback] SUCCESS ---- RW Callback Added Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [register RW Callback] FAIL ---- RW Callback Added Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [register RW Callback] FAIL ---- RW Callback Added Fail(2)");
			return 203;
		}
		
	}
	
	private int unregisterRemoteWareCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		
		try {
			// Uses the same remoteWareCallback instance as the registration, so the service can
			// match it.
			boolean result = getVGBinder().unregisterRWCallback(VGsecuOneConstant.placeholder, remoteWareCallback);
			
			if(result)
			{
				System.out.println("[VGsecuOneCTL]  [unregister RW Callback] SUCCESS ---- RW Callback Removed Success.");
				return 0;
			}
			else
			{
				System.out.println("[VGsecuOneCTL]  [unregister RW Callback] FAIL ---- RW Callback Removed Fail(1)");
				return 204;
			}
				
		} catch (RemoteException e) {
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [unregister RW Callback] FAIL ---- RW Callback Removed Fail(2)");
			return 203;
		}
		
	}
	
	private int registerStatusCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {

			// Unlike the three detection callbacks, the status callback is registered without the
			// package name.
			boolean result = getVGBinder().registerStatusCallback(statusCallback);
			
			if(result) {
				System.out.println("[VGsecuOneCTL]  [register StatusCallback] SUCCESS.");
				return 0;
			} else {
				System.out.println("[VGsecuOneCTL]  [register StatusCallback] Failed by 1.");
				return 204;
			}

		} catch (RemoteException e) {
			
			e.printStackTrace();
			System.out.println("[VGsecuOneCTL]  [register StatusCallback] Failed by 2.");
			return 203;
		}
		
	}
	
	private int unregisterStatusCallback() {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive())
			return 203;
		
		try {

			// Passes the same statusCallback instance that was registered.
			boolean result = getVGBinder().unregisterStatusCallback(statusCallback);
			
			if(result) {
				System.out.println("[VGsecuOneCTL]  [unregister StatusCallback] SUCCESS.");
				return 0;
			} else {
				System.out.println("[VGsecuOneCTL]  [unregister StatusCallback] Failed by 1.");
				return 204;
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			
			System.out.println("[VGsecuOneCTL]  [unregister StatusCallback] Failed by 2.");
			return 203;
		}

	}
	
	/**
	 * The service calls this on a binder thread to check that the app is still there. The reply
	 * goes back through sendStatusToApp along with the stored package name.
	 */
	private final IVGStatusCallback statusCallback = new IVGStatusCallback.Stub() {

		@Override
		public void onStatusCheckRequest() throws RemoteException {
			sendStatusToApp(VGsecuOneConstant.placeholder);
		}
		
	};
	
	/**
	 * 서비스에서 CTL로 상태 정보를 Callback할 때 사용하는 Listener 객체. (AIDL)
	 */
	private final IVGMalwareDetectedCallback malwareCallback = new IVGMalwareDetectedCallback.Stub() {

		@Override
		public void onMalwareDetected(List<MalwareData> malwareDataList, boolean canAlertToUser) throws RemoteException {
			
			// When canAlertToUser is false and at least one entry arrived, the alert is shown on
			// the app side through the stored context. When it is true, no local alert is shown.
			if(canAlertToUser == false) {
	
				if(malwareDataList != null && malwareDataList.size() > 0) {
					
					Utility.alertThreatFoundedToUser(appContext);
				}
				
			}
			
			// The same list goes to every non-null listener, but only when both the listener list
			// and the data list are non-empty. For example, an empty data list triggers neither
			// the alert nor any listener.
			if(malwareListeners != null && malwareListeners.size() > 0) {
				
				if(malwareDataList != null && malwareDataList.size() > 0) {
					
					for(MalwareDetectedListener mMalwareDetectListener : malwareListeners) {
						
						if(mMalwareDetectListener != null) {
							
							mMalwareDetectListener.onMalwareDetected(malwareDataList);
							System.out.println("[VGsecuOneCTL]  onMalwareDetected Calling");
						}
						
					}
					
				}
				
			}
			
		}
		
	};
	
	private final IVGRootingDetectedCallback rootingCallback = new IVGRootingDetectedCallback.Stub() {
		
		@Override
		public void onRootingDetected(RootingData rootingData) throws RemoteException {
			// Unlike the two list callbacks, rootingData is not checked, so each non-null listener
			// receives exactly what arrived, including null.
			if(rootingListeners != null && rootingListeners.size() > 0) {
					
				for(RootingDetectedListener mRootingDetectListener : rootingListeners) {
							
					if(mRootingDetectListener != null) {
								
						mRootingDetectListener.onRootingDetected(rootingData);
						System.out.println("[VGsecuOneCTL]  onRootingDetected Calling");
					}
							
				}
						
			}
			
		}
		
	};
	
	private final IVGRemoteWareDetectedCallback remoteWareCallback = new IVGRemoteWareDetectedCallback.Stub() {

		@Override
		public void onRemoteWareDetected(List<RemoteWareData> remotewareDataList, boolean canAlertToUser) throws RemoteException {
			
			// Same alert rule as the malware callback: the alert is shown locally only when
			// canAlertToUser is false and the list has entries.
			if(canAlertToUser == false) {
				
				if(remotewareDataList != null && remotewareDataList.size() > 0) {
					Utility.alertThreatFoundedToUser(appContext);
				}
				
			}
			
			// The early returns skip the loop when there are no listeners or no data. In either
			// case the alert decision above has already been made.
			if(remoteWareListeners == null || remoteWareListeners.size() <= 0)
				return ;
			
			if(remotewareDataList == null || remotewareDataList.size() <= 0)
				return ;
			
			for(RemoteWareDetectedListener mRemoteDetectedListener : remoteWareListeners) {
				
				if(mRemoteDetectedListener != null) {
					mRemoteDetectedListener.onRemoteWareDetected(remotewareDataList);
					System.out.println("[VGsecuOneCTL]  onRemoteWareDetected Calling");
				}
				
			}
			
		}
		
	};
	
	/**
	 * Only the status callback calls this. It sends the package name back as the reply, and if the
	 * binder is missing, dead or throws, the reply is dropped with just a log line.
	 */
	private void sendStatusToApp(String packageName) {
		
		if(getVGBinder() == null || !getVGBinder().asBinder().isBinderAlive()) {
			System.out.println("[VGsecuOneCTL]  [sendToAppStatus] VGuard3 CTL is not Connected");
			return ;
		}
		
		try {
			getVGBinder().statusCheckResponse(packageName);
		} catch (RemoteException e) {
			System.out.println("[VGsecuOneCTL]  [sendToAppStatus] sendToAppStatus Failed");
			e.printStackTrace();
		}
		
	}
	
	/**************************************************************************
	 ************************ 콜백 관련 함수 END *****************************
	 ***************************************************************************
	**************************************************************************/
	
	/**************************************************************************
	 ************************ 내부에서 사용하는 함수 *****************************
	 ***************************************************************************
	**************************************************************************/
	private void clearAllListeners() {
		
		System.out.println("[VGsecuOneCTL]  unregisterAllListner Called");
		
		// All four lists are cleared. The size checks decide only whether a line is logged.
		if(stateListeners.size() > 0) {

			stateListeners.clear();
			System.out.println("[VGsecuOneCTL] All VGuardStateListener is cleared");
		}
		
		if(malwareListeners.size() > 0) {
			
			malwareListeners.clear();
			System.out.println("[VGsecuOneCTL] All MalwareDetectedListener is cleared");
		}
		
		if(rootingListeners.size() > 0) {

			rootingListeners.clear();
			System.out.println("[VGsecuOneCTL] All RootingDetectedListener is cleared");
		}
		
		if(remoteWareListeners.size() > 0) {

			remoteWareListeners.clear();
			System.out.println("[VGsecuOneCTL] All RemotewareDetectedListener is cleared");
		}
		
	}

	private synchronized void setVGBinder(IBinder p) {
		// asInterface returns null for a null binder, which is how the disconnect path clears the
		// proxy. For a remote binder it wraps the binder in a proxy.
		this.binder = IVGInterface.Stub.asInterface(p);
	}
	
	private synchronized IVGInterface getVGBinder() {
		return this.binder;
    }
	
	// ServiceConnection 관련 처리용 함수
	private synchronized void startConnectionOperation(IBinder service, ComponentName comName, boolean isConnected) {
		
		if(isConnected)
		{
			if(connectionState != 1)
			{
				
				// The state and the binder are set first because registerAllCallbacks and
				// startVGuardViaAidl read the binder through getVGBinder. The state listeners are
				// notified only after the service has been started.
				setConnectionState(1);
				
				setVGBinder(service);
				
				// V-Guard 와 App간 Callback 등록
				// register callback list
				registerAllCallbacks();
				
				// Start 함수는 AIDL로 직접 접근해서 초기 수행한다.
				startVGuardViaAidl(VGsecuOneConstant.placeholder, VGsecuOneConstant.authKey, showActivateToastMsg ? 1 : 0);
				
				// Listeners are told about the connection on the main thread, while this method
				// still holds the instance lock.
				if(stateListeners != null && stateListeners.size() > 0)
	        	{
	        		
	        		for(VGsecuOneStateListener vGuardsecuOneStateListener : stateListeners)
	        		{
	        			if(vGuardsecuOneStateListener != null)
	        			{
	        				vGuardsecuOneStateListener.onVGsecuOneConnected();
	        			}
	        		}
	        	}
				
				System.out.println("[VGsecuOneCTL]  ServiceConnection ---- onServiceConnected /" + 
							connectionState + "/ " + 
							comName.getClassName());
			}
			
		} else {
			
			if(connectionState == 1) 
			{


				// Listeners are notified before the state is reset, so during
				// onVGsecuOneForceStopped the state still reads 1. serviceBound stays true here,
				// so if the system reconnects later, the connected branch runs again and registers
				// the callbacks once more.
				if(stateListeners != null && stateListeners.size() > 0)
	        	{
					
	        		for(VGsecuOneStateListener vGuardsecuOneStateListener : stateListeners)
	        		{
	        			if(vGuardsecuOneStateListener != null)
	        			{
	        				vGuardsecuOneStateListener.onVGsecuOneForceStopped();
	        			}
	        		}
	        	}
				
				setConnectionState(0);
				
				// Clearing the binder makes the query methods report not-connected until the next
				// onServiceConnected.
				setVGBinder(null);
				
				System.out.println("[VGsecuOneCTL]  ServiceConnection ---- onServiceDisconnected : " +
						"/" + connectionState + " / " + 
						comName.getClassName());
			}
		}
		
	}

	/**
	 * App Package Name Setter
	 * 
	 * @param appPkgName
	 */
	private void setAppPackageName(String appPkgName)
	{
		// Writes a static field of another class, so the value is shared by everything that reads
		// VGsecuOneConstant.placeholder.
		VGsecuOneConstant.placeholder = appPkgName;
	}
	
	private void setContext(Context context) {
		appContext = context;
	}

	/**
	 * Writes the static flag that every instance method reads.
	 */
	private void setConnectionState(int state) {
		connectionState = state;
	}
	
}
