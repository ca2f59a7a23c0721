// Stand-in for the payment SDK's LogUtils: error-level logging through android.util.Log.
package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "LogUtils";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
