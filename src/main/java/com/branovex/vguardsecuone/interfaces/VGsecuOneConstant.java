package com.branovex.vguardsecuone.interfaces;

/**
 * Holds the license key that Utility.getAuthKey fills in, protected so that only this package and
 * subclasses can reach it. It also holds integer result codes grouped by range: 102–110 for
 * parameter, install and license errors, 200–202 for activation and connection results, and
 * 500–503 for real-time service and remaining-detection status.
 */
public class VGsecuOneConstant {
	protected static String authKey = ""; // licensing info
	protected static String placeholder = "";
	
	public static final int ERR_PARAM_NULL = 102;
	public static final int ERR_VGUARD_NOT_INSTALLED = 103;
	public static final int ERR_VGUARD_NOT_USABLE = 104;
	public static final int ERR_LICENSE_KEY_INVALID = 105;
	public static final int ERR_LICENSE_KEY_NOT_FOUND = 106;
	public static final int ERR_LICENSE_KEY_IOEXCEPTION = 107;
	public static final int ERR_LICENSE_EXPIRED = 108;
	public static final int ERR_LICENSE_OVER_CNT = 109;
	public static final int ERR_WRONG_LICENSE = 110;
	
	public static final int ACTIVATE_VGUARD_SUCC = 200;
	public static final int ACTIVATE_VGUARD_FAIL = 201;
	public static final int ERR_ACTION_VGUARD_NOT_CONNECTED = 202;
	
	public static final int SAFE_STATUS = 500;
	public static final int ERR_STATUS_VG_REALTIME_SERVICE_NOT_RUNNING = 501;
	public static final int ERR_STATUS_DETECTED_MALWARES_REMAINED = 502;
	public static final int ERR_STATUS_DETECTED_REMOTEWARES_REMAINED = 503;
}
