/*
 * Tests the membership screens against the test backend: the review screen that shows a member's
 * status and the one next step, card activation, and the pages that edit the licence and the
 * identity. Members 2, 3 and 4 start in different review states. Tests reach the screens by
 * logging in or by opening them with extras, and some change the server's data through call before
 * or after. The saved record is then read back through the service to check it. Each next screen
 * is built from the intent the previous screen started, so every hop goes through the app's own
 * navigation.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Review status, card activation and editing the licence and the identity (JOBS.md B9-B12). */
public class MembershipTest extends AccountTestBase {

	/** The text of a view, or null while it is hidden. */
	private static String shown(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void reviewScreenShowsStateAndItsOneFollowUp() {
		NewtishiActivity tishi = start(NewtishiActivity.class, login("13800000002", "abc123"));
		assertEquals("您目前处于 资料修订 状态", shown(tishi, R.id.newtishiTv));
		// For member 2 the review reason is shown, and only the licence button is visible.
		assertEquals("驾驶证照片不清晰，请重新上传", shown(tishi, R.id.shenheresultTv));
		assertEquals("重新提交驾驶证信息", shown(tishi, R.id.jiashizhengBtn));
		assertNull(shown(tishi, R.id.shenfenzhengBtn));
		assertNull(shown(tishi, R.id.jihuoBtn));
		tishi.findViewById(R.id.jiashizhengBtn).performClick();
		Intent edit = nextStarted();
		// The edit screen receives the member's id and user name from the review screen.
		assertEquals(PKG + "EditJiashizhengActivity", edit.getComponent().getClassName());
		assertEquals("2", edit.getStringExtra("userId"));
		assertEquals("13800000002", edit.getStringExtra("userName"));

		tishi = start(NewtishiActivity.class, login("13800000003", "abc123"));
		assertEquals("您目前处于 拒绝审核 状态", shown(tishi, R.id.newtishiTv));
		assertEquals("驾龄不足一年，暂不能成为会员", shown(tishi, R.id.shenheresultTv));

		tishi = start(NewtishiActivity.class, login("13800000004", "abc123"));
		assertEquals("您目前处于 申请激活 状态", shown(tishi, R.id.newtishiTv));
		// For member 4 neither the reason nor the activation button appears.
		assertNull(shown(tishi, R.id.shenheresultTv));
		assertNull(shown(tishi, R.id.jihuoBtn));
	}

	/** Member 2's card activation, opened from the review screen once the licence is resubmitted. */
	private static JihuoActivity jihuo() throws Exception {
		// Resubmitting the licence through the service moves member 2 to the state in which the
		// review screen shows the activation button. Without this call, the click below would land
		// on a hidden button.
		call("updateJiashizheng", "userId", "2", "driveLicencePhoto", "/9j/", "address", "烟台市莱山区迎春大街88号");
		// R.id.jihuoBtn is the activation button on the review screen here, and the same id is the
		// submit button on the activation screen.
		start(NewtishiActivity.class, login("13800000002", "abc123")).findViewById(R.id.jihuoBtn).performClick();
		return start(JihuoActivity.class, nextStarted());
	}

	private static void activate(JihuoActivity jihuo, String card) {
		// Cleared so the waits that follow end only on a toast from this attempt.
		ShadowToast.reset();
		enter(jihuo, R.id.jihuoEt, card);
		jihuo.findViewById(R.id.jihuoBtn).performClick();
	}

	@Test
	public void cardActivationMakesFullMember() throws Exception {
		JihuoActivity jihuo = jihuo();
		activate(jihuo, "88000002");
		// The success message names the card that was activated.
		until(() -> "会员卡88000002激活成功，请登录共享租车".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(PKG + "LoginActivity", nextStarted().getComponent().getClassName());
		assertTrue(jihuo.isFinishing());
		// After activation, member 2 logs in straight to the main screen.
		assertEquals(PKG + "ContentActivity", login("13800000002", "abc123").getComponent().getClassName());
	}

	@Test
	public void badCardIsRefusedAndMissingIdentityLeadsToStepThree() throws Exception {
		JihuoActivity jihuo = jihuo();
		activate(jihuo, "88000009");
		until(() -> "会员卡号不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));

		String userId = register("13900000002");
		// A new member with no identity on file gets a dialog instead of a toast. The dialog leads
		// to the third registration step with its tip shown.
		jihuo = open(JihuoActivity.class, "userId", userId);
		activate(jihuo, "88000003");
		until(() -> "您的身份信息不完整，请先完善会员信息".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		RegistThreeActivity three = start(RegistThreeActivity.class, nextStarted());
		assertTrue(shown(three, R.id.registerTip).startsWith("会员激活会员卡前，请完善您的身份信息。"));
	}

	@Test
	public void unreachableServerIsToldOnActivation() throws Exception {
		JihuoActivity jihuo = jihuo();
		// The server is stopped only after the activation screen is open, so only the activation
		// call fails.
		server.stop();
		activate(jihuo, "88000002");
		until(() -> "访问服务器失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void licenceIsLoadedChangedAndResubmitted() throws Exception {
		EditJiashizhengActivity edit = open(EditJiashizhengActivity.class, "userId", "2", "userName", "13800000002");
		// Waiting for the saved address shows the stored licence has loaded before the test
		// changes it.
		until(() -> "烟台市莱山区迎春大街88号".equals(textOf(edit, R.activity_regist_two_id.et_address)));
		// The file made by jpeg is handed to the photo step by its path.
		File picked = jpeg(new File(context().getFilesDir(), "licence.jpg"));
		photo(edit, R.activity_regist_two_id.btn_upload_jiazhao, picked.getPath());
		enter(edit, R.activity_regist_two_id.et_address, "烟台市莱山区观海路2号");
		submit(edit, R.activity_regist_two_id.btn_next);
		until(() -> "驾驶证信息提交成功！".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		NewtishiActivity tishi = start(NewtishiActivity.class, nextStarted());
		// After the licence is resubmitted, member 2 waits for activation, and the review screen
		// leads on to the activation screen.
		assertEquals("您目前处于 会员卡未激活 状态", shown(tishi, R.id.newtishiTv));
		tishi.findViewById(R.id.jihuoBtn).performClick();
		assertEquals(PKG + "JihuoActivity", nextStarted().getComponent().getClassName());
		// The saved record is read back from the service, not from the screen, to check what was
		// stored.
		JSONObject saved = call("editJiashizheng", "userIdStr", "2").getJSONObject("content");
		assertEquals("烟台市莱山区观海路2号", saved.getString("address"));
		assertTrue(saved.getString("driveLicensePhoto").startsWith("/9j/"));
	}

	@Test
	public void cancelledCameraKeepsTheLoadedLicence() throws Exception {
		// The photo stored before the edit, kept so it can be compared after submitting.
		String photo = call("editJiashizheng", "userIdStr", "2").getJSONObject("content").getString("driveLicensePhoto");
		EditJiashizhengActivity edit = open(EditJiashizhengActivity.class, "userId", "2", "userName", "13800000002");
		until(() -> "烟台市莱山区迎春大街88号".equals(textOf(edit, R.activity_regist_two_id.et_address)));
		// After the camera is cancelled and the form is submitted, the record still holds the same
		// photo as before.
		cancelPhoto(edit, R.activity_regist_two_id.btn_upload_jiazhao);
		submit(edit, R.activity_regist_two_id.btn_next);
		until(() -> "驾驶证信息提交成功！".equals(dialogMessage()));
		assertEquals(photo, call("editJiashizheng", "userIdStr", "2").getJSONObject("content").getString("driveLicensePhoto"));
	}

	/** Asks for the identity with a credit card: quota, company and contact filled, no card photo taken. */
	private static void submitWithCard(EditShenfenActivity edit) {
		// Picks the option after which the form asks for a card photo. That is why leaving the
		// photo out is refused in the next test.
		edit.findViewById(R.activity_regist_three_id.banli_ownertype).performClick();
		enter(edit, R.activity_regist_three_id.zfmoney, "30000");
		enter(edit, R.activity_regist_three_id.et_gongzuodanwei, "莱山区人民医院");
		enter(edit, R.activity_regist_three_id.et_jinjilianxirenxingming, "王芳");
		enter(edit, R.activity_regist_three_id.et_jinjilianxirenshouji, "13900000003");
		submit(edit, R.activity_regist_three_id.btn_next);
	}

	@Test
	public void cardPhotoIsAskedForAfterCancelledCameraOrFailedLoad() {
		EditShenfenActivity edit = open(EditShenfenActivity.class, "userId", "2", "userName", "13800000002");
		until(() -> "莱山区医院".equals(textOf(edit, R.activity_regist_three_id.et_gongzuodanwei)));
		cancelPhoto(edit, R.activity_regist_three_id.btn_upload);
		submitWithCard(edit);
		// Cancelling the camera leaves no card photo to send, so the form is refused.
		assertEquals("信用卡照片不能为空！", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the screen fails to load its data. The same refusal still comes
		// from the form itself, with no server reached.
		server.stop();
		EditShenfenActivity offline = open(EditShenfenActivity.class, "userId", "2", "userName", "13800000002");
		until(() -> "连接失败！".equals(ShadowToast.getTextOfLatestToast()));
		submitWithCard(offline);
		assertEquals("信用卡照片不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void identityIsLoadedChangedAndResubmitted() throws Exception {
		// the review screen in the state that asks for the identity again
		NewtishiActivity tishi = open(NewtishiActivity.class, "userId", "2", "userName", "13800000002", "jujueshenheFlg", "1",
				"jiashizhengFlg", "1", "shenfenFlg", "0");
		assertEquals("重新提交身份信息", shown(tishi, R.id.shenfenzhengBtn));
		tishi.findViewById(R.id.shenfenzhengBtn).performClick();
		EditShenfenActivity edit = start(EditShenfenActivity.class, nextStarted());
		until(() -> "莱山区医院".equals(textOf(edit, R.activity_regist_three_id.et_gongzuodanwei)));
		// This view is hidden before the card option is picked.
		assertEquals(View.GONE, edit.findViewById(R.activity_regist_three_id.xinyongkaedull).getVisibility());

		edit.findViewById(R.activity_regist_three_id.banli_ownertype).performClick();
		photo(edit, R.activity_regist_three_id.btn_upload, null);
		enter(edit, R.activity_regist_three_id.zfmoney, "30000");
		enter(edit, R.activity_regist_three_id.et_gongzuodanwei, "莱山区人民医院");
		enter(edit, R.activity_regist_three_id.et_jinjilianxirenxingming, "王芳");
		enter(edit, R.activity_regist_three_id.et_jinjilianxirenshouji, "13900000003");
		submit(edit, R.activity_regist_three_id.btn_next);
		until(() -> "身份信息提交成功！".equals(dialogMessage()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		Intent next = nextStarted();
		assertEquals(PKG + "NewtishiActivity", next.getComponent().getClassName());
		// The review screen is reopened with shenfenFlg "1".
		assertEquals("1", next.getStringExtra("shenfenFlg"));
		// The service record holds the new company, quota and contact, and a card photo was stored
		// too.
		JSONObject saved = call("editShenfen", "userIdStr", "2").getJSONObject("content");
		assertEquals("莱山区人民医院", saved.getString("workCompany"));
		assertEquals("30000", saved.getString("quota"));
		assertEquals("王芳", saved.getString("contractName"));
		assertTrue(saved.getString("bankPhoto").startsWith("/9j/"));
	}
}
