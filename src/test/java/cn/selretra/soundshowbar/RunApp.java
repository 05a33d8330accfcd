/*
 * Walks through the app's first screens. It starts the launcher activity against the replacement
 * server and prints each activity's class and visible texts. It then lets two seconds of
 * main-looper time pass and builds whichever activity the current one started, repeating until
 * none is started or five screens have been shown.
 */
package cn.selretra.soundshowbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import cn.selretra.soundshowbar.activity.ProgramStartActivity;
import stubserver.StubServer;

/**
 * Starts the app in Robolectric from its launcher activity, with the replacement server up, and
 * prints each screen it reaches: the activity's class and the texts it shows.
 * Run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(ProgramStartActivity.class).setup().get();
		// At most five screens are printed, so screens that keep starting each other still end the
		// run.
		for (int screens = 0; activity != null && screens < 5; screens++) {
			System.out.println("== " + activity.getClass().getName());
			printTexts(activity.getWindow().getDecorView());
			// Runs work the screen posted with a delay of up to two seconds, so a timed hand-off
			// to the next screen happens before the started intent is read.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void printTexts(View view) {
		// An invisible view is skipped with its whole subtree, so its children are never printed
		// even if they are marked visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
