package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.views.InputField;
import cn.selretra.soundshowbar.views.wheeltools.WheelView;
import cn.selretra.soundshowbar.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How the account and settings tests drive the screens, as a user and the other apps would. */
final class Screens {

	private Screens() {
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds the screen that the app starts next (once the network answered), as the app started it. */
	static <T extends Activity> T next(Class<T> screen) {
		return nextController(screen).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The class of the screen that the app starts next, once the network answered. */
	static String arrived() {
		return started().getComponent().getClassName();
	}

	private static Intent started() {
		TestSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** TestSupport.waitFor with the app's clock running, for answers that the app hands on after a delay. */
	static void waitWithClock(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static void type(Activity a, int id, String text) {
		((InputField) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static void waitForToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the device offer an app for this kind of intent (a camera, an album). */
	static void offerApp(String action) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "Other";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
	}

	/** The test plays the other app that the screen started for a result. */
	static void answer(Activity screen, Intent result) {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(started.intent, shadowOf(app()).getNextStartedActivity());
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	/** The test plays WeChat: the user agrees, and WeChat opens the app's WXEntryActivity with a code. */
	static void weChatAnswers(ActivityController<?> screen, String authCode) {
		SendAuth.Req request = (SendAuth.Req) WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
		assertEquals("snsapi_userinfo", request.scope);
		screen.pause();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
				.putExtra(ConstantsAPI.EXTRA_AUTH_CODE, authCode)).setup();
		screen.resume();
	}

	/** Drags the wheel slowly down by a number of rows (toward earlier items; negative: up) and lets it settle. */
	static void drag(WheelView wheel, int rows) {
		View row = LayoutInflater.from(wheel.getContext()).inflate(R.layout.whee_item, null);
		row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float rowHeight = row.getMeasuredHeight();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		int steps = Math.abs(rows) * 4;
		for (int i = 1; i <= steps; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x,
					y + rows * rowHeight * i / steps, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 500 + 500, MotionEvent.ACTION_UP, x,
				y + rows * rowHeight, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The page that a web view loaded, as the server answers it. */
	static String loadedPage(WebView view) throws IOException {
		return IOUtils.toString(new URL(shadowOf(view).getLastLoadedUrl()), StandardCharsets.UTF_8);
	}

	/** The token of the session that the app stored. */
	static String sessionToken() {
		try {
			return PreferencesUtils.getToken(app());
		} catch (ReLoginException e) {
			throw new AssertionError("no session stored", e);
		}
	}

	static JsonObject profile(String token) {
		return TestSupport.post("/api/user/getuserinfo.do", "token", token).getAsJsonObject("data");
	}
}
