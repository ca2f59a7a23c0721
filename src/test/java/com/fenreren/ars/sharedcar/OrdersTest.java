/*
 * Checks the orders tab, cancelling a booked order, the order detail screen and the station map
 * against the backend. ordersTab and row from the base class give the tab's list and a built row
 * view. orderNum reads a row's order-number text. detail opens order 502 through its row's button
 * and starts the detail screen with the exact intent that button fired; both the detail test and
 * the map test reuse it. Current orders are listed before history ones, and cancelling moves an
 * order from the first group to the second.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Orders: the orders tab, cancelling, the order detail and the station map (JOBS.md D1-D4). */
public class OrdersTest extends BackendTestBase {

	private static String orderNum(ListView lst, int i) {
		return textOf(row(lst, i), R.order_item_id.tv_order_num);
	}

	@Test
	public void orderListShowsCurrentThenHistory() {
		// Member 1 has one current order, 501, then history orders 503 and 502, newest first.
		ListView lst = ordersTab("1");
		assertEquals(3, lst.getAdapter().getCount());
		assertEquals("当前订单：501", orderNum(lst, 0));
		assertEquals("取车停车点：南大街网点", textOf(row(lst, 0), R.order_item_id.tvCurrentGetCarPark));
		assertEquals("历史订单号：503", orderNum(lst, 1));
		assertEquals("历史订单号：502", orderNum(lst, 2));
		// History rows hide the cancel button.
		assertEquals(View.GONE, row(lst, 2).findViewById(R.order_item_id.btn_cancle).getVisibility());
	}

