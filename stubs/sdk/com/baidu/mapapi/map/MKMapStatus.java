// Stand-in for the Baidu Map SDK 2.x MKMapStatus: a target view (zoom level and centre) for
// MapController.setMapStatusWithAnimation.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKMapStatus {
	public float zoom;
	public GeoPoint targetGeo;
}
