// Stand-in for the Baidu Map SDK 2.x Geometry: a shape on the map; only the circle is used.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint center;
	private int radius;

	/** A circle around center, radius in metres. */
	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}
}
