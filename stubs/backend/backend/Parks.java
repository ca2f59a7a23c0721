/*
 * Stand-in for the app's backend: parks, cars, car availability and booking.
 */
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers six park and car handlers that read the server's parks, cars and orders. A car is busy
 * during each order with status "0" or "1", from its real or booked start to its booked end.
 * freeCars counts the park's cars that have no such period covering now. getCarInfoById lists the
 * gaps between these periods over the next 72 hours. bookCar rejects any request that overlaps one
 * of them, then adds a status "0" order priced with Orders.total. Zone filters treat null, empty
 * and "不限" as all zones.
 */
class Parks {

	private final BackendServer s;

	Parks(BackendServer s) {
		this.s = s;
		s.methods.put("getParkinglotsWithCity", this::getParkinglotsWithCity);
		s.methods.put("getParkinglots", this::getParkinglots);
		s.methods.put("getParkinglotsEasy", this::getParkinglotsEasy);
		s.methods.put("getCarsByPark", this::getCarsByPark);
		s.methods.put("getCarInfoById", this::getCarInfoById);
		s.methods.put("bookCar", this::bookCar);
	}

	/** Booked ("0") and picked-up ("1") orders of a car, as [start, end] periods, in start order. */
	static List<LocalDateTime[]> bookings(BackendServer s, String carInfoId) {
		List<LocalDateTime[]> l = new ArrayList<LocalDateTime[]>();
		for (Map<String, String> o : BackendServer.where(s.orders, "carInfoId", carInfoId)) {
			String st = o.get("status");
			if ("0".equals(st) || "1".equals(st)) {
				String start = "1".equals(st) && !Accounts.empty(o.get("startTime")) ? o.get("startTime") : o.get("preStartTime");
				l.add(new LocalDateTime[] { LocalDateTime.parse(start, BackendServer.TIME), LocalDateTime.parse(o.get("preEndTime"), BackendServer.TIME) });
			}
		}
		l.sort((a, b) -> a[0].compareTo(b[0]));
		return l;
	}

	/** Cars of the park with no booking running now. */
	static int freeCars(BackendServer s, String parkId) {
		LocalDateTime now = LocalDateTime.now();
		int free = 0;
		for (Map<String, String> car : BackendServer.where(s.cars, "park_id", parkId)) {
			boolean busy = false;
			for (LocalDateTime[] b : bookings(s, car.get("car_info_id"))) {
				busy |= !b[0].isAfter(now) && b[1].isAfter(now);
			}
			free += busy ? 0 : 1;
		}
		return free;
	}

	private static boolean allZones(String zone) {
		return zone == null || "".equals(zone) || "不限".equals(zone);
	}

	private JSONObject park(Map<String, String> p, String... counts) throws Exception {
		JSONObject o = BackendServer.pick(p, "id", "park_name", "address", "latitude", "longtitude", "remark", "zone");
		int free = freeCars(s, p.get("id"));
		for (String k : counts) {
			o.put(k, String.valueOf("total_num".equals(k) ? BackendServer.where(s.cars, "park_id", p.get("id")).size() : free));
		}
		return o;
	}

	private JSONObject getParkinglotsWithCity(Map<String, String> p) throws Exception {
		String city = Accounts.empty(p.get("city")) ? s.cities.get(0).get("city") : p.get("city");
		JSONArray opencities = new JSONArray(), ranges = new JSONArray(), list = new JSONArray(), map = new JSONArray();
		for (Map<String, String> c : s.cities) {
			opencities.put(BackendServer.pick(c, "city", "py"));
		}
		for (Map<String, String> z : s.zones) {
			ranges.put(BackendServer.pick(z, "opencity", "range_name"));
		}
		for (Map<String, String> park : BackendServer.where(s.parks, "city", city)) {
			if (allZones(p.get("zone")) || park.get("zone").equals(p.get("zone"))) {
				list.put(park(park, "free_car_num"));
				if (!Accounts.empty(park.get("latitude")) && !Accounts.empty(park.get("longtitude"))) {
					map.put(park(park, "free_car_num"));
				}
			}
		}
		JSONObject r = list.length() == 0 ? BackendServer.reply("0", "该区域暂无网点") : BackendServer.reply("1", list).put("mapcontent", map);
		return r.put("opencities", opencities).put("ranges", ranges);
	}

