/*
 * Runs each Robolectric test against a local BackendServer on port 8787. The JVM's HTTP proxy
 * points at it, so the app's own host names need no change. App work runs on worker threads that
 * post to the main looper, so until idles that looper and polls a condition for up to 15 seconds,
 * and the waiting helpers build on it. Login is faked by writing userId into the "_cache"
 * preferences before a screen is built. call reaches the backend directly through the app's
 * WsClient.
 */
package com.fenreren.ars.sharedcar;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenreren.ars786.util.webservice.WsClient;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

/** Starts the backend stand-in for each test and routes the app's fixed hosts to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	public static final int PORT = 8787;
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// These proxy properties are JVM-wide, so every plain http connection in the test process
		// goes to the local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		// The device's card, where UpdateManager saves its download.
		new File("/mnt/sdcard").mkdirs();
		server = BackendServer.start(PORT);
	}

	@After
	public void stopBackend() {
		// Frees the port so the next test's start can bind it again.
		server.stop();
	}

	/** Restarts the backend stand-in on another data file, for the rest of the test. */
	protected void restartBackendWith(String dataFile) {
		server.stop();
		// The property is set only around this start, so later starts in this or other tests do
		// not see it.
		System.setProperty("backend.data", dataFile);
		try {
			server = BackendServer.start(PORT);
		} catch (Exception e) {
			// Wrapped so that callers need not declare a checked exception.
			throw new AssertionError(e);
		} finally {
			System.clearProperty("backend.data");
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (workers post their results to it). */
	protected static void until(BooleanSupplier condition) {
		// A fixed 15-second deadline. Each pass idles the looper, checks the condition, then
		// sleeps 20 ms so worker threads can post.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs every task queued on the main looper, which is where posted results arrive.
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
		// The one-element array lets the lambda pass the found Intent out. Each poll also removes
		// that Intent from the queue of started activities.
		until(() -> (found[0] = app.getNextStartedActivity()) != null);
		return found[0];
	}

	/**
	 * Prefix for full class names, as in PKG + "LoginActivity".
	 */
	static final String PKG = "com.fenreren.ars.sharedcar.";

	/** The app's "_cache" preferences (login, city). */
	static SharedPreferences prefs() {
		return context().getSharedPreferences("_cache", Context.MODE_PRIVATE);
	}

	/** Logged in as the member, as the login screen leaves it. */
	static void asUser(String userId) {
		// commit writes synchronously, so the value is in place before the screen reads it.
		prefs().edit().putString("userId", userId).commit();
	}

	/** Opens a screen as the member. */
	static <T extends Activity> T openAs(Class<T> c, String userId) {
		asUser(userId);
		// setup runs create, start and resume, so the screen's first loads have begun before this
		// returns.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Starts the screen the app asked for. */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		// Fails the test if the app aimed the Intent at another class; an implicit Intent has no
		// component, so the call throws.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Calls a web method through the app's client (to bring an account to a step, or see what it holds). */
	static JSONObject call(String method, String... keyValues) throws Exception {
		LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the pairs in the given order, and soapGetInfo receives them in that
		// order.
		for (int i = 0; i < keyValues.length; i += 2) {
			set.put(keyValues[i], keyValues[i + 1]);
		}
		// The reply text must be a JSON object, or the JSONObject constructor throws.
		return new JSONObject(WsClient.getInstance().initWsClient(context()).soapGetInfo(method, set));
	}

	static String textOf(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String textOf(Activity a, int id) {
		return textOf(a.getWindow().getDecorView(), id);
	}

	static void clickDialog(int which) {
		// Idles after the click so any work the button posts has run before the test checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** A list's row i as its adapter makes it. */
	static View row(ListView list, int i) {
		// Builds a fresh view with no recycled row, so it shows the adapter's data and not what is
		// on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The text of view id in data row i (0-based, after any header) of a list. */
	static String cell(ListView list, int i, int id) {
		// Adds the header count because getAdapter's positions include headers: with one header, i
		// = 0 reads position 1.
		return textOf(row(list, i + list.getHeaderViewsCount()), id);
	}

	/** The orders tab of the main screen as the member, once its list has arrived. */
	static ListView ordersTab(String userId) {
		ContentActivity main = openAs(ContentActivity.class, userId);
		ListView lst = (ListView) main.findViewById(R.external_2_id.lst_order);
		// Switches to the orders tab. The list fills only after a backend round trip, so the
		// helper waits for its adapter.
		main.findViewById(R.id.btn_order).performClick();
		until(() -> lst.getAdapter() != null);
		return lst;
	}
}