	@Test
	public void userWithoutOrdersIsTold() {
		ListView lst = ordersTab("2");
		assertEquals(0, lst.getAdapter().getCount());
		assertEquals("没有订单信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingSecondBookedOrderKeepsFirst() throws Exception {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		// The second order is booked three days ahead on the hour, so it is still upcoming
		// whenever the test runs and joins the current group.
		LocalDateTime start = LocalDateTime.now().plusDays(3).withMinute(0);
		String newer = call("bookCar", "userId", "1", "carInfoId", "102", "startTime", start.format(f),
				"endTime", start.plusHours(2).format(f)).getString("orderId");

		ListView lst = ordersTab("1");
		// The new order sorts above 501, so 501 is now the second row and is the one cancelled.
		assertEquals("当前订单：" + newer, orderNum(lst, 0));
		assertEquals("当前订单：501", orderNum(lst, 1));
		// The old adapter is kept so the wait below can detect the reload, which installs a new
		// adapter.
		ListAdapter before = lst.getAdapter();
		row(lst, 1).findViewById(R.order_item_id.btn_cancle).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		until(() -> lst.getAdapter() != before);
		assertEquals("订单取消成功！", ShadowToast.getTextOfLatestToast());
		// Four rows remain: one current order and three history orders, with 501 at the end.
		assertEquals(4, lst.getAdapter().getCount());
		assertEquals("当前订单：" + newer, orderNum(lst, 0));
		assertEquals("历史订单号：501", orderNum(lst, 3));
	}

	@Test
	public void pickedUpOrderCannotBeCancelled() {
		// In this data, order 501 has been picked up, so its row shows that status and no cancel
		// button.
		restartBackendWith("src/test/resources/picked-up-order.json");
		View r = row(ordersTab("1"), 0);
		assertEquals("订单状态：已取车", textOf(r, R.order_item_id.tv_current_status));
		assertEquals(View.GONE, r.findViewById(R.order_item_id.btn_cancle).getVisibility());
	}

	/** Order 502's detail, as its row's button in the orders tab opens it. */
	private static OrderDetailActivity detail() {
		// Row 2 is history order 502; the intent its detail button fires carries the id as
		// order_id.
		row(ordersTab("1"), 2).findViewById(R.order_item_id.btn_detail).performClick();
		Intent it = nextStarted();
		assertEquals("502", it.getStringExtra("order_id"));
		return start(OrderDetailActivity.class, it);
	}

	@Test
	public void orderDetailShowsTimesStationsCostsAndPhotos() {
		OrderDetailActivity d = detail();
		ListView costs = (ListView) d.findViewById(R.to_order_detail_id.feiyong_list);
		// The cost list gets its adapter once the detail has loaded, so this wait also covers the
		// text fields checked below.
		until(() -> costs.getAdapter() != null);
		assertEquals("2025-03-01 09:00", textOf(d, R.to_order_detail_id.start_time));
		assertEquals("2025-03-01 12:50", textOf(d, R.to_order_detail_id.shiji_end_time));
		assertEquals("莱山迎春大街网点", textOf(d, R.to_order_detail_id.getcarstation_tv));
		assertEquals("南大街网点", textOf(d, R.to_order_detail_id.returncarstation_tv));
		assertEquals("地址：烟台市莱山区迎春大街88号", textOf(d, R.to_order_detail_id.getcarstation_address));
		assertEquals(1, costs.getAdapter().getCount());
		View cost = costs.getAdapter().getView(0, null, costs);
		assertEquals("时租费（4小时）", textOf(cost, R.costlist_item.cost_type));
		// The time total is the single cost line's price with the currency unit appended.
		assertEquals(textOf(cost, R.costlist_item.price) + "元", textOf(d, R.to_order_detail_id.time_total_tv));

		View section = d.findViewById(R.to_order_detail_id.getcarstation_rl);
		// rent_time_view toggles: the first tap hides the pick-up station section and shows
		// to_getcarstation, and the second tap brings the section back. rent_time_view2 hides the
		// cost list.
		d.findViewById(R.to_order_detail_id.rent_time_view).performClick();
		assertEquals(View.GONE, section.getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.to_order_detail_id.to_getcarstation).getVisibility());
		d.findViewById(R.to_order_detail_id.rent_time_view).performClick();
		assertEquals(View.VISIBLE, section.getVisibility());
		d.findViewById(R.to_order_detail_id.rent_time_view2).performClick();
		assertEquals(View.GONE, d.findViewById(R.to_order_detail_id.list_rl).getVisibility());

		GridView photos = (GridView) d.findViewById(R.to_order_detail_id.returncarstation_pic);
		assertEquals(2, photos.getAdapter().getCount());
		// A GridView creates its child views only on layout, so it is laid out by hand before the
		// second photo is tapped.
		photos.layout(0, 0, 480, 220);
		photos.getChildAt(1).performClick();
		Intent viewer = nextStarted();
		assertEquals(SpaceImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList("http://www.carshare-images.example/upload/park/p1-1.png",
				"http://www.carshare-images.example/upload/park/p1-2.png"), viewer.getStringArrayListExtra("images"));
		// The viewer gets the full list of return-station photos plus the tapped index, 1.
		assertEquals(1, viewer.getIntExtra("position", -1));
	}

	@Test
	public void unknownOrderIdIsTold() {
		// The detail screen is started directly with an order id the backend does not know.
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", "999")).setup();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(context().getString(R.string.t_no_orderdetail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stationMapShowsStationWithPopup() {
		OrderDetailActivity d = detail();
		TextView name = (TextView) d.findViewById(R.to_order_detail_id.getcarstation_tv);
		// Waiting for the station name ensures the detail has loaded before the map button is
		// tapped.
		until(() -> name.getText().length() > 0);
		d.findViewById(R.to_order_detail_id.go_getcarstation_fl).performClick();
		CarStationDituActivity map = start(CarStationDituActivity.class, nextStarted());
		MapView mv = (MapView) map.findViewById(R.to_order_detail_id.bmapsView);
		// GeoPoint takes microdegrees, hence the degree values times 1E6, cast to int.
		assertEquals(new GeoPoint((int) (37.4987 * 1E6), (int) (121.4450 * 1E6)), mv.getMapCenter());
		@SuppressWarnings("unchecked")
		ItemizedOverlay<OverlayItem> stations = (ItemizedOverlay<OverlayItem>) mv.getOverlays().get(0);
		assertEquals("莱山迎春大街网点", stations.getItem(0).getTitle());
		// Tapping the first item shows the popup at that item's point.
		stations.onTap(0);
		PopupOverlay pop = mv.getPopupOverlay();
		assertTrue(pop.isShowing());
		assertEquals(stations.getItem(0).getPoint(), pop.getPoint());
	}
}
