/*
 * Walks the registration flow, its result screen and the agreement and help web pages against the
 * backend from AccountTestBase. Step one takes a phone, a code, a password and a city, and leads
 * to step two, which saves a licence photo and an address. Step three then submits identity
 * details for review. Tests reach later steps directly with register or a given userId and read
 * the saved records back from the server. The agreement tests check which page AgreementActivity
 * loads for each show_html value and drive the page's JavaScript bridge through the WebView
 * shadow.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The three registration steps, the result screen and the agreement pages (JOBS.md B4-B8). */
public class RegistTest extends AccountTestBase {

	private RegistFirstActivity stepOne() {
		RegistFirstActivity first = open(RegistFirstActivity.class);
		Spinner city = (Spinner) first.findViewById(R.activity_regist_first_id.citySp);
		// The city spinner gets its adapter when the city list arrives, so step one is only used
		// after this wait.
		until(() -> city.getAdapter() != null);
		return first;
	}

	private void requestCode(RegistFirstActivity first, String tel) {
		// Clearing toasts first lets the wait below see the toast for this request, not an earlier
		// one.
		ShadowToast.reset();
		enter(first, R.activity_regist_first_id.et_phone, tel);
		first.findViewById(R.activity_regist_first_id.btn_verification).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
	}

	/**
	 * Ticking the read box starts the agreement screen, so callers consume that intent before
	 * looking for the next one.
	 */
	private void fill(RegistFirstActivity first, String code) {
		enter(first, R.activity_regist_first_id.et_verification_num, code);
		enter(first, R.activity_regist_first_id.et_password, "abc123");
		enter(first, R.activity_regist_first_id.et_repeat_password, "abc123");
		((CheckBox) first.findViewById(R.activity_regist_first_id.chk_read)).setChecked(true);
	}

	@Test
	public void stepOneCreatesAccountInChosenCity() throws Exception {
		// A kept topCity preselects that city among the three offered.
		prefs().edit().putString("topCity", "威海").commit();
		RegistFirstActivity first = stepOne();
		Spinner city = (Spinner) first.findViewById(R.activity_regist_first_id.citySp);
		assertEquals(3, city.getAdapter().getCount());
		assertEquals("威海", city.getSelectedItem());
		requestCode(first, "13900000008");
		assertEquals("短信发送成功到13900000008请注意查收", ShadowToast.getTextOfLatestToast());
		fill(first, "000801");
		Intent agreement = nextStarted();
		assertEquals(PKG + "AgreementActivity", agreement.getComponent().getClassName());
		// The agreement opens with show_html 3 and a page file named for the chosen city.
		assertEquals(3, agreement.getIntExtra("show_html", -1));
		assertEquals("xieyimobileweihainohead.jsp", agreement.getStringExtra("file_path"));

		first.findViewById(R.activity_regist_first_id.btn_next).performClick();
		assertEquals(PKG + "RegistTwoActivity", nextStarted().getComponent().getClassName());
		// Logging in through the backend confirms the account was created with the chosen city in
		// usedcity.
		assertEquals("威海", call("userLongin2", "userName", "13900000008", "password", "abc123", "type", "").getString("usedcity"));
	}

	@Test
	public void stepOneWithoutCityListOffersYantai() throws Exception {
		// With no city list from the server, the spinner falls back to 烟台.
		restartBackendWith("src/test/resources/no-cities.json");
		RegistFirstActivity first = stepOne();
		assertEquals("烟台", ((Spinner) first.findViewById(R.activity_regist_first_id.citySp)).getSelectedItem());
		requestCode(first, "13900000007");
		fill(first, "000701");
		// This nextStarted consumes the agreement intent started by ticking the box.
		nextStarted();
		first.findViewById(R.activity_regist_first_id.btn_next).performClick();
		assertEquals(PKG + "RegistTwoActivity", nextStarted().getComponent().getClassName());
		assertEquals("烟台", call("userLongin2", "userName", "13900000007", "password", "abc123", "type", "").getString("usedcity"));
	}

