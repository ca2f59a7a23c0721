// Stand-in for the Baidu Map SDK 2.x MapView: a view usable in layouts that keeps what the app
// gives it (centre, zoom level, overlays, the popup last made for it) and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final String KEY_LAT = "com.baidu.mapapi.map.MapView.lat";
	private static final String KEY_LON = "com.baidu.mapapi.map.MapView.lon";
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center = new GeoPoint(39915000, 116404000);
	float zoom = 12;
	PopupOverlay popup;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** The PopupOverlay last made for this map, or null. */
	public PopupOverlay getPopupOverlay() {
		return popup;
	}

	/** Redraws the overlays; there is nothing to draw. */
	public void refresh() {
	}

	/**
	 * Empty; the SDK's MapView pauses and resumes map rendering in these.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		if (popup != null) {
			popup.hidePop();
		}
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt(KEY_LAT, center.getLatitudeE6());
		state.putInt(KEY_LON, center.getLongitudeE6());
		state.putFloat(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey(KEY_LAT)) {
			center = new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LON));
			zoom = state.getFloat(KEY_ZOOM, zoom);
		}
	}
}
