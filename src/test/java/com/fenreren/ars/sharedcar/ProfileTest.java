/*
 * Exercises the member profile screen, the emergency contact screen and the two account tab
 * screens against the backend set up by AccountTestBase. Profile and contact tests wait for the
 * loaded values, change fields through the base-class helpers and save. They then read back what
 * the server or the local ContactDBDao holds. opens taps views in order and pairs each with the
 * activity expected from the next started intent. The timeout test holds the server's lock from
 * another thread to delay a save past the screen's limit.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.fenreren.ars.sharedcar.R.activity_user_message_id;
import com.fenreren.ars.sharedcar.dao.ContactDBDao;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile, emergency contact and the account tab (JOBS.md E1-E4). */
public class ProfileTest extends AccountTestBase {

	/** Taps each row and checks the screen it opens. */
	private static void opens(Activity a, int[] rows, String... screens) {
		// rows and screens are matched by index, so a screens array shorter than rows throws.
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(PKG + screens[i], nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void profileLoadsAndSavesZoneParkAddressAndNewLicencePhoto() throws Exception {
		UserMessageActivity a = openAs(UserMessageActivity.class, "1");
		// the camera, before the profile has arrived and the photo buttons are locked
		a.findViewById(activity_user_message_id.btn_upload_jiazhao).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// jpeg writes an image to the file the camera intent named through EXTRA_OUTPUT before the
		// OK result is delivered.
		jpeg(new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		until(() -> "烟台港务局".equals(textOf(a, activity_user_message_id.et_gongzuodanwei)));
		assertEquals("13800000001", textOf(a, activity_user_message_id.et_phone));
		assertEquals("张红", textOf(a, activity_user_message_id.et_jinjilianxirenxingming));
		Spinner zone = (Spinner) a.findViewById(activity_user_message_id.spn_zone);
		Spinner park = (Spinner) a.findViewById(activity_user_message_id.spn_park);
		assertEquals("芝罘区", zone.getSelectedItem());
		// The park spinner fills after the zone, so it is awaited on its own.
		until(() -> "南大街网点".equals(park.getSelectedItem()));

		// Selecting zone position 2 reloads the park list; the park it selects has rent point id
		// 2, as the saved profile shows.
		zone.setSelection(2);
		until(() -> "莱山迎春大街网点".equals(park.getSelectedItem()));
		enter(a, activity_user_message_id.et_address, "烟台市莱山区观海路1号");
		submit(a, activity_user_message_id.btn_next);
		until(a::isFinishing);
		assertEquals("会员信息保存成功！", ShadowToast.getTextOfLatestToast());
		// The profile is read back from the server: address, zone, park id and licence photo have
		// all changed.
		JSONObject p = call("getUserInfoPv2", "userId", "1").getJSONObject("content");
		assertEquals("烟台市莱山区观海路1号", p.getString("address"));
		assertEquals("2", p.getString("rentPointId"));
		assertEquals("莱山区", p.getString("zone"));
		assertTrue(p.getString("driveLicensePhoto").startsWith("/9j/"));
	}

	@Test
	public void profileSaveRefusedByServerKeepsScreenOpen() throws Exception {
		UserMessageActivity a = openAs(UserMessageActivity.class, "1");
		until(() -> "烟台港务局".equals(textOf(a, activity_user_message_id.et_gongzuodanwei)));
		// the save reads the login again: a member the server no longer knows
		asUser("99");
		submit(a, activity_user_message_id.btn_next);
		until(() -> "提交信息失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save toasts its error and does not finish the screen.
		assertFalse(a.isFinishing());
	}

	private static void saveContact(ContactActivity a, String name, String tel, int relation) {
		enter(a, R.id.xingmingEt, name);
		enter(a, R.id.dianhuaEt, tel);
		((Spinner) a.findViewById(R.id.guanxiSp)).setSelection(relation);
		a.findViewById(R.id.saveBtn).performClick();
	}

	@Test
	public void contactLoadsAndSaves() {
		ContactActivity a = openAs(ContactActivity.class, "1");
		until(() -> "张红".equals(textOf(a, R.id.xingmingEt)));
		assertEquals("13900000001", textOf(a, R.id.dianhuaEt));
		// Only the phone number changes; saving finishes the screen and updates the local contact
		// table.
		saveContact(a, "张红", "13900000009", 3);
		until(a::isFinishing);
		assertEquals("紧急联系人信息保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", new ContactDBDao(context()).findAll().get(0).getTel());
	}

	@Test
	public void contactWithBadPhoneIsNotSent() {
		ContactActivity a = openAs(ContactActivity.class, "1");
		until(() -> "张红".equals(textOf(a, R.id.xingmingEt)));
		saveContact(a, "张红", "12345", 0);
		// The toast is checked without waiting, since the format check runs on the tap itself.
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void contactSaveAnsweredAfterTheTimeoutDoesNotCloseTheScreen() throws Exception {
		ContactActivity a = openAs(ContactActivity.class, "1");
		until(() -> "张红".equals(textOf(a, R.id.xingmingEt)));
		// the stand-in answers one call at a time: keep it busy past the screen's ten seconds
		Thread busy = new Thread(() -> {
			synchronized (server) {
				try {
					Thread.sleep(11500);
				} catch (InterruptedException e) {
				}
			}
		});
		busy.start();
		// The short sleep lets busy take the lock before the save is sent.
		Thread.sleep(100);
		saveContact(a, "张红", "13900000009", 3);
		until(() -> "连接超时请重试！".equals(ShadowToast.getTextOfLatestToast()));
		busy.join();
		// After busy ends, the late answer still arrives and the contact is written locally.
		until(() -> new ContactDBDao(context()).findAll().stream().anyMatch(c -> "13900000009".equals(c.getTel())));
		// The pause and idle run any callbacks the late answer posted to the main thread; even
		// then the screen must not finish.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void contactSavedTwiceIsChangedNotDoubled() {
		ContactActivity first = openAs(ContactActivity.class, "2");
		// Member 2 starts with no contact, which the screen announces with a toast.
		until(() -> "您还没有填写紧急联系人".equals(ShadowToast.getTextOfLatestToast()));
		saveContact(first, "李明", "13700000002", 1);
		until(first::isFinishing);

		ContactActivity second = openAs(ContactActivity.class, "2");
		until(() -> "李明".equals(textOf(second, R.id.xingmingEt)));
		assertEquals(1, ((Spinner) second.findViewById(R.id.guanxiSp)).getSelectedItemPosition());
		saveContact(second, "李明", "15800000002", 2);
		until(second::isFinishing);

		ContactActivity third = openAs(ContactActivity.class, "2");
		until(() -> "15800000002".equals(textOf(third, R.id.dianhuaEt)));
		assertEquals(2, ((Spinner) third.findViewById(R.id.guanxiSp)).getSelectedItemPosition());
		// Saving a second time updates the one contact row rather than adding another.
		assertEquals(1, new ContactDBDao(context()).findAll().size());
	}

	@Test
	public void accountTabRowsOpenTheirScreens() {
		ContentActivity a = openAs(ContentActivity.class, "1");
		// btn_acc switches to the account tab first; xykRl and xykBtn both open the credit screen.
		a.findViewById(R.id.btn_acc).performClick();
		opens(a, new int[] { R.external_3_id.hyzlRl, R.external_3_id.dqjfRl, R.external_3_id.zhyeRl, R.external_3_id.xykRl,
				R.external_3_id.xykBtn, R.external_3_id.fpRl, R.external_3_id.zdxlRl }, "UserMessageActivity", "JifenActivity",
				"AccountActivity", "CreditActivity", "CreditActivity", "FapiaoActivity", "ZhangdanActivity");
	}

	@Test
	public void logoutClearsKeptLoginSoLoginScreenAsksAgain() {
		// Logging in keeps the id, name and password in prefs; here the dialog's negative button
		// confirms the logout, which must remove all three.
		ContentActivity a = start(ContentActivity.class, login("13800000001", "abc123"));
		a.findViewById(R.id.btn_acc).performClick();
		a.findViewById(R.external_3_id.tcdlBtn).performClick();
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertFalse(prefs().contains("userId") || prefs().contains("userName") || prefs().contains("password"));

		// The login screen opened afterwards finds no kept credentials, so its fields are empty
		// and it does not finish.
		LoginActivity login = open(LoginActivity.class, "activityFrom", "ContentActivity");
		assertEquals("", textOf(login, R.activity_login_id.et_username));
		assertEquals("", textOf(login, R.activity_login_id.et_password));
		assertFalse(login.isFinishing());
	}

	@Test
	public void accountTabVariantSwitchesPagesAndOpensContact() {
		ContentActivityT a = Robolectric.buildActivity(ContentActivityT.class).setup().get();
		MultiViewGroup pages = (MultiViewGroup) a.findViewById(R.id.mymultiViewGroup);
		Button acc = (Button) a.findViewById(R.id.btn_acc);
		// Tapping btn_acc scrolls the MultiViewGroup to the third page. Idling a second lets the
		// scroll run, and computeScroll applies the final offset of twice the page width.
		acc.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pages.computeScroll();
		assertTrue(pages.getWidth() > 0);
		assertEquals(2 * pages.getWidth(), pages.getScrollX());
		// The selected tab button turns red and the others black.
		assertEquals(Color.RED, acc.getCurrentTextColor());
		assertEquals(Color.BLACK, ((Button) a.findViewById(R.id.btn_book)).getCurrentTextColor());

		opens(a, new int[] { R.external_3_id.jjlxrRl, R.external_3_id.dqjfRl, R.external_3_id.dqjfBtn, R.external_3_id.zhyeRl,
				R.external_3_id.zhyeBtn, R.external_3_id.xykBtn, R.external_3_id.fpRl, R.external_3_id.fpBtn }, "ContactActivity",
				"JifenActivity", "JifenActivity", "AccountActivity", "AccountActivity", "CreditActivity", "FapiaoActivity",
				"FapiaoActivity");
	}
}
