package cn.selretra.soundshowbar.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.fragment.PersonFragment;
import cn.selretra.soundshowbar.utils.FileDeskAllocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UGCDetailActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MainActivity main;

	/** The device: a mounted card with room, and every sound one second long. */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens the Me tab of a signed-in user, taps the post at index and returns the detail started for it. */
	private ActivityController<UGCDetailActivity> openFromMeTab(User me, int index) {
		TestSupport.signIn(context, me);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_person).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment person = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof PersonFragment) {
				person = f;
			}
		}
		ListView list = (ListView) person.getView().findViewById(R.id.list_view);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		View row = list.getAdapter().getView(1 + index / 2, null, list);
		row.findViewById(index % 2 == 0 ? R.id.person_ugc_item1_layout : R.id.person_ugc_item2_layout).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(UGCDetailActivity.class, detail).setup();
	}

	/**
	 * Where the post's voices (by order) and then its music are to lie once downloaded: the voice folder,
	 * named <ugcid>u<file>. The music plays 30 s, a voice 1 s.
	 */
	private String[] soundFiles(User viewer, long ugcid) {
		JsonArray contents = TestSupport.post("/api/ugcs_detail.do", "token", viewer.token, "ugcid", String.valueOf(ugcid))
				.getAsJsonObject("data").getAsJsonArray("contents");
		String[] files = new String[contents.size() - 1];
		for (int i = 0; i < contents.size(); i++) {
			JsonObject c = contents.get(i).getAsJsonObject();
			String url = c.get("url").getAsString();
			if (c.get("type").getAsInt() != 1) {
				files[c.get("type").getAsInt() == 2 ? files.length - 1 : c.get("order").getAsInt()] = new File(
						FileDeskAllocator.allocateDir(context, false, "voice"), ugcid + "u" + url.substring(url.lastIndexOf('/') + 1)).getPath();
			}
		}
		DataSource music = DataSource.toDataSource(files[files.length - 1]);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 30000 : 1000, 0));
		return files;
	}

	/**
	 * Once the picture shows at its full width, draws a finger across it twice, to the right or to the
	 * left: the first stroke scrolls to its edge, the second goes on past it. Then waits for the next
	 * picture and the second after which the screen asks for its post.
	 */
	private static void swipeOver(View header, boolean toRight) {
		View scroll = header.findViewById(R.id.scroll_view);
		RelativeLayout picture = (RelativeLayout) header.findViewById(R.id.ugc_detain_content_layout);
		TestSupport.waitFor(() -> picture.getChildAt(0).getLayoutParams().width > scroll.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View shown = picture.getChildAt(0);
		float from = toRight ? 10 : scroll.getWidth() - 10;
		float to = toRight ? scroll.getWidth() - 10 : 10;
		float y = scroll.getHeight() / 2f;
		for (int stroke = 0; stroke < 2; stroke++) {
			long t = SystemClock.uptimeMillis();
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			for (int i = 1; i <= 30; i++) {
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 30, y, 0));
			}
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, to, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		}
		TestSupport.waitFor(() -> picture.getChildAt(0) != shown && picture.getChildAt(0).getLayoutParams().width > scroll.getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static String text(View header, int option) {
		return ((TextView) ((LinearLayout) header.findViewById(option)).getChildAt(1)).getText().toString();
	}

	@Test
	public void swipingPastThePictureEdgesMovesThroughTheAuthorsPosts() {
		User me = TestSupport.newUser("小周");
		TestSupport.newPost(me, "旧的", 5000, 5000);
		TestSupport.newPost(me, "新的", 5000, 5000);
		UGCDetailActivity detail = openFromMeTab(me, 1).get();
		View header = detail.ugcInfoView;
		TextView title = (TextView) header.findViewById(R.id.ugc_detail_title);
		assertEquals("旧的", title.getText().toString());

		swipeOver(header, true);
		TestSupport.waitFor(() -> title.getText().toString().equals("新的"));
		swipeOver(header, false);
		TestSupport.waitFor(() -> title.getText().toString().equals("旧的"));
	}

	@Test
	public void ownPostOpensFromMeTabAndPlaysItsVoicesInOrderOverTheMusic() {
		User me = TestSupport.newUser("阿明");
		long ugcid = TestSupport.newPost(me, "海边的风", 2000, 5000, 6000, 3000);

		String[] files = soundFiles(me, ugcid);
		UGCDetailActivity detail = openFromMeTab(me, 0).get();
		for (String file : files) {
			assertTrue(file, new File(file).exists());
		}
		assertEquals(ugcid, detail.getIntent().getLongExtra(UGCDetailActivity.UGC_ID, 0));
		View header = detail.ugcInfoView;
		TestSupport.waitFor(() -> header.findViewById(R.id.ugc_play).getVisibility() == View.VISIBLE);
		assertEquals("海边的风", ((TextView) header.findViewById(R.id.ugc_detail_title)).getText().toString());
		assertEquals("海边    清晨", ((TextView) header.findViewById(R.id.ugc_detail_tag_tv)).getText().toString());
		assertEquals("青岛", ((TextView) header.findViewById(R.id.ugc_detail_location_tv)).getText().toString());
		assertEquals("阿明", ((TextView) header.findViewById(R.id.ugc_detail_name_tv)).getText().toString());
		assertEquals("赞", text(header, R.id.ugc_detail_like_option));
		// the picture, then one marker per voice
		assertEquals(3, ((RelativeLayout) header.findViewById(R.id.ugc_detain_content_layout)).getChildCount());

		header.findViewById(R.id.ugc_play).performClick();
		assertTrue(detail.voicePlayer.isPlaying());
		assertEquals(DataSource.toDataSource(files[0]), shadowOf(detail.voicePlayer).getDataSource());
		assertTrue(detail.bgMediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(files[2]), shadowOf(detail.bgMediaPlayer).getDataSource());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(detail.voicePlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertTrue(detail.voicePlayer.isPlaying());
		assertEquals(DataSource.toDataSource(files[1]), shadowOf(detail.voicePlayer).getDataSource());
		assertTrue(detail.bgMediaPlayer.isPlaying());
	}
}
