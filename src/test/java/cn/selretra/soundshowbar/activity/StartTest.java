/*
 * Drives the app's entry screens under Robolectric and checks where each one leads. The launcher's
 * next screen depends on whether a token is stored and whether the guide was passed. The main
 * screen's tab bar must show one fragment per tab and open the camera on publish, and a login
 * response must be stored in preferences. Tests that need a session sign in through TestSupport
 * first, then build the activity, run the main looper and read the next started intent from its
 * shadow.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.fragment.FindFragmentChannel;
import cn.selretra.soundshowbar.fragment.HomeFragment;
import cn.selretra.soundshowbar.fragment.MessageFragment;
import cn.selretra.soundshowbar.fragment.PersonFragment;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The application context; signing in and every preference read go through it, so what one
	 * step writes is seen by the next within a test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the launcher screen, waits its second, and returns the screen it opened. */
	private static String startApp() {
		Activity start = Robolectric.buildActivity(ProgramStartActivity.class).setup().get();
		// The launcher moves on only after a delay, so a full second of looper time must pass;
		// without it the start would not run and isFinishing would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(start.isFinishing());
		// Only the class name of the started screen is compared, so extras on the intent play no
		// part in these checks.
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withoutTokenStartOpensLoginOption() {
		assertEquals(LoginOptionActivity.class.getName(), startApp());
	}

	@Test
	public void guideSeenOnceThenStartGoesToMain() {
		// A freshly signed-in user who has not passed the guide is sent to the guide first.
		TestSupport.signIn(context, TestSupport.newUser("guide"));
		assertEquals(GuideActivity.class.getName(), startApp());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The enter button sits on page index 2; idling lets the pager lay that page out so the
		// button can be found and clicked.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.guide_enter_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second launch skips the guide, so pressing its button once is remembered beyond that
		// GuideActivity instance.
		assertEquals(MainActivity.class.getName(), startApp());
	}

	@Test
	public void tabBarSwitchesTabsAndPublishOpensCamera() {
		TestSupport.signIn(context, TestSupport.newUser("tabs"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Parallel arrays: after tabs[i] is clicked, shown[i] must be the only visible fragment.
		// Home comes last, so switching back to the first tab is checked too.
		int[] tabs = { R.id.main_tab_find, R.id.main_tab_message, R.id.main_tab_person, R.id.main_tab_home };
		Class<?>[] shown = { FindFragmentChannel.class, MessageFragment.class, PersonFragment.class, HomeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Idling lets the fragment transaction started by the click commit before visibility
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			int visible = 0;
			for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
				if (f.isVisible()) {
					visible++;
					assertEquals(shown[i], f.getClass());
				}
			}
			// Exactly one visible fragment shows the previous tab was hidden, not left showing
			// alongside.
			assertEquals(1, visible);
		}

		main.findViewById(R.id.main_tab_publish).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(UGCTakePhotoActivity.class.getName(), camera.getComponent().getClassName());
	}

	@Test
	public void tokenIsStoredReversedAndReadBackAsTheServerGaveIt() throws Exception {
		// A login response in the server's shape, with code 0 and the token and uid under data.
		new MemberBiz(context).loginDS("{\"code\":0,\"msg\":\"\",\"data\":{\"token\":\"abc123\",\"uid\":7}}");
		// The raw stored value differs from the token, while getToken returns it unchanged, so
		// reading undoes whatever transform writing applied.
		assertNotEquals("abc123", PreferencesUtils.getString(context, "last_login_user_token"));
		assertEquals("abc123", PreferencesUtils.getToken(context));
		assertEquals(7L, PreferencesUtils.getLastLoginUid(context));
		assertFalse(PreferencesUtils.getToken(context).isEmpty());
	}
}
