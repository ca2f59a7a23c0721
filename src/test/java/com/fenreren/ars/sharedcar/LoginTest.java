/*
 * Tests logging in, the remembered login and the password reset against the test backend. Most
 * cases go through the base class's login and type helpers. They then check the toast, the stored
 * preferences and the intent that login starts. Where login leads depends on the screen it was
 * opened from and on the member's join status.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, remembered login and forgotten password (JOBS.md B1-B3). */
public class LoginTest extends AccountTestBase {
	private static String refusal(String name, String password) {
		// Clearing the toasts first means the wait below ends only on a toast from this attempt,
		// not on one left by an earlier call.
		ShadowToast.reset();
		// The first argument names the screen that login returns to on success, as the
		// ChongDingActivity case below shows.
		type("ContentActivity", name, password);
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void memberLogsInToMainScreenOrBackToAccount() {
		Intent next = login("13800000001", "abc123");
		assertEquals(PKG + "ContentActivity", next.getComponent().getClassName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("userId", null));

		// With the preferences cleared there is no remembered login. The screen takes the typed
		// input and, on success, goes back to the screen it was opened from and finishes.
		prefs().edit().clear().commit();
		LoginActivity login = type("ChongDingActivity", "13800000001", "abc123");
		assertEquals(PKG + "ChongDingActivity", nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginIsRememberedAndDoneAgainByItself() {
		login("13800000001", "abc123");
		assertEquals("烟台", prefs().getString("topCity", null));
		// Opened again with nothing typed, the screen fills in the stored user name and logs in by
		// itself, then opens the main screen and finishes.
		LoginActivity again = open(LoginActivity.class, "activityFrom", "ContentActivity");
		assertEquals("13800000001", textOf(again, R.activity_login_id.et_username));
		assertEquals(PKG + "ContentActivity", nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void badInputIsRefusedAndWrongPasswordShowsServerMessage() {
		// The checks run in this order: empty name, empty password, password length and
		// characters, then the server. "abc" has 3 characters, below the 6 to 20 allowed.
		assertEquals("用户名不能为空！", refusal("", "abc123"));
		assertEquals("密码不能为空！", refusal("13800000001", ""));
		assertEquals("密码必须为6-20位数字、字母及常用字符！", refusal("13800000001", "abc"));
		assertEquals("用户名或密码错误", refusal("13800000001", "abc124"));
		// A refused login stores no user id and starts no screen.
		assertNull(prefs().getString("userId", null));
		assertNull(shadowOf((Application) context()).getNextStartedActivity());
	}

	@Test
	public void eachJoinStatusOpensItsScreen() throws Exception {
		// A freshly registered number starts at the second registration screen. Each service call
		// below adds one part of the profile, and the next login then goes one step further.
		String tel = "13900000007", userId = register(tel);
		Intent next = login(tel, "abc123");
		assertEquals(PKG + "RegistTwoActivity", next.getComponent().getClassName());
		assertEquals(userId, next.getStringExtra("userId"));

		call("saveJiashizheng", "userId", userId, "driveLicencePhoto", "iVBORw0KGgo=", "address", "威海市环翠区");
		next = login(tel, "abc123");
		assertEquals(PKG + "RegistThreeActivity", next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));

		call("saveShenfenV2", "userInfoJson", "{\"userId\":\"" + userId + "\",\"workCompany\":\"威海银行\",\"idPhoto\":\"iVBORw0KGgo=\"}");
		next = login(tel, "abc123");
		assertEquals(PKG + "JihuoActivity", next.getComponent().getClassName());

		// Member 2 lands on the review screen, and none of the logins in this test stored a user
		// id.
		assertEquals(PKG + "NewtishiActivity", login("13800000002", "abc123").getComponent().getClassName());
		assertNull(prefs().getString("userId", null));
	}

	@Test
	public void forgottenPasswordIsResetAndButtonWaitsAMinute() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		EditText phone = (EditText) forget.findViewById(R.activity_forget_password_id.et_phone);
		Button submit = (Button) forget.findViewById(R.activity_forget_password_id.btn_next);
		submit.performClick();
		assertEquals("请输入您的手机号！", ShadowToast.getTextOfLatestToast());

		phone.setText("13900000000");
		submit.performClick();
		until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown number leaves the button clickable, so the countdown starts only after a
		// reset the server accepted.
		assertTrue(submit.isClickable());

		phone.setText("13800000003");
		submit.performClick();
		until(() -> ShadowToast.getTextOfLatestToast().contains("新密码为000003"));
		assertTrue(submit.getText().toString().matches("\\d+秒"));
		assertTrue(!submit.isClickable());
		// Idling the main looper for 61 seconds runs the one-minute countdown to its end with a
		// second to spare. After that the label and clicking come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("提交", submit.getText().toString());
		assertTrue(submit.isClickable());
		// The password from the toast works at once: member 3 logs in and lands on the review
		// screen.
		assertEquals(PKG + "NewtishiActivity", login("13800000003", "000003").getComponent().getClassName());
	}
}
