/*
 * Drives the person page under Robolectric as a signed-in viewer looking at someone else's page.
 * Each test first seeds users, posts, likes and follows through TestSupport. It then builds the
 * page with the user-id and user-name extras and waits until the views show what the server
 * answered. The grid helpers read the list adapter directly rather than the laid-out rows, so they
 * see cells that are off screen. The fans and follows screens are built from the intents the page
 * started, which lets one test walk from the page to a list and on to another user's page.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.TestSupport.User;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the user's page as the signed-in viewer, with the extras the app's screens send. */
	private PersonInfoActivity open(User viewer, User user) {
		// Signing in comes before setup, because setup runs the activity's create, start and
		// resume steps, and the page's requests go out with the session stored at that moment.
		TestSupport.signInWithProfile(viewer);
		Intent page = new Intent(context, PersonInfoActivity.class).putExtra("assign_user_id", user.uid)
				.putExtra("assign_user_uname", user.name);
		return Robolectric.buildActivity(PersonInfoActivity.class, page).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** How many posts the two-column grid shows. */
	private static int shown(ListView list) {
		int cells = 0;
		// Adapter position 0 and the last position are not grid rows, so only positions 1 to
		// count-2 are read; with a count of 4 that is positions 1 and 2, at most four cells.
		for (int row = 1; row < list.getAdapter().getCount() - 1; row++) {
			// A null convertView makes the adapter inflate a fresh row, so the count follows the
			// adapter's data and not which rows happen to be on screen.
			View view = list.getAdapter().getView(row, null, list);
			// Each row adds 0, 1 or 2; a row whose second cell is hidden, such as the last one for
			// an odd number of posts, adds 1.
			cells += (view.findViewById(R.id.person_ugc_item1_layout).getVisibility() == View.VISIBLE ? 1 : 0)
					+ (view.findViewById(R.id.person_ugc_item2_layout).getVisibility() == View.VISIBLE ? 1 : 0);
		}
		return cells;
	}

	/** Title of the post in the left cell of the grid row (0 the first). */
	private static String left(ListView list, int row) {
		// Grid row r sits at adapter position r+1 because position 0 is not a grid row, so
		// left(list, 6) reads position 7.
		return ((UGCInfoModel) list.getAdapter().getItem(1 + row)).getTitle();
	}


	private static void follow(User fan, User user) {
		// Follows straight through the server API ("action" 1), so the page sees the relation as
		// existing data and not as a tap.
		TestSupport.post("/api/user_follow.do", "token", fan.token, "uid", String.valueOf(user.uid), "action", "1");
	}


	@Test
	public void anotherUsersPageShowsProfilePostsAndLikesAndFollows() {
		User singer = TestSupport.user("歌手");
		TestSupport.newPost(singer, "第一首");
		TestSupport.newPost(singer, "第二首");
		// The neighbour's post exists so that the singer has something in the likes tab that the
		// singer did not write.
		long liked = TestSupport.newPost(TestSupport.user("邻居"), "邻居的歌");
		TestSupport.post("/api/user_like.do", "token", singer.token, "ugcid", String.valueOf(liked), "action", "1");
		User me = TestSupport.user("歌迷");

		PersonInfoActivity page = open(me, singer);
		ListView list = (ListView) page.findViewById(R.id.list_view);
		// The cool ID is 800000 plus the uid, so uid 42 shows 酷ID：800042; once it appears, the
		// profile has arrived and the counters can be checked.
		TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.person_user_coolid).equals("酷ID：" + (800000 + singer.uid)));
		assertEquals("关注 0", text(page.getWindow().getDecorView(), R.id.person_focus_num_tv));
		assertEquals("粉丝 0", text(page.getWindow().getDecorView(), R.id.person_fans_num_tv));
		TestSupport.waitFor(() -> shown(list) == 2);
		// Posts come newest first, so 第二首, created second, fills the left cell of the first row.
		assertEquals("第二首", left(list, 0));

		page.findViewById(R.id.user_like_layout).performClick();
		assertEquals(1, shown(list));
		assertEquals("邻居的歌", left(list, 0));

		TextView relation = (TextView) page.findViewById(R.id.user_relationship_tv);
		assertEquals("关注", relation.getText().toString());
		// Following and unfollowing are each checked twice, once on the page's fans counter and
		// once through Social.fans.
		relation.performClick();
		TestSupport.waitFor(() -> relation.getText().toString().equals("取消关注"));
		assertEquals("粉丝 1", text(page.getWindow().getDecorView(), R.id.person_fans_num_tv));
		assertEquals(1, Social.fans(me, singer));
		relation.performClick();
		TestSupport.waitFor(() -> relation.getText().toString().equals("关注"));
		assertEquals("粉丝 0", text(page.getWindow().getDecorView(), R.id.person_fans_num_tv));
		assertEquals(0, Social.fans(me, singer));
	}

	@Test
	public void postsAndLikesComeInPagesAndAPullRefreshes() {
		User busy = TestSupport.user("多产");
		// Thirteen posts, of which the first seven are liked by their own author, give the posts
		// tab a second page and the likes tab a second page too.
		for (int i = 1; i <= 13; i++) {
			long ugcid = TestSupport.newPost(busy, "作品" + i);
			if (i <= 7) {
				TestSupport.post("/api/user_like.do", "token", busy.token, "ugcid", String.valueOf(ugcid), "action", "1");
			}
		}
		PersonInfoActivity page = open(TestSupport.user("翻页"), busy);
		ListView list = (ListView) page.findViewById(R.id.list_view);
		// twelve posts, two a row, then the thirteenth at the bottom
		TestSupport.waitFor(() -> shown(list) == 12);
		// 作品13 is the newest post, so it opens the grid.
		assertEquals("作品13", left(list, 0));
		// Scrolling to the last position brings in the next page; rows 0 to 5 then hold twelve
		// posts and row 6 holds 作品1 alone, which left(list, 6) reads.
		list.smoothScrollToPosition(list.getCount() - 1);
		Social.later(() -> shown(list) == 13);
		assertEquals("作品1", left(list, 6));
		// Moves the main looper's clock 700 ms on so that work the scroll posted with a delay runs
		// before the tab changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

		// six likes, then the seventh
		page.findViewById(R.id.user_like_layout).performClick();
		// The likes tab's first page holds six of the seven likes.
		assertEquals(6, shown(list));
		// The list goes back to the top first, so that the following scroll to the end is a fresh
		// move that loads the seventh like.
		list.setSelection(0);
		Social.later(() -> list.getFirstVisiblePosition() == 0);
		list.smoothScrollToPosition(list.getCount() - 1);
		Social.later(() -> shown(list) == 7);

		// a pull on the list's top reloads both tabs
		TestSupport.newPost(busy, "新作");
		page.findViewById(R.id.user_publish_layout).performClick();
		list.setSelection(0);
		View refresh = page.findViewById(R.id.person_info_rv);
		// The pull is only sent once the list rests at its very top, with its first child's top at
		// 0.
		Social.later(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 20, then twenty moves of 30 px each, 20 ms apart, and up at
		// y 620 at t+420, which is 600 px downward.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 20; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 20 + i * 30, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 620, 0));
		// Robolectric draws nothing, so the spinner's animation never ends by itself: end it as a frame would
		ViewGroup pull = (ViewGroup) refresh;
		// The refresh layout holds the list and the spinner, so the spinner is whichever of the
		// first two children is not the list.
		View spinner = pull.getChildAt(0) == list ? pull.getChildAt(1) : pull.getChildAt(0);
		assertTrue(spinner.getAnimation() != null);
		try {
			// View.onAnimationEnd is protected, so reflection is needed to call it from the test.
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			end.invoke(spinner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Once 作品 gives way to 新作 at the top of the posts tab, the reload is known to have reached
		// the grid.
		Social.later(() -> "新作".equals(left(list, 0)));
	}

	@Test
	public void fansAndFollowsListsOpenTheirUsersPages() {
		User star = TestSupport.user("明星");
		User fan = TestSupport.user("追星");
		User idol = TestSupport.user("偶像");
		follow(fan, star);
		follow(star, idol);
		PersonInfoActivity page = open(TestSupport.user("路过"), star);
		TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.person_fans_num_tv).equals("粉丝 1"));

		page.findViewById(R.id.person_fans_num_tv).performClick();
		Intent fansIntent = shadowOf(page).getNextStartedActivity();
		// The fans screen receives the page owner's id under "userid", not under the
		// "assign_user_id" key the person page uses.
		assertEquals(star.uid, fansIntent.getLongExtra("userid", 0));
		UserFansActivity fans = Robolectric.buildActivity(UserFansActivity.class, fansIntent).setup().get();
		ListView fansList = (ListView) fans.findViewById(R.id.fans_listview);
		// One fan gives a count of 2; the second position is not a user, and clicking it starts
		// nothing, as checked below.
		TestSupport.waitFor(() -> fansList.getAdapter().getCount() == 2);
		assertEquals(fan.name, text(fansList.getAdapter().getView(0, null, fansList), R.id.follow_user_name));
		fansList.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(fans).getNextStartedActivity());
		fansList.performItemClick(null, 0, 0);
		Intent fanPage = shadowOf(fans).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), fanPage.getComponent().getClassName());
		assertEquals(fan.uid, fanPage.getLongExtra("assign_user_id", 0));

		page.findViewById(R.id.person_focus_num_tv).performClick();
		// The follows screen is built from the intent the page started, the same way the fans
		// screen was.
		UserFollowActivity follows = Robolectric.buildActivity(UserFollowActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView followList = (ListView) follows.findViewById(R.id.follow_listview);
		TestSupport.waitFor(() -> followList.getAdapter().getCount() == 2);
		followList.performItemClick(null, 0, 0);
		assertEquals(idol.uid, shadowOf(follows).getNextStartedActivity().getLongExtra("assign_user_id", 0));
	}

	@Test
	public void theFollowIconInFansAndFollowsListsFollowsAndUnfollows() {
		User me = TestSupport.user("互粉");
		User fan = TestSupport.user("铁粉");
		follow(fan, me);
		follow(me, fan);
		TestSupport.signInWithProfile(me);

		// my fan, whom I follow back: the icon unfollows, then follows again
		UserFansActivity fans = Robolectric.buildActivity(UserFansActivity.class,
				new Intent(context, UserFansActivity.class).putExtra("userid", me.uid)).setup().get();
		ListView list = (ListView) fans.findViewById(R.id.fans_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		icon(list).performClick();
		// After unfollowing, the icon turns to add_follow; each wait calls icon again so that it
		// reads a row built from the adapter's current data.
		TestSupport.waitFor(() -> shadowOf(icon(list).getDrawable()).getCreatedFromResId() == R.drawable.add_follow);
		assertEquals(0, Social.fans(me, fan));
		icon(list).performClick();
		TestSupport.waitFor(() -> shadowOf(icon(list).getDrawable()).getCreatedFromResId() == R.drawable.follow_together);
		assertEquals(1, Social.fans(me, fan));

		// whom I follow: the icon unfollows
		UserFollowActivity follows = Robolectric.buildActivity(UserFollowActivity.class,
				new Intent(context, UserFollowActivity.class).putExtra("userid", me.uid)).setup().get();
		ListView followList = (ListView) follows.findViewById(R.id.follow_listview);
		TestSupport.waitFor(() -> followList.getAdapter().getCount() == 2);
		assertEquals(R.drawable.follow_together, shadowOf(icon(followList).getDrawable()).getCreatedFromResId());
		icon(followList).performClick();
		TestSupport.waitFor(() -> shadowOf(icon(followList).getDrawable()).getCreatedFromResId() == R.drawable.add_follow);
		assertEquals(0, Social.fans(me, fan));
	}

	private static ImageView icon(ListView list) {
		// Position 0 is the only user in these one-entry lists, and a fresh row view is built on
		// each call.
		return (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.follow_user_follow_icon);
	}
}
