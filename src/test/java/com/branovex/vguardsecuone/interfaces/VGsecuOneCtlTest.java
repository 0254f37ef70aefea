package com.branovex.vguardsecuone.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.branovex.vguardsecuone.interfaces.listener.MalwareDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.RemoteWareDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.RootingDetectedListener;
import com.branovex.vguardsecuone.interfaces.listener.VGsecuOneStateListener;
import com.branovex.vguardsecuone.interfaces.threatmodel.MalwareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;
import com.branovex.vguardsecuone.standin.VGuardAppStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * VGsecuOneCtl as an app uses it, against the V-Guard stand-in. With no licence key startVGuard
 * stops at 106; the tests then bind VGsecuOneCtl's own serviceConnection as startVGuard does past
 * the gate, and the system connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class VGsecuOneCtlTest {

	private Application app;
	private VGuardAppStandIn standIn;
	private VGsecuOneCtl ctl;
	private final Recorder recorder = new Recorder();

	/** Hears all four kinds of listener, in order. */
	static class Recorder implements VGsecuOneStateListener, MalwareDetectedListener, RootingDetectedListener, RemoteWareDetectedListener {
		/**
		 * BinderMarshallingTest also adds its own entries to this same list.
		 */
		final List<String> heard = new ArrayList<>();

		public void onVGsecuOneConnected() { heard.add("connected"); }
		public void onVGsecuOneDisconnected() { heard.add("disconnected"); }
		public void onVGsecuOneForceStopped() { heard.add("force-stopped"); }
		/**
		 * A null finding is recorded as "rooting null" rather than throwing.
		 */
		public void onRootingDetected(RootingData data) { heard.add("rooting " + (data == null ? "null" : data.getDetectedInfo())); }

		public void onMalwareDetected(List<MalwareData> list) {
			StringBuilder sb = new StringBuilder("malware");
			for (MalwareData data : list) {
				sb.append(' ').append(data.getPackageName()).append('/').append(data.getMalwareName());
			}
			heard.add(sb.toString());
		}

		public void onRemoteWareDetected(List<RemoteWareData> list) {
			StringBuilder sb = new StringBuilder("remoteware");
			for (RemoteWareData data : list) {
				sb.append(' ').append(data.getPackageName()).append('/').append(data.getAppName());
			}
			heard.add(sb.toString());
		}
	}

	@Before
	public void setUp() throws Exception {
		// The SDK's statics outlive a test in Robolectric's sandbox: start from a new process.
		setStatic("instance", null);
		setStatic("appContext", null);
		setStatic("connectionState", 0);
		app = RuntimeEnvironment.getApplication();
		// Installed before each test so the package checks in startVGuard pass.
		standIn = VGuardAppStandIn.install(app);
		ctl = VGsecuOneCtl.getInstance();
		// Registered once here; a test that registers recorder again relies on duplicates being
		// ignored.
		register(recorder);
	}

	private static void setStatic(String name, Object value) throws Exception {
		// A null target makes Field.set write the static field.
		setField(null, name, value);
	}

	private static void setField(VGsecuOneCtl target, String name, Object value) throws Exception {
		Field field = VGsecuOneCtl.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private void register(Recorder r) {
		ctl.registerVGsecuOneStateListener(r);
		ctl.registerMalwareDetectedListener(r);
		ctl.registerRootingDetectedListener(r);
		ctl.registerRemoteWareDetectedListener(r);
	}

	private ServiceConnection serviceConnection() throws Exception {
		Field field = VGsecuOneCtl.class.getDeclaredField("serviceConnection");
		field.setAccessible(true);
		return (ServiceConnection) field.get(ctl);
	}

	/** Begins behind the licence gate, then binds as startVGuard does past it; the system delivers the binder. */
	private void connect() throws Exception {
		assertEquals(106, ctl.startVGuard(app));
		assertTrue(app.bindService(new Intent().setComponent(VGuardAppStandIn.SERVICE), serviceConnection(), Context.BIND_AUTO_CREATE));
		// Marks the binding as held, the way startVGuard does when it binds for itself.
		setField(ctl, "serviceBound", true);
		// Robolectric delivers onServiceConnected on the main looper. Idling runs it, so the
		// connection is complete before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<MalwareData> twoMalware() {
		return List.of(new MalwareData("com.evil.one", "Trojan.A"), new MalwareData("com.evil.two", "Spy.B"));
	}

	private static List<RemoteWareData> twoRemoteWare() {
		return List.of(new RemoteWareData("com.remote.one", "Remote One"), new RemoteWareData("com.remote.two", "Remote Two"));
	}

	@Test
	public void startVGuardStopsAtEachGate() {
		// The gates come in order: a null context gives 102, a missing V-Guard package 103, a
		// disabled one 104, and an enabled one with no licence key 106.
		assertEquals(102, ctl.startVGuard(null));

		shadowOf(app.getPackageManager()).removePackage(VGuardAppStandIn.PACKAGE);
		assertEquals(103, ctl.startVGuard(app));

		VGuardAppStandIn.install(app);
		app.getPackageManager().setApplicationEnabledSetting(VGuardAppStandIn.PACKAGE,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertEquals(104, ctl.startVGuard(app));

		app.getPackageManager().setApplicationEnabledSetting(VGuardAppStandIn.PACKAGE,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		assertEquals(106, ctl.startVGuard(app));
		// Stopping at any gate leaves no service bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void connectingRegistersCallbacksAndStartsVGuard() throws Exception {
		connect();

		// Connecting registers four callbacks (malware, rooting, remote-ware and status), and the
		// start is made with this app's package and flag 1.
		assertEquals(4, standIn.callbackCount());
		assertEquals(app.getPackageName(), standIn.startedBy);
		assertEquals(1, standIn.startFlag);
		assertEquals(List.of("connected"), recorder.heard);
	}

	@Test
	public void isRunningOnlyOnceConnected() throws Exception {
		assertFalse(ctl.isVGuardsecuOneRunning(app));
		connect();
		assertTrue(ctl.isVGuardsecuOneRunning(app));
	}

	@Test
	public void securityStatusFollowsConnectionAndFindings() throws Exception {
		assertEquals(102, ctl.getSecurityStatus(null));
		// The status is 202 while unconnected, 500 once connected with nothing found, and 502
		// after a malware report.
		assertEquals(202, ctl.getSecurityStatus(app));
		connect();
		assertEquals(500, ctl.getSecurityStatus(app));
		standIn.reportMalware(twoMalware(), true);
		assertEquals(502, ctl.getSecurityStatus(app));
	}

	@Test
	public void stopRemovesCallbacksAndListeners() throws Exception {
		connect();
		ctl.stopVGuard();

		// stopVGuard unregisters all four callbacks and tells the state listener it disconnected,
		// and the status returns to the unconnected 202.
		assertEquals(0, standIn.callbackCount());
		assertEquals(List.of("connected", "disconnected"), recorder.heard);
		assertEquals(202, ctl.getSecurityStatus(app));

		// Connected again, the cleared listeners hear neither the connection nor a finding.
		connect();
		standIn.reportMalware(twoMalware(), true);
		standIn.reportRooting(new RootingData("su"));
		standIn.reportRemoteWare(twoRemoteWare(), true);
		assertEquals(List.of("connected", "disconnected"), recorder.heard);
	}

	@Test
	public void droppedConnectionIsAForcedStop() throws Exception {
		connect();
		// Calling onServiceDisconnected directly mimics the service going away, and the listeners
		// hear force-stopped, not disconnected.
		serviceConnection().onServiceDisconnected(VGuardAppStandIn.SERVICE);

		assertEquals(List.of("connected", "force-stopped"), recorder.heard);
		assertEquals(202, ctl.getSecurityStatus(app));

		// Stopping after the drop releases the binding, so the system cannot connect it again.
		ctl.stopVGuard();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void listenerRegistrationRules() throws Exception {
		// Null listeners must be accepted and must not break later delivery.
		ctl.registerVGsecuOneStateListener(null);
		ctl.registerMalwareDetectedListener(null);
		ctl.registerRootingDetectedListener(null);
		ctl.registerRemoteWareDetectedListener(null);
		// recorder is already registered by setUp, and registering it again must not double its
		// entries, as the single "connected" below shows.
		register(recorder);
		Recorder removed = new Recorder();
		register(removed);
		ctl.unregisterVGsecuOneStateListener(removed);
		ctl.unregisterMalwareDetectedListener(removed);
		ctl.unregisterRootingDetectedListener(removed);
		ctl.unregisterRemoteWareDetectedListener(removed);

		connect();
		standIn.reportMalware(List.of(new MalwareData("com.evil", "Worm")), true);
		standIn.reportRooting(new RootingData("su"));
		standIn.reportRemoteWare(List.of(new RemoteWareData("com.remote", "Remote")), true);

		assertEquals(List.of("connected", "malware com.evil/Worm", "rooting su", "remoteware com.remote/Remote"), recorder.heard);
		// After each kind is unregistered, the second recorder hears nothing, not even the
		// connection.
		assertTrue(removed.heard.isEmpty());
	}

	/** The SDK alerts the user itself only when V-Guard leaves it to the SDK. */
	private void assertAlerted(boolean alerted) {
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the previous call.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (!alerted) {
			assertNull(intent);
			return;
		}
		assertEquals(VGuardAppStandIn.PACKAGE, intent.getComponent().getPackageName());
		assertEquals("com.branovex.vguardsecuone.interfaces.ThreatAlertActivity", intent.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context
		// such as the application.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
	}

	@Test
	public void malwareReachesListenersAndAlertsWhenAsked() throws Exception {
		connect();
		// With canAlertToUser false the SDK starts the alert; with true it starts nothing.
		standIn.reportMalware(twoMalware(), false);
		assertAlerted(true);
		standIn.reportMalware(twoMalware(), true);
		assertAlerted(false);
		// An empty list neither alerts nor reaches the listeners, which is why only two malware
		// entries appear below.
		standIn.reportMalware(List.of(), false);
		assertAlerted(false);

		String expected = "malware com.evil.one/Trojan.A com.evil.two/Spy.B";
		assertEquals(List.of("connected", expected, expected), recorder.heard);
	}

	@Test
	public void rootingReachesListeners() throws Exception {
		connect();
		standIn.reportRooting(new RootingData("su binary in /system/xbin"));
		assertEquals(List.of("connected", "rooting su binary in /system/xbin"), recorder.heard);
	}

	@Test
	public void remoteWareReachesListenersAndAlertsWhenAsked() throws Exception {
		connect();
		standIn.reportRemoteWare(twoRemoteWare(), false);
		assertAlerted(true);
		standIn.reportRemoteWare(twoRemoteWare(), true);
		assertAlerted(false);
		standIn.reportRemoteWare(List.of(), false);
		assertAlerted(false);

		String expected = "remoteware com.remote.one/Remote One com.remote.two/Remote Two";
		assertEquals(List.of("connected", expected, expected), recorder.heard);
	}

	@Test
	public void statusCheckIsAnsweredWithThePackageName() throws Exception {
		connect();
		// The request reaches the SDK's status callback, which answers through statusCheckResponse
		// with the app's package name.
		standIn.requestStatusCheck();
		assertEquals(List.of(app.getPackageName()), standIn.statusResponses);
	}
}