	private JSONObject getParkinglots(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> park : s.parks) {
			if (allZones(p.get("zone")) || park.get("zone").equals(p.get("zone"))) {
				list.put(park(park, "total_num", "free_num"));
			}
		}
		return list.length() == 0 ? BackendServer.reply("0", "该区域暂无网点") : BackendServer.reply("1", list);
	}

	private JSONObject getParkinglotsEasy(Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		for (Map<String, String> park : s.parks) {
			if (allZones(p.get("zone")) || park.get("zone").equals(p.get("zone"))) {
				list.put(BackendServer.pick(park, "park_name", "id"));
			}
		}
		return list.length() == 0 ? BackendServer.reply("0", "该区域暂无网点") : BackendServer.reply("1", list);
	}

	/** A car as getCarsByPark lists it. */
	private JSONObject car(Map<String, String> car) throws Exception {
		JSONObject o = BackendServer.pick(car, "car_info_id", "car_plates", "car_prod_name", "car_color", "fuel_no", "gearbox",
				"displacement", "day_per_hour", "per_km", "all_day");
		Map<String, String> park = BackendServer.find(s.parks, "id", car.get("park_id"));
		return o.put("day_per_hourStr", car.get("day_per_hour") + "元/小时").put("all_dayStr", car.get("all_day") + "元/天")
				.put("park_name", park.get("park_name")).put("zone", park.get("zone"));
	}

	private JSONObject getCarsByPark(Map<String, String> p) throws Exception {
		Map<String, String> park = BackendServer.find(s.parks, "id", p.get("id"));
		if (park == null) {
			return BackendServer.reply("0", "网点不存在");
		}
		JSONArray list = new JSONArray();
		for (Map<String, String> car : BackendServer.where(s.cars, "park_id", park.get("id"))) {
			list.put(car(car));
		}
		if (list.length() == 0) {
			return BackendServer.reply("0", "该网点暂无车辆");
		}
		return BackendServer.reply("1", list).put("parkRemark", park.get("remark")).put("parkPhoto", park.get("park_photo"))
				.put("parkAddress", park.get("address"));
	}

	/** The car with the free periods over the next 72 hours between its bookings. */
	private JSONObject getCarInfoById(Map<String, String> p) throws Exception {
		Map<String, String> car = BackendServer.find(s.cars, "car_info_id", p.get("carInfoId"));
		if (car == null) {
			return new JSONObject().put("status", "0").put("msg", "车辆不存在");
		}
		String parkName = BackendServer.find(s.parks, "id", car.get("park_id")).get("park_name");
		LocalDateTime from = LocalDateTime.now().withSecond(0).withNano(0), to = from.plusHours(72);
		JSONArray free = new JSONArray();
		for (LocalDateTime[] b : bookings(s, car.get("car_info_id"))) {
			if (b[0].isAfter(from) && from.isBefore(to)) {
				free.put(period(parkName, from, b[0].isBefore(to) ? b[0] : to));
			}
			from = b[1].isAfter(from) ? b[1] : from;
		}
		if (from.isBefore(to)) {
			free.put(period(parkName, from, to));
		}
		return new JSONObject().put("status", "1").put("carInfo", car(car).put("park_id", car.get("park_id"))).put("availableTime", free);
	}

	private static JSONObject period(String parkName, LocalDateTime enter, LocalDateTime leave) throws Exception {
		return new JSONObject().put("park_name", parkName).put("enter_time", enter.format(BackendServer.TIME))
				.put("leave_time", leave.format(BackendServer.TIME));
	}

	private JSONObject bookCar(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userId")), car = BackendServer.find(s.cars, "car_info_id", p.get("carInfoId"));
		JSONObject r = new JSONObject();
		if (u == null || car == null) {
			return r.put("status", "-1").put("msg", u == null ? "用户不存在，请重新登录" : "车辆不存在");
		}
		LocalDateTime start, end;
		try {
			start = LocalDateTime.parse(p.get("startTime"), BackendServer.TIME);
			end = LocalDateTime.parse(p.get("endTime"), BackendServer.TIME);
		} catch (Exception e) {
			return r.put("status", "0").put("msg", "时间格式不正确");
		}
		if (!end.isAfter(start)) {
			return r.put("status", "0").put("msg", "还车时间必须晚于取车时间");
		}
		for (LocalDateTime[] b : bookings(s, car.get("car_info_id"))) {
			if (start.isBefore(b[1]) && b[0].isBefore(end)) {
				return r.put("status", "0").put("msg", "该时段车辆已被预订：" + b[0].format(BackendServer.TIME) + " 至 " + b[1].format(BackendServer.TIME));
			}
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("orderId", s.newId());
		o.put("userId", u.get("userId"));
		o.put("carInfoId", car.get("car_info_id"));
		o.put("status", "0");
		o.put("preStartTime", start.format(BackendServer.TIME));
		o.put("preEndTime", end.format(BackendServer.TIME));
		o.put("startTime", "");
		o.put("endTime", "");
		o.put("getParkId", car.get("park_id"));
		o.put("returnParkId", car.get("park_id"));
		o.put("addService", "无");
		s.orders.add(o);
		return r.put("status", "1").put("orderId", o.get("orderId")).put("msg", "预订成功，预付" + Orders.total(s, o, false) + "元");
	}
}
