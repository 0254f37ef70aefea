/*
 * Decides whether a package needs license authorization, runs an AuthTask thread when it does, and
 * keeps each package's last successful authorization time in SharedPreferences. authorize first
 * loads the persisted records. If the package's record is less than one day old it returns 1001
 * with no network call; otherwise it starts the task and waits at most three seconds for its code.
 * The task reports back through the callback field, which stores a success time or drops the
 * record on certain failure codes. Every change rewrites all records to preferences as one
 * delimited string, and the singleton shares the map, context and prefs across all callers.
 */
package com.branovex.vguardsecuone.interfaces.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractMap;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is auth management provider class for android applications
 * 
 */
public class AuthManager {
	
	/**
	 * Created lazily by getInstance with double-checked locking on the class object.
	 */
	private static AuthManager instance = null;
	private SharedPreferences prefs;
	private Context context;
	/**
	 * Maps a package name to its last successful authorization time; it is created by loadRecords,
	 * so it stays null until authorize has run once.
	 */
	private ConcurrentHashMap<String, Date> authRecords;

	/**
	 * Runs on the AuthTask thread, which may be after authorize has already returned because its
	 * three-second wait expired.
	 */
	private final AuthCallback callback = new AuthCallback() {

		@Override
		public void onAuthComplete(final String pkgName) {
			System.out.println("[VGsecuOneCTL - AuthManager] onAuthComplete - " + pkgName);
			recordAuth(context, pkgName, new Date());				
		}
		
		@Override
		public void onAuthFailed(final String pkgName, final int resultCode) {
			System.out.println("[VGsecuOneCTL - AuthManager] onAuthFailed- " + pkgName + "/" + resultCode);
			// Only these three codes clear the stored time; any other failure leaves an earlier
			// record, and so its one-day skip window, in place.
			if (resultCode == 4000 || resultCode == 4202 || resultCode == 4101) {
				removeRecord(context, pkgName);
				System.out.println("[VGsecuOneCTL - AuthManager] reset to AuthRecord by Prohibited case");
			}			
		}

	};
	
	public static AuthManager getInstance() {
		if(instance == null) {
			synchronized (AuthManager.class) {
				if (instance == null) {
					instance = new AuthManager();
				}
			}
		}
		
		return instance;
	}
	
	private AuthManager() {
		
	}
	
	/**
	 * The application context is kept only when a non-null context is passed; otherwise the one
	 * stored by an earlier call is reused.
	 */
	public int authorize(final Context context, final String pkgName, final String licKey) {
		if (context != null)
			this.context = context.getApplicationContext();
		if (isNeedToAuthorize(context, pkgName)) {
			
			// The task gets the stored application context, not the caller's context.
			AuthTask taskAuth = new AuthTask(this.context, pkgName, licKey, callback);
			taskAuth.start();
			
			try {
				taskAuth.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			
			// If the task has not finished within three seconds, this returns the task's initial
			// -1.
			return taskAuth.getResultCode();
		} else {
			return 1001;
		}
	}
	
	private void recordAuth(final Context context, final String pkgName, final Date date) {
		authRecords.put(pkgName, date);	
		persistRecords(context);
	}
	
	private Date getAuthDate(final String pkgName) {
		return authRecords.get(pkgName);
	}
	
	private void removeRecord(final Context context, final String pkgName) {
		if (authRecords.containsKey(pkgName)) {
			authRecords.remove(pkgName);
			persistRecords(context);
		}
	}
	
	/**
	 * A missing record or one older than 86,400,000 ms means authorize; for example, a record 25
	 * hours old gives 90,000,000 ms and true, while one 23 hours old gives false.
	 */
	private boolean isNeedToAuthorize(final Context context, final String pkgName) {
		loadRecords(context);
		
		boolean result = false;
		if(authRecords.containsKey(pkgName)) {
			Date lastAuthDate = getAuthDate(pkgName);
			Date now = new Date();
			long day1 = 24 * 60 * 60 * 1000;
			if (now.getTime() - lastAuthDate.getTime() > day1) {
				result = true;
			} 
		} else {
			result = true;
		}
		System.out.println("[VGsecuOneCTL - AuthManager] [isNeedToAuthorizing] - pkgName : [" + pkgName + "] / " + result);		
		return result;
	}
	/**
	 * Writes entries as "name:;millis,,," pairs joined together, so a record time of 12345 for
	 * package p becomes "p:;12345,,,".
	 */
	private void persistRecords(final Context context) {
		if (authRecords != null) {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			Set<String> keySet = ((AbstractMap<String, Date>) authRecords).keySet();
			Iterator<String> it = keySet.iterator();
			StringBuilder sb = new StringBuilder();
			while (it.hasNext()) {
				String key = it.next();
				Date value = authRecords.get(key);
				sb.append(key).append(":;").append(Long.toString(value.getTime()))
					.append(",,,");
			}
			
			editor.putString("auth_record_list", sb.toString());
			editor.apply();
		}
	}
	
	/**
	 * Caches the first SharedPreferences it gets; later context arguments are ignored.
	 */
	private SharedPreferences getPrefs(final Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("authrecord", Context.MODE_PRIVATE);
		}	
		return prefs;
	}
	
	/**
	 * Merges the stored entries into the map without clearing it first. Pieces without a ":;"
	 * separator are skipped, and a non-numeric time throws NumberFormatException.
	 */
	private void loadRecords(final Context context) {
		if (authRecords == null) {
			authRecords = new ConcurrentHashMap<>();
		}
		
		SharedPreferences prefs = getPrefs(context);
		String authRecord = prefs.getString("auth_record_list", null);
		if (authRecord != null) {
			String record[] = authRecord.split(",,,");
			for(String r:record) {
				String recordItem[] = r.split(":;");
				if(recordItem.length >= 2) {
					authRecords.put(recordItem[0], new Date(Long.parseLong(recordItem[1])));
				}
			}
		}
	}
}
