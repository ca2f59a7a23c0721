/*
 * Tests the main screen and the screens it opens: the tab pages held in a MultiViewGroup, the park
 * list and map with their city and zone spinners, a park's cars and photos, the full-screen photo
 * viewer, the ContentActivityF variant and the settings rows. Helpers build an activity and wait
 * until its park or car list is filled. Others find the marker overlay on the map, pick a spinner
 * item, and work out which tab page shows once a slide ends. A screen opened by a click is checked
 * through the intent it starts, and is built from that intent when the test goes on inside it.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupOverlay;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs, parks, a park's cars, the photo viewer, ContentActivityF, settings (JOBS.md C1-C3, C5-C7). */
public class MainScreenTest extends BackendTestBase {

	/** ContentActivity with its first park list loaded. */
	static ContentActivity content() {
		// setup() brings the activity to resumed, but the park list fills later. The wait below
		// keeps tests from reading an empty adapter.
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class).setup().get();
		ListView parks = (ListView) a.findViewById(R.external_1_id.park_list_view);
		until(() -> parks.getAdapter() != null && parks.getAdapter().getCount() > 0);
		return a;
	}

	/**
	 * Returns the first itemized overlay on the map, which holds the park markers, or null when
	 * the map has none.
	 */
	static ItemizedOverlay<?> markers(Activity a) {
		for (Overlay o : ((MapView) a.findViewById(R.external_1_id.bmapsView)).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) o;
			}
		}
		return null;
	}

	static void select(Spinner spinner, String item) {
		// The loop does not stop at a match, so with duplicate items the last one wins. An item
		// not in the list leaves the selection as it was.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(spinner.getAdapter().getItem(i))) {
				spinner.setSelection(i);
			}
		}
		// A Spinner reports a new selection through a message on the main looper, so idling the
		// looper lets the screen react before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page shown once the slide is over (the device draws each frame; here the test draws one). */
	static int page(MultiViewGroup pages) {
		// Gives the slide's scroller a second of clock time to run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View parent = (View) pages.getParent();
		parent.draw(new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888)));
		// Pages sit side by side, each one view width wide, so scrollX divided by width gives the
		// page index. For example, a width of 480 and a scrollX of 1440 give page 3.
		return pages.getScrollX() / pages.getWidth();
	}

	private static void swipeLeft(View v) {
		// Builds a leftward drag at half height. It goes down at 90% of the width, moves to 70%
		// and then 30%, and goes up at 20%, with the events 50 ms apart. That covers 70% of the
		// width in 150 ms.
		long t = SystemClock.uptimeMillis();
		float w = v.getWidth(), y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.7f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.3f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
	}

	@Test
	public void tabsAndSwipesSwitchPagesBehindTheLoginGate() {
		ContentActivity a = content();
		MultiViewGroup pages = (MultiViewGroup) a.findViewById(R.id.mymultiViewGroup);
		a.findViewById(R.id.btn_setting).performClick();
		// The settings tab shows page 3, and the book tab brings back page 0.
		assertEquals(3, page(pages));
		a.findViewById(R.id.btn_book).performClick();
		assertEquals(0, page(pages));
		a.findViewById(R.id.btn_order).performClick();
		// Kept so the test can show later that the swipe raises a new dialog, rather than leaving
		// this one as the latest.
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您目前处于未登录状态，此功能需要登陆才能使用！", dialogMessage());
		// While logged out, the gated tab does not move the pages.
		assertEquals(0, page(pages));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// the list page lets a swipe through to the next page, which asks for the log-in too
		a.findViewById(R.external_1_id.swap_map_list).performClick();
		swipeLeft(pages);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != gate);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent toLogin = nextStarted();
		assertEquals(PKG + "LoginActivity", toLogin.getComponent().getClassName());
		// Choosing to log in starts LoginActivity and finishes the main screen.
		assertTrue(a.isFinishing());

		asUser("2");
		ContentActivity in = content();
		MultiViewGroup inPages = (MultiViewGroup) in.findViewById(R.id.mymultiViewGroup);
		// Reset here so that a null latest dialog proves the accounts tab raised no gate for a
		// logged-in member.
		ShadowAlertDialog.reset();
		in.findViewById(R.id.btn_acc).performClick();
		assertEquals(2, page(inPages));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void parksByCityAndZoneOnTheMapAndInTheList() {
		ContentActivity a = content();
		Spinner city = (Spinner) a.findViewById(R.external_1_id.city_spinner);
		Spinner zone = (Spinner) a.findViewById(R.external_1_id.zone_spinner);
		ListView list = (ListView) a.findViewById(R.external_1_id.park_list_view);
		assertEquals("烟台", city.getSelectedItem());
		assertEquals(3, city.getAdapter().getCount());
		assertEquals(4, zone.getAdapter().getCount());
		// There are three parks in the list but only two markers on the map, and the first row
		// shows its picture view.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("南大街网点", textOf(row(list, 0), R.park_item.park_name));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.park_item.pic_sec).getVisibility());
		assertEquals(2, markers(a).size());

		select(zone, "莱山区");
		// Picking a zone alone does not refilter this screen. The search button sends the query,
		// and the wait covers the reply.
		a.findViewById(R.id.park_list_search).performClick();
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("莱山迎春大街网点", textOf(row(list, 0), R.park_item.park_name));
		assertEquals("莱山区", zone.getSelectedItem());
		assertEquals(1, markers(a).size());

		View mapLayout = a.findViewById(R.external_1_id.mapLayout);
		a.findViewById(R.external_1_id.swap_map_list).performClick();
		assertEquals(View.GONE, mapLayout.getVisibility());
		// While the list is shown, the swap label offers the map.
		assertEquals(a.getString(R.string.fc_swap_map), textOf(a, R.external_1_id.swap_text));
		a.findViewById(R.external_1_id.swap_map_list).performClick();
		assertEquals(View.VISIBLE, mapLayout.getVisibility());

		// Tapping marker 0, the only park now on the map, opens its popup. Clicking the popup
		// opens that park, whose id is "2".
		markers(a).onTap(0);
		PopupOverlay popup = ((MapView) a.findViewById(R.external_1_id.bmapsView)).getPopupOverlay();
		assertTrue(popup.isShowing());
		popup.click(0);
		Intent park = nextStarted();
		assertEquals(ParkinglotActivity.class.getName(), park.getComponent().getClassName());
		assertEquals("2", park.getStringExtra("park_id"));
	}

	@Test
	public void aLocationFixSortsByDistanceAndParksWithoutCoordinatesComeLast() {
		ContentActivity a = content();
		ListView list = (ListView) a.findViewById(R.external_1_id.park_list_view);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.4990);
		fix.setLongitude(121.4440);
		fix.setTime(System.currentTimeMillis());
		// The fix reaches the screen's location listeners through the shadow LocationManager.
		// Distances then appear, and the list is re-sorted by them.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		until(() -> !"".equals(textOf(row(list, 0), R.park_item.distance)));
		assertEquals("莱山迎春大街网点", textOf(row(list, 0), R.park_item.park_name));
		// This park is 0.1 km from the fix, so it moves ahead of 南大街网点 at 6.3 km.
		assertEquals("0.1", textOf(row(list, 0), R.park_item.distance));
		assertEquals("南大街网点", textOf(row(list, 1), R.park_item.park_name));
		assertEquals("6.3", textOf(row(list, 1), R.park_item.distance));
		assertEquals("开发区长江路网点", textOf(row(list, 2), R.park_item.park_name));
		// The park with no distance goes last, and its km unit is hidden.
		assertEquals(View.GONE, row(list, 2).findViewById(R.park_item.distance_km).getVisibility());
	}

	@Test
	public void aZoneWithoutParksSaysSoAndClearsTheMap() {
		ContentActivity a = content();
		// The city is picked first because its zones fill the zone spinner that is read next.
		select((Spinner) a.findViewById(R.external_1_id.city_spinner), "威海");
		Spinner zone = (Spinner) a.findViewById(R.external_1_id.zone_spinner);
		select(zone, "文登区");
		a.findViewById(R.id.park_list_search).performClick();
		ListView list = (ListView) a.findViewById(R.external_1_id.park_list_view);
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals(a.getString(R.string.t_no_parkinglot), ShadowToast.getTextOfLatestToast());
		// The marker overlay stays on the map but is emptied.
		assertEquals(0, markers(a).size());
	}

	static ParkinglotActivity park(Intent intent) {
		ParkinglotActivity p = Robolectric.buildActivity(ParkinglotActivity.class, intent).setup().get();
		ListView cars = (ListView) p.findViewById(R.parkinglot_id.car_list_view);
		// Waits only for an adapter, which may be empty, so a park without cars can be checked
		// too.
		until(() -> cars.getAdapter() != null);
		return p;
	}

	@Test
	public void aParkFromTheListShowsItsCarsAndGoesBack() {
		ContentActivity a = content();
		ListView list = (ListView) a.findViewById(R.external_1_id.park_list_view);
		// Row 0 is 南大街网点, and its id "1" travels in the intent.
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = nextStarted();
		assertEquals("1", intent.getStringExtra("park_id"));
		// The park screen is built from the intent the list started.
		ParkinglotActivity p = park(intent);
		assertEquals("地址：烟台市芝罘区南大街100号", textOf(p, R.to_order_detail_id.getcarstation_address));
		assertEquals("商场地下停车场B1层，北门入口", textOf(p, R.to_order_detail_id.getcarstation_remark));
		assertEquals(2, ((GridView) p.findViewById(R.to_order_detail_id.getcarstation_pic)).getAdapter().getCount());
		ListView cars = (ListView) p.findViewById(R.parkinglot_id.car_list_view);
		assertEquals(2, cars.getAdapter().getCount());
		assertEquals("鲁F23456", textOf(row(cars, 1), R.carlist_item.car_plates));
		assertEquals("20元/小时", textOf(row(cars, 1), R.carlist_item.day_per_hour));

		// The car in row 1 has id "102", which is passed on to the car detail screen.
		cars.performItemClick(row(cars, 1), 1, 1);
		Intent car = nextStarted();
		assertEquals(CarDetailActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("102", car.getStringExtra("car_info_id"));
		p.findViewById(R.parkinglot_id.go_back_view).performClick();
		// Going back starts the main screen again as well as finishing the park screen.
		assertEquals(ContentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void aParkWithoutCarsSaysSo() {
		ParkinglotActivity p = park(new Intent().putExtra("park_id", "6"));
		assertEquals(0, ((ListView) p.findViewById(R.parkinglot_id.car_list_view)).getAdapter().getCount());
		assertEquals(p.getString(R.string.t_no_cardetail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aParkPhotoOpensFullScreenAtThatPhoto() {
		ParkinglotActivity p = park(new Intent().putExtra("park_id", "1"));
		GridView photos = (GridView) p.findViewById(R.to_order_detail_id.getcarstation_pic);
		// Clicks a view built by the adapter for photo 1, the second of the park's two photos.
		photos.getAdapter().getView(1, null, photos).performClick();
		Intent intent = nextStarted();
		assertEquals(SpaceImageDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The whole list of photo addresses is passed, not just the address of the clicked photo.
		ArrayList<?> images = (ArrayList<?>) intent.getSerializableExtra("images");
		assertEquals("http://www.carshare.example/upload/park/p1-2.png", images.get(1));

		SpaceImageDetailActivity viewer = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
		// The viewer's content is a single Gallery, found as the first child of the content frame.
		Gallery gallery = (Gallery) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The viewer opens on position 1, the photo that was clicked.
		assertEquals(1, gallery.getSelectedItemPosition());
		ImageView shown = (ImageView) gallery.getSelectedView();
		// The image loads after setup, so the test waits for its drawable before clicking.
		until(() -> shown.getDrawable() != null);
		gallery.performItemClick(shown, 1, 1);
		// Clicking the shown photo closes the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void variantFListsParksByZone() {
		ContentActivityF f = Robolectric.buildActivity(ContentActivityF.class).setup().get();
		ListView list = (ListView) f.findViewById(R.external_1_id.park_list_view);
		// The F variant starts with six parks in the list and six markers on the map.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// the list page is not shown yet: the first row asked for is the last one
		assertEquals("威海火车站网点", textOf(row(list, 5), R.park_item.park_name));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.park_item.pic_sec).getVisibility());
		assertEquals(6, markers(f).size());
		// Unlike ContentActivity, selecting a zone here is enough to reload the list, with no
		// search click.
		select((Spinner) f.findViewById(R.external_1_id.zone_spinner), "芝罘区");
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("南大街网点", textOf(row(list, 0), R.park_item.park_name));
		assertEquals(1, markers(f).size());

		f.findViewById(R.external_1_id.swap_map_list).performClick();
		// In the F variant the swap shows the list layout, yet the map's markers still answer a
		// tap.
		assertEquals(View.VISIBLE, f.findViewById(R.external_1_id.listLayout).getVisibility());
		markers(f).onTap(0);
		((MapView) f.findViewById(R.external_1_id.bmapsView)).getPopupOverlay().click(0);
		Intent park = nextStarted();
		assertEquals(ParkinglotActivity.class.getName(), park.getComponent().getClassName());
		f.findViewById(R.id.btn_setting).performClick();
		assertEquals(3, page((MultiViewGroup) f.findViewById(R.id.mymultiViewGroup)));
	}

	@Test
	public void settingsShowTheVersionAndOpenThePages() {
		ContentActivity a = content();
		assertEquals("当前版本：1.0", textOf(a, R.external_4_id.tvVersion));
		// Rows and pages pair by index. Only the third row, hyxyRl, also passes a file path.
		int[] rows = { R.external_4_id.aboutRl, R.external_4_id.xsslRl, R.external_4_id.hyxyRl, R.external_4_id.qhcspRl };
		int[] pages = { ContentActivity.HTML_ABOUT, ContentActivity.HTML_XSSL, ContentActivity.HTML_HYXY, ContentActivity.HTML_QHCSP };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent page = nextStarted();
			assertEquals(PKG + "AgreementActivity", page.getComponent().getClassName());
			assertEquals(pages[i], page.getIntExtra("show_html", -1));
			assertEquals(i == 2 ? "xieyimobileyantainohead.jsp" : null, page.getStringExtra("file_path"));
		}
		// Opening the pages leaves the main screen running beneath them.
		assertFalse(a.isFinishing());
	}
}
