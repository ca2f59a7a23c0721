/*
 * Routes error logs to the DebugLogUtil instance, whose logging it switches on when the class
 * loads.
 */
package com.fenreren.ars.sharedcar.util;

import com.fenreren.ars786.util.DebugLogUtil;

public class LogUtil {
	private static DebugLogUtil dlu = DebugLogUtil.getInstance();

	static {
		dlu.setEnable(true);
	}

	public static void e(String tag, String content) {
		dlu.e(tag, content);
	}
}
