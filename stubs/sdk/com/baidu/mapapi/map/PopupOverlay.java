// Stand-in for the Baidu Map SDK 2.x PopupOverlay: the map's info popup. It keeps whether it is
// shown, where and with which bitmaps; click(i) is what a tap on the shown popup's bitmap i does.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;
	private boolean showing;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
		mapView.popup = this;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		showing = true;
	}

	public void hidePop() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void click(int index) {
		if (showing && listener != null && bitmaps != null && index >= 0 && index < bitmaps.length) {
			listener.onClickedPopup(index);
		}
	}
}
