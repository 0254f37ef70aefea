/*
 * Helper routines for a client app. They check whether the com.branovex.vguardsecuone package is
 * installed and enabled, derive a 16-hex-digit device identifier, load a license key from the
 * app's assets into the shared VGsecuOneConstant.authKey field, and launch that package's
 * threat-alert activity. authKey stays an empty string until getAuthKey stores a valid key.
 */
package com.branovex.vguardsecuone.interfaces;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class Utility {
	
	public static boolean isVGuardsecuOneInstalled(Context context) {
		boolean flag = false;
		
		if (context == null) {
			System.err.println("[VGsecuOneCTL - Utility]  [isVGuardsecuOneInstalled] Context Param is Null.");
			return flag;
		}

		try {
			// Only NameNotFoundException marks the package as absent, and a null context returns
			// false before any lookup.
			context.getPackageManager().getPackageInfo("com.branovex.vguardsecuone", PackageManager.GET_UNINSTALLED_PACKAGES);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
			e.printStackTrace();
		}
		
		return flag;
	}

	public static boolean isVGuardsecuOneUsable(Context context) {
		boolean result = false;
		
		if (context == null) {
			System.out.println("[VGsecuOneCTL - Utility] [isVGuardsecuOneUsable] context as parameter is null");
			return false;
		} else {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.branovex.vguardsecuone", PackageManager.GET_UNINSTALLED_PACKAGES);
				// An installed but disabled package yields false. A missing package also leaves
				// result false, through the catch.
				result = appInfo.enabled;
				
				System.out.println("[VGsecuOneCTL - Utility] [isVGuardsecuOneUsable] comfirmed to Usable");
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println("[VGsecuOneCTL - Utility] [isVGuardsecuOneUsable] comfirmed to Unusable by Exception : " + e.getMessage());
			}
		}
		
		return result;
	}
	
	public static String getIdentifier(Context context){
		String identi = null;
		int[] H = null;

		try{
			String deviceId = getDeviceUniqueId(context);
			if(deviceId == null){
				return null;
			}
			
			H = new int[8];
			
			// The 32-digit string from getDeviceUniqueId is cut into eight 4-digit hex groups,
			// H[0] to H[7]. The i == 0 branch does the same as the else branch. Each group parses
			// to 0..0xFFFF, so no int overflows.
			for(int i=0;i<deviceId.length();i+=4){
				if(i==0){
					H[0] = Integer.parseInt(deviceId.substring(0,4),16);
				}else{
					H[i/4] = Integer.parseInt(deviceId.substring(i,i+4),16);
				}
			}
			
			// Each output group is group k XORed with group k+4, padded to four digits. For
			// example, H[0]=0x1234 and H[4]=0x00ff give 0x12cb as the first four digits.
			identi = String.format("%04x%04x%04x%04x", (H[0] ^ H[4]),(H[1] ^ H[5]),(H[2] ^ H[6]),(H[3] ^ H[7]));
		}catch(NullPointerException e){
			System.out.println("[VGsecuOneCTL - Utility]  [getIdentifier] nullpointerexception occured");
			e.printStackTrace();
		}
		return identi;
	}

	private static String getDeviceUniqueId(Context context){

		if (context == null) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder();
			// If ANDROID_ID is null, StringBuilder appends the text "null", so a UUID is still
			// produced.
			String baseID = Settings.Secure.getString(context.getApplicationContext().
					getContentResolver(), Settings.Secure.ANDROID_ID);
			String extraInfo = String.valueOf(Build.VERSION.SDK_INT) + Build.BOARD + Build.DEVICE + Build.MODEL + Build.MANUFACTURER;
			sb.append(baseID).append(extraInfo);
			
			UUID deviceUUID;
			try {
				// nameUUIDFromBytes hashes the combined text into a name-based UUID. Removing its
				// four hyphens leaves exactly 32 hex digits, which getIdentifier needs to fill all
				// eight groups.
				deviceUUID = UUID.nameUUIDFromBytes(sb.toString().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			
			String deviceSubID = deviceUUID.toString();
			String andUuid = deviceSubID.replace("-", "");
			return andUuid;
		}
	}

	/**
	 * Return codes: 0 for a null context, 1 when a key is loaded, -1 when the key file's text is
	 * not 36 characters, -2 when no asset at the root is named vguard.key (ignoring case), and -3
	 * on IOException. The 0, -1 and -3 paths clear authKey.
	 */
	public static int getAuthKey(Context context) {
		
		int result = -2;
		String errMsg = "";
		
		if (context == null) {
			VGsecuOneConstant.authKey = "";
			System.out.println("[VGsecuOneCTL - Utility] [getAuthKey] context as parameter is null");
			return 0;
		} else {
			AssetManager assetManager = context.getResources().getAssets();

			try {
				String[] assetList = assetManager.list("");
				
				if( assetList != null ) {
					for (String s : assetList) {
						if (s.toLowerCase().equals("vguard.key")) {
							InputStream is = assetManager.open(s, AssetManager.ACCESS_BUFFER);
							
							long filesize = is.available();
							byte[] tempdata = new byte[(int) filesize];
							is.read(tempdata);
							is.close();
							
							VGsecuOneConstant.authKey = new String(tempdata, 0, tempdata.length, "utf-8");
							// CR and LF are removed before the length check, so a trailing line
							// break in the key file does not push a 36-character key out of range.
							VGsecuOneConstant.authKey = VGsecuOneConstant.authKey.replace("\r", "");
							VGsecuOneConstant.authKey = VGsecuOneConstant.authKey.replace("\n", "");
							
							if(VGsecuOneConstant.authKey.equals("") || VGsecuOneConstant.authKey.length() != 36) {
								result = -1;
								VGsecuOneConstant.authKey = "";
							} else {
								result = 1;
							}
								
							// Only the first asset whose name matches is read.
							break;
						}
					}
				}
			} catch (IOException e) {
				errMsg = e.getMessage();
				
				VGsecuOneConstant.authKey = "";
				result = -3;
			}
		}
		
		if (result == -2) {
			System.err.println("[VGsecuOneCTL - Utility] [getAuthKey] Cannot Found vguard license key file.");
		} else if (result == -3) {
			System.err.println("[VGsecuOneCTL - Utility] [getAuthKey] IOException Occured by " + errMsg);
		}
		return result;
	}
	
	/**
	 * The activity is named by an explicit component in the vguardsecuone package.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity.
	 * SINGLE_TOP reuses an instance that is already on top. The context must not be null.
	 */
	public static void alertThreatFoundedToUser(Context context){
		Intent alertThreatIntent = new Intent();
		alertThreatIntent.setComponent(new ComponentName("com.branovex.vguardsecuone"
				, "com.branovex.vguardsecuone.interfaces.ThreatAlertActivity"));
		alertThreatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		alertThreatIntent.setAction(Intent.ACTION_VIEW);
		System.out.println("[VGsecuOneCTL - Utility]  alertThreatFoundedToUser startActivity to AlertThreatActivity");
		context.getApplicationContext().startActivity(alertThreatIntent);
	}
}
