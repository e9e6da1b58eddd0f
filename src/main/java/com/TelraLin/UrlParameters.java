/*
 * Process-wide static strings for network, device and app version details; this class assigns none
 * of them.
 */
package com.TelraLin;

public class UrlParameters {
	 public static String NETWORK;
	 public static String DEVICEID;
	 public static String MODEL;
	 public static String BUILD;
	 public static String IMEI;
	 public static String UDID;
	 public static String OS_VERSION;
	 public static String CURRENT_APP_VERSION;
	
}
