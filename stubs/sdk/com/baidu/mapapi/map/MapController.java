// Stand-in for the Baidu Map SDK 2.x MapController: moves its MapView's centre and zoom level.
// Nothing is drawn or animated; the new view is kept at once.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 19;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
		}
	}

	/** Returns the level actually set, kept within the map's range. */
	public float setZoom(float zoom) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return mapView.zoom;
	}

	public void setMapStatusWithAnimation(MKMapStatus status) {
		if (status == null) {
			return;
		}
		setCenter(status.targetGeo);
		if (status.zoom > 0) {
			setZoom(status.zoom);
		}
	}
}
