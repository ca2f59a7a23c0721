package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.fenreren.ars786.util.webservice.WsClient;

import java.time.Duration;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in, remembered login and forgotten password (JOBS.md B1-B3). */
public class LoginTest extends BackendTestBase {
	static final String PKG = "com.fenreren.ars.sharedcar.";

	static SharedPreferences cache() {
		return context().getSharedPreferences("_cache", Context.MODE_PRIVATE);
	}

	static LoginActivity loginScreen(String from) {
		Intent i = new Intent(context(), LoginActivity.class).putExtra("activityFrom", from);
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	/** Types the name and password, taps log in and gives the screen the app went to. */
	static Intent login(String name, String password) {
		LoginActivity login = loginScreen("ContentActivity");
		((EditText) login.findViewById(R.activity_login_id.et_username)).setText(name);
		((EditText) login.findViewById(R.activity_login_id.et_password)).setText(password);
		login.findViewById(R.activity_login_id.btn_login).performClick();
		return nextStarted();
	}

	/** Calls a web method through the app's own client (to bring an account to a registration step). */
	static JSONObject call(String method, String... keyValues) throws Exception {
		LinkedHashMap<String, String> set = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			set.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(WsClient.getInstance().initWsClient(context()).soapGetInfo(method, set));
	}

	private static String toastAfterLogin(String name, String password) {
		ShadowToast.reset();
		LoginActivity login = loginScreen("ContentActivity");
		((EditText) login.findViewById(R.activity_login_id.et_username)).setText(name);
		((EditText) login.findViewById(R.activity_login_id.et_password)).setText(password);
		login.findViewById(R.activity_login_id.btn_login).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void memberLogsInToMainScreenOrBackToAccount() {
		Intent next = login("13800000001", "abc123");
		assertEquals(PKG + "ContentActivity", next.getComponent().getClassName());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", cache().getString("userId", null));

		cache().edit().clear().commit();
		LoginActivity login = loginScreen("ChongDingActivity");
		((EditText) login.findViewById(R.activity_login_id.et_username)).setText("13800000001");
		((EditText) login.findViewById(R.activity_login_id.et_password)).setText("abc123");
		login.findViewById(R.activity_login_id.btn_login).performClick();
		assertEquals(PKG + "ChongDingActivity", nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginIsRememberedAndDoneAgainByItself() {
		login("13800000001", "abc123");
		assertEquals("烟台", cache().getString("topCity", null));
		LoginActivity again = loginScreen("ContentActivity");
		assertEquals("13800000001", ((EditText) again.findViewById(R.activity_login_id.et_username)).getText().toString());
		assertEquals(PKG + "ContentActivity", nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void badInputIsRefusedAndWrongPasswordShowsServerMessage() {
		assertEquals("用户名不能为空！", toastAfterLogin("", "abc123"));
		assertEquals("密码不能为空！", toastAfterLogin("13800000001", ""));
		assertEquals("密码必须为6-20位数字、字母及常用字符！", toastAfterLogin("13800000001", "abc"));
		assertEquals("用户名或密码错误", toastAfterLogin("13800000001", "abc124"));
		assertNull(cache().getString("userId", null));
		assertNull(shadowOf((Application) context()).getNextStartedActivity());
	}

	@Test
	public void eachJoinStatusOpensItsScreen() throws Exception {
		String tel = "13900000007";
		String userId = call("registerAccountNew", "userInfoJson", "{\"tel\":\"" + tel + "\",\"password\":\"abc123\",\"city\":\"威海\"}")
				.getJSONObject("content").getString("userId");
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
		assertEquals(userId, next.getStringExtra("userId"));

		next = login("13800000002", "abc123");
		assertEquals(PKG + "NewtishiActivity", next.getComponent().getClassName());
		assertEquals("13800000002", next.getStringExtra("userName"));
		assertEquals("0", next.getStringExtra("jiashizhengFlg"));
		assertEquals("驾驶证照片不清晰，请重新上传", next.getStringExtra("shenheResult"));
		assertNull(cache().getString("userId", null));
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
		assertTrue(submit.isClickable());

		phone.setText("13800000003");
		submit.performClick();
		until(() -> ShadowToast.getTextOfLatestToast().contains("新密码为000003"));
		assertTrue(submit.getText().toString().matches("\\d+秒"));
		assertTrue(!submit.isClickable());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("提交", submit.getText().toString());
		assertTrue(submit.isClickable());
		assertEquals(PKG + "NewtishiActivity", login("13800000003", "000003").getComponent().getClassName());
	}
}
