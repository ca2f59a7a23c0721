// Stand-in for the Baidu Map SDK 2.x BMapManager, the map engine's entry point. There is no
// engine to start: init only records the key it is given.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private String key;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		return context != null && key != null && key.length() > 0;
	}
}
