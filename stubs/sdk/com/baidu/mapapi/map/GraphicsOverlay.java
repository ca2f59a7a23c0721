// Stand-in for the Baidu Map SDK 2.x GraphicsOverlay: a layer of shapes; setData adds one and
// returns its id.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size() - 1;
	}
}
