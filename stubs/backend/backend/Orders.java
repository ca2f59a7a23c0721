/*
 * Stand-in for the app's backend: orders (current and past orders, cancelling, order detail
 * with its parks and cost lines). Order status: "0" booked, "1" car taken, "2" car returned,
 * "3" finished, "4" cancelled.
 */
package backend;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers four order handlers and exposes calc and total, which Parks also calls to price a new
 * booking. Pricing rounds the time span up to started hours, with a minimum of one hour. For
 * example, 26 h 10 min becomes 27 hours: one day line plus a 3-hour line, and the hour line is
 * capped at the day price. Current orders are those with status 0 to 2, and past orders are status
 * 3 or 4. A cancelled order prices at zero when real times are asked for. Only a status "0" order
 * whose userId matches can be cancelled.
 */
class Orders {

	private final BackendServer s;

	Orders(BackendServer s) {
		this.s = s;
		s.methods.put("getCurrentOrderByUser", this::getCurrentOrderByUser);
		s.methods.put("getOrderListByUser", this::getOrderListByUser);
		s.methods.put("cancelOrder", this::cancelOrder);
		s.methods.put("getOrderDetailById", this::getOrderDetailById);
	}

	/**
	 * Cost lines of an order over its booked times (pre) or its real times when it has them:
	 * whole days at the day price, the rest in started hours at the hour price, at most one day price.
	 */
	static JSONArray calc(BackendServer s, Map<String, String> o, boolean pre) throws Exception {
		JSONArray lines = new JSONArray();
		if (!pre && "4".equals(o.get("status"))) {
			return lines;
		}
		boolean real = !pre && !Accounts.empty(o.get("startTime")) && !Accounts.empty(o.get("endTime"));
		LocalDateTime start = LocalDateTime.parse(o.get(real ? "startTime" : "preStartTime"), BackendServer.TIME);
		LocalDateTime end = LocalDateTime.parse(o.get(real ? "endTime" : "preEndTime"), BackendServer.TIME);
		Map<String, String> car = BackendServer.find(s.cars, "car_info_id", o.get("carInfoId"));
		double hour = BackendServer.amount(car.get("day_per_hour")), day = BackendServer.amount(car.get("all_day"));
		long hours = Math.max(1, (Duration.between(start, end).toMinutes() + 59) / 60);
		if (hours >= 24) {
			lines.put(new JSONObject().put("calc_name", "日租费（" + hours / 24 + "天）").put("per_price", car.get("all_day") + "元/天")
					.put("total", BackendServer.money(hours / 24 * day)));
		}
		if (hours % 24 > 0) {
			lines.put(new JSONObject().put("calc_name", "时租费（" + hours % 24 + "小时）").put("per_price", car.get("day_per_hour") + "元/小时")
					.put("total", BackendServer.money(Math.min(hours % 24 * hour, day))));
		}
		return lines;
	}

	static String total(BackendServer s, Map<String, String> o, boolean pre) throws Exception {
		double sum = 0;
		JSONArray lines = calc(s, o, pre);
		for (int i = 0; i < lines.length(); i++) {
			sum += BackendServer.amount(lines.getJSONObject(i).getString("total"));
		}
		return BackendServer.money(sum);
	}

	private JSONObject row(Map<String, String> o) throws Exception {
		Map<String, String> car = BackendServer.find(s.cars, "car_info_id", o.get("carInfoId"));
		return BackendServer.pick(o, "orderId", "userId", "carInfoId", "status", "addService", "preStartTime", "preEndTime")
				.put("carType", car.get("car_prod_name")).put("carPlates", car.get("car_plates"));
	}

	private JSONObject getCurrentOrderByUser(Map<String, String> p) throws Exception {
		if (s.user(p.get("userId")) == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		JSONArray list = new JSONArray();
		for (Map<String, String> o : BackendServer.newestFirst(BackendServer.where(s.orders, "userId", p.get("userId")), "orderId")) {
			if ("012".contains(o.get("status"))) {
				list.put(row(o).put("perTotal", total(s, o, true))
						.put("getCarPark", BackendServer.find(s.parks, "id", o.get("getParkId")).get("park_name")));
			}
		}
		return list.length() == 0 ? BackendServer.reply("0", "没有当前订单") : BackendServer.reply("1", list);
	}

	private JSONObject getOrderListByUser(Map<String, String> p) throws Exception {
		if (s.user(p.get("userId")) == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		JSONArray list = new JSONArray();
		for (Map<String, String> o : BackendServer.newestFirst(BackendServer.where(s.orders, "userId", p.get("userId")), "orderId")) {
			if ("3".equals(o.get("status")) || "4".equals(o.get("status"))) {
				boolean real = !Accounts.empty(o.get("startTime"));
				list.put(row(o).put("startTime", o.get(real ? "startTime" : "preStartTime"))
						.put("endTime", o.get(real ? "endTime" : "preEndTime")).put("payTotal", total(s, o, false)));
			}
		}
		return list.length() == 0 ? BackendServer.reply("0", "没有历史订单") : BackendServer.reply("1", list);
	}

	private JSONObject cancelOrder(Map<String, String> p) throws Exception {
		Map<String, String> o = BackendServer.find(s.orders, "orderId", p.get("orderId"));
		if (o == null || !o.get("userId").equals(p.get("userId"))) {
			return BackendServer.reply("0", "订单不存在");
		}
		if (!"0".equals(o.get("status"))) {
			return BackendServer.reply("0", "只能取消尚未取车的订单");
		}
		o.put("status", "4");
		return BackendServer.reply("1", "订单取消成功");
	}

	private JSONObject park(String id) throws Exception {
		return BackendServer.pick(BackendServer.find(s.parks, "id", id), "id", "park_name", "address", "remark", "latitude",
				"longtitude", "park_photo");
	}

	private JSONObject getOrderDetailById(Map<String, String> p) throws Exception {
		Map<String, String> o = BackendServer.find(s.orders, "orderId", p.get("orderId"));
		if (o == null) {
			return BackendServer.reply("0", "订单不存在");
		}
		JSONObject content = row(o).put("startTime", o.get("startTime")).put("endTime", o.get("endTime"))
				.put("getCarPark", BackendServer.find(s.parks, "id", o.get("getParkId")).get("park_name"))
				.put("returnCarPark", BackendServer.find(s.parks, "id", o.get("returnParkId")).get("park_name"))
				.put("perTotal", total(s, o, true)).put("payTotal", total(s, o, false));
		return BackendServer.reply("1", content).put("orderCalc", calc(s, o, false)).put("getPark", park(o.get("getParkId")))
				.put("returnPark", park(o.get("returnParkId")));
	}
}
