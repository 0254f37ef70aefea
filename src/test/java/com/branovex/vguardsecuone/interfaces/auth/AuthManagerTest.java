package com.branovex.vguardsecuone.interfaces.auth;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence server is never reached here (its addresses are hidden), so every authorization
 * that goes to it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

	private static final String PKG = "com.example.app";

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// A new process's AuthManager, with no records or preferences of an earlier test.
		Field instance = AuthManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("authrecord", Context.MODE_PRIVATE);
	}

	private static void assertRefused(int result) {
		assertNotEquals(1000, result);
		assertNotEquals(1001, result);
	}

	@Test
	public void unreachableServerIsARefusalAndRecordsNothing() {
		assertRefused(AuthManager.getInstance().authorize(app, PKG, "not-a-licence-key"));
		assertFalse(prefs.getString("auth_record_list", "").contains(PKG));
	}

	@Test
	public void successOlderThanADayIsAuthorizedAgain() {
		long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
		prefs.edit().putString("auth_record_list", PKG + ":;" + twoDaysAgo + ",,,").commit();

		assertRefused(AuthManager.getInstance().authorize(app, PKG, "not-a-licence-key"));
	}
}
