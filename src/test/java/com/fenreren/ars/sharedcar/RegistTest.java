package com.fenreren.ars.sharedcar;

import static com.fenreren.ars.sharedcar.LoginTest.PKG;
import static com.fenreren.ars.sharedcar.LoginTest.cache;
import static com.fenreren.ars.sharedcar.LoginTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three registration steps, the result screen and the agreement pages (JOBS.md B4-B8). */
public class RegistTest extends BackendTestBase {

	/**
	 * The device's media store, as far as the photo screens reach it: the scan of a camera file
	 * answers with the file itself (the camera writes it there), a picked image's row names its file.
	 */
	public static class MediaStore extends ContentProvider {
		static String picked;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Images.Media.DATA });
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
		mountCardAndMedia();
	}

	static void mountCardAndMedia() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
	}

	/** A real small JPEG. */
	static File jpeg(File f) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(8, 8, 32, 24);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(context(), c);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Gives the screen a photo: from the camera (a real small JPEG written where the screen asked
	 * for it) or, given a path, picked from the gallery.
	 */
	static void photo(Activity a, int button, String picked) throws Exception {
		a.findViewById(button).performClick();
		clickDialog(picked == null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
		Intent request = shadowOf((Application) context()).getNextStartedActivity();
		Intent result = null;
		if (picked == null) {
			jpeg(new File(((Uri) request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		} else {
			MediaStore.picked = picked;
			result = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
	}

	static String register(String tel) throws Exception {
		return call("registerAccountNew", "userInfoJson", "{\"tel\":\"" + tel + "\",\"password\":\"abc123\",\"city\":\"烟台\"}")
				.getJSONObject("content").getString("userId");
	}

	private RegistFirstActivity stepOne() {
		RegistFirstActivity first = open(RegistFirstActivity.class);
		Spinner city = (Spinner) first.findViewById(R.activity_regist_first_id.citySp);
		until(() -> city.getAdapter() != null);
		return first;
	}

	private void requestCode(RegistFirstActivity first, String tel) {
		ShadowToast.reset();
		text(first, R.activity_regist_first_id.et_phone, tel);
		first.findViewById(R.activity_regist_first_id.btn_verification).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void stepOneCreatesAccountInChosenCity() throws Exception {
		cache().edit().putString("topCity", "威海").commit();
		RegistFirstActivity first = stepOne();
		Spinner city = (Spinner) first.findViewById(R.activity_regist_first_id.citySp);
		assertEquals(3, city.getAdapter().getCount());
		assertEquals("威海", city.getSelectedItem());
		requestCode(first, "13900000008");
		assertEquals("短信发送成功到13900000008请注意查收", ShadowToast.getTextOfLatestToast());
		text(first, R.activity_regist_first_id.et_verification_num, "000801");
		text(first, R.activity_regist_first_id.et_password, "abc123");
		text(first, R.activity_regist_first_id.et_repeat_password, "abc123");
		((CheckBox) first.findViewById(R.activity_regist_first_id.chk_read)).setChecked(true);
		Intent agreement = nextStarted();
		assertEquals(PKG + "AgreementActivity", agreement.getComponent().getClassName());
		assertEquals(3, agreement.getIntExtra("show_html", -1));
		assertEquals("xieyimobileweihainohead.jsp", agreement.getStringExtra("file_path"));

		first.findViewById(R.activity_regist_first_id.btn_next).performClick();
		Intent two = nextStarted();
		assertEquals(PKG + "RegistTwoActivity", two.getComponent().getClassName());
		JSONObject login = call("userLongin2", "userName", "13900000008", "password", "abc123", "type", "");
		assertEquals(two.getStringExtra("userId"), login.getJSONObject("content").getString("userId"));
		assertEquals("威海", login.getString("usedcity"));
	}

	@Test
	public void wrongCodeAndRegisteredPhoneAreRefused() {
		RegistFirstActivity first = stepOne();
		requestCode(first, "13800000001");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		requestCode(first, "13900000005");
		text(first, R.activity_regist_first_id.et_verification_num, "000502");
		text(first, R.activity_regist_first_id.et_password, "abc123");
		text(first, R.activity_regist_first_id.et_repeat_password, "abc123");
		((CheckBox) first.findViewById(R.activity_regist_first_id.chk_read)).setChecked(true);
		first.findViewById(R.activity_regist_first_id.btn_next).performClick();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepTwoSavesLicencePhotoAndAddress() throws Exception {
		String userId = register("13900000006");
		RegistTwoActivity two = open(RegistTwoActivity.class, "userId", userId);
		photo(two, R.activity_regist_two_id.btn_upload_jiazhao, null);
		text(two, R.activity_regist_two_id.et_address, "烟台市莱山区观海路1号");
		two.findViewById(R.activity_regist_two_id.btn_next).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent three = nextStarted();
		assertEquals(PKG + "RegistThreeActivity", three.getComponent().getClassName());
		assertEquals(userId, three.getStringExtra("userId"));
		JSONObject saved = call("editJiashizheng", "userIdStr", userId).getJSONObject("content");
		assertEquals("烟台市莱山区观海路1号", saved.getString("address"));
		assertTrue(saved.getString("driveLicensePhoto").startsWith("/9j/"));
	}

	private RegistThreeActivity stepThree(String userId) {
		RegistThreeActivity three = open(RegistThreeActivity.class, "userId", userId, "type", "1");
		text(three, R.activity_regist_three_id.zfmoney, "20000");
		text(three, R.activity_regist_three_id.et_gongzuodanwei, "烟台大学");
		text(three, R.activity_regist_three_id.et_jinjilianxirenxingming, "李明");
		text(three, R.activity_regist_three_id.et_jinjilianxirenshouji, "13900000002");
		return three;
	}

	private static void submit(Activity a, int next) {
		a.findViewById(next).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void stepThreeSubmitsIdentityForReviewThenLogin() throws Exception {
		String userId = register("13900000004");
		call("saveJiashizheng", "userId", userId, "driveLicencePhoto", "iVBORw0KGgo=", "address", "烟台市");
		RegistThreeActivity three = stepThree(userId);
		photo(three, R.activity_regist_three_id.btn_upload_card, null);
		photo(three, R.activity_regist_three_id.btn_upload_card_fanmian, null);
		photo(three, R.activity_regist_three_id.btn_upload, null);
		submit(three, R.activity_regist_three_id.btn_next);
		until(() -> "您的会员资料已提交，请登录后激活会员卡。".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		assertEquals("ContentActivity", login.getStringExtra("activityFrom"));
		JSONObject saved = call("editShenfen", "userIdStr", userId).getJSONObject("content");
		assertEquals("烟台大学", saved.getString("workCompany"));
		assertEquals("20000", saved.getString("quota"));
		assertEquals("李明", saved.getString("contractName"));
	}

	@Test
	public void stepThreeRefusalShowsServerTextButFailureShowsItsOwn() throws Exception {
		String userId = register("13900000003");
		RegistThreeActivity three = stepThree(userId);
		// "0": the picked ID photo is gone from the card, nothing is sent and the server refuses
		photo(three, R.activity_regist_three_id.btn_upload_card, "/sdcard/DCIM/gone.jpg");
		photo(three, R.activity_regist_three_id.btn_upload_card_fanmian, null);
		three.findViewById(R.activity_regist_three_id.wutongyi_ownertype).performClick();
		submit(three, R.activity_regist_three_id.btn_next);
		until(() -> "请上传身份证照片并填写工作单位".equals(ShadowToast.getTextOfLatestToast()));

		// "-1": an account the server does not know
		three = stepThree("999");
		photo(three, R.activity_regist_three_id.btn_upload_card, null);
		photo(three, R.activity_regist_three_id.btn_upload_card_fanmian, null);
		three.findViewById(R.activity_regist_three_id.wutongyi_ownertype).performClick();
		submit(three, R.activity_regist_three_id.btn_next);
		until(() -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void resultScreenLeadsToLogin() {
		RegistResultActivity result = open(RegistResultActivity.class);
		result.findViewById(R.id.btn_return).performClick();
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		assertEquals("ContentActivity", login.getStringExtra("activityFrom"));
		assertTrue(result.isFinishing());
	}

	private static void page(AgreementActivity a, String js, String title, String url) throws Exception {
		if (js != null) {
			Object demo = shadowOf((WebView) a.findViewById(R.id.wvAgreement)).getJavascriptInterface("demo");
			java.lang.reflect.Method m = demo.getClass().getMethod(js);
			m.setAccessible(true);
			m.invoke(demo);
		} else {
			a.findViewById(R.id.ret_agreement_btn).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, ((TextView) a.findViewById(R.id.agreement_title)).getText().toString());
		assertEquals("http://www.rental-site.example/" + url, shadowOf((WebView) a.findViewById(R.id.wvAgreement)).getLastLoadedUrl());
	}

	private static AgreementActivity agreement(int showHtml, String file) {
		Intent i = new Intent(context(), AgreementActivity.class).putExtra("show_html", showHtml).putExtra("file_path", file);
		return Robolectric.buildActivity(AgreementActivity.class, i).setup().get();
	}

	private static String url(AgreementActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.wvAgreement)).getLastLoadedUrl();
	}

	@Test
	public void agreementPagesByShowHtml() {
		String site = "http://www.rental-site.example/";
		assertEquals(site + "android/about.html", url(agreement(0, null)));
		assertEquals(site + "android/video.html", url(agreement(4, null)));
		assertEquals(site + "jsp/upload/xieyimobileweihainohead.jsp", url(agreement(3, "xieyimobileweihainohead.jsp")));
		AgreementActivity a = agreement(3, null);
		assertEquals(site + "jsp/upload/xieyimobileyantainohead.html", url(a));
		a.findViewById(R.id.ret_agreement_btn).performClick();
		assertTrue(a.isFinishing());
		assertTrue(agreement(2, null).isFinishing());
		assertEquals("页面找不到！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpPageLinksOpenRulesAgreementAndRegistration() throws Exception {
		cache().edit().putString("topCityPy", "weihai").commit();
		AgreementActivity a = agreement(1, null);
		assertEquals("http://www.rental-site.example/android/xssl.html", url(a));
		page(a, "toHuiyuanxieyi", "会员协议", "jsp/upload/xieyimobileweihainohead.html");
		page(a, null, "新手上路", "android/xssl.html");
		page(a, "toShiyongguize", "使用规则", "android/use.html");
		page(a, null, "会员协议", "jsp/upload/xieyimobileweihainohead.html");
		page(a, "toJifeibiaozhun", "计费标准", "android/money.html");
		page(a, "toJifenguize", "积分规则", "android/score.html");
		page(a, "toZhuce", "积分规则", "android/score.html");
		assertEquals(PKG + "RegistFirstActivity", nextStarted().getComponent().getClassName());
	}
}
