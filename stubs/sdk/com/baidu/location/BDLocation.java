// Stand-in for the Baidu location SDK's BDLocation: one position fix, taken from an Android
// Location (radius = accuracy in metres, direction = bearing). No reverse geocoding is done, so
// the address is null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;

	BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		direction = fix.getBearing();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDirection() {
		return direction;
	}

	public String getAddrStr() {
		// Null even after setIsNeedAddress(true); the Baidu SDK then returns the reverse-geocoded
		// address.
		return null;
	}
}
