/*
 * Drives the points, invoice, account, bills and account-menu screens against the backend from
 * BackendTestBase. Member "1" has records and member "2" has none. Lists are MyListView instances
 * that load the next page when scrolled to the end and refresh when pulled past the header. The
 * private helpers turn those gestures into scroll calls and touch events. rows counts only data
 * entries, so header and footer views never skew page sizes. Each test waits with until for the
 * background load before it asserts.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenreren.ars.sharedcar.dao.ZhangdanDBDao;
import com.fenreren.ars.sharedcar.ui.MyListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Points, invoices, the account and bills menu, balance and recharges, bills (JOBS.md F1, F2, F4-F6). */
public class MoneyTest extends BackendTestBase {

	/** Data rows of a MyListView (without its header and footer). */
	static int rows(MyListView lv) {
		// The adapter is null until a first load sets one, so an unloaded list counts as zero
		// rows.
		ListAdapter a = lv.getAdapter();
		// Header and footer views are subtracted: an adapter count of 12 with one header and one
		// footer gives 10.
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String foot(MyListView lv) {
		// The last position of the list is the footer, read as a TextView; it is only checked
		// after the last page, when the footer holds its end-of-list text.
		return ((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString();
	}

	private static void scroll(MyListView lv, int dy) {
		// Twenty steps of dy pixels move 2000 in all, which the tests rely on to reach an end of
		// their short lists; each step goes through scrollListBy so the list's own scroll handling
		// runs.
		for (int i = 0; i < 20; i++) {
			lv.scrollListBy(dy);
		}
	}

	/** Scrolls to the end and stops there, as a finger does. */
	private static void loadMore(MyListView lv) {
		scroll(lv, 100);
		// The footer position must be visible before the idle state is sent, so a failure here
		// points at scrolling rather than at loading.
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// The idle state is passed straight to the list's own onScrollStateChanged, where a finger
		// lifting after the scroll would report it.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the top, pulls the list down past its header and lets go. */
	private static void pull(MyListView lv) {
		scroll(lv, -100);
		// All three events share the down time t and are 10 ms apart, so they form one gesture.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The move goes from y 10 to y 600, 590 pixels downward, which the test relies on being
		// past the header's height.
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void pointsLoadPageByPageUntilTheLastAndRefresh() {
		JifenActivity a = openAs(JifenActivity.class, "1");
		// Member 1's first page holds 10 of 12 point records; the second load adds the last 2.
		until(() -> rows(a.jifenLv) == 10);
		assertEquals("220分", textOf(a, R.id.jifenTv));
		loadMore(a.jifenLv);
		until(() -> rows(a.jifenLv) == 12);
		// the last page: no more to load
		loadMore(a.jifenLv);
		// A load after the last page adds nothing, and the footer shows its no-more text.
		assertEquals("没有更多了", foot(a.jifenLv));
		pull(a.jifenLv);
		// The pull reloads from the first page, replacing rather than appending, so the count
		// falls back to 10.
		until(() -> rows(a.jifenLv) == 10);
	}

	@Test
	public void pointsThatDoNotParseCloseTheDialogAndSaySo() {
		// With points data that cannot be parsed, the screen must toast the parse error and also
		// dismiss its loading dialog.
		restartBackendWith("src/test/resources/odd-points.json");
		openAs(JifenActivity.class, "1");
		until(() -> "数据解析出错，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedRefreshesLetTheListRefreshAgain() throws Exception {
		JifenActivity a = openAs(JifenActivity.class, "1");
		until(() -> rows(a.jifenLv) == 10);
		// With the server stopped, both a refresh and a load-more fail with a toast each, which
		// shows neither failure left the list stuck in a loading state.
		server.stop();
		pull(a.jifenLv);
		until(() -> ShadowToast.shownToastCount() == 1);
		loadMore(a.jifenLv);
		until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("连接超时请重试！", ShadowToast.getTextOfLatestToast());
		// A new server on the same PORT replaces the stopped one, and the next load-more reaches
		// the second page: 10 + 2 = 12 rows.
		server = BackendServer.start(PORT);
		loadMore(a.jifenLv);
		until(() -> rows(a.jifenLv) == 12);
	}

	@Test
	public void invoicesLoadPageByPageWithTheirTotal() {
		FapiaoActivity a = openAs(FapiaoActivity.class, "1");
		until(() -> rows(a.fapiaoLv) == 10);
		// The invoice screen reuses the jifenTv id for its total.
		assertEquals("357.00元", textOf(a, R.id.jifenTv));
		assertEquals("发票编号:301", cell(a.fapiaoLv, 0, R.id.fapiaoid));
		loadMore(a.fapiaoLv);
		until(() -> rows(a.fapiaoLv) == 12);
		pull(a.fapiaoLv);
		until(() -> rows(a.fapiaoLv) == 10);
	}

	@Test
	public void memberWithNoRecordsIsTold() {
		// Each screen toasts its own empty message and keeps zero data rows; the account screen
		// still shows a zero balance.
		JifenActivity j = openAs(JifenActivity.class, "2");
		until(() -> "暂无积分记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(j.jifenLv));
		FapiaoActivity f = openAs(FapiaoActivity.class, "2");
		until(() -> "暂无发票记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(f.fapiaoLv));
		ZhangdanActivity z = openAs(ZhangdanActivity.class, "2");
		until(() -> "暂无账单记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(z.zhangdanLv));
		AccountActivity a = openAs(AccountActivity.class, "2");
		until(() -> "0.00元".equals(textOf(a, R.id.accountTv)));
		assertEquals(0, rows(a.chongzhiLv));
	}

	@Test
	public void accountShowsBalanceAndRecharges() {
		AccountActivity a = openAs(AccountActivity.class, "1");
		until(() -> rows(a.chongzhiLv) == 4);
		assertEquals("505.00元", textOf(a, R.id.accountTv));
		assertEquals("CZ20250301004", cell(a.chongzhiLv, 0, R.id.chongzhibianhaoTv));
		assertEquals("200.00元", cell(a.chongzhiLv, 0, R.id.money));
		assertEquals("银行卡充值", cell(a.chongzhiLv, 0, R.id.typeTv));
	}

	@Test
	public void billsAreListedAndKeptLocally() {
		ZhangdanActivity a = openAs(ZhangdanActivity.class, "1");
		until(() -> rows(a.zhangdanLv) == 4);
		assertEquals("604", cell(a.zhangdanLv, 0, R.id.tv_zhangdan_bianhao));
		assertEquals("违章罚款", cell(a.zhangdanLv, 0, R.id.tv_zhangdan_leixing));
		assertEquals("100元", cell(a.zhangdanLv, 0, R.id.tv_jine));
		assertEquals("未支付", cell(a.zhangdanLv, 0, R.id.tv_zhifu_zhuangtai));
		// The fetched bills are also written to the local database, one row per bill.
		assertEquals(4, new ZhangdanDBDao(a).findAll().size());
	}

	@Test
	public void accountAndBillsMenuOpensBothScreens() {
		ChongDingActivity a = openAs(ChongDingActivity.class, "1");
		// zhyeRl opens the account screen and zdxlBtn the bills screen; nextStarted takes each
		// started intent in turn.
		a.findViewById(R.external_3_id.zhyeRl).performClick();
		assertEquals(PKG + "AccountActivity", nextStarted().getComponent().getClassName());
		a.findViewById(R.external_3_id.zdxlBtn).performClick();
		assertEquals(PKG + "ZhangdanActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void accountAndBillsMenuAsksToLogInFirst() {
		// An empty user id counts as logged out: the tap opens a dialog instead of a screen.
		ChongDingActivity a = openAs(ChongDingActivity.class, "");
		a.findViewById(R.external_3_id.zdxlRl).performClick();
		assertNull(shadowOf((Application) context()).getNextStartedActivity());
		// Confirming starts login with activityFrom naming this screen, and this screen finishes.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent login = nextStarted();
		assertEquals(PKG + "LoginActivity", login.getComponent().getClassName());
		assertEquals("ChongDingActivity", login.getStringExtra("activityFrom"));
		assertTrue(a.isFinishing());
	}
}
