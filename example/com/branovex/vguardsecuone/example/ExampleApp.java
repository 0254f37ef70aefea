package com.branovex.vguardsecuone.example;

import android.app.Application;

import com.branovex.vguardsecuone.interfaces.VGsecuOneConstant;
import com.branovex.vguardsecuone.interfaces.VGsecuOneCtl;
import com.branovex.vguardsecuone.interfaces.listener.VGsecuOneStateListener;
import com.branovex.vguardsecuone.interfaces.threatmodel.MalwareData;
import com.branovex.vguardsecuone.interfaces.threatmodel.RemoteWareData;
import com.branovex.vguardsecuone.standin.VGuardAppStandIn;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the SDK, run under Robolectric with the V-Guard stand-in installed:
 * mvn -B test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	@Test
	public void run() {
		Application context = RuntimeEnvironment.getApplication();
		VGuardAppStandIn.install(context);

		VGsecuOneCtl ctl = VGsecuOneCtl.getInstance();
		ctl.registerVGsecuOneStateListener(new VGsecuOneStateListener() {
			@Override
			public void onVGsecuOneConnected() {
				System.out.println("[Example] V-Guard connected");
			}

			@Override
			public void onVGsecuOneDisconnected() {
				System.out.println("[Example] V-Guard disconnected");
			}

			@Override
			public void onVGsecuOneForceStopped() {
				System.out.println("[Example] V-Guard force-stopped");
			}
		});
		ctl.registerMalwareDetectedListener(list -> {
			for (MalwareData data : list) {
				System.out.println("[Example] malware " + data.getMalwareName() + " in " + data.getPackageName());
			}
		});
		ctl.registerRootingDetectedListener(data -> System.out.println("[Example] rooting: " + data.getDetectedInfo()));
		ctl.registerRemoteWareDetectedListener(list -> {
			for (RemoteWareData data : list) {
				System.out.println("[Example] remote-control app " + data.getAppName() + " (" + data.getPackageName() + ")");
			}
		});

		System.out.println("[Example] startVGuard: " + describe(ctl.startVGuard(context)));
		System.out.println("[Example] isVGuardsecuOneRunning: " + ctl.isVGuardsecuOneRunning(context));
		System.out.println("[Example] getSecurityStatus: " + describe(ctl.getSecurityStatus(context)));
		ctl.stopVGuard();
		System.out.println("[Example] stopped");
	}

	/** The code with the name VGsecuOneConstant gives it. */
	private static String describe(int code) {
		// Scans the public fields of VGsecuOneConstant for an int equal to code, and the first
		// match wins. If two constants share a value, the name reflection lists first is the one
		// printed. For example, 106 prints as "106 " followed by the name of the constant holding
		// 106, and a code that no constant holds prints as the bare number.
		for (Field field : VGsecuOneConstant.class.getFields()) {
			try {
				if (field.getType() == int.class && field.getInt(null) == code) {
					return code + " " + field.getName();
				}
			} catch (IllegalAccessException e) {
				// A field that cannot be read ends the scan, and the code falls back to the bare
				// number below.
				break;
			}
		}
		return String.valueOf(code);
	}
}
