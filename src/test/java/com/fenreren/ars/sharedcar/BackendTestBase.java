package com.fenreren.ars.sharedcar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

/** Starts the backend stand-in for each test and routes the app's fixed hosts to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	public static final int PORT = 8787;
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		// The device's card, where UpdateManager saves its download.
		new File("/mnt/sdcard").mkdirs();
		server = BackendServer.start(PORT);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (workers post their results to it). */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app started, waiting for it. */
	protected static Intent nextStarted() {
		final ShadowApplication app = shadowOf((android.app.Application) context());
		final Intent[] found = new Intent[1];
		until(() -> (found[0] = app.getNextStartedActivity()) != null);
		return found[0];
	}
}
