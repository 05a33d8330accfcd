package cn.selretra.soundshowbar.activity;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.biz.UserInfoBiz;

import static org.robolectric.Shadows.shadowOf;

/** What the detail and user-page tests share: users, the signed-in session, the server's follow state, waits on the clock. */
final class Social {

	private Social() {
	}

	/** A new user under a name that no other user has (the server keeps names unique). */
	static User user(String role) {
		return TestSupport.newUser(role + UUID.randomUUID().toString().substring(0, 6));
	}

	/** Signs the user in with the own profile that the app's login stores. */
	static void signIn(User me) {
		TestSupport.signIn(RuntimeEnvironment.getApplication(), me);
		try {
			new UserInfoBiz(RuntimeEnvironment.getApplication()).getUserInfoDS(
					TestSupport.post("/api/user/getuserinfo.do", "token", me.token).toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** How many fans the user has, as the viewer asks the server. */
	static int fans(User viewer, User user) {
		return TestSupport.post("/api/user_fanslist.do", "token", viewer.token, "uid", String.valueOf(user.uid)).getAsJsonArray("data").size();
	}

	/** Waits for a condition that follows delayed messages and frames, letting the clock run. */
	static void later(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}
}
