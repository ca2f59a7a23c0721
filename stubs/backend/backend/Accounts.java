/*
 * Stand-in for the app's backend: accounts and membership (cities, phone codes, registration
 * steps, login, password reset, card activation, review flags, licence and identity data).
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {

	private static final String[] FLAGS = { "jujueshenheFlg", "jiashizhengFlg", "shenfenFlg", "jihuoFlg", "shenheResult" };
	private final BackendServer s;

	Accounts(BackendServer s) {
		this.s = s;
		s.methods.put("getCitys", this::getCitys);
		s.methods.put("getTelStatus", this::getTelStatus);
		s.methods.put("registerAccountNew", this::registerAccountNew);
		s.methods.put("userLongin2", this::userLongin2);
		s.methods.put("forgetPassword", this::forgetPassword);
		s.methods.put("saveJiashizheng", this::saveJiashizheng);
		s.methods.put("saveShenfenV2", this::saveShenfenV2);
		s.methods.put("activeCardNoNew", this::activeCardNoNew);
		s.methods.put("editShenfen", this::editShenfen);
		s.methods.put("updateShenfenV2", this::updateShenfenV2);
		s.methods.put("editJiashizheng", this::editJiashizheng);
		s.methods.put("updateJiashizheng", this::updateJiashizheng);
	}

	/**
	 * Registration state of a member: "8" once a card is activated; "toNewTishi" while a review
	 * record exists for the phone; else the next registration step still missing.
	 */
	static String joinStatus(BackendServer s, Map<String, String> u) {
		if (!empty(u.get("cardNo"))) {
			return "8";
		} else if (s.reviews.containsKey(u.get("tel"))) {
			return "toNewTishi";
		} else if (empty(u.get("driveLicensePhoto"))) {
			return "toJiashizheng";
		} else if (empty(u.get("workCompany"))) {
			return "toShenfen";
		}
		return "toActive";
	}

	static boolean empty(String v) {
		return v == null || v.length() == 0;
	}

	/** The content of a successful login / update reply. */
	private JSONObject loginContent(Map<String, String> u) throws Exception {
		String join = joinStatus(s, u);
		JSONObject o = new JSONObject().put("joinStatus", join).put("userName", u.get("tel")).put("userId", u.get("userId"));
		if ("toNewTishi".equals(join)) {
			Map<String, String> r = s.reviews.get(u.get("tel"));
			for (String f : FLAGS) {
				o.put(f, r.get(f));
			}
		}
		return o;
	}

	private JSONObject getCitys(Map<String, String> p) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> c : s.cities) {
			a.put(BackendServer.pick(c, "city", "py"));
		}
		return a.length() == 0 ? BackendServer.reply("0", "暂无开通城市") : BackendServer.reply("1", a);
	}

	private JSONObject getTelStatus(Map<String, String> p) throws Exception {
		String tel = p.get("tel");
		if (tel == null || !tel.matches("1\\d{10}")) {
			return BackendServer.reply("0", "手机号码格式不正确");
		}
		if (BackendServer.find(s.users, "tel", tel) != null) {
			return BackendServer.reply("0", "该手机号已注册");
		}
		// Code = last four digits of the phone + how many codes this phone has had (01, 02, ...).
		String last = s.telCodes.get(tel);
		int n = last == null ? 1 : Integer.parseInt(last.substring(4)) % 99 + 1;
		String code = tel.substring(7) + String.format("%02d", n);
		s.telCodes.put(tel, code);
		System.out.println("[SMS stand-in] to " + tel + ": verification code " + code);
		return BackendServer.reply("1", code);
	}

	private JSONObject registerAccountNew(Map<String, String> p) throws Exception {
		JSONObject in = new JSONObject(p.get("userInfoJson"));
		String tel = in.optString("tel"), password = in.optString("password");
		String city = in.isNull("city") ? "" : in.optString("city");
		if (empty(tel) || empty(password)) {
			return BackendServer.reply("0", "请填写手机号和密码");
		}
		if (BackendServer.find(s.users, "tel", tel) != null) {
			return BackendServer.reply("0", "该手机号已注册");
		}
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("userId", s.newId());
		u.put("tel", tel);
		u.put("password", password);
		u.put("city", empty(city) ? s.cities.get(0).get("city") : city);
		s.users.add(u);
		return BackendServer.reply("1", new JSONObject().put("userId", u.get("userId")));
	}

	private JSONObject userLongin2(Map<String, String> p) throws Exception {
		Map<String, String> u = BackendServer.find(s.users, "tel", p.get("userName"));
		JSONObject r;
		if (u == null || !u.get("password").equals(p.get("password"))) {
			r = BackendServer.reply("0", "用户名或密码错误");
		} else {
			r = BackendServer.reply("1", loginContent(u));
		}
		return r.put("usedcity", u == null ? "" : u.get("city"));
	}

	private JSONObject forgetPassword(Map<String, String> p) throws Exception {
		String tel = p.get("tel");
		Map<String, String> u = BackendServer.find(s.users, "tel", tel);
		if (u == null) {
			return BackendServer.reply("0", "该手机号未注册");
		}
		// The new password is the last six digits of the phone, sent by "SMS" and shown in the reply.
		String pw = tel.length() >= 6 ? tel.substring(tel.length() - 6) : tel + "000000".substring(tel.length());
		u.put("password", pw);
		System.out.println("[SMS stand-in] to " + tel + ": new password " + pw);
		return BackendServer.reply("1", "新密码已发送到" + tel + "，新密码为" + pw);
	}

	private JSONObject saveJiashizheng(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userId"));
		if (u == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		if (empty(p.get("driveLicencePhoto")) || empty(p.get("address"))) {
			return BackendServer.reply("0", "请上传驾驶证照片并填写通讯地址");
		}
		u.put("driveLicensePhoto", p.get("driveLicencePhoto"));
		u.put("address", p.get("address"));
		return BackendServer.reply("1", "驾驶证信息保存成功");
	}

	/** Stores the identity fields of a saveShenfenV2 / updateShenfenV2 / saveUserInfoPv2V2 request ("" photo = keep). */
	static void putIdentity(BackendServer s, Map<String, String> u, JSONObject in) {
		for (String k : new String[] { "workCompany", "ownerType", "payType", "email", "address" }) {
			if (in.has(k) && !(k.equals("payType") && empty(in.optString(k)))) {
				u.put(k, in.optString(k));
			}
		}
		for (String k : new String[] { "idPhoto", "idPhotoFanmian", "bankPhoto", "driveLicensePhoto" }) {
			if (!empty(in.optString(k))) {
				u.put(k, in.optString(k));
			}
		}
		if (in.has("zfMoney")) {
			u.put("quota", in.optString("zfMoney"));
		}
		if (in.has("jinjilianxirenxingming")) {
			Profile.saveContact(s, u.get("userId"), null, in.optString("jinjilianxirenxingming"),
					in.optString("jinjilianxirenshouji"), in.optString("relationShip"));
		}
	}

	private JSONObject saveShenfenV2(Map<String, String> p) throws Exception {
		JSONObject in = new JSONObject(p.get("userInfoJson"));
		Map<String, String> u = s.user(in.optString("userId"));
		if (u == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		if (empty(in.optString("workCompany")) || empty(in.optString("idPhoto"))) {
			return BackendServer.reply("0", "请上传身份证照片并填写工作单位");
		}
		putIdentity(s, u, in);
		return BackendServer.reply("1", "身份信息提交成功").put("message", "您的会员资料已提交，请登录后激活会员卡。");
	}

	private JSONObject activeCardNoNew(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userIdStr"));
		String card = p.get("cardParam") == null ? "" : p.get("cardParam").trim();
		String msg, status;
		if (u == null) {
			status = "-1";
			msg = "用户不存在";
		} else if (!s.cards.contains(card)) {
			status = "0";
			msg = "会员卡号不存在，请核对后重新输入";
		} else if (BackendServer.find(s.users, "cardNo", card) != null) {
			status = "0";
			msg = "该会员卡已被激活";
		} else if (s.reviews.containsKey(u.get("tel")) && "0".equals(s.reviews.get(u.get("tel")).get("jujueshenheFlg"))) {
			status = "0";
			msg = "您的会员申请未通过审核，不能激活会员卡";
		} else if (empty(u.get("workCompany")) || empty(u.get("idPhoto"))) {
			status = "2";
			msg = "您的身份信息不完整，请先完善会员信息";
		} else {
			u.put("cardNo", card);
			s.reviews.remove(u.get("tel"));
			status = "1";
			msg = "会员卡" + card + "激活成功，请登录共享租车";
		}
		return new JSONObject().put("status", status).put("message", msg);
	}

	private JSONObject editShenfen(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userIdStr"));
		if (u == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		Map<String, String> c = BackendServer.find(s.contacts, "userId", u.get("userId"));
		JSONObject o = BackendServer.pick(u, "bankPhoto", "payType", "idPhoto", "idPhotoFanmian", "ownerType", "quota", "workCompany");
		o.put("contractName", c == null ? "" : c.get("name")).put("contractTel", c == null ? "" : c.get("tel"))
				.put("contractRelation", c == null ? "" : c.get("relationship"));
		return BackendServer.reply("1", o);
	}

	private JSONObject updateShenfenV2(Map<String, String> p) throws Exception {
		JSONObject in = new JSONObject(p.get("userInfoJson"));
		Map<String, String> u = s.user(in.optString("userId"));
		if (u == null) {
			return BackendServer.reply("0", "用户不存在");
		}
		putIdentity(s, u, in);
		Map<String, String> r = s.reviews.get(u.get("tel"));
		if (r != null) {
			r.put("shenfenFlg", "1");
		}
		return BackendServer.reply("1", loginContent(u));
	}

	private JSONObject editJiashizheng(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userIdStr"));
		if (u == null) {
			return BackendServer.reply("-1", "用户不存在");
		}
		return BackendServer.reply("1", BackendServer.pick(u, "driveLicensePhoto", "address"));
	}

	private JSONObject updateJiashizheng(Map<String, String> p) throws Exception {
		JSONObject saved = saveJiashizheng(p);
		if (!"1".equals(saved.getString("status"))) {
			return saved;
		}
		Map<String, String> u = s.user(p.get("userId"));
		Map<String, String> r = s.reviews.get(u.get("tel"));
		if (r != null) {
			r.put("jiashizhengFlg", "1");
		}
		return BackendServer.reply("1", loginContent(u));
	}
}
