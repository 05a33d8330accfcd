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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
		TestSupport.User author = TestSupport.newUser("作者");
		TestSupport.User me = TestSupport.newUser("我");
		for (int i = 0; i < 8; i++) {
			TestSupport.newPost(author, "热门" + i);
		}
		long liked = TestSupport.newPost(author, "海边的声音", "旅行");
		TestSupport.post("/api/user_like.do", "token", author.token, "ugcid", String.valueOf(liked), "action", "1");
		TestSupport.signIn(context, me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list_view);
		List<Long> hot = Browse.ids(TestSupport.post("/api/hot_ugcs.do", "token", me.token, "limit", "7"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(hot));
		View row = Browse.row(list, liked);
		assertEquals("海边的声音", ((TextView) row.findViewById(R.id.hot_ugc_title)).getText().toString());
		assertEquals("1人赞过", ((TextView) row.findViewById(R.id.hot_ugc_favour_avatar_num)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.hot_ugc_favour_avatar1).getVisibility());

		// The banners: the first shows the hottest post and opens it, the second opens its web address.
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp_image);
		JsonArray banners = TestSupport.post("/api/home_broadcast.do", "token", me.token).getAsJsonArray("data");
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		ShadowActivity shadow = shadowOf(main);
		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.show_pic).performClick();
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent detail = shadow.getNextStartedActivity();
		assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(liked, detail.getLongExtra("ugcid", -1));
		((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.show_pic).performClick();
		Intent web = shadow.getNextStartedActivity();
		String url = banners.get(1).getAsJsonObject().get("url").getAsString();
		assertEquals(url, web.getStringExtra("broadcast_url"));
		ViewPagerUrlActivity page = Robolectric.buildActivity(ViewPagerUrlActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		long newer = TestSupport.newPost(author, "新的热门");
		TestSupport.post("/api/user_like.do", "token", me.token, "ugcid", String.valueOf(newer), "action", "1");
		TestSupport.post("/api/user_like.do", "token", author.token, "ugcid", String.valueOf(newer), "action", "1");
		Browse.pull((SwipeRefreshLayout) main.findViewById(R.id.hot_ugc_refreshable_view));
		TestSupport.waitFor(() -> Browse.shown(list).get(0) == newer);

		Browse.scrollToEnd(list);
		List<Long> more = Browse.ids(TestSupport.post("/api/hot_ugcs.do", "token", me.token, "limit", "14"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}

	@Test
	public void followTabShowsPostsOfFollowedUsersWithLikersAndCommentsThenRefreshesAndLoadsMore() {
		TestSupport.User author = TestSupport.newUser("作者");
		TestSupport.User fan = TestSupport.newUser("听众");
		TestSupport.User me = TestSupport.newUser("我");
		TestSupport.newPost(TestSupport.newUser("陌生人"), "不关注的");
		for (int i = 0; i < 8; i++) {
			TestSupport.newPost(author, "关注" + i);
		}
		long post = TestSupport.newPost(author, "山里的风");
		TestSupport.post("/api/user_like.do", "token", fan.token, "ugcid", String.valueOf(post), "action", "1");
		TestSupport.post("/api/user_comment.do", "token", fan.token, "ugcid", String.valueOf(post), "comment", "好听");
		TestSupport.post("/api/user_follow.do", "token", me.token, "uid", String.valueOf(author.uid), "action", "1");
		TestSupport.signIn(context, me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_follow_type_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.follow_ugc_refreshable_view).findViewById(R.id.list_view);
		List<Long> followed = Browse.ids(TestSupport.post("/api/home_ugcs.do", "token", me.token, "limit", "7"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(followed));
		View row = Browse.row(list, post);
		assertEquals("1人赞过", ((TextView) row.findViewById(R.id.focus_ugc_favour_avatar_num)).getText().toString());
		assertEquals("听众：好听", ((TextView) row.findViewById(R.id.focus_ugc_comment1)).getText().toString());

		long newer = TestSupport.newPost(author, "刚发的");
		Browse.pull((SwipeRefreshLayout) main.findViewById(R.id.follow_ugc_refreshable_view));
		TestSupport.waitFor(() -> Browse.shown(list).get(0) == newer);

		Browse.scrollToEnd(list);
		List<Long> more = Browse.ids(TestSupport.post("/api/home_ugcs.do", "token", me.token, "limit", "20"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}
}
