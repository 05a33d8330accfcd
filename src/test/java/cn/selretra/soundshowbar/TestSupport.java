package cn.selretra.soundshowbar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SecurityUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the replacement server, users made on it, a signed-in session stored the way
 * the app's login stores it, and a bounded wait for answers that come back on the main looper.
 */
public final class TestSupport {

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

	public static final class User {
		public final String phone;
		public final String password;
		public final String name;
		public long uid;
		public String token;

		User(String phone, String password, String name) {
			this.phone = phone;
			this.password = password;
			this.name = name;
		}
	}

	private TestSupport() {
	}

	/** A phone number the server has not seen in this JVM. */
	public static String newPhone() {
		StubServer.start();
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** Registers a phone account on the server with the given name (null: none) and signs it in there. */
	public static User newUser(String name) {
		User user = new User(newPhone(), "pw123456", name);
		post("/api/user/getvericode.do", "action", "register", "phone", user.phone);
		String randcode = post("/api/user/checkvericode.do", "account", user.phone, "vericode", StubServer.smsCode(user.phone))
				.getAsJsonObject("data").get("randcode").getAsString();
		JsonObject data = post("/api/user/register.do", "phone", user.phone, "password", SecurityUtils.encrypt(user.password),
				"randcode", randcode).getAsJsonObject("data");
		user.token = data.get("token").getAsString();
		user.uid = data.get("uid").getAsLong();
		if (name != null) {
			post("/api/user/setuserinfo.do", "token", user.token, "username", name);
		}
		return user;
	}

	/** A new user under a name that no other user has (the server keeps names unique). */
	public static User user(String role) {
		return newUser(role + java.util.UUID.randomUUID().toString().substring(0, 8));
	}

	/**
	 * Signs the user in with the own profile that the app's login stores; the database that an earlier
	 * test opened is let go first, as the app's logout does.
	 */
	public static void signInWithProfile(User me) {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		DatabaseHelper.deleteDataBase(context, 0);
		signIn(context, me);
		try {
			new UserInfoBiz(context).getUserInfoDS(post("/api/user/getuserinfo.do", "token", me.token).toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the session as the app's login does: the token reversed, and the user id. */
	public static void signIn(Context context, User user) {
		PreferencesUtils.setLastLoginToken(context, StringUtils.reversal(user.token));
		PreferencesUtils.setLastLoginUserId(context, user.uid);
	}

	/** Posts a form to the replacement server and returns its answer. */
	public static JsonObject post(String path, String... keysAndValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(path, e);
		}
	}

	/**
	 * Makes a public post of the user's on the server as the app's UGCSendService does: a picture
	 * (upload_ugc_content.do), then the title and tags (upload_ugc_metadata.do). Returns its id.
	 */
	public static long newPost(User user, String title, String... tags) {
		long picture = send("/api/upload_ugc_content.do?type=1&token=" + user.token, "multipart/form-data; boundary=b",
				"--b\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"p.png\"\r\n\r\n\u0089PNG\r\n--b--\r\n"
						.getBytes(StandardCharsets.UTF_8))
				.getAsJsonObject("data").get("cntid").getAsLong();
		return post("/api/upload_ugc_metadata.do", "token", user.token, "cntids", String.valueOf(picture), "title", title,
				"tags", new com.google.gson.Gson().toJson(tags)).getAsJsonObject("data").get("id").getAsLong();
	}

	private static JsonObject send(String path, String type, byte[] body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("https://app.example" + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", type);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			try (InputStream in = connection.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/**
	 * Publishes a post with sound as UGCSendService does: a 600x200 picture, the voices (pointx, pointy in
	 * 1/10000 of the picture, order as given) and seed music 1 uploaded, then the metadata. Returns its id.
	 */
	public static long newVoicePost(User user, String title, int... voicePoints) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB), "png", png);
			StringBuilder ids = new StringBuilder(upload(user, "cover.png", png.toByteArray(), "type", "1", "width", "600", "height", "200"));
			for (int i = 0; i + 1 < voicePoints.length; i += 2) {
				ids.append(',').append(upload(user, "voice" + i + ".amr", ("#!AMR\n" + title + i).getBytes(StandardCharsets.UTF_8), "type", "3",
						"pointx", String.valueOf(voicePoints[i]), "pointy", String.valueOf(voicePoints[i + 1]), "order", String.valueOf(i / 2), "duration", "2"));
			}
			ids.append(',').append(post("/api/upload_ugc_content.do", "token", user.token, "type", "2", "musicid", "1")
					.getAsJsonObject("data").get("cntid").getAsString());
			return post("/api/upload_ugc_metadata.do", "token", user.token, "cntids", ids.toString(), "title", title,
					"tags", "[\"海边\",\"清晨\"]", "location", "青岛").getAsJsonObject("data").get("id").getAsLong();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Uploads a file (form part "uploadfile") with the user's token and the fields given; returns the content id. */
	private static String upload(User user, String name, byte[] file, String... keysAndValues) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < keysAndValues.length + 2; i += 2) {
			String key = i < keysAndValues.length ? keysAndValues[i] : "token";
			String value = i < keysAndValues.length ? keysAndValues[i + 1] : user.token;
			body.write(("--stubpart\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + value + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--stubpart\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write("\r\n--stubpart--\r\n".getBytes(StandardCharsets.UTF_8));
		return send("/api/upload_ugc_content.do", "multipart/form-data; boundary=stubpart", body.toByteArray()).getAsJsonObject("data").get("cntid").getAsString();
	}

	/** Runs the main looper until the condition holds, for at most 30 s (the app's client waits 5 s before each retry). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The device's media store: the album's query gets the _data column of paths; a camera hand-off
	 * that asks for a file to take a photo into gets a content Uri.
	 */
	public static class MediaStore extends ContentProvider {
		public static String[] paths = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
