/*
 * Application subclass that keeps a deque of live activities. AlignmentActivity adds itself in
 * onCreate, removes itself in onDestroy and empties the deque in finishAllActivity.
 */
package com.fenreren.ars786;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 记录已创建的Activity，供AlignmentActivity统一关闭
 */
@SuppressLint("NewApi")
public class AlignmentApplication extends Application {
	
	// 已创建的Activity
	public Deque<Activity> arrayDeque;

	@Override
	public void onCreate() {
		super.onCreate();
		// The deque is created here, so activities can only register after Application.onCreate
		// has run.
		arrayDeque = new ArrayDeque<Activity>();
	}
}
