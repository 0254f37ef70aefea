/*
 * Thread that runs a three-request HTTPS license exchange and reports the outcome to an
 * AuthCallback. run calls authorize, maps each exception type it catches to its own 81xx code, and
 * restores the default SSL socket factory. It then calls onAuthComplete only for 1000 and
 * onAuthFailed for every other code. authorize first GETs one endpoint to obtain a cookie and a
 * JSON baseCode, and hashes the baseCode with MD5 for an Infra-Auth header. It then GETs a second
 * endpoint with that header and the cookie. Last, it POSTs an XML device description and reads the
 * "result" field of the JSON reply. Each connection uses the factory from CertCheckSocketFactory
 * and three-second timeouts.
 */
package com.branovex.vguardsecuone.interfaces.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.branovex.vguardsecuone.interfaces.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Background thread that authorizes a license key with the license server
 * 
 */
public class AuthTask extends Thread {
	
	/**
	 * Endpoints are kept as hex ciphertext and decrypted once when the class loads; if decryption
	 * fails, CryptoHelper.decrypt yields an empty string here.
	 */
	private static final String authUrl = CryptoHelper.decrypt("85a461a4803461ad5acb5ccbea458233270ba0a6d112ded461a9cfc45b4f8d401b2ae9985ab5e4ed684cb9e6e449f4d0b7f64e6214904382f09908c3c356f1e1");
	private static final String verifyUrl = CryptoHelper.decrypt("85a461930c8d68cd61e7fb841893a31d0ae0ec2d9f40842d4b69a8a9f8d2284b4a4d9203e338124c4cc26a874bed7f3f610371cb42caec4883a9c6bbd543eb03");
	private static final String licenseUrl = CryptoHelper.decrypt("85a461564acbb34b8155f53164a70b63fa1440804fb29e34356e404ba440ad199a8033414ab282ffc48e5de812468061411c6f8f599e0032667c7fbeb931c144");
	
