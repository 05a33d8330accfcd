/*
 * Stand-in server (see StubServer): its in-memory state, the seed from stubs/server-data.json, the
 * files and web pages it serves, and the JSON shapes of users and posts as the app's parsers read them.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

class Store {
	/** Files and pages go out under a host name that the app calls. */
	static final String HOST = "http://ugc.host.example";

	static final class User {
		long uid;
		String phone;
		String password;
		String forumAccount;
		boolean needsAuth;
		String username;
		String avatar;
		String bgimg;
		String birthday;
		int gender = 1;
		final Map<Integer, String> thirdpart = new HashMap<Integer, String>();
		/** uid followed -> time followed */
		final Map<Long, Long> following = new LinkedHashMap<Long, Long>();
		final Set<Long> blocked = new LinkedHashSet<Long>();
		long readPersonMsg;
		long readPrivateMsg;
		long readSystemMsg;
	}

	static final class Content {
		long id;
		long owner;
		int type;
		String url;
		int order;
		int pointx;
		int pointy;
		int width;
		int height;
		int duration;
		boolean used;
	}

	static final class Post {
		long id;
		long uid;
		long time;
		String title;
		String text;
		final List<String> tags = new ArrayList<String>();
		String location;
		String nation;
		String province;
		String city;
		String area;
		Long longitude;
		Long latitude;
		int privacy;
		int status;
		long sharecount;
		final List<Content> contents = new ArrayList<Content>();
		/** uid -> time liked */
		final Map<Long, Long> likes = new LinkedHashMap<Long, Long>();
		final Set<Long> atUids = new LinkedHashSet<Long>();

		String cover() {
			for (Content c : contents) {
				if (c.type == 1) {
					return c.url;
				}
			}
			return null;
		}
	}

	static final class Comment {
		long id;
		long ugcid;
		long uid;
		long touid;
		String text;
		long time;
	}

	/** Person messages (type 0 like, 1 comment, 2 follow, 3 @, 4 reply) and private messages. */
	static final class Msg {
		long id;
		long from;
		long to;
		int type;
		long ugcid;
		String text;
		long time;
		boolean delivered = true;
	}

	final JsonObject data;
	final long startTime = now();
	final SecureRandom random = new SecureRandom();
	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> randCodes = new HashMap<String, String>();
	final Map<String, String> wechatTokens = new HashMap<String, String>();
	final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	final Map<Long, Content> contents = new HashMap<Long, Content>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Msg> personMsgs = new ArrayList<Msg>();
	final List<Msg> privateMsgs = new ArrayList<Msg>();
	final List<JsonObject> reports = new ArrayList<JsonObject>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<Long, Integer> channelAccess = new HashMap<Long, Integer>();
	final Map<String, Part> files = new HashMap<String, Part>();
	/** The web pages that the app's WebViews load, by host and path. */
	final Map<String, Part> pages = new HashMap<String, Part>();
	long nextUid = 10000;
	long nextPost = 1000;
	long nextContent = 1;
	long nextComment = 1;
	long nextMsg = 1;
	long nextFile = 1;

	Store(JsonObject data) throws Exception {
		this.data = data;
		// images and music that the seed names are made here: solid pictures and silent sound
		for (String list : new String[] { "channels", "banners" }) {
			int i = 0;
			for (JsonElement e : data.getAsJsonArray(list)) {
				JsonObject o = e.getAsJsonObject();
				if (o.has("color")) {
					o.addProperty("imgurl", keep(list + (++i) + ".png", "image/png", png(o.get("color").getAsString())));
				}
			}
		}
		int id = 0;
		for (JsonElement e : data.getAsJsonArray("music")) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("musicid", ++id);
			o.addProperty("url", keep("music" + id + ".wav", "audio/wav", wav(o.get("duration").getAsInt())));
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) {
			String title = e.getValue().getAsJsonObject().get("title").getAsString();
			StringBuilder body = new StringBuilder("<h1>" + title + "</h1>");
			for (JsonElement line : e.getValue().getAsJsonObject().getAsJsonArray("lines")) {
				body.append("<p>").append(line.getAsString()).append("</p>");
			}
			pages.put(e.getKey(), html(title, body.toString()));
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String code(int digits, boolean numeric) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			b.append((numeric ? "0123456789" : "0123456789abcdef").charAt(random.nextInt(numeric ? 10 : 16)));
		}
		return b.toString();
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- accounts and tokens

	User me(Req r) {
		String token = r.get("token");
		User u = token == null ? null : users.get(tokens.get(token));
		if (u == null) {
			throw new Fail(10002, "token错误或已失效");
		}
		return u;
	}

	User user(long uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new Fail(99999, "用户不存在");
		}
		return u;
	}

	User newUser() {
		User u = new User();
		u.uid = ++nextUid;
		users.put(u.uid, u);
		return u;
	}

	JsonObject session(User u) {
		String token = code(32, false);
		tokens.put(token, u.uid);
		JsonObject o = new JsonObject();
		o.addProperty("token", token);
		o.addProperty("uid", u.uid);
		return o;
	}

	String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** WeChat's token service: one WeChat user per code that the WeChat stand-in hands out. */
	JsonObject wechatToken(String code) {
		JsonObject o = new JsonObject();
		if (code == null) {
			o.addProperty("errcode", 41008);
			o.addProperty("errmsg", "missing code");
			return o;
		}
		// Any non-null code is accepted here, and the same code gives the same openid and unionid
		// every time, with a new access token on each call; WeChat's own token service instead
		// answers a code that is invalid, expired or already used with an error code and no token.
		String openid = "o" + md5("openid:" + code).substring(0, 27);
		String token = code(40, false);
		wechatTokens.put(token, openid);
		o.addProperty("access_token", token);
		o.addProperty("expires_in", 7200);
		o.addProperty("refresh_token", code(40, false));
		o.addProperty("openid", openid);
		o.addProperty("scope", "snsapi_userinfo");
		o.addProperty("unionid", "u" + md5("unionid:" + code).substring(0, 27));
		return o;
	}

	List<User> fans(User u) {
		List<User> fans = new ArrayList<User>();
		for (User x : users.values()) {
			if (x.following.containsKey(u.uid)) {
				fans.add(x);
			}
		}
		Collections.sort(fans, (a, b) -> Long.compare(b.following.get(u.uid), a.following.get(u.uid)));
		return fans;
	}

	List<Post> liked(User u) {
		List<Post> liked = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.likes.containsKey(u.uid)) {
				liked.add(p);
			}
		}
		Collections.sort(liked, (a, b) -> Long.compare(b.likes.get(u.uid), a.likes.get(u.uid)));
		return liked;
	}

	int ugcCount(User u) {
		int n = 0;
		for (Post p : posts.values()) {
			if (p.uid == u.uid && p.status != 4) {
				n++;
			}
		}
		return n;
	}

	/** USER_LIST_ITEM: the flags are the viewer's. */
	JsonObject userItem(User u, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", u.uid);
		put(o, "username", u.username);
		put(o, "avatar", u.avatar);
		o.addProperty("gender", u.gender);
		o.addProperty("status", 0);
		o.addProperty("coolid", 800000 + u.uid);
		o.addProperty("followcount", u.following.size());
		o.addProperty("fanscount", fans(u).size());
		o.addProperty("ugccount", ugcCount(u));
		o.addProperty("likecount", liked(u).size());
		o.addProperty("isfollowing", viewer.following.containsKey(u.uid) ? 1 : 0);
		o.addProperty("isfans", u.following.containsKey(viewer.uid) ? 1 : 0);
		return o;
	}

	JsonArray userItems(List<User> list, User viewer) {
		JsonArray a = new JsonArray();
		for (User u : list) {
			a.add(userItem(u, viewer));
		}
		return a;
	}

	static void put(JsonObject o, String key, String value) {
		if (value != null && !value.isEmpty()) {
			o.addProperty(key, value);
		}
	}

	// ---- posts

	Post post(long id) {
		Post p = posts.get(id);
		if (p == null || p.status == 4) {
			throw new Fail(99999, "内容不存在或已删除");
		}
		return p;
	}

	static boolean visible(Post p, User viewer) {
		return p.status != 4 && (p.privacy == 0 || p.uid == viewer.uid);
	}

	List<Comment> comments(long ugcid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.ugcid == ugcid) {
				list.add(0, c);
			}
		}
		return list;
	}

	List<User> likers(Post p) {
		List<User> list = new ArrayList<User>();
		for (Long uid : p.likes.keySet()) {
			list.add(0, users.get(uid));
		}
		return list;
	}

	/** UGC_ITEM, with up to likers likeusers and comments comments (the follow feed's). */
	JsonObject ugcItem(Post p, User viewer, int likers, int comments) {
		User author = users.get(p.uid);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("uid", p.uid);
		put(o, "username", author.username);
		put(o, "avatar", author.avatar);
		o.addProperty("gender", author.gender);
		o.addProperty("coolid", 800000 + author.uid);
		put(o, "title", p.title);
		put(o, "text", p.text);
		JsonArray tags = new JsonArray();
		for (String t : p.tags) {
			tags.add(t);
		}
		o.add("tags", tags);
		o.addProperty("time", p.time);
		put(o, "location", p.location);
		put(o, "nation", p.nation);
		put(o, "province", p.province);
		put(o, "city", p.city);
		put(o, "area", p.area);
		if (p.longitude != null) {
			o.addProperty("longitude", p.longitude);
		}
		if (p.latitude != null) {
			o.addProperty("latitude", p.latitude);
		}
		o.addProperty("likecount", p.likes.size());
		o.addProperty("commentcount", comments(p.id).size());
		o.addProperty("sharecount", p.sharecount);
		o.addProperty("islikeing", p.likes.containsKey(viewer.uid) ? 1 : 0);
		o.addProperty("isfollowing", viewer.following.containsKey(author.uid) ? 1 : 0);
		o.addProperty("isfans", author.following.containsKey(viewer.uid) ? 1 : 0);
		o.addProperty("status", p.status);
		o.addProperty("privacy", p.privacy);
		put(o, "imgurl", p.cover());
		o.addProperty("snsshareurl", HOST + "/share/" + p.id + ".html");
		if (likers > 0) {
			List<User> list = likers(p);
			o.add("likeusers", userItems(list.subList(0, Math.min(likers, list.size())), viewer));
		}
		if (comments > 0) {
			JsonArray a = new JsonArray();
			for (Comment c : comments(p.id)) {
				if (a.size() < comments) {
					a.add(comment(c));
				}
			}
			o.add("comments", a);
		}
		return o;
	}

	JsonObject comment(Comment c) {
		User u = users.get(c.uid);
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("comment", c.text);
		o.addProperty("time", c.time);
		o.addProperty("uid", u.uid);
		put(o, "username", u.username);
		put(o, "avatar", u.avatar);
		o.addProperty("gender", u.gender);
		if (c.touid != 0) {
			o.addProperty("touid", c.touid);
			put(o, "tousername", users.get(c.touid).username);
		}
		return o;
	}

	// ---- paging as the app sends it

	static <T> List<T> page(List<T> list, Req r) {
		int index = (int) Math.min(r.num("index", 0), list.size());
		int limit = (int) r.num("limit", 20);
		return new ArrayList<T>(list.subList(index, Math.min(list.size(), index + Math.max(limit, 0))));
	}

	/** list newest first; keeps ids within minid..maxid, then the first limit. */
	static <T> List<T> byId(List<T> list, Req r, java.util.function.ToLongFunction<T> id) {
		long maxid = r.num("maxid", Long.MAX_VALUE);
		long minid = r.num("minid", Long.MIN_VALUE);
		List<T> out = new ArrayList<T>();
		for (T t : list) {
			long x = id.applyAsLong(t);
			if (x <= maxid && x >= minid && out.size() < r.num("limit", 20)) {
				out.add(t);
			}
		}
		return out;
	}

	// ---- files served back by GET

	String keep(String name, String type, byte[] bytes) {
		files.put(name, new Part(name, type, bytes));
		return HOST + "/files/" + name;
	}

	/** Keeps an upload under a unique name with the extension of its kind. */
	String keep(Part part, String kind) {
		String ext = part.filename.matches(".*\\.[A-Za-z0-9]{1,4}") ? part.filename.replaceAll(".*\\.", "")
				: part.bytes.length > 1 && (part.bytes[0] & 0xff) == 0x89 ? "png" : "jpg";
		String type = part.type.equals("application/octet-stream") ? (ext.equals("png") ? "image/png" : "image/jpeg")
				: part.type;
		return keep(kind + (nextFile++) + "_" + code(8, false) + "." + ext.toLowerCase(), type, part.bytes);
	}

	Part download(String path) {
		if (path.startsWith("/files/")) {
			return files.get(path.substring("/files/".length()));
		}
		Post p = posts.get(Long.parseLong("0" + path.replaceAll("\\D", "")));
		if (p == null || p.status == 4 || p.privacy == 1) {
			return null;
		}
		return html(p.title == null ? "" : p.title, "<img src=\"" + p.cover() + "\" width=\"100%\">");
	}

	static Part html(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		return new Part("page.html", "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] png(String color) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Silence: 8 kHz, 8 bit, mono PCM. */
	static byte[] wav(int seconds) {
		int n = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		while (b.hasRemaining()) {
			b.put((byte) 0x80);
		}
		return b.array();
	}
}
