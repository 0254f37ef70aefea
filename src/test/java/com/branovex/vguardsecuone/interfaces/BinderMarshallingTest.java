/*
 * Checks that each Binder interface marshals correctly by calling it through a proxy rather than
 * through the stub directly. For each stub, VGuardAppStandIn.remoteOf supplies a binder that
 * asInterface does not treat as local, as assertNotSame confirms. Every call therefore goes
 * through parcel writes, transact and onTransact. The callback stubs record what they receive into
 * one list, and the assertions compare that list in call order, so a dropped, reordered or mangled
 * argument shows up as a mismatch.
 */
package com.branovex.vguardsecuone.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.branovex.vguardsecuone.interfaces.threatmodel.MalwareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RootingData;
import com.branovex.vguardsecuone.standin.VGuardAppStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each Binder interface called through its proxy, as from another process: the arguments cross
 * as parcels to the stub, and the result comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderMarshallingTest {

	/** Hears the stubs' calls in the same words as VGsecuOneCtlTest's listeners. */
	private final VGsecuOneCtlTest.Recorder recorder = new VGsecuOneCtlTest.Recorder();
	/**
	 * Aliases the recorder's list, so the recorder's entries and the flags added below interleave
	 * in one list in call order. recorder must be declared first so that it exists when this
	 * initialiser runs.
	 */
	private final List<String> received = recorder.heard;

	/**
	 * Each malware or remote-ware call adds two entries, the recorder's summary followed by the
	 * alert flag, which shows the boolean crossed after the list.
	 */
	private final IVGMalwareDetectedCallback.Stub malware = new IVGMalwareDetectedCallback.Stub() {
		@Override
		public void onMalwareDetected(List<MalwareData> list, boolean canAlertToUser) {
			recorder.onMalwareDetected(list);
			received.add("canAlertToUser " + canAlertToUser);
		}
	};
	private final IVGRemoteWareDetectedCallback.Stub remoteWare = new IVGRemoteWareDetectedCallback.Stub() {
		@Override
		public void onRemoteWareDetected(List<RemoteWareData> list, boolean canAlertToUser) {
			recorder.onRemoteWareDetected(list);
			received.add("canAlertToUser " + canAlertToUser);
		}
	};
	private final IVGRootingDetectedCallback.Stub rooting = new IVGRootingDetectedCallback.Stub() {
		@Override
		public void onRootingDetected(RootingData data) {
			recorder.onRootingDetected(data);
		}
	};
	private final IVGStatusCallback.Stub status = new IVGStatusCallback.Stub() {
		@Override
		public void onStatusCheckRequest() {
			received.add("status check");
		}
	};

	@Test
	public void callbacksCrossWithTheirArguments() throws Exception {
		IVGMalwareDetectedCallback malwareProxy = IVGMalwareDetectedCallback.Stub.asInterface(VGuardAppStandIn.remoteOf(malware));
		assertNotSame(malware, malwareProxy);
		malwareProxy.onMalwareDetected(List.of(new MalwareData("com.a", "Trojan"), new MalwareData("com.b", "Spy")), false);
		IVGRemoteWareDetectedCallback.Stub.asInterface(VGuardAppStandIn.remoteOf(remoteWare))
				.onRemoteWareDetected(List.of(new RemoteWareData("com.r", "Remote")), true);
		IVGRootingDetectedCallback rootingProxy = IVGRootingDetectedCallback.Stub.asInterface(VGuardAppStandIn.remoteOf(rooting));
		rootingProxy.onRootingDetected(new RootingData("su found"));
		// A null RootingData must cross as null, and the recorder prints it as "rooting null".
		rootingProxy.onRootingDetected(null);
		IVGStatusCallback.Stub.asInterface(VGuardAppStandIn.remoteOf(status)).onStatusCheckRequest();

		assertEquals(List.of("malware com.a/Trojan com.b/Spy", "canAlertToUser false", "remoteware com.r/Remote",
				"canAlertToUser true", "rooting su found", "rooting null", "status check"), received);
	}

	@Test
	public void serviceInterfaceCrossesWithArgumentsAndResults() throws Exception {
		VGuardAppStandIn service = new VGuardAppStandIn();
		IVGInterface proxy = IVGInterface.Stub.asInterface(VGuardAppStandIn.remoteOf(service));
		assertNotSame(service, proxy);

		assertFalse(proxy.isRunningState());
		assertEquals(501, proxy.checkSecurityStatus());
		proxy.startVGuard("com.example.app", "key", 1);
		// The three arguments arrive in the order written, so package, key and flag land in the
		// right fields.
		assertEquals("com.example.app key 1", service.startedBy + " " + service.startKey + " " + service.startFlag);
		assertTrue(proxy.isRunningState());
		assertEquals(500, proxy.checkSecurityStatus());

		assertTrue(proxy.registerMWCallback("com.example.app", malware));
		assertTrue(proxy.registerRTCallback("com.example.app", rooting));
		assertTrue(proxy.registerRWCallback("com.example.app", remoteWare));
		assertTrue(proxy.registerStatusCallback(status));
		// Registering the same callback a second time returns false.
		assertFalse(proxy.registerMWCallback("com.example.app", malware));

		// The callbacks crossed as binders: the service reaches each of them.
		service.reportMalware(List.of(new MalwareData("com.a", "Trojan")), true);
		service.reportRooting(new RootingData("su"));
		service.reportRemoteWare(List.of(new RemoteWareData("com.r", "Remote")), false);
		service.requestStatusCheck();
		proxy.statusCheckResponse("com.example.app");
		assertEquals(List.of("malware com.a/Trojan", "canAlertToUser true", "rooting su", "remoteware com.r/Remote",
				"canAlertToUser false", "status check"), received);
		assertEquals(List.of("com.example.app"), service.statusResponses);

		assertTrue(proxy.unregisterMWCallback("com.example.app", malware));
		assertTrue(proxy.unregisterRTCallback("com.example.app", rooting));
		assertTrue(proxy.unregisterRWCallback("com.example.app", remoteWare));
		assertTrue(proxy.unregisterStatusCallback(status));
		// Once all four are unregistered, no callbacks remain on the service.
		assertEquals(0, service.callbackCount());
	}
}
