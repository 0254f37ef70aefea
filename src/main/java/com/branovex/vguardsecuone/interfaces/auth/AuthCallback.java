/*
 * Callback through which a license check reports success, or a failure code, for a package name.
 */
package com.branovex.vguardsecuone.interfaces.auth;

public interface AuthCallback {
	
	 void onAuthComplete(final String pkgName);
	 
	 void onAuthFailed(final String pkgName, final int resultCode);
}
