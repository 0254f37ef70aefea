/*
 * Loads a native library when the class is first used and exposes its string encryption function
 * to Java.
 */
package com.branovex.vguardsecuone.interfaces.auth;

public class AuthJNI {

    static {
        System.loadLibrary("VGsecuOneAuth");
    }
	
    public native String nativeEncrypt(String plainText);
	
}
