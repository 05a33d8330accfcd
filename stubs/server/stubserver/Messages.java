/*
 * Stand-in server (see StubServer): person messages made by other users' actions, private
 * messages (not delivered to a user who blocked the sender), system messages, read marks and
 * unread counts, feedback and the newest app version.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Api;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.Store.Msg;
import stubserver.Store.Post;
import stubserver.Store.User;

class Messages {
	private final Store s;

	Messages(Store s) {
		this.s = s;
	}

	/** What from did reaches to: 0 like, 1 comment, 2 follow, 3 @, 4 reply. Nobody is told of himself. */
	static void person(Store s, User from, User to, int type, Post post, String text) {
		if (from == to) {
			return;
		}
		Msg m = new Msg();
		m.id = s.nextMsg++;
		m.from = from.uid;
		m.to = to.uid;
		m.type = type;
		m.ugcid = post == null ? 0 : post.id;
		m.text = text;
		m.time = Store.now();
		s.personMsgs.add(m);
	}

	void routes(Map<String, Api> m) {
		m.put("/api/user_message.do", r -> {
			User me = s.me(r);
			JsonArray a = new JsonArray();
			for (Msg msg : poll(inbox(s.personMsgs, me), r)) {
				JsonObject o = sender(msg);
				o.addProperty("type", msg.type);
				if (msg.ugcid != 0) {
					o.addProperty("ugcid", msg.ugcid);
					Store.put(o, "ugcimg", s.posts.get(msg.ugcid).cover());
				}
				a.add(o);
			}
			return a;
		});
		m.put("/api/privacy_message.do", r -> {
			User me = s.me(r);
			List<Msg> inbox = inbox(s.privateMsgs, me);
			if (r.get("minid") == null) {
				inbox.removeIf(x -> x.id <= me.readPrivateMsg);
			}
			JsonArray a = new JsonArray();
			for (Msg msg : poll(inbox, r)) {
				JsonObject o = sender(msg);
				o.addProperty("type", 0);
				a.add(o);
			}
			return a;
		});
		m.put("/api/privacy_message_send.do", r -> {
			User me = s.me(r);
			User to = s.user(r.needNum("uid"));
			if (to == me) {
				throw new Fail(99999, "不能给自己发私信");
			}
			Msg msg = new Msg();
			msg.text = r.need("text");
			msg.id = s.nextMsg++;
			msg.from = me.uid;
			msg.to = to.uid;
			msg.time = Store.now();
			msg.delivered = !to.blocked.contains(me.uid);
			s.privateMsgs.add(msg);
			JsonObject o = new JsonObject();
			o.addProperty("msgid", msg.id);
			o.addProperty("time", msg.time);
			return o;
		});
		m.put("/api/set_message_readed.do", r -> {
			User me = s.me(r);
			me.readPersonMsg = Math.max(me.readPersonMsg, r.num("usermsgid", 0));
			me.readPrivateMsg = Math.max(me.readPrivateMsg, r.num("privacymsgid", 0));
			me.readSystemMsg = Math.max(me.readSystemMsg, r.num("systemmsgid", 0));
			return null;
		});
		m.put("/api/new_message_count.do", r -> {
			User me = s.me(r);
			JsonObject o = new JsonObject();
			o.addProperty("usermsg", unread(inbox(s.personMsgs, me), me.readPersonMsg));
			o.addProperty("privacymsg", unread(inbox(s.privateMsgs, me), me.readPrivateMsg));
			o.addProperty("systemmsg", Math.max(0, s.data.getAsJsonArray("systemmessages").size() - me.readSystemMsg));
			return o;
		});
		m.put("/api/system_message.do", r -> {
			s.me(r);
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray seed = s.data.getAsJsonArray("systemmessages");
			for (int i = seed.size() - 1; i >= 0; i--) {
				JsonObject o = seed.get(i).getAsJsonObject().deepCopy();
				o.addProperty("msgid", i + 1);
				o.addProperty("time", s.startTime);
				list.add(o);
			}
			JsonArray a = new JsonArray();
			for (JsonObject o : Store.byId(list, r, x -> x.get("msgid").getAsLong())) {
				a.add(o);
			}
			return a;
		});
		m.put("/api/feedback_create.do", r -> {
			User me = s.me(r);
			JsonObject o = new JsonObject();
			o.addProperty("uid", me.uid);
			o.addProperty("text", r.need("text"));
			Part file = r.files.get("uploadfile");
			if (file != null) {
				o.addProperty("imgurl", s.keep(file, "feedback"));
			}
			s.feedback.add(o);
			return null;
		});
		m.put("/api/get_newest_app.do", r -> {
			s.me(r);
			return s.data.getAsJsonObject("version");
		});
	}

	/** Messages to me, newest first. */
	private static List<Msg> inbox(List<Msg> all, User me) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : all) {
			if (m.to == me.uid && m.delivered) {
				list.add(0, m);
			}
		}
		return list;
	}

	/**
	 * A poll's page, oldest first: from minid on the oldest of them, else the newest (of private
	 * messages the unread ones, as a session list asks without minid and then marks them read).
	 */
	private static List<Msg> poll(List<Msg> inbox, Req r) {
		boolean since = r.get("minid") != null;
		if (since) {
			Collections.reverse(inbox);
		}
		List<Msg> page = Store.byId(inbox, r, x -> x.id);
		if (!since) {
			Collections.reverse(page);
		}
		return page;
	}

	private static int unread(List<Msg> list, long read) {
		int n = 0;
		for (Msg m : list) {
			if (m.id > read) {
				n++;
			}
		}
		return n;
	}

	private JsonObject sender(Msg msg) {
		User from = s.users.get(msg.from);
		JsonObject o = new JsonObject();
		o.addProperty("msgid", msg.id);
		o.addProperty("uid", from.uid);
		Store.put(o, "username", from.username);
		Store.put(o, "avatar", from.avatar);
		Store.put(o, "text", msg.text);
		o.addProperty("time", msg.time);
		return o;
	}
}
