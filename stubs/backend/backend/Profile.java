/*
 * Stand-in for the app's backend: member profile and emergency contact.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Profile {

	private final BackendServer s;

	Profile(BackendServer s) {
		this.s = s;
		s.methods.put("getUserInfoPv2", this::getUserInfoPv2);
		s.methods.put("saveUserInfoPv2V2", this::saveUserInfoPv2V2);
		s.methods.put("getContract", this::getContract);
		s.methods.put("saveContract", this::saveContract);
	}

	/**
	 * Changes the member's contact, creating it if there is none yet (contactId null, "" or "0"),
	 * or the contact with that id. Returns null when the id names no contact of this member.
	 */
	static Map<String, String> saveContact(BackendServer s, String userId, String contactId, String name, String tel, String relationship) {
		Map<String, String> c = BackendServer.find(s.contacts, "userId", userId);
		if (!Accounts.empty(contactId) && !"0".equals(contactId)) {
			c = BackendServer.find(s.contacts, "id", contactId);
			if (c == null || !userId.equals(c.get("userId"))) {
				return null;
			}
		}
		if (c == null) {
			c = new LinkedHashMap<String, String>();
			c.put("id", s.newId());
			c.put("userId", userId);
			s.contacts.add(c);
		}
		c.put("name", name);
		c.put("tel", tel);
		c.put("relationship", relationship);
		return c;
	}

	private static String joinText(String join) {
		switch (join) {
		case "8":
			return "正式会员";
		case "toJiashizheng":
			return "待提交驾驶证信息";
		case "toShenfen":
			return "待提交身份信息";
		case "toActive":
			return "待激活会员卡";
		default:
			return "审核中";
		}
	}

	private JSONObject getUserInfoPv2(Map<String, String> p) throws Exception {
		Map<String, String> u = s.user(p.get("userId"));
		if (u == null) {
			return BackendServer.reply("-1", "用户不存在，请重新登录");
		}
		String join = Accounts.joinStatus(s, u);
		JSONArray ranges = new JSONArray();
		for (Map<String, String> z : s.zones) {
			ranges.put(BackendServer.pick(z, "opencity", "range_name"));
		}
		Map<String, String> c = BackendServer.find(s.contacts, "userId", u.get("userId"));
		JSONObject o = new JSONObject().put("joinStatus", joinText(join)).put("usedCity", u.get("city")).put("ranges", ranges)
				.put("joinStatusFlg", join);
		for (String k : new String[] { "cardNo", "tel", "driveLicensePhoto", "bankPhoto", "idPhoto", "idPhotoFanmian", "payType",
				"quota", "email", "workCompany", "zone", "rentPointId", "ownerType", "address" }) {
			o.put(k, u.containsKey(k) ? u.get(k) : "");
		}
		o.put("contractName", c == null ? "" : c.get("name")).put("contractTel", c == null ? "" : c.get("tel"))
				.put("contractRelationship", c == null ? "" : c.get("relationship"));
		return BackendServer.reply("1", o);
	}

	private JSONObject saveUserInfoPv2V2(Map<String, String> p) throws Exception {
		JSONObject in = new JSONObject(p.get("userInfoJson"));
		Map<String, String> u = s.user(in.optString("userId"));
		if (u == null) {
			return BackendServer.reply("0", "用户不存在");
		}
		Accounts.putIdentity(s, u, in);
		String parkId = in.optString("wangdian");
		u.put("rentPointId", parkId);
		Map<String, String> park = BackendServer.find(s.parks, "id", parkId);
		if (park != null) {
			u.put("zone", park.get("zone"));
		}
		return BackendServer.reply("1", "会员信息保存成功");
	}

	private JSONObject getContract(Map<String, String> p) throws Exception {
		if (s.user(p.get("userId")) == null) {
			return BackendServer.reply("0", "用户不存在，请先登录");
		}
		Map<String, String> c = BackendServer.find(s.contacts, "userId", p.get("userId"));
		if (c == null) {
			return BackendServer.reply("0", "您还没有填写紧急联系人");
		}
		return BackendServer.reply("1", BackendServer.pick(c, "id", "userId", "name", "tel", "relationship"));
	}

	private JSONObject saveContract(Map<String, String> p) throws Exception {
		if (s.user(p.get("userId")) == null) {
			return BackendServer.reply("0", "用户不存在，请先登录");
		}
		Map<String, String> c = saveContact(s, p.get("userId"), p.get("contactId"), p.get("userName"), p.get("tel"), p.get("relationShip"));
		if (c == null) {
			return BackendServer.reply("0", "紧急联系人不存在");
		}
		return BackendServer.reply("1", BackendServer.pick(c, "id", "userId", "name", "tel", "relationship"));
	}
}