	private final Context context;
	private final String licenseKey;
	private final String packageName;
	private final AuthCallback callback;
	/**
	 * Stays -1 until run stores a code; AuthManager reads it after a bounded join, so it may still
	 * be -1.
	 */
	private int resultCode;
	public AuthTask(final Context context, final String pkgName, final String lickey, final AuthCallback callback) {
		this.context = context;
		this.packageName = pkgName;
		this.licenseKey = lickey;
		this.callback = callback;
		this.resultCode = -1;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	@Override
	public void run() {
		
		// Saves the process-wide default factory so the finally block can set it back whatever
		// happens.
		SSLSocketFactory defaultSSLSocketFactory = null;
		try {
			defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			System.out.println("[VGsecuOneCTL - TaskAuth]Start Authorizing");
			resultCode = authorize(context);
		} catch (MalformedURLException me) {
			System.out.println("license authorizing MalformedURLException");
			resultCode = 8102;
			me.printStackTrace();
		} catch (IOException ie) {
			System.out.println("license authorizing IOException");
			resultCode = 8103;
			ie.printStackTrace();
		} catch (JSONException je) {
			System.out.println("license authorizing JSONException");
			resultCode = 8104;
			je.printStackTrace();
		} catch (NullPointerException ne) {
			System.out.println("license authorizing NullPointerException");
			resultCode = 8105;
			ne.printStackTrace();
		} catch (KeyManagementException ke) {
			System.out.println("license authorizing KeyManagementException");
			resultCode = 8106;
			ke.printStackTrace();
		} catch (UnrecoverableKeyException ue) {
			System.out.println("license authorizing UnrecoverableKeyException");
			resultCode = 8107;
			ue.printStackTrace();
		} catch (NoSuchAlgorithmException ne) {
			System.out.println("license authorizing NoSuchalgorithmException");
			resultCode = 8108;
			ne.printStackTrace();
		} catch (KeyStoreException ke) {
			System.out.println("license authorizing KeyStoreException");
			resultCode = 8109;
			ke.printStackTrace();
		} catch (CertificateException ce) {
			System.out.println("license authorizing CertificateException");
			resultCode = 8110;
			ce.printStackTrace();
		} finally {
			if (defaultSSLSocketFactory != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
			}
		}
		
		// The callback runs on this thread, after resultCode has been set.
		if (resultCode == 1000)
			callback.onAuthComplete(packageName);
		else
			callback.onAuthFailed(packageName, resultCode);

		super.run();
	}
	
	private int authorize(final Context context) throws IOException, JSONException, NullPointerException, KeyManagementException, 
	UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, CertificateException {
		
		// A null context gives -1, which run then reports through onAuthFailed.
		if ( context == null) { System.err.println("[VGsecuOneCTL - TaskAuth] Can't process authorizing License, return false"); return -1; } 

		// authorize get
		int authResultCode = 0; 

		int len = 0;
		String str="";
		String cookie="";
		String strbaseCode="";
		InputStream in = null; 
		HttpsURLConnection c1 = null; 

		try {
			URL u = new URL(authUrl); 
			c1 = (HttpsURLConnection) u.openConnection(); 
			c1.setSSLSocketFactory(CertCheckSocketFactory.createCertCheckFactory());
			c1.setRequestMethod("GET"); 
			c1.setConnectTimeout(3000); 
			c1.setReadTimeout(3000); 
            c1.setRequestProperty("Connection", "close");
			c1.setRequestProperty("Cache-Control", "no-cache");
			c1.connect();
			Map<String, List<String>> m = c1.getHeaderFields();
			// Only the last Set-Cookie value is kept; later requests send it wrapped in square
			// brackets.
			if(m.containsKey("Set-Cookie")) {
				Collection<String> col = m.get("Set-Cookie");
				if( col != null) {
					for(String s : col) {
						cookie = s;
					}
				}
			}

			in = c1.getInputStream(); 
			byte[] buffer = new byte[8192]; 

			// bytesRead - 이것이 끝을 의미하는 -1이 아닌 동안 while문을 반복함 
			while((len = in.read(buffer)) != -1) { 
				str = new String(buffer, "UTF-8");
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally { 
			if(c1 != null) c1.disconnect(); 
			if(in != null) in.close(); 
		}

		// A missing "baseCode" key throws JSONException; an empty baseCode hashes to an empty
		// header value.
		JSONObject Jreturn = new JSONObject(str);
		strbaseCode = Jreturn.getString("baseCode");
		strbaseCode = CryptoHelper.md5Hex(strbaseCode);

		// Failures of this second request are logged and swallowed, so the license request still
		// goes ahead.
		try {
			URL u = new URL(verifyUrl); 
			c1 = (HttpsURLConnection) u.openConnection(); 
			c1.setSSLSocketFactory(CertCheckSocketFactory.createCertCheckFactory());
			c1.setRequestMethod("GET"); 
			c1.setConnectTimeout(3000); 
			c1.setReadTimeout(3000); 
			c1.setRequestProperty("Infra-Auth", strbaseCode);
			c1.setRequestProperty("Cookie", "["+cookie+"]");
            c1.setRequestProperty("Connection", "close");

			in = c1.getInputStream(); 
			byte[] buffer = new byte[8192]; 
			str = "";

			// bytesRead - 이것이 끝을 의미하는 -1이 아닌 동안 while문을 반복함 
			while((len = in.read(buffer)) != -1) { 
				str = new String(buffer, "UTF-8"); 
			} 
		} catch(Exception e) {
			System.out.println("[VGsecuOneCTL - TaskAuth] v2 catch");
			e.printStackTrace(); 
		} finally { 
			if(c1 != null) { c1.disconnect(); c1 = null; } 
			if(in != null) in.close(); 
		} 

		// This request has no catch block, so its I/O failures reach run and become 8103.
		String strReturn = "";
		try {
			URL u = new URL(licenseUrl); 
			c1 = (HttpsURLConnection) u.openConnection(); 
			c1.setSSLSocketFactory(CertCheckSocketFactory.createCertCheckFactory());
			
			c1.setRequestMethod("POST"); 
			c1.setConnectTimeout(3000); 
			c1.setReadTimeout(3000); 

			c1.setDoOutput(true); 
			c1.setRequestProperty("Infra-Auth", strbaseCode);
			c1.setRequestProperty("Cookie", "["+cookie+"]");
			c1.setRequestProperty("Content-Type","application/xml"); 
            c1.setRequestProperty("Connection", "close");
			c1.setDefaultUseCaches(false); 
			c1.setRequestProperty("Cache-Control","no-cache, no-store, must-revalidate"); 
			c1.setRequestProperty("Pragma","no-cache"); 
			c1.setRequestProperty("Expires", "0"); 

			String packageName = this.packageName;
			PackageManager pkManager = context.getPackageManager(); 
			String appName;
			// An app that is not installed gets the label "Unknown".
			try { 
				ApplicationInfo appInfo = pkManager.getApplicationInfo(packageName,0); 
				appName = pkManager.getApplicationLabel(appInfo).toString(); 
			} catch (PackageManager.NameNotFoundException e) { 
				e.printStackTrace(); 
				appName = "Unknown"; 
			} 

			// Only the app name is URL-encoded. The package name and the encrypted serial key go
			// in as they are, and a null serial key is concatenated as the text "null".
			String Data  = "<deviceinfo>";
			Data += "<serialKey>"    + encryptDeviceInfo(context) + "</serialKey>";
			Data += "<package_name>" + packageName + "</package_name>";
			Data += "<app_name>"     + URLEncoder.encode(appName,"UTF-8") + "</app_name>";
			Data += "</deviceinfo>";

			OutputStream out = c1.getOutputStream(); 
			out.write(Data.getBytes("utf-8")); 
			out.close(); 

			in = c1.getInputStream(); 
			byte[] buffer = new byte[8192]; 

			// bytesRead -  이것이 끝을 의미하는 -1이 아닌 동안 while문을 반복함 
			while((len = in.read(buffer)) != -1) { 
				// Decodes only the len bytes read, and strReturn keeps just the last chunk read.
				strReturn = new String(buffer, 0, len, "UTF-8"); 
				System.out.println("[VGsecuOneCTL - TaskAuth]["+strReturn +"]");
			} 

		} finally { 
			if(c1 != null) { c1.disconnect(); c1 = null; } 
			if(in != null) in.close(); 
		} 

		// A reply that is not JSON, or has no "result" key, throws JSONException, which run maps
		// to 8104.
		Jreturn = new JSONObject(strReturn);
		String strResult = Jreturn.getString("result");
		
		// A result string outside these cases leaves authResultCode at 0, which run treats as a
		// failure.
		switch (strResult) { 
			case "1000": 
				System.out.println("[VGsecuOneCTL - TaskAuth] Authorizing Success.");
				authResultCode = 1000;
				break; 
			case "3000": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : Wrong serial key || Server exception"); 
				authResultCode = 3000;
				break; 
			case "4000": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : COUNTOVER"); 
				authResultCode = 4000;
				break; 
			case "4101": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : Wrong serial key"); 
				authResultCode = 4101;
				break; 
			case "4201": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : INVALID"); 
				authResultCode = 4201;
				break; 
			case "4202": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : EXPIRED"); 
				authResultCode = 4202;
				break; 
			case "7000": 
				System.err.println("[VGsecuOneCTL - TaskAuth] ERROR License info : Auth failed"); 
				authResultCode = 7000;
				break;
		}

		System.out.println("[VGsecuOneCTL - TaskAuth] license authorizing complete");
		
		return authResultCode;
	}
	
	/**
	 * Builds a comma-separated list of device identifier, license key, platform, OS release,
	 * product tag and version, with a trailing comma, and returns the native ciphertext of it. A
	 * NullPointerException gives null. An UnsatisfiedLinkError is retried once; if the retry
	 * throws too, the error passes through run's catch blocks, no callback fires and resultCode
	 * stays -1.
	 */
	private String encryptDeviceInfo(final Context context) {
		StringBuilder sb = new StringBuilder();	
		try {
			sb.append(Utility.getIdentifier(context))
			.append(",").append(licenseKey)
			.append(",").append("Android")
			.append(",").append(Build.VERSION.RELEASE)
			.append(",").append("VGuard")
			.append(",").append("2.0.0").append(",");
			
			try {
				AuthJNI edex = new AuthJNI();
				return edex.nativeEncrypt(sb.toString());	
			} catch (UnsatisfiedLinkError u) { 
				AuthJNI edex = new AuthJNI();
				return edex.nativeEncrypt(sb.toString());
			} 
		} catch (NullPointerException ne) { 
			return null;
		}
	}
}
