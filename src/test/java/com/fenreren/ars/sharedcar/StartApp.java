/*
 * Runs the app under Robolectric against the local BackendServer and prints what each screen
 * shows. The JVM's HTTP proxy is pointed at port 8787, and a server is started there unless the
 * port is already taken. The launcher activity is then built, and the main looper is pumped until
 * it starts another activity. The next screen is built from that intent and given time to load.
 * The visible texts of both screens go to standard output, and the last screen is drawn into
 * target/last-screen.png.
 */
package com.fenreren.ars.sharedcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** Starts the app the way its launcher does, prints each screen and saves a picture of the last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// With these two properties, plain-HTTP connections made through the JVM go to
		// localhost:8787 whatever host their URL names.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "8787");
		// StartTest expects the update download to land under /mnt/sdcard, so the directory is
		// created beforehand.
		new File("/mnt/sdcard").mkdirs();
		BackendServer server = null;
		try {
			server = BackendServer.start(8787);
		} catch (BindException running) {
			System.out.println("using the backend stand-in already running on port 8787");
		}
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.fenreren.ars.sharedcar");
			Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			print(screen);
			Intent next = null;
			// The splash is given up to 20 s of wall time. Each pass runs the due looper tasks and
			// then sleeps 50 ms, so that background threads can post their results.
			long end = System.currentTimeMillis() + 20000;
			while (next == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next == null) {
				throw new AssertionError("the splash did not hand over");
			}
			// The intent's component is not read here: the next screen is always built as
			// IndexFromWebActivity.
			screen = Robolectric.buildActivity(IndexFromWebActivity.class, next).setup().get();
			// 40 passes of about 50 ms give the home page roughly 2 s to receive its network
			// replies before it is printed.
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			print(screen);
			save(screen, new File("target/last-screen.png"));
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * Walks the tree depth-first and skips a view that is not VISIBLE together with its whole
	 * subtree. Non-empty TextView text is added as " [text]". An adapter's items are added as "
	 * {a, b}" using their toString(); a spinner holding 威海 and 烟台 adds " {威海, 烟台}" and then its
	 * own children.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter items = ((AdapterView<?>) view).getAdapter();
			texts.append(" {");
			for (int i = 0; i < items.getCount(); i++) {
				texts.append(i == 0 ? "" : ", ").append(items.getItem(i));
			}
			texts.append('}');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// Bitmap.createBitmap throws for a zero width or height, as on a root that was never laid
		// out, so each side is at least 1 pixel.
		Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		// Drawing gives real pixels only because the class runs in GraphicsMode NATIVE.
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture of the last screen: " + file);
	}
}
