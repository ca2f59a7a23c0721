/*
 * Opens the car detail screen with a car_info_id extra, waits for its list of free times, and
 * books by choosing start and return times through the real date and time pickers. Data comes from
 * the local backend's default file: user 2 books car 102, and user 1 runs into an existing order
 * on car 101. An overlapping period is refused after a backend round trip, shown by a toast. A
 * 73-hour period is refused by the screen before any request.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Car detail and booking (JOBS.md C4) and its refusals. */
public class BookingTest extends BackendTestBase {

	private static CarDetailActivity car(String carInfoId) {
		// Built without asUser, so the login state is whatever the test set before; the wait
		// covers the detail load.
		CarDetailActivity a = Robolectric.buildActivity(CarDetailActivity.class,
				new Intent().putExtra("car_info_id", carInfoId)).setup().get();
		ListView times = (ListView) a.findViewById(R.car_info_detail_id.availableTimeList);
		until(() -> times.getAdapter() != null);
		return a;
	}

	/** Picks a time through the date and time pickers the time field opens. */
	private static void pick(CarDetailActivity a, int field, Calendar c) {
		a.findViewById(field).performClick();
		// Clicking the field opens the date picker first; confirming it opens the time picker that
		// is read next.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the date confirmation run its follow-up, which raises the time picker.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar hoursFromNow(int hours) {
		// Times are relative to now, so the tests do not depend on the clock; minutes are carried
		// into the picker unchanged.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	@Test
	public void aBookedCarIsListedInTheOrdersTab() {
		asUser("2");
		CarDetailActivity a = car("102");
		assertEquals("标致2008", textOf(a, R.car_info_detail_id.car_type));
		assertEquals("鲁F23456", textOf(a, R.car_info_detail_id.car_plates));
		assertEquals("200元/天", textOf(a, R.car_info_detail_id.all_day));
		// Checks that the image was created from the resource matching the car type.
		assertEquals(R.drawable.carimg_2008, shadowOf(((android.widget.ImageView) a.findViewById(R.car_info_detail_id.car_img))
				.getDrawable()).getCreatedFromResId());
		ListView times = (ListView) a.findViewById(R.car_info_detail_id.availableTimeList);
		// Car 102 has exactly one free-time row.
		assertEquals(1, times.getAdapter().getCount());
		assertEquals("南大街网点", textOf(row(times, 0), R.available_time_item.park_name));

		// Start 2 hours out and return 5 hours out, a 3-hour booking that overlaps nothing.
		pick(a, R.car_info_detail_id.get_car_time_tv, hoursFromNow(2));
		pick(a, R.car_info_detail_id.return_car_time_tv, hoursFromNow(5));
		a.findViewById(R.car_info_detail_id.submit_view).performClick();
		// On success the screen finishes itself, and the toast is read after that.
		until(a::isFinishing);
		assertEquals(a.getString(R.string.t_order_suc), ShadowToast.getTextOfLatestToast());
		// A fresh main screen for user 2 lists the new order, which shows the booking reached the
		// backend.
		assertEquals(1, ordersTab("2").getAdapter().getCount());
	}

	@Test
	public void overlappingOrTooLongBookingsAreRefused() {
		asUser("1");
		CarDetailActivity a = car("101");
		// order 501 holds car 101 from 24 to 28 hours after the backend's start hour
		assertEquals(2, ((ListView) a.findViewById(R.car_info_detail_id.availableTimeList)).getAdapter().getCount());
		// Hours 25 to 30 overlap the held window at hours 25 to 28.
		pick(a, R.car_info_detail_id.get_car_time_tv, hoursFromNow(25));
		pick(a, R.car_info_detail_id.return_car_time_tv, hoursFromNow(30));
		a.findViewById(R.car_info_detail_id.submit_view).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// startsWith, because the message may carry more text after the fixed part.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.t_time_booked)));

		// Cleared so the next check cannot pass on the old toast.
		ShadowToast.reset();
		pick(a, R.car_info_detail_id.get_car_time_tv, hoursFromNow(30));
		// Hours 30 to 103 make a 73-hour span. No wait follows, because the screen rejects it
		// synchronously.
		pick(a, R.car_info_detail_id.return_car_time_tv, hoursFromNow(30 + 73));
		a.findViewById(R.car_info_detail_id.submit_view).performClick();
		assertEquals(a.getString(R.string.t_time_overflow), ShadowToast.getTextOfLatestToast());
		// refused before asking the backend: no progress dialog came up
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
	}

	@Test
	public void bookingWhileLoggedOutAsksForTheLogIn() {
		CarDetailActivity a = car("102");
		// No user was set, so submitting asks the user to log in.
		a.findViewById(R.car_info_detail_id.submit_view).performClick();
		assertEquals("您目前处于未登录状态，此功能需要登陆才能使用！", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		// The login screen is told which screen it came from.
		assertEquals("CarDetailActivity", login.getStringExtra("activityFrom"));
		// The detail screen closes itself after handing over to login.
		assertTrue(a.isFinishing());
	}
}
