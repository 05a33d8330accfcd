/*
 * Stand-in server (see StubServer): posts made from uploaded parts, the feeds, detail, likes,
 * comments, @s, privacy, deletion, channels, keywords drawn from the posts' tags, music, reports.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer.Api;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.Store.Comment;
import stubserver.Store.Content;
import stubserver.Store.Post;
import stubserver.Store.User;

class Posts {
	private final Store s;

	Posts(Store s) {
		this.s = s;
	}

	void routes(Map<String, Api> m) {
		m.put("/api/upload_ugc_content.do", this::uploadContent);
		m.put("/api/upload_ugc_metadata.do", this::uploadMetadata);
		m.put("/api/home_broadcast.do", this::banners);
		m.put("/api/home_ugcs.do", r -> {
			User me = s.me(r);
			List<Post> list = new ArrayList<Post>();
			for (Post p : newest()) {
				if (Store.visible(p, me) && (p.uid == me.uid || me.following.containsKey(p.uid))) {
					list.add(p);
				}
			}
			return items(Store.byId(list, r, p -> p.id), me, 9, 3);
		});
		m.put("/api/hot_ugcs.do", r -> items(Store.page(hot(), r), s.me(r), 10, 0));
		m.put("/api/discover_ugcs.do", this::discover);
		m.put("/api/user_ugcs.do", r -> {
			User me = s.me(r);
			long uid = r.needNum("uid");
			List<Post> list = new ArrayList<Post>();
			for (Post p : newest()) {
				if (p.uid == uid && p.status != 4) {
					list.add(p);
				}
			}
			return items(Store.byId(list, r, p -> p.id), me, 0, 0);
		});
		m.put("/api/user_like_ugcs.do", r -> {
			User me = s.me(r);
			return items(Store.page(s.liked(s.user(r.needNum("uid"))), r), me, 0, 0);
		});
		m.put("/api/user_ugcs_all.do", this::strip);
		m.put("/api/ugcs_detail.do", this::detail);
		m.put("/api/channel_list.do", this::channels);
		m.put("/api/channel_ugc_list.do", this::channelPosts);
		m.put("/api/getkeywords.do", this::keywords);
		m.put("/api/music_search.do", r -> {
			s.me(r);
			List<JsonElement> music = new ArrayList<JsonElement>();
			for (JsonElement e : s.data.getAsJsonArray("music")) {
				music.add(e);
			}
			JsonArray a = new JsonArray();
			for (JsonElement e : Store.page(music, r)) {
				a.add(e);
			}
			return a;
		});
		m.put("/api/user_like.do", this::like);
		m.put("/api/user_comment.do", this::comment);
		m.put("/api/ugc_commentlist.do", r -> {
			s.me(r);
			JsonArray a = new JsonArray();
			for (Comment c : Store.byId(s.comments(r.needNum("ugcid")), r, c -> c.id)) {
				a.add(s.comment(c));
			}
			return a;
		});
		m.put("/api/comment_delete.do", this::deleteComment);
		m.put("/api/ugc_privacy.do", r -> {
			own(r).privacy = r.needNum("action") == 1 ? 1 : 0;
			return null;
		});
		m.put("/api/ugc_delete.do", r -> {
			own(r).status = 4;
			return null;
		});
		m.put("/api/ugc_like_users.do", r -> {
			User me = s.me(r);
			return s.userItems(Store.page(s.likers(s.post(r.needNum("ugcid"))), r), me);
		});
		m.put("/api/ugc_at.do", this::at);
		m.put("/api/ugc_at_userlist.do", r -> {
			User me = s.me(r);
			List<User> list = new ArrayList<User>();
			for (Long uid : s.post(r.needNum("ugcid")).atUids) {
				list.add(s.users.get(uid));
			}
			return s.userItems(Store.page(list, r), me);
		});
		m.put("/api/ugc_share_report.do", r -> {
			s.me(r);
			s.post(r.needNum("ugcid")).sharecount++;
			return null;
		});
		m.put("/api/get_reporttypes.do", r -> {
			s.me(r);
			JsonArray a = new JsonArray();
			for (JsonElement e : s.data.getAsJsonArray("reportreasons")) {
				JsonObject o = new JsonObject();
				o.addProperty("id", a.size() + 1);
				o.addProperty("reason", e.getAsString());
				a.add(o);
			}
			return a;
		});
		m.put("/api/ugc_report.do", this::report);
	}

	private List<Post> newest() {
		List<Post> list = new ArrayList<Post>(s.posts.values());
		Collections.reverse(list);
		return list;
	}

	private JsonArray items(List<Post> list, User viewer, int likers, int comments) {
		JsonArray a = new JsonArray();
		for (Post p : list) {
			a.add(s.ugcItem(p, viewer, likers, comments));
		}
		return a;
	}

	/** Public posts, most liked and commented first. */
	private List<Post> hot() {
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest()) {
			if (p.status != 4 && p.privacy == 0) {
				list.add(p);
			}
		}
		Collections.sort(list, (a, b) -> Integer.compare(b.likes.size() + s.comments(b.id).size(),
				a.likes.size() + s.comments(a.id).size()));
		return list;
	}

	private Post own(Req r) {
		User me = s.me(r);
		Post p = s.post(r.needNum("ugcid"));
		if (p.uid != me.uid) {
			throw new Fail(99999, "只能操作自己的内容");
		}
		return p;
	}

	private JsonElement uploadContent(Req r) {
		User me = s.me(r);
		Content c = new Content();
		c.type = (int) r.needNum("type");
		Part file = r.files.get("uploadfile");
		if (file != null && c.type >= 1 && c.type <= 3) {
			c.url = s.keep(file, c.type == 1 ? "img" : c.type == 2 ? "bg" : "voice");
		} else if (c.type == 2 && r.get("musicid") != null) {
			for (JsonElement e : s.data.getAsJsonArray("music")) {
				if (e.getAsJsonObject().get("musicid").getAsLong() == r.needNum("musicid")) {
					c.url = e.getAsJsonObject().get("url").getAsString();
					c.duration = e.getAsJsonObject().get("duration").getAsInt();
				}
			}
			if (c.url == null) {
				throw new Fail(99999, "音乐不存在");
			}
		} else {
			throw new Fail(10001, "缺少上传文件");
		}
		c.id = s.nextContent++;
		c.owner = me.uid;
		c.width = (int) r.num("width", 0);
		c.height = (int) r.num("height", 0);
		c.pointx = (int) r.num("pointx", 0);
		c.pointy = (int) r.num("pointy", 0);
		c.order = (int) r.num("order", 0);
		c.duration = (int) r.num("duration", c.duration);
		s.contents.put(c.id, c);
		JsonObject o = content(c);
		o.addProperty("cntid", c.id);
		return o;
	}

	private static JsonObject content(Content c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", c.id);
		o.addProperty("type", c.type);
		o.addProperty("url", c.url);
		o.addProperty("order", c.order);
		o.addProperty("pointx", c.pointx);
		o.addProperty("pointy", c.pointy);
		o.addProperty("width", c.width);
		o.addProperty("height", c.height);
		o.addProperty("duration", c.duration);
		return o;
	}

	private JsonElement uploadMetadata(Req r) {
		User me = s.me(r);
		Post p = new Post();
		boolean picture = false;
		for (String id : r.need("cntids").split(",")) {
			Content c = s.contents.get(Long.parseLong("0" + id.trim().replaceAll("\\D", "")));
			if (c == null || c.owner != me.uid || c.used) {
				throw new Fail(99999, "上传的内容不存在");
			}
			picture |= c.type == 1;
			p.contents.add(c);
		}
		if (!picture) {
			throw new Fail(99999, "缺少图片");
		}
		String tags = r.get("tags");
		if (tags != null) {
			try {
				for (JsonElement t : JsonParser.parseString(tags).getAsJsonArray()) {
					if (!t.isJsonNull() && !t.getAsString().trim().isEmpty() && !p.tags.contains(t.getAsString().trim())) {
						p.tags.add(t.getAsString().trim());
					}
				}
			} catch (RuntimeException e) {
				throw new Fail(10001, "tags格式错误");
			}
		}
		for (Content c : p.contents) {
			c.used = true;
		}
		Collections.sort(p.contents, (a, b) -> a.type != b.type ? Integer.compare(a.type, b.type) : Integer.compare(a.order, b.order));
		p.id = s.nextPost++;
		p.uid = me.uid;
		p.time = Store.now();
		p.title = r.get("title");
		p.text = r.get("text");
		p.location = r.get("location");
		p.nation = r.get("nation");
		p.province = r.get("province");
		p.city = r.get("city");
		p.area = r.get("area");
		if (r.get("longtitude") != null && r.get("latitude") != null) {
			p.longitude = r.num("longtitude", 0);
			p.latitude = r.num("latitude", 0);
		}
		s.posts.put(p.id, p);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		return o;
	}

	/** The seed's banners; a type 1 banner without id shows the hottest post, when there is one. */
	private JsonElement banners(Req r) {
		s.me(r);
		JsonArray a = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.remove("color");
			if (b.get("type").getAsInt() == 1 && !b.has("id")) {
				List<Post> hot = hot();
				if (hot.isEmpty()) {
					continue;
				}
				b.addProperty("id", hot.get(0).id);
				b.addProperty("text", hot.get(0).title == null ? "" : hot.get(0).title);
				b.addProperty("imgurl", hot.get(0).cover());
			}
			a.add(b);
		}
		return a;
	}

	private JsonElement discover(Req r) {
		User me = s.me(r);
		String kw = r.get("keywords");
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest()) {
			if (p.status == 4 || p.privacy == 1) {
				continue;
			}
			StringBuilder text = new StringBuilder(String.join(" ", p.tags));
			for (String x : Arrays.asList(p.title, p.text, p.location, s.users.get(p.uid).username)) {
				text.append(' ').append(x == null ? "" : x);
			}
			if (kw == null || text.toString().toLowerCase().contains(kw.toLowerCase())) {
				list.add(p);
			}
		}
		return items(Store.page(list, r), me, 0, 0);
	}

	/** Pictures of one publisher: 0 a window around ugcid, 1 the ones after it, 2 the ones before; sent newest first. */
	private JsonElement strip(Req r) {
		User me = s.me(r);
		long uid = r.needNum("uid");
		long ugcid = r.needNum("ugcid");
		long type = r.num("type", 0);
		int limit = (int) r.num("limit", 11);
		List<Post> list = new ArrayList<Post>();
		for (Post p : s.posts.values()) {
			if (p.uid == uid && Store.visible(p, me)) {
				list.add(p);
			}
		}
		int lo = 0;
		while (lo < list.size() && list.get(lo).id < ugcid) {
			lo++;
		}
		int hi = lo < list.size() && list.get(lo).id == ugcid ? lo + 1 : lo;
		int from = type == 1 ? lo : type == 2 ? hi - limit : Math.min(lo - (limit - 1) / 2, list.size() - limit);
		from = Math.max(0, from);
		int to = type == 2 ? hi : Math.min(list.size(), from + limit);
		JsonArray a = new JsonArray();
		for (int i = to - 1; i >= from; i--) {
			JsonObject o = new JsonObject();
			o.addProperty("id", list.get(i).id);
			o.addProperty("imgurl", list.get(i).cover());
			a.add(o);
		}
		return a;
	}

	/** A deleted post answers without data: the app shows it as gone. */
	private JsonElement detail(Req r) {
		User me = s.me(r);
		Post p = s.posts.get(r.needNum("ugcid"));
		if (p == null || p.status == 4) {
			return null;
		}
		JsonObject o = s.ugcItem(p, me, 10, 0);
		JsonArray contents = new JsonArray();
		for (Content c : p.contents) {
			contents.add(content(c));
		}
		o.add("contents", contents);
		return o;
	}

	/** A channel holds the public posts tagged with its name. */
	private List<Post> channel(JsonObject channel) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : newest()) {
			if (p.status != 4 && p.privacy == 0 && p.tags.contains(channel.get("name").getAsString())) {
				list.add(p);
			}
		}
		return list;
	}

	private JsonElement channels(Req r) {
		s.me(r);
		JsonArray a = new JsonArray();
		for (JsonElement e : s.data.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject();
			long id = a.size() + 1;
			List<Post> posts = channel(c);
			JsonObject o = new JsonObject();
			o.addProperty("channelid", id);
			o.addProperty("name", c.get("name").getAsString());
			o.addProperty("description", c.get("description").getAsString());
			o.addProperty("ugccount", posts.size());
			o.addProperty("accesscount", s.channelAccess.containsKey(id) ? s.channelAccess.get(id) : 0);
			o.addProperty("imgurl", posts.isEmpty() ? c.get("imgurl").getAsString() : posts.get(0).cover());
			a.add(o);
		}
		return a;
	}

	private JsonElement channelPosts(Req r) {
		s.me(r);
		long id = r.needNum("channelid");
		JsonArray channels = s.data.getAsJsonArray("channels");
		if (id < 1 || id > channels.size()) {
			throw new Fail(99999, "频道不存在");
		}
		if (r.num("index", 0) == 0) {
			s.channelAccess.put(id, (s.channelAccess.containsKey(id) ? s.channelAccess.get(id) : 0) + 1);
		}
		JsonArray a = new JsonArray();
		for (Post p : Store.page(channel(channels.get((int) id - 1).getAsJsonObject()), r)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", p.id);
			Store.put(o, "title", p.title);
			o.addProperty("likecount", p.likes.size());
			o.addProperty("imgurl", p.cover());
			a.add(o);
		}
		return a;
	}

	/** The tags of public posts, most used first, then the channel names; keywords narrows them. */
	private JsonElement keywords(Req r) {
		s.me(r);
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Post p : newest()) {
			if (p.status != 4 && p.privacy == 0) {
				for (String t : p.tags) {
					count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
				}
			}
		}
		List<String> tags = new ArrayList<String>(count.keySet());
		Collections.sort(tags, (a, b) -> count.get(b) - count.get(a));
		for (JsonElement e : s.data.getAsJsonArray("channels")) {
			String name = e.getAsJsonObject().get("name").getAsString();
			if (!tags.contains(name)) {
				tags.add(name);
			}
		}
		String kw = r.get("keywords");
		List<String> found = new ArrayList<String>();
		for (String t : tags) {
			if (kw == null || t.toLowerCase().contains(kw.toLowerCase())) {
				found.add(t);
			}
		}
		JsonArray a = new JsonArray();
		for (String t : Store.page(found, r)) {
			JsonObject o = new JsonObject();
			o.addProperty("keyword", t);
			a.add(o);
		}
		return a;
	}

	private JsonElement like(Req r) {
		User me = s.me(r);
		long action = r.needNum("action");
		Post p = s.posts.get(r.needNum("ugcid"));
		if (p == null || p.status == 4 && action == 1) {
			throw new Fail(99999, "内容不存在或已删除");
		}
		if (action == 1) {
			if (p.likes.containsKey(me.uid)) {
				throw new Fail(10018, "已喜欢");
			}
			p.likes.put(me.uid, Store.now());
			Messages.person(s, me, s.users.get(p.uid), 0, p, null);
		} else if (p.likes.remove(me.uid) == null) {
			throw new Fail(10017, "未喜欢");
		}
		return null;
	}

	/** A comment, or with uid a reply to that user. */
	private JsonElement comment(Req r) {
		User me = s.me(r);
		Post p = s.post(r.needNum("ugcid"));
		Comment c = new Comment();
		c.text = r.need("comment");
		c.touid = r.get("uid") == null ? 0 : s.user(r.needNum("uid")).uid;
		c.id = s.nextComment++;
		c.ugcid = p.id;
		c.uid = me.uid;
		c.time = Store.now();
		s.comments.add(c);
		if (c.touid != 0) {
			Messages.person(s, me, s.users.get(c.touid), 4, p, c.text);
		}
		if (c.touid != p.uid) {
			Messages.person(s, me, s.users.get(p.uid), 1, p, c.text);
		}
		JsonObject o = new JsonObject();
		o.addProperty("commentid", c.id);
		o.addProperty("time", c.time);
		return o;
	}

	private JsonElement deleteComment(Req r) {
		User me = s.me(r);
		long id = r.needNum("commentid");
		for (Comment c : s.comments) {
			if (c.id == id) {
				if (c.uid != me.uid && s.posts.get(c.ugcid).uid != me.uid) {
					throw new Fail(99999, "只能删除自己的评论");
				}
				s.comments.remove(c);
				return null;
			}
		}
		throw new Fail(99999, "评论不存在");
	}

	private JsonElement at(Req r) {
		User me = s.me(r);
		Post p = s.post(r.needNum("ugcid"));
		for (String id : r.need("uid").split(",")) {
			User u = s.user(Long.parseLong("0" + id.trim().replaceAll("\\D", "")));
			if (u != me && p.atUids.add(u.uid)) {
				Messages.person(s, me, u, 3, p, null);
			}
		}
		return null;
	}

	private JsonElement report(Req r) {
		User me = s.me(r);
		JsonObject o = new JsonObject();
		o.addProperty("from", me.uid);
		if (r.get("ugcid") != null) {
			o.addProperty("ugcid", s.post(r.needNum("ugcid")).id);
		} else {
			o.addProperty("uid", s.user(r.needNum("uid")).uid);
		}
		long type = r.needNum("type");
		if (type < 1 || type > s.data.getAsJsonArray("reportreasons").size()) {
			throw new Fail(10001, "举报类型无效");
		}
		o.addProperty("type", type);
		Store.put(o, "customreason", r.get("customreason"));
		s.reports.add(o);
		return null;
	}
}