	@Test
	public void wrongCodeAndRegisteredPhoneAreRefused() {
		RegistFirstActivity first = stepOne();
		// A phone already registered is refused at the code request. A fresh number then gets a
		// code, but 000502 is refused at the code check.
		requestCode(first, "13800000001");
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		requestCode(first, "13900000005");
		fill(first, "000502");
		first.findViewById(R.activity_regist_first_id.btn_next).performClick();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stepTwoSavesLicencePhotoAndAddress() throws Exception {
		String userId = register("13900000006");
		RegistTwoActivity two = open(RegistTwoActivity.class, "userId", userId);
		// photo with null supplies the licence picture through the base-class helper.
		photo(two, R.activity_regist_two_id.btn_upload_jiazhao, null);
		enter(two, R.activity_regist_two_id.et_address, "烟台市莱山区观海路1号");
		submit(two, R.activity_regist_two_id.btn_next);
		Intent three = nextStarted();
		assertEquals(PKG + "RegistThreeActivity", three.getComponent().getClassName());
		assertEquals(userId, three.getStringExtra("userId"));
		// editJiashizheng returns what step two saved for this user.
		JSONObject saved = call("editJiashizheng", "userIdStr", userId).getJSONObject("content");
		assertEquals("烟台市莱山区观海路1号", saved.getString("address"));
		assertTrue(saved.getString("driveLicensePhoto").startsWith("/9j/"));
	}

	@Test
	public void cancelledCameraOrPickWithoutFileLeavesThePhotoMissing() throws Exception {
		String userId = register("13900000009");
		RegistTwoActivity two = open(RegistTwoActivity.class, "userId", userId);
		// Cancelling the camera leaves no photo, so submitting is refused with a toast.
		cancelPhoto(two, R.activity_regist_two_id.btn_upload_jiazhao);
		enter(two, R.activity_regist_two_id.et_address, "烟台市莱山区观海路1号");
		submit(two, R.activity_regist_two_id.btn_next);
		assertEquals("请提供驾照图片！", ShadowToast.getTextOfLatestToast());
		// a gallery pick whose media row names no file
		two.findViewById(R.activity_regist_two_id.btn_upload_jiazhao).performClick();
		// The dialog's negative button chooses the gallery, whose started intent is then answered
		// with a media content address.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// MediaStore.picked is cleared before the result is delivered; the screen then toasts and
		// still holds no photo.
		MediaStore.picked = null;
		shadowOf(two).receiveResult(shadowOf((Application) context()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("获取图片失败，请重新选择", ShadowToast.getTextOfLatestToast());
		submit(two, R.activity_regist_two_id.btn_next);
		assertEquals("请提供驾照图片！", ShadowToast.getTextOfLatestToast());

		RegistThreeActivity three = stepThree(userId);
		cancelPhoto(three, R.activity_regist_three_id.btn_upload_card);
		submit(three, R.activity_regist_three_id.btn_next);
		assertEquals("请提供身份证正面照片！", ShadowToast.getTextOfLatestToast());
	}

	private RegistThreeActivity stepThree(String userId) {
		// Work unit, contact, type 1 and a quota of 20000 are entered here; each test adds its own
		// photos.
		RegistThreeActivity three = open(RegistThreeActivity.class, "userId", userId, "type", "1");
		enter(three, R.activity_regist_three_id.zfmoney, "20000");
		enter(three, R.activity_regist_three_id.et_gongzuodanwei, "烟台大学");
		enter(three, R.activity_regist_three_id.et_jinjilianxirenxingming, "李明");
		enter(three, R.activity_regist_three_id.et_jinjilianxirenshouji, "13900000002");
		return three;
	}

	@Test
	public void stepThreeSubmitsIdentityForReviewThenLogin() throws Exception {
		String userId = register("13900000004");
		// Step two's data is saved straight through the backend, so this test starts at step
		// three.
		call("saveJiashizheng", "userId", userId, "driveLicencePhoto", "iVBORw0KGgo=", "address", "烟台市");
		RegistThreeActivity three = stepThree(userId);
		photo(three, R.activity_regist_three_id.btn_upload_card, null);
		photo(three, R.activity_regist_three_id.btn_upload_card_fanmian, null);
		photo(three, R.activity_regist_three_id.btn_upload, null);
		submit(three, R.activity_regist_three_id.btn_next);
		// Success is shown in a dialog, not a toast, and its positive button leads to login.
		until(() -> "您的会员资料已提交，请登录后激活会员卡。".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		assertEquals("ContentActivity", login.getStringExtra("activityFrom"));
		// editShenfen returns the identity record, where the zfmoney entry appears as quota.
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
		// A refusal shows the server's own message, while the unknown account below gets the
		// screen's generic failure text.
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
		// btn_return starts login with activityFrom set to ContentActivity and finishes the result
		// screen.
		result.findViewById(R.id.btn_return).performClick();
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		assertEquals("ContentActivity", login.getStringExtra("activityFrom"));
		assertTrue(result.isFinishing());
	}

	private static AgreementActivity agreement(int showHtml, String file) {
		Intent i = new Intent(context(), AgreementActivity.class).putExtra("show_html", showHtml).putExtra("file_path", file);
		// setup runs create, start and resume, so the WebView has loaded its first page by the
		// time the activity is returned.
		return Robolectric.buildActivity(AgreementActivity.class, i).setup().get();
	}

	private static String url(AgreementActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.wvAgreement)).getLastLoadedUrl();
	}

	/** Calls the page's JavaScript bridge (or, with null, taps back) and checks the page shown. */
	private static void page(AgreementActivity a, String js, String title, String url) throws Exception {
		if (js != null) {
			// The bridge object is registered under the name demo, and the method is looked up by
			// name with no parameters.
			Object demo = shadowOf((WebView) a.findViewById(R.id.wvAgreement)).getJavascriptInterface("demo");
			java.lang.reflect.Method m = demo.getClass().getMethod(js);
			// the page reaches only the methods the bridge exposes
			assertTrue(m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
			// setAccessible lets reflection call the method even when the bridge class is not
			// public.
			m.setAccessible(true);
			m.invoke(demo);
		} else {
			a.findViewById(R.id.ret_agreement_btn).performClick();
		}
		// Idling runs any work the call or tap posted before the title and page are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(title, textOf(a, R.id.agreement_title));
		assertEquals("http://www.rental-site.example/" + url, url(a));
	}

	@Test
	public void agreementPagesByShowHtml() {
		String site = "http://www.rental-site.example/";
		// show_html selects the page: 0 about, 4 video, 3 the agreement named by file_path or else
		// the default city's page, and 1 the help page. The value 2 toasts and finishes at once.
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
		// topCityPy sets the city part of the member agreement page's name.
		prefs().edit().putString("topCityPy", "weihai").commit();
		AgreementActivity a = agreement(1, null);
		assertEquals("http://www.rental-site.example/android/xssl.html", url(a));
		page(a, "toHuiyuanxieyi", "会员协议", "jsp/upload/xieyimobileweihainohead.html");
		// Back returns to the previous page and restores its title, like a history stack.
		page(a, null, "新手上路", "android/xssl.html");
		page(a, "toShiyongguize", "使用规则", "android/use.html");
		page(a, null, "会员协议", "jsp/upload/xieyimobileweihainohead.html");
		page(a, "toJifeibiaozhun", "计费标准", "android/money.html");
		page(a, "toJifenguize", "积分规则", "android/score.html");
		// toZhuce leaves the page unchanged and starts the first registration step.
		page(a, "toZhuce", "积分规则", "android/score.html");
		assertEquals(PKG + "RegistFirstActivity", nextStarted().getComponent().getClassName());
	}
}
