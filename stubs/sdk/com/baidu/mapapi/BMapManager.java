// Stand-in for the Baidu Map SDK 2.x BMapManager, the map engine's entry point. There is no
// engine to start: init only checks that it is given a key.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		// The listener is never called; the SDK reports key checks through it.
		return context != null && key != null && key.length() > 0;
	}
}
