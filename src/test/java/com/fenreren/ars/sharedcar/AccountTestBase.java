/*
 * Test helpers for flows that need screens, dialogs, photos or accounts, built on BackendTestBase.
 * Before each test the external card is reported mounted and the MediaStore provider below is
 * registered under the media authority, so the app's camera and gallery paths resolve under
 * Robolectric. Screens are driven through their real views and the dialogs they raise. Camera or
 * gallery requests are answered with a real JPEG or a picked path. Accounts are created directly
 * through the web client.
 */
package com.fenreren.ars.sharedcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** What the log-in, registration and membership tests share: screens, dialogs, photos and accounts. */
public abstract class AccountTestBase extends BackendTestBase {
	/** Types the name and password on a login screen opened from the given screen and taps log in. */
	static LoginActivity type(String from, String name, String password) {
		// activityFrom tells the login screen which screen opened it, as a plain name such as
		// "ContentActivity".
		LoginActivity login = open(LoginActivity.class, "activityFrom", from);
		enter(login, R.activity_login_id.et_username, name);
		enter(login, R.activity_login_id.et_password, password);
		login.findViewById(R.activity_login_id.btn_login).performClick();
		return login;
	}

	/** Logs in and gives the screen the app went to. */
	static Intent login(String name, String password) {
		type("ContentActivity", name, password);
		// Waits on the main looper until the app starts its next screen, and fails after 15
		// seconds.
		return nextStarted();
	}

	/** The device's media store: a scanned camera file stays itself, a picked image's row names its file. */
	public static class MediaStore extends ContentProvider {
		/**
		 * Static so that photo can set it before the result is delivered. It keeps its value
		 * across tests in the same JVM until it is overwritten.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever the method, the argument is treated as a file path and returned as a file
			// Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Images.Media.DATA });
			// Every query returns one row whose DATA column is picked, whatever the uri.
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void mountCard() {
		// Reports external storage as mounted for code that checks it before saving photos.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
	}

	/** A real small JPEG. */
	static File jpeg(File f) throws Exception {
		// A 64x48 image with a filled rectangle, written through ImageIO so BitmapFactory can
		// decode it as a real JPEG.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 32, 24);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(context(), c);
		// extras is read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// start also asserts that the Intent targets class c.
		return start(c, i);
	}

	/** Taps the screen's submit button and confirms. */
	static void submit(Activity a, int next) {
		a.findViewById(next).performClick();
		// Assumes the click raised a confirm dialog; otherwise getLatestAlertDialog returns an
		// older dialog or null.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	static void enter(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Gives the screen a photo: a real JPEG from the camera or, given a path, a gallery pick. */
	static void photo(Activity a, int button, String picked) throws Exception {
		a.findViewById(button).performClick();
		// The positive button takes the camera path and the negative button takes the gallery
		// path.
		clickDialog(picked == null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		Intent request = shadowOf((Application) context()).getNextStartedActivity();
		Intent result = null;
		if (picked == null) {
			// The camera request carries EXTRA_OUTPUT. A JPEG is written to that file, as a camera
			// app would, before the result arrives.
			jpeg(new File(((Uri) request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			MediaStore.picked = picked;
			// The returned uri is fixed; its row comes from MediaStore.query, which reports picked
			// as the file path.
			result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		}
		// Delivered with RESULT_OK. For the camera, result is null and the photo exists only in
		// the output file.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** Opens the camera for a photo and comes back without taking one. */
	static void cancelPhoto(Activity a, int button) {
		a.findViewById(button).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Delivered as RESULT_CANCELED with no data, and nothing is written to the output file.
		shadowOf(a).receiveResult(shadowOf((Application) context()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
	}

	static String register(String tel) throws Exception {
		// Every account gets the same password "abc123" and city. If the reply lacks
		// content.userId, getJSONObject or getString throws.
		return call("registerAccountNew", "userInfoJson", "{\"tel\":\"" + tel + "\",\"password\":\"abc123\",\"city\":\"烟台\"}")
				.getJSONObject("content").getString("userId");
	}

}
