/*
 * The application class; it adds and finishes activities through the inherited arrayDeque.
 */
package com.fenreren.ars.sharedcar.util;

import android.app.Activity;

import com.fenreren.ars786.AlignmentApplication;

/**
 * 应用入口，记录打开的Activity。用的是AlignmentApplication的arrayDeque，
 * 所以AlignmentActivity.finishAllActivity关闭的也是同一批。
 */
public class MyApplication extends AlignmentApplication {

	/**
	 * 添加到已打开的Activity列表中
	 */
	public void addActivity(Activity activity) {
		arrayDeque.add(activity);
	}

	/**
	 * 关闭列表中所有的Activity，然后清空列表
	 */
	public void close() {
		for (Activity activity : arrayDeque) {
			activity.finish();
		}
		// The activities are only asked to finish. Emptying the list here keeps a later call from
		// finishing them again.
		arrayDeque.clear();
	}
}
