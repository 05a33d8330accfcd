/*
 * Stand-in server (see StubServer): accounts, SMS codes, tokens, third-party sign-in, profiles,
 * follows, @-candidates and black lists.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Api;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.Store.User;

class Accounts {
	private static final String[] PLATFORMS = { "", "微信用户", "QQ用户", "微博用户" };

	private final Store s;

	Accounts(Store s) {
		this.s = s;
	}

	void routes(Map<String, Api> m) {
		m.put("/api/user/getvericode.do", this::getVeriCode);
		m.put("/api/user/checkvericode.do", this::checkVeriCode);
		m.put("/api/user/register.do", this::register);
		m.put("/api/user/setuserpasswd.do", this::setPassword);
		m.put("/api/user/login.do", this::login);
		m.put("/api/user/auth.do", r -> {
			s.me(r).needsAuth = false;
			return null;
		});
		m.put("/api/user/logout.do", r -> {
			s.me(r);
			s.tokens.remove(r.get("token"));
			return null;
		});
		m.put("/api/user/getuserinfo.do", this::getUserInfo);
		m.put("/api/user/setuserinfo.do", this::setUserInfo);
		m.put("/api/user/setuserpicture.do", this::setUserPicture);
		m.put("/api/user/bindphone.do", this::bindPhone);
		m.put("/api/user/thirdpartlogin.do", r -> thirdPart(r, false));
		m.put("/api/user/thirdpartregister.do", r -> thirdPart(r, true));
		m.put("/api/user/thirdpartbind.do", this::thirdPartBind);
		m.put("/api/user_follow.do", this::follow);
		m.put("/api/user_followlist.do", r -> relations(r, true));
		m.put("/api/user_fanslist.do", r -> relations(r, false));
		m.put("/api/at_userlist.do", this::atCandidates);
		m.put("/api/user_disabled.do", r -> {
			JsonArray a = new JsonArray();
			for (Long uid : s.me(r).blocked) {
				a.add(uid);
			}
			return a;
		});
		m.put("/api/set_user_disabled.do", r -> {
			User me = s.me(r);
			User other = s.user(r.needNum("uid"));
			if (r.needNum("action") == 1) {
				me.blocked.add(other.uid);
			} else {
				me.blocked.remove(other.uid);
			}
			return null;
		});
	}

	private User byAccount(String account) {
		for (User u : s.users.values()) {
			if (account.equals(u.phone) || account.equals(u.forumAccount)) {
				return u;
			}
		}
		return null;
	}

	private static String phone(Req r, String name) {
		String phone = r.need(name);
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Fail(10004, "手机号无效");
		}
		return phone;
	}

	private JsonElement getVeriCode(Req r) {
		String action = r.need("action");
		String phone = phone(r, "phone");
		if (action.equals("register") && byAccount(phone) != null) {
			throw new Fail(10005, "手机号已注册");
		} else if (action.equals("chpwd") && byAccount(phone) == null) {
			throw new Fail(10010, "手机号未注册");
		} else if (!action.matches("register|chpwd|bind")) {
			throw new Fail(10001, "action无效");
		}
		s.smsCodes.put(phone, s.code(6, true));
		return null;
	}

	private JsonElement checkVeriCode(Req r) {
		String phone = r.need("account");
		if (!r.need("vericode").equals(s.smsCodes.get(phone))) {
			throw new Fail(10003, "验证码错误");
		}
		String randcode = s.code(16, false);
		s.randCodes.put(randcode, phone);
		JsonObject o = new JsonObject();
		o.addProperty("randcode", randcode);
		return o;
	}

	private JsonElement register(Req r) {
		String phone = phone(r, "phone");
		String password = r.need("password");
		if (!phone.equals(s.randCodes.get(r.need("randcode")))) {
			throw new Fail(10013, "随机码错误");
		}
		if (byAccount(phone) != null) {
			throw new Fail(10005, "手机号已注册");
		}
		s.randCodes.remove(r.get("randcode"));
		User u = s.newUser();
		u.phone = phone;
		u.password = password;
		return s.session(u);
	}

	private JsonElement setPassword(Req r) {
		String phone = r.need("phone");
		String password = r.need("password");
		if (!phone.equals(s.randCodes.remove(r.need("randcode")))) {
			throw new Fail(10011, "随机码错误");
		}
		User u = byAccount(phone);
		if (u == null) {
			throw new Fail(10010, "手机号未注册");
		}
		u.password = password;
		return null;
	}

	/** A phone account, or a forum account that signs in here the first time (10009 until auth.do). */
	private JsonElement login(Req r) {
		String account = r.need("account");
		String password = r.need("password");
		User u = byAccount(account);
		if (u == null) {
			for (JsonElement e : s.data.getAsJsonArray("forumusers")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("account").getAsString().equals(account)) {
					u = s.newUser();
					u.forumAccount = account;
					u.password = Store.md5(f.get("password").getAsString());
					u.username = f.get("username").getAsString();
					u.needsAuth = true;
				}
			}
		}
		if (u == null) {
			throw new Fail(10007, "账号不存在");
		}
		if (!password.equalsIgnoreCase(u.password)) {
			throw new Fail(10006, "账号或密码错误");
		}
		JsonObject session = s.session(u);
		JsonObject auth = new JsonObject();
		Store.put(auth, "username", u.username);
		Store.put(auth, "avatar", u.avatar);
		session.add("authinfo", auth);
		if (u.needsAuth) {
			throw new Fail(10009, "需要论坛授权", session);
		}
		return session;
	}

	private JsonElement getUserInfo(Req r) {
		User me = s.me(r);
		User u = r.get("uid") == null ? me : s.user(r.needNum("uid"));
		JsonObject o = s.userItem(u, me);
		Store.put(o, "bgimg", u.bgimg);
		Store.put(o, "birthday", u.birthday);
		if (u == me) {
			if (u.phone != null) {
				o.addProperty("phone", Long.parseLong(u.phone));
			}
			JsonArray bound = new JsonArray();
			for (Integer type : u.thirdpart.keySet()) {
				bound.add(type);
			}
			o.add("thirdpart", bound);
		}
		return o;
	}

	private JsonElement setUserInfo(Req r) {
		User me = s.me(r);
		String username = r.get("username");
		String gender = r.get("gender");
		String birthday = r.get("birthday");
		if (username != null) {
			if (username.length() > 32) {
				throw new Fail(10021, "用户名超出长度");
			}
			for (User u : s.users.values()) {
				if (u != me && username.equals(u.username)) {
					throw new Fail(10008, "用户名已存在");
				}
			}
		}
		if (gender != null && !gender.matches("[12]") || birthday != null && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new Fail(10001, "参数格式错误");
		}
		if (username == null && gender == null && birthday == null) {
			throw new Fail(10001, "缺少请求参数");
		}
		if (username != null) {
			me.username = username;
		}
		if (gender != null) {
			me.gender = Integer.parseInt(gender);
		}
		if (birthday != null) {
			me.birthday = birthday;
		}
		return null;
	}

	private JsonElement setUserPicture(Req r) {
		User me = s.me(r);
		long type = r.needNum("pictype");
		Part file = r.files.get("uploadfile");
		if (file == null || type != 1 && type != 2) {
			throw new Fail(10001, "缺少请求参数");
		}
		String url = s.keep(file, type == 1 ? "avatar" : "bg");
		if (type == 1) {
			me.avatar = url;
		} else {
			me.bgimg = url;
		}
		JsonObject o = new JsonObject();
		o.addProperty("picurl", url);
		return o;
	}

	/** First bind (no randcode), or a change after the current phone was checked (randcode). */
	private JsonElement bindPhone(Req r) {
		User me = s.me(r);
		String phone = phone(r, "phone");
		if (!r.need("vericode").equals(s.smsCodes.get(phone))) {
			throw new Fail(10003, "验证码错误");
		}
		String randcode = r.get("randcode");
		if (randcode != null && (me.phone == null || !me.phone.equals(s.randCodes.remove(randcode)))) {
			throw new Fail(10003, "原手机号验证已失效");
		}
		User holder = byAccount(phone);
		if (holder == me) {
			throw new Fail(10015, "已绑定过此手机号");
		} else if (holder != null) {
			throw new Fail(10016, "手机号已被他人绑定");
		}
		me.phone = phone;
		return null;
	}

	private int checkThirdPart(Req r) {
		int type = (int) r.needNum("logintype");
		String token = r.need("access_token");
		String openid = r.need("openid");
		if (type < 1 || type > 3) {
			throw new Fail(10001, "logintype无效");
		}
		// WeChat's tokens come from this server's stand-in of WeChat; QQ and Weibo sign in on the device.
		if (type == 1 && !openid.equals(s.wechatTokens.get(token))) {
			throw new Fail(11001, "无效的第三方access_token");
		}
		return type;
	}

	private User byThirdPart(int type, String openid) {
		for (User u : s.users.values()) {
			if (openid.equals(u.thirdpart.get(type))) {
				return u;
			}
		}
		return null;
	}

	private JsonElement thirdPart(Req r, boolean register) {
		int type = checkThirdPart(r);
		User u = byThirdPart(type, r.get("openid"));
		if (u == null && !register) {
			throw new Fail(11002, "第三方账号未注册");
		} else if (u == null) {
			u = s.newUser();
			u.thirdpart.put(type, r.get("openid"));
			u.username = PLATFORMS[type] + u.uid;
		}
		return s.session(u);
	}

	private JsonElement thirdPartBind(Req r) {
		User me = s.me(r);
		int type = checkThirdPart(r);
		User holder = byThirdPart(type, r.get("openid"));
		if (holder != null && holder != me) {
			throw new Fail(10011, "该第三方账号已绑定其他用户");
		} else if (me.thirdpart.containsKey(type)) {
			throw new Fail(10012, "已绑定过该平台账号");
		}
		me.thirdpart.put(type, r.get("openid"));
		return null;
	}

	private JsonElement follow(Req r) {
		User me = s.me(r);
		User other = s.user(r.needNum("uid"));
		if (other == me) {
			throw new Fail(99999, "不能关注自己");
		}
		if (r.needNum("action") == 1) {
			if (me.following.containsKey(other.uid)) {
				throw new Fail(10020, "用户已关注");
			}
			me.following.put(other.uid, Store.now());
			Messages.person(s, me, other, 2, null, null);
		} else if (me.following.remove(other.uid) == null) {
			throw new Fail(10019, "用户未关注");
		}
		return null;
	}

	private JsonElement relations(Req r, boolean following) {
		User me = s.me(r);
		User u = s.user(r.needNum("uid"));
		List<User> list;
		if (following) {
			list = new ArrayList<User>();
			for (Long uid : u.following.keySet()) {
				list.add(0, s.users.get(uid));
			}
		} else {
			list = s.fans(u);
		}
		return s.userItems(Store.page(list, r), me);
	}

	/** Whom I can @: those I follow, then my fans; kw narrows by name. */
	private JsonElement atCandidates(Req r) {
		User me = s.me(r);
		List<User> list = new ArrayList<User>();
		for (Long uid : me.following.keySet()) {
			list.add(0, s.users.get(uid));
		}
		for (User fan : s.fans(me)) {
			if (!list.contains(fan)) {
				list.add(fan);
			}
		}
		String kw = r.get("kw");
		List<User> found = new ArrayList<User>();
		for (User u : list) {
			if (kw == null || u.username != null && u.username.toLowerCase().contains(kw.toLowerCase())) {
				found.add(u);
			}
		}
		return s.userItems(Store.page(found, r), me);
	}
}
