/*
 * Robolectric tests of the splash activity, the update offer, the first location and the home
 * page, run against the server held by BackendTestBase. launch() starts the launcher activity and
 * records its controller, so the @After method can destroy every splash a test made. Tests then
 * wait with until(...) or take the next started intent with nextStarted(). They assert on dialogs,
 * shared preferences, the WebView's last URL and the started components. Update tests raise the
 * announced version to get the offer. Home-page tests build IndexFromWebActivity directly and call
 * the page's JavaScript bridge by reflection.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, update, location and the home page (JOBS.md A1-A5). */
public class StartTest extends BackendTestBase {

	/**
	 * JUnit makes a new instance for each test method, so this list only ever holds the splashes
	 * of the current test.
	 */
	private final List<ActivityController<MainActivity>> splashes = new ArrayList<ActivityController<MainActivity>>();

	private MainActivity launch() {
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Fails early if the manifest's launcher entry is not MainActivity, so every test starts
		// what a home-screen tap would start.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		splashes.add(Robolectric.buildActivity(MainActivity.class, launcher).setup());
		return splashes.get(splashes.size() - 1).get();
	}

	/** Destroying the splash cancels its pending hand-over, which would reach the next test. */
	@After
	public void closeSplashes() {
		for (ActivityController<MainActivity> splash : splashes) {
			splash.destroy();
		}
	}

	@Test
	public void launchWithoutUpdateOpensHomePageAfterSplash() {
		MainActivity splash = launch();
		// The clock starts after setup(), so the 2500 ms check below is a lower bound on the time
		// from creation to hand-over.
		long start = System.currentTimeMillis();
		Intent next = nextStarted();
		assertEquals(IndexFromWebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 2500);
		assertTrue(splash.isFinishing());
		// With the version from the data file, no update offer may appear.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
	}

	private AlertDialog updateDialog() {
		// Announces version code 2 named "2.0". The test relies on 2 being newer than the app's
		// own code, so that the offer dialog appears.
		server.setVersion(2, "2.0");
		launch();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		return dialog;
	}

