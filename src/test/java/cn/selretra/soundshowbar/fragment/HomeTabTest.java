/*
 * Robolectric tests of MainActivity's Home tab: the hot list with its like counts and banner
 * pager, the following list with likes and comments, and how many pages the banner pager keeps.
 * Posts, likes, comments and follows are made through TestSupport.post before or during a test.
 * Each expectation is the server's own answer to the same request, waited for with
 * TestSupport.waitFor. Pulling a SwipeRefreshLayout refreshes a list, and scrolling to its end
 * loads the next page.
 */
package cn.selretra.soundshowbar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.ViewPagerUrlActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void hotTabShowsBannersAndHotPostsWithLikersThenRefreshesAndLoadsMore() {
		TestSupport.User author = TestSupport.user("作者");
		TestSupport.User me = TestSupport.user("我");
		// Nine posts, one of them liked by a third user, so the hot list has at least one row with
		// a like count.
		for (int i = 0; i < 8; i++) {
			TestSupport.newPost(author, "热门" + i);
		}
		long liked = TestSupport.newPost(author, "海边的声音", "旅行");
		TestSupport.post("/api/user_like.do", "token", TestSupport.user("听众").token, "ugcid", String.valueOf(liked), "action", "1");
		MainActivity main = Browse.start(me).get();
		ListView list = Browse.hot(main);
		// Seven is the first page expected here; the later check with 14 covers two pages.
		JsonObject answer = TestSupport.post("/api/hot_ugcs.do", "token", me.token, "limit", "7");
		TestSupport.waitFor(() -> Browse.shown(list).equals(Browse.ids(answer)));
		long withLikers = liked;
		// Picks the first post on the first page that has likes, falling back to the one liked
		// above.
		for (JsonElement item : answer.getAsJsonArray("data")) {
			if (item.getAsJsonObject().get("likecount").getAsLong() > 0) {
				withLikers = item.getAsJsonObject().get("id").getAsLong();
				break;
			}
		}
		// The copy is needed because a lambda may capture only an effectively final local, and
		// withLikers is reassigned in the loop.
		long top = withLikers;
		// The row shows the detail endpoint's likecount followed by the fixed suffix, and at least
		// the first liker avatar is visible.
		assertEquals(likers(me, top) + "人赞过", ((TextView) Browse.row(list, top).findViewById(R.id.hot_ugc_favour_avatar_num)).getText().toString());
		assertEquals(View.VISIBLE, Browse.row(list, top).findViewById(R.id.hot_ugc_favour_avatar1).getVisibility());

		// The banners: the first shows the hottest post and opens it, the second opens its web address.
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp_image);
		// The banner order comes from the server: item 0 is expected to open a post, item 1 a web
		// address.
		JsonArray banners = TestSupport.post("/api/home_broadcast.do", "token", me.token).getAsJsonArray("data");
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.show_pic).performClick();
		Intent detail = Browse.started(main);
		assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(banners.get(0).getAsJsonObject().get("id").getAsLong(), detail.getLongExtra("ugcid", -1));
		((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.show_pic).performClick();
		Intent web = Browse.started(main);
		String url = banners.get(1).getAsJsonObject().get("url").getAsString();
		assertEquals(url, web.getStringExtra("broadcast_url"));
		// The web screen is built from the intent to check that its WebView loaded that same
		// address.
		ViewPagerUrlActivity page = Robolectric.buildActivity(ViewPagerUrlActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		// me likes the post, and only the refresh brings the new count into the row; the expected
		// count is read from the server after the like.
		TestSupport.post("/api/user_like.do", "token", me.token, "ugcid", String.valueOf(top), "action", "1");
		Browse.pull((SwipeRefreshLayout) main.findViewById(R.id.hot_ugc_refreshable_view));
		long now = likers(me, top);
		TestSupport.waitFor(() -> (now + "人赞过").equals(((TextView) Browse.row(list, top).findViewById(R.id.hot_ugc_favour_avatar_num)).getText().toString()));

		Browse.scrollToEnd(list);
		// Fourteen is two pages of seven, the list as it should stand after loading once more.
		List<Long> more = Browse.ids(TestSupport.post("/api/hot_ugcs.do", "token", me.token, "limit", "14"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}

	/**
	 * Reads a post's like count from its detail on the server, asked as me.
	 */
	private static long likers(TestSupport.User me, long ugcid) {
		return TestSupport.post("/api/ugcs_detail.do", "token", me.token, "ugcid", String.valueOf(ugcid)).getAsJsonObject("data")
				.get("likecount").getAsLong();
	}

	@Test
	public void followTabShowsPostsOfFollowedUsersWithLikersAndCommentsThenRefreshesAndLoadsMore() {
		TestSupport.User author = TestSupport.user("作者");
		TestSupport.User fan = TestSupport.user("听众");
		TestSupport.User me = TestSupport.user("我");
		// A post by a user nobody here follows; the list is compared with home_ugcs, so this post
		// must stay out of it.
		TestSupport.newPost(TestSupport.user("陌生人"), "不关注的");
		for (int i = 0; i < 8; i++) {
			TestSupport.newPost(author, "关注" + i);
		}
		long post = TestSupport.newPost(author, "山里的风");
		// The fan likes and comments on one post, and me follows the author before the app starts,
		// so the first load already holds the author's posts.
		TestSupport.post("/api/user_like.do", "token", fan.token, "ugcid", String.valueOf(post), "action", "1");
		TestSupport.post("/api/user_comment.do", "token", fan.token, "ugcid", String.valueOf(post), "comment", "好听");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		MainActivity main = Browse.start(me).get();
		ListView list = Browse.openFollowing(main);
		List<Long> followed = Browse.ids(TestSupport.post("/api/home_ugcs.do", "token", me.token, "limit", "7"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(followed));
		View row = Browse.row(list, post);
		// The row shows the single like and the comment as the commenter's name, a full-width
		// colon, then the text.
		assertEquals("1人赞过", ((TextView) row.findViewById(R.id.focus_ugc_favour_avatar_num)).getText().toString());
		assertEquals(fan.name + "：好听", ((TextView) row.findViewById(R.id.focus_ugc_comment1)).getText().toString());

		long newer = TestSupport.newPost(author, "刚发的");
		Browse.pull((SwipeRefreshLayout) main.findViewById(R.id.follow_ugc_refreshable_view));
		// The newest post from the followed author must lead the list after the pull.
		TestSupport.waitFor(() -> Browse.shown(list).get(0) == newer);

		Browse.scrollToEnd(list);
		List<Long> more = Browse.ids(TestSupport.post("/api/home_ugcs.do", "token", me.token, "limit", "20"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}

	@Test
	public void theBannerKeepsOnlyThePagesNextToTheShownOne() {
		TestSupport.User author = TestSupport.user("作者");
		TestSupport.newPost(author, "上横幅的");
		MainActivity main = Browse.start(TestSupport.user("我")).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp_image);
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		// Jumping one page at a time without animation, idling after each jump, lets the adapter
		// add and drop pages. At most three children then means the shown page plus one on each
		// side, ViewPager's default offscreen limit.
		for (int page = 1; page <= 6; page++) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(pager.getChildCount() <= 3);
	}
}
