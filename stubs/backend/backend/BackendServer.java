/*
 * Stand-in for the app's backend: the SOAP web service the app reaches through WsClient
 * (ws_data.properties) and the HTTP files on the fixed hosts (update check, apk download, park
 * photos, web pages), which the app reaches with http.proxyHost/http.proxyPort pointing here.
 * This file holds the transport, the files and the shared state; the web methods live in
 * Accounts, Parks, Orders, Profile and Money. State is seeded from stubs/backend/data.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {

	/** One web method: request parameters by local name in, reply object out. */
	interface Method {
		JSONObject call(Map<String, String> p) throws Exception;
	}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String UPDATE_TXT = "/sharecarWebService/upload/update_version.txt";
	private static final String UPDATE_APK = "/sharecarWebService/upload/SharedCar.apk";

	final Map<String, Method> methods = new HashMap<String, Method>();
	final List<Map<String, String>> cities, zones, parks, cars, users, contacts, orders,
			points, invoices, recharges, bills, creditCards;
	/** Review records by phone; a member with one is routed to toNewTishi until activated. */
	final Map<String, Map<String, String>> reviews = new HashMap<String, Map<String, String>>();
	/** Issued membership card numbers that can be activated. */
	final List<String> cards = new ArrayList<String>();
	/** Verification codes issued per phone (SMS stand-in). */
	final Map<String, String> telCodes = new HashMap<String, String>();
	final LocalDateTime started = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
	private int lastId = 1000;
	private int verCode;
	private String verName;
	private HttpServer http;
	private ExecutorService pool;

	private BackendServer(JSONObject data) throws JSONException {
		cities = list(data, "cities");
		zones = list(data, "zones");
		parks = list(data, "parks");
		cars = list(data, "cars");
		users = list(data, "users");
		contacts = list(data, "contacts");
		orders = list(data, "orders");
		points = list(data, "points");
		invoices = list(data, "invoices");
		recharges = list(data, "recharges");
		bills = list(data, "bills");
		creditCards = list(data, "creditCards");
		for (Map<String, String> r : list(data, "reviews")) {
			reviews.put(r.get("tel"), r);
		}
		JSONArray c = data.getJSONArray("cards");
		for (int i = 0; i < c.length(); i++) {
			cards.add(c.getString(i));
		}
		for (Map<String, String> o : orders) {
			for (String k : new String[] { "preStartTime", "preEndTime", "startTime", "endTime" }) {
				String t = o.get(k);
				if (t != null && t.startsWith("+")) {
					o.put(k, started.plusHours(Integer.parseInt(t.substring(1))).format(TIME));
				}
			}
		}
		JSONObject v = data.getJSONObject("version");
		setVersion(Integer.parseInt(v.getString("verCode")), v.getString("verName"));
		new Accounts(this);
		new Parks(this);
		new Orders(this);
		new Profile(this);
		new Money(this);
	}

	/** Loads the data file (system property backend.data, default stubs/backend/data.json) and listens on localhost:port. */
	public static BackendServer start(int port) throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/data.json");
		BackendServer s;
		try {
			s = new BackendServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
		}
		s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The version announced in update_version.txt. */
	public synchronized void setVersion(int verCode, String verName) {
		this.verCode = verCode;
		this.verName = verName;
	}

	public static void main(String[] args) throws IOException {
		int port = 8787;
		String version = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[i + 1]);
			} else if ("--version".equals(args[i])) {
				version = args[i + 1];
			}
		}
		BackendServer s = start(port);
		if (version != null) {
			s.setVersion(Integer.parseInt(version), version + ".0");
		}
		System.out.println("Backend stand-in listening on http://localhost:" + port
				+ "/ (SOAP: POST to any path; files: GET, also as HTTP proxy)");
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				soap(ex);
			} else {
				files(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		String name = "";
		Map<String, String> p = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element body = child(env, "Body");
			Element m = body == null ? null : child(body, null);
			if (m != null) {
				name = m.getLocalName();
				for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						p.put(n.getLocalName(), n.getTextContent());
					}
				}
			}
		} catch (Exception e) {
			fault(ex, "soap:Client", "bad request: " + e.getMessage());
			return;
		}
		Method m = methods.get(name);
		if (m == null) {
			fault(ex, "soap:Client", "unknown method: " + name);
			return;
		}
		String json;
		try {
			synchronized (this) {
				json = m.call(p).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fault(ex, "soap:Server", name + ": " + e);
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + name + "Response xmlns=\"http://service.sharecar/\"><" + name + "Result>" + escape(json)
				+ "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static Element child(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static void fault(HttpExchange ex, String code, String why) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(why)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---------------------------------------------------------------- HTTP files

	private void files(HttpExchange ex) throws Exception {
		// Through the proxy the request line carries the absolute URL: only its path counts.
		String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
		if (UPDATE_TXT.equals(path)) {
			JSONObject v = new JSONObject();
			synchronized (this) {
				v.put("verCode", String.valueOf(verCode));
				v.put("verName", verName);
			}
			send(ex, 200, "text/plain; charset=utf-8", new JSONArray().put(v).toString().getBytes(StandardCharsets.UTF_8));
		} else if (UPDATE_APK.equals(path)) {
			byte[] apk = new byte[128 * 1024];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) (i * 31 + 7);
			}
			// Sent in pieces at the pace of a slow mobile link, so that the download shows its progress.
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, apk.length);
			OutputStream os = ex.getResponseBody();
			for (int off = 0; off < apk.length; off += 4096) {
				os.write(apk, off, 4096);
				os.flush();
				Thread.sleep(25);
			}
			os.close();
		} else if (photoPaths().contains(path)) {
			send(ex, 200, "image/png", png(path));
		} else {
			String html;
			synchronized (this) {
				html = webPage(path);
			}
			if (html == null) {
				send(ex, 404, "text/html; charset=utf-8", html("404", "<p>页面找不到：" + escape(path) + "</p>").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private synchronized Set<String> photoPaths() {
		Set<String> s = new HashSet<String>();
		for (Map<String, String> p : parks) {
			Collections.addAll(s, p.get("park_photo").split(";"));
		}
		return s;
	}

	/** A small solid-colour PNG, its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static final String[][] BUTTONS = { { "toZhuce", "注册会员" }, { "toDenglu", "会员登录" },
			{ "toYuding", "预订车辆" }, { "toLaidian", "客服电话" }, { "toChongding", "账户与账单" } };

	/** The web pages of section 3.3 of the contract, or null. */
	private String webPage(String path) {
		for (Map<String, String> c : cities) {
			String py = c.get("py"), city = c.get("city");
			if (path.equals("/indexandroid" + py + ".html") || (path.equals("/") && c == cities.get(0))) {
				StringBuilder b = new StringBuilder("<h2>" + city + "共享租车</h2><ul>");
				for (Map<String, String> p : where(parks, "city", city)) {
					b.append("<li>").append(p.get("park_name")).append("：").append(p.get("address"))
							.append("（可用车辆").append(Parks.freeCars(this, p.get("id"))).append("辆）</li>");
				}
				b.append("</ul>");
				for (String[] btn : BUTTONS) {
					b.append(button(btn[0], btn[1]));
				}
				return html(city + "共享租车", b.toString());
			}
			if (path.equals("/jsp/upload/xieyimobile" + py + "nohead.html") || path.equals("/jsp/upload/xieyimobile" + py + "nohead.jsp")) {
				return html(city + "会员协议", "<h3>" + city + "共享租车会员协议</h3><p>会员须持有效驾驶证，按约定时间取还车辆，按计费标准支付租金。"
						+ "车辆仅限会员本人驾驶，违章及事故责任由会员承担。</p>" + button("toZhuce", "同意并注册"));
			}
		}
		if ("/android/about.html".equals(path)) {
			return html("关于共享租车", "<p>共享租车在" + cities.size() + "个城市设有" + parks.size() + "个网点、" + cars.size()
					+ "辆车，会员可随时预订、自助取还。</p>");
		} else if ("/android/xssl.html".equals(path)) {
			return html("新手上路", "<ol><li>注册会员并提交驾驶证、身份信息</li><li>审核通过后激活会员卡</li><li>选择网点与车辆预订</li>"
					+ "<li>按时取车、还车</li></ol>" + button("toHuiyuanxieyi", "会员协议") + button("toShiyongguize", "使用规则")
					+ button("toJifeibiaozhun", "计费标准") + button("toJifenguize", "积分规则"));
		} else if ("/android/use.html".equals(path)) {
			return html("使用规则", "<p>请在预订的取车时间后到网点取车，还车到指定网点；取消订单须在取车前进行。</p>");
		} else if ("/android/money.html".equals(path)) {
			StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>车型</th><th>每小时</th><th>每天</th></tr>");
			Set<String> seen = new HashSet<String>();
			for (Map<String, String> c : cars) {
				if (seen.add(c.get("car_prod_name"))) {
					b.append("<tr><td>").append(c.get("car_prod_name")).append("</td><td>").append(c.get("day_per_hour"))
							.append("元</td><td>").append(c.get("all_day")).append("元</td></tr>");
				}
			}
			return html("计费标准", b.append("</table><p>不足一小时按一小时计，每日费用不超过日租价。</p>").toString());
		} else if ("/android/score.html".equals(path)) {
			return html("积分规则", "<p>注册、认证、用车可获积分；积分可抵扣租金，违章扣除积分。</p>");
		} else if ("/android/video.html".equals(path)) {
			return html("取还车视频", "<p>取车：核对车辆外观，刷会员卡开门。还车：停入网点车位，熄火后刷卡锁门。</p>");
		}
		return null;
	}

	private static String button(String js, String text) {
		return "<p><button onclick=\"window.demo." + js + "()\">" + text + "</button></p>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- helpers for the web methods

	private static List<Map<String, String>> list(JSONObject data, String key) throws JSONException {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, o.getString(k));
			}
			l.add(m);
		}
		return l;
	}

	static JSONObject reply(String status, Object content) throws JSONException {
		return new JSONObject().put("status", status).put("content", content);
	}

	/** The given keys of a record as JSON strings; an absent key gives "". */
	static JSONObject pick(Map<String, String> m, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			String v = m.get(k);
			o.put(k, v == null ? "" : v);
		}
		return o;
	}

	static Map<String, String> find(List<Map<String, String>> l, String key, String value) {
		for (Map<String, String> m : l) {
			if (m.get(key) != null && m.get(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	static List<Map<String, String>> where(List<Map<String, String>> l, String key, String value) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : l) {
			if (m.get(key) != null && m.get(key).equals(value)) {
				r.add(m);
			}
		}
		return r;
	}

	/** Rows sorted by a text key, newest (largest) first. */
	static List<Map<String, String>> newestFirst(List<Map<String, String>> l, String key) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>(l);
		r.sort((a, b) -> {
			String x = a.get(key), y = b.get(key);
			if (x.matches("\\d+") && y.matches("\\d+")) {
				return Long.compare(Long.parseLong(y), Long.parseLong(x));
			}
			return y.compareTo(x);
		});
		return r;
	}

	Map<String, String> user(String userId) {
		return find(users, "userId", userId);
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static double amount(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** One page of rows ({"count", listKey}) as pageLimiteStr / pageNoStr (1-based) ask. */
	static JSONObject page(List<Map<String, String>> rows, Map<String, String> p, String listKey, String... keys) throws JSONException {
		int size = num(p.get("pageLimiteStr"), 10), no = num(p.get("pageNoStr"), 1);
		size = size > 0 ? size : 10;
		no = no > 0 ? no : 1;
		JSONArray a = new JSONArray();
		for (int i = (no - 1) * size; i < rows.size() && i < no * size; i++) {
			a.put(pick(rows.get(i), keys));
		}
		return new JSONObject().put("count", String.valueOf(rows.size())).put(listKey, a);
	}
}