	@Test
	public void newerVersionDownloadsAndHandsApkToInstaller() {
		// Removing any older download first means the length check at the end proves that this run
		// wrote the file.
		new File("/mnt/sdcard/updateapk.apk").delete();
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File("/mnt/sdcard/updateapk.apk").length() > 0);
	}

	@Test
	public void failedDownloadOffersRetry() {
		AlertDialog dialog = updateDialog();
		// Stopping the server before the click makes the download fail, which leads to the retry
		// dialog.
		server.stop();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog is no longer the update offer, that is, until the failure
		// dialog has replaced it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.dialog_downfailed_msg), shadowOf(retry).getMessage().toString());
		// A server is started again on the same port before the retry, so the second attempt
		// succeeds. It is stored back in server in place of the stopped one.
		server = startAgain();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}

	private backend.BackendServer startAgain() {
		try {
			// A checked failure, such as the port still being held, is turned into an
			// AssertionError so the test fails at this point.
			return backend.BackendServer.start(PORT);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void backDuringDownloadCancelsAndGoesHome() {
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The progress dialog shows up only once the download has begun.
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Only the key-down event of BACK is given to the dialog. The test expects this alone to
		// cancel the download and open the home page.
		progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = nextStarted();
		assertEquals(IndexFromWebActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The platform geocoder, answering one city for every fix. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("威海市");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void firstFixKeepsCityWithoutShi() {
		launch();
		// The coordinates barely matter because CityGeocoder ignores them. The current time makes
		// the location a fresh one.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(122.1);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The app is expected to store the city with the trailing 市 removed, so 威海市 becomes 威海.
		until(() -> "威海".equals(prefs().getString("usedcity", null)));
	}

	private IndexFromWebActivity home() {
		// Built without the launcher intent, so the splash and its delay are skipped.
		IndexFromWebActivity home = Robolectric.buildActivity(IndexFromWebActivity.class).setup().get();
		Spinner citySp = (Spinner) home.findViewById(R.id.citySp);
		// The spinner gets an adapter only when the city list has been loaded, so waiting for it
		// means the page is ready.
		until(() -> citySp.getAdapter() != null);
		return home;
	}

	@Test
	public void homePageListsCitiesAndLoadsChosenCity() {
		// Seeds the last used city before the home page starts, so it becomes the initial
		// selection.
		prefs().edit().putString("usedcity", "威海").commit();
		IndexFromWebActivity home = home();
		Spinner citySp = (Spinner) home.findViewById(R.id.citySp);
		assertTrue(citySp.getAdapter().getCount() > 1);
		assertEquals("威海", citySp.getSelectedItem());
		assertEquals("weihai", prefs().getString("topCityPy", null));
		WebView page = (WebView) home.findViewById(R.id.indexLoad);
		// The page URL is "indexandroid" followed by the chosen city's pinyin and ".html".
		assertEquals("http://www.carshare.example/indexandroidweihai.html", shadowOf(page).getLastLoadedUrl());
		// Keeps the index of the entry 烟台 in the spinner's list.
		int yantai = -1;
		for (int i = 0; i < citySp.getAdapter().getCount(); i++) {
			if ("烟台".equals(citySp.getAdapter().getItem(i))) {
				yantai = i;
			}
		}
		citySp.setSelection(yantai);
		// Waits for both the page load and the stored city, since the two are not required to
		// happen in the same looper pass.
		until(() -> "http://www.carshare.example/indexandroidyantai.html".equals(shadowOf(page).getLastLoadedUrl())
				&& "烟台".equals(prefs().getString("topCity", null)));
		assertEquals("yantai", prefs().getString("topCityPy", null));
	}

	@Test
	public void failedCityListToastsAndFallsBackToYantai() {
		// Uses a data file whose city list fails. The app is expected to show the reply's JSON in
		// a toast, as the check on "status":"0" below shows.
		restartBackendWith("src/test/resources/no-cities.json");
		IndexFromWebActivity home = home();
		Spinner citySp = (Spinner) home.findViewById(R.id.citySp);
		assertEquals("烟台", citySp.getAdapter().getItem(0));
		assertEquals(View.VISIBLE, citySp.getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"status\":\"0\""));
	}

	private void callPage(IndexFromWebActivity home, String method) throws Exception {
		// "demo" is the name under which the page's buttons call the bridge (window.demo.x()).
		// Invoking the method directly tests the Java side without running any JavaScript.
		Object demo = shadowOf((WebView) home.findViewById(R.id.indexLoad)).getJavascriptInterface("demo");
		Method m = demo.getClass().getMethod(method);
		// Lets the call succeed even when the bridge's class is not public, which getMethod alone
		// would not allow.
		m.setAccessible(true);
		m.invoke(demo);
	}

	private String startedBy(IndexFromWebActivity home, String method) throws Exception {
		callPage(home, method);
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void pageBridgeStartsScreens() throws Exception {
		IndexFromWebActivity home = home();
		assertEquals(PKG + "RegistFirstActivity", startedBy(home, "toZhuce"));
		assertEquals(PKG + "ContentActivity", startedBy(home, "toYuding"));
		assertEquals(PKG + "ChongDingActivity", startedBy(home, "toChongding"));
		callPage(home, "toDenglu");
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		// A login started from the home page names ContentActivity as where it came from.
		assertEquals("ContentActivity", login.getStringExtra("activityFrom"));
		callPage(home, "toLaidian");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The service number is dialled directly with ACTION_CALL, not opened in the dialer.
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void loggedInUserIsAskedBeforeSwitchingAccount() throws Exception {
		// Seeds a logged-in member, so that toDenglu asks before switching accounts.
		prefs().edit().putString("userId", "7").putString("userName", "13800000001").putString("password", "abc123").commit();
		IndexFromWebActivity home = home();
		callPage(home, "toDenglu");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the dialog is expected to log the member out and open the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PKG + "LoginActivity", nextStarted().getComponent().getClassName());
		// The values are set to "" rather than removed, since removal would give the null default
		// here.
		assertEquals("", prefs().getString("userId", null));
		// the login screen asks again instead of logging the same member back in
		assertEquals("", prefs().getString("password", null));
	}
}
