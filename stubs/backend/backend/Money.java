/*
 * Stand-in for the app's backend: points, invoices, recharges and balance, bills, credit cards.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers seven handlers in the shared BackendServer method table, each taking the request
 * parameters as a string map and returning a JSONObject built by BackendServer.reply. The list
 * handlers look up the user from userIdStr, keep only that user's rows from the server's in-memory
 * lists, sort them newest first, pass them through BackendServer.page and add a total. Points add
 * for type "1" and subtract for any other type. The card handlers change s.creditCards rows in
 * place, so those changes last only as long as that server object.
 */
class Money {

	private static final String[] CARD = { "id", "userId", "bank", "cardNo", "validatyPeroid", "quota", "state" };
	private final BackendServer s;

	Money(BackendServer s) {
		this.s = s;
		s.methods.put("getJifen", this::getJifen);
		s.methods.put("getFaPiao", this::getFaPiao);
		s.methods.put("getChongzhi", this::getChongzhi);
		s.methods.put("getZhangdan", this::getZhangdan);
		s.methods.put("getCreditCard", this::getCreditCard);
		s.methods.put("updateCreditCardStatus", this::updateCreditCardStatus);
		s.methods.put("addCreditCard", this::addCreditCard);
	}

	private static double sum(List<Map<String, String>> rows, String key) {
		double sum = 0;
		for (Map<String, String> r : rows) {
			sum += BackendServer.amount(r.get(key));
		}
		return sum;
	}

	private JSONObject getJifen(Map<String, String> p) throws Exception {
		if (s.user(p.get("userIdStr")) == null) {
			return BackendServer.reply("-1", "用户不存在，请先登录");
		}
		List<Map<String, String>> rows = BackendServer.newestFirst(BackendServer.where(s.points, "userId", p.get("userIdStr")), "addtime");
		if (rows.isEmpty()) {
			return BackendServer.reply("0", "暂无积分记录");
		}
		int balance = 0;
		for (Map<String, String> r : rows) {
			balance += ("1".equals(r.get("type")) ? 1 : -1) * BackendServer.num(r.get("points"), 0);
		}
		return BackendServer.reply("1", BackendServer.page(rows, p, "jifenList", "id", "userId", "notes", "type", "points", "addtime")
				.put("currentUserPoints", String.valueOf(balance)));
	}

	private JSONObject getFaPiao(Map<String, String> p) throws Exception {
		if (s.user(p.get("userIdStr")) == null) {
			return BackendServer.reply("-1", "用户不存在，请先登录");
		}
		List<Map<String, String>> rows = BackendServer.newestFirst(BackendServer.where(s.invoices, "userId", p.get("userIdStr")), "creatTime");
		if (rows.isEmpty()) {
			return BackendServer.reply("0", "暂无发票记录");
		}
		return BackendServer.reply("1", BackendServer.page(rows, p, "fapiaoList", "infoId", "userId", "orderId", "money", "invoiceTitle", "creatTime")
				.put("sumMoney", BackendServer.money(sum(rows, "money"))));
	}

	/** Recharge records (a negative money is a payment from the balance) and the balance they leave. */
	private JSONObject getChongzhi(Map<String, String> p) throws Exception {
		if (s.user(p.get("userIdStr")) == null) {
			return BackendServer.reply("-1", "用户不存在，请先登录");
		}
		List<Map<String, String>> rows = BackendServer.newestFirst(BackendServer.where(s.recharges, "userId", p.get("userIdStr")), "updateTime");
		return BackendServer.reply("1", BackendServer.page(rows, p, "chongzhiList", "id", "userId", "updateTime", "money", "categoryDetail",
				"bianhao").put("balance", BackendServer.money(sum(rows, "money"))));
	}

	private JSONObject getZhangdan(Map<String, String> p) throws Exception {
		if (s.user(p.get("userIdStr")) == null) {
			return BackendServer.reply("-1", "用户不存在，请先登录");
		}
		List<Map<String, String>> rows = BackendServer.newestFirst(BackendServer.where(s.bills, "userId", p.get("userIdStr")), "infoId");
		if (rows.isEmpty()) {
			return BackendServer.reply("0", "暂无账单记录");
		}
		return BackendServer.reply("1", BackendServer.page(rows, p, "zhangdanList", "infoId", "userId", "orderId", "billType", "amount",
				"payType", "status", "payTime").put("sumMoney", BackendServer.money(sum(rows, "amount"))));
	}

	private JSONArray cards(String userId) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> c : BackendServer.where(s.creditCards, "userId", userId)) {
			a.put(BackendServer.pick(c, CARD));
		}
		return a;
	}

	private JSONObject getCreditCard(Map<String, String> p) throws Exception {
		if (s.user(p.get("userIdStr")) == null) {
			return BackendServer.reply("-1", "用户不存在，请先登录");
		}
		JSONArray a = cards(p.get("userIdStr"));
		return a.length() == 0 ? BackendServer.reply("0", "您还没有添加信用卡") : BackendServer.reply("1", a);
	}

	/** Binds ("1") or unbinds ("0") a card; binding one unbinds the member's other cards. */
	private JSONObject updateCreditCardStatus(Map<String, String> p) throws Exception {
		Map<String, String> card = BackendServer.find(s.creditCards, "id", p.get("id"));
		if (card == null) {
			return BackendServer.reply("0", "信用卡不存在");
		}
		boolean bind = !"1".equals(card.get("state"));
		if (bind) {
			for (Map<String, String> c : BackendServer.where(s.creditCards, "userId", card.get("userId"))) {
				c.put("state", "0");
			}
		}
		card.put("state", bind ? "1" : "0");
		return BackendServer.reply("1", cards(card.get("userId")));
	}

	private JSONObject addCreditCard(Map<String, String> p) throws Exception {
		String userId = p.get("userIdStr"), cardNo = p.get("cardNo");
		if (s.user(userId) == null) {
			return BackendServer.reply("0", "用户不存在，请先登录");
		}
		if (Accounts.empty(cardNo) || Accounts.empty(p.get("bank")) || Accounts.empty(p.get("validatyPeroid"))) {
			return BackendServer.reply("0", "请填写完整的信用卡信息");
		}
		for (Map<String, String> c : BackendServer.where(s.creditCards, "userId", userId)) {
			if (cardNo.equals(c.get("cardNo"))) {
				return BackendServer.reply("0", "该信用卡已添加");
			}
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("id", s.newId());
		c.put("userId", userId);
		for (String k : new String[] { "bank", "cardNo", "validatyPeroid", "quota", "securityCode" }) {
			c.put(k, p.get(k) == null ? "" : p.get(k));
		}
		c.put("state", "0");
		s.creditCards.add(c);
		return BackendServer.reply("1", "信用卡信息保存成功");
	}
}
