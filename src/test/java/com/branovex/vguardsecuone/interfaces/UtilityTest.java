/*
 * Checks Utility.getIdentifier against an independent computation: a name-based UUID over
 * ANDROID_ID and several Build fields, reduced to 16 hex digits. It also expects the same result
 * on a repeat call, a different result after ANDROID_ID changes, and null for a null context.
 */
package com.branovex.vguardsecuone.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void identifierIsSixteenHexStableAndFollowsAndroidId() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
		String id = Utility.getIdentifier(app);

		assertTrue(id, id.matches("[0-9a-f]{16}"));
		// The first half of the device id's 32 hex digits XORed with the second half.
		String deviceId = UUID.nameUUIDFromBytes(("1234567890abcdef" + Build.VERSION.SDK_INT + Build.BOARD + Build.DEVICE
				+ Build.MODEL + Build.MANUFACTURER).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		// parseUnsignedLong is needed because a half such as ffffffffffffffff exceeds
		// Long.MAX_VALUE. %016x pads with zeros, so an XOR of 0xabc prints as 0000000000000abc and
		// still matches the sixteen-digit pattern.
		assertEquals(String.format("%016x", Long.parseUnsignedLong(deviceId.substring(0, 16), 16)
				^ Long.parseUnsignedLong(deviceId.substring(16), 16)), id);
		assertEquals(id, Utility.getIdentifier(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba0987654321");
		assertNotEquals(id, Utility.getIdentifier(app));
		assertNull(Utility.getIdentifier(null));
	}
}
