package cn.selretra.soundshowbar.activity;

import android.os.Looper;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;

import static org.robolectric.Shadows.shadowOf;

/** What the detail and user-page tests share: users, the signed-in session, the server's follow state, waits on the clock. */
final class Social {

	private Social() {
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
