package com.TelraLin;

/**
 * The device's last known position, as the older screens print it; 0 until a position is had.
 */
public class GPSTracker {

	public static double latitude;
	public static double longitude;
}
