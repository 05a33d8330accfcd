package cn.selretra.soundshowbar.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.activity.ChannelUgcActivity;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.fragment.subfragment.ChannelFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private MainActivity openDiscover(TestSupport.User me) {
		TestSupport.signIn(context, me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The view of a tab that the Discover tab holds. */
	private static View tab(MainActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof FindFragmentChannel) {
				for (Fragment child : f.getChildFragmentManager().getFragments()) {
					if (type.isInstance(child)) {
						return child.getView();
					}
				}
			}
		}
		throw new AssertionError(type.getSimpleName() + " not open");
	}

	@Test
	public void latestTabShowsNewestPostsThenRefreshesAndLoadsMore() {
		TestSupport.User author = TestSupport.newUser("作者");
		for (int i = 0; i < 11; i++) {
			TestSupport.newPost(author, "最新" + i);
		}
		TestSupport.User me = TestSupport.newUser("我");
		MainActivity main = openDiscover(me);
		main.findViewById(R.id.tab_news_type_part).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) tab(main, cn.selretra.soundshowbar.fragment.subfragment.FindFragment.class).findViewById(R.id.list_view);
		List<Long> newest = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "limit", "10"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(newest));

		long newer = TestSupport.newPost(author, "刚发的");
		Browse.pull((SwipeRefreshLayout) tab(main, cn.selretra.soundshowbar.fragment.subfragment.FindFragment.class).findViewById(R.id.find_ugc_refreshable_view));
		TestSupport.waitFor(() -> Browse.shown(list).get(0) == newer);

		Browse.scrollToEnd(list);
		List<Long> more = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "limit", "20"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}

	/** The titles that the channel's grid shows, row by row, left cell first. */
	private static List<String> cells(ListView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = grid.getHeaderViewsCount(); i < grid.getAdapter().getCount() - grid.getFooterViewsCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			for (int id : new int[] { R.id.channel_left_ugc_item_title, R.id.channel_right_ugc_item_title }) {
				if (((View) row.findViewById(id).getParent()).getVisibility() == View.VISIBLE) {
					titles.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return titles;
	}

	private static List<String> titles(JsonObject answer) {
		List<String> titles = new ArrayList<String>();
		for (JsonElement e : answer.getAsJsonArray("data")) {
			titles.add(e.getAsJsonObject().get("title").getAsString());
		}
		return titles;
	}

	@Test
	public void channelOpensItsPostsWhichRefreshLoadMoreAndOpenTheirDetail() {
		TestSupport.User author = TestSupport.newUser("作者");
		for (int i = 0; i < 7; i++) {
			TestSupport.newPost(author, "美食" + i, "美食");
		}
		TestSupport.User me = TestSupport.newUser("我");
		MainActivity main = openDiscover(me);
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 4);
		ChannelModel food = (ChannelModel) gallery.getAdapter().getItem(1);
		assertEquals("美食", food.getName());
		String channelid = String.valueOf(food.getChannelid());
		List<String> first = titles(TestSupport.post("/api/channel_ugc_list.do", "token", me.token, "channelid", channelid, "limit", "6"));
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, food.getChannelid());
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		ChannelUgcActivity channel = Robolectric.buildActivity(ChannelUgcActivity.class, open).setup().get();
		ListView grid = (ListView) channel.findViewById(R.id.channel_ugc_list_view);
		TestSupport.waitFor(() -> cells(grid).equals(first));

		long fresh = TestSupport.newPost(author, "新菜", "美食");
		List<String> all = titles(TestSupport.post("/api/channel_ugc_list.do", "token", me.token, "channelid", channelid, "limit", "12"));
		Browse.pull((SwipeRefreshLayout) channel.findViewById(R.id.channel_list_refreshable_view));
		TestSupport.waitFor(() -> cells(grid).get(0).equals("新菜"));
		Browse.scrollToEnd(grid);
		TestSupport.waitFor(() -> cells(grid).equals(all));
		String visits = TestSupport.post("/api/channel_list.do", "token", me.token).getAsJsonArray("data").get(1).getAsJsonObject()
				.get("accesscount").getAsString();
		TestSupport.waitFor(() -> ((TextView) channel.findViewById(R.id.tv_channel_accesscount)).getText().toString().equals(visits));

		grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid).findViewById(R.id.channel_left_ugc_item_layout).performClick();
		TestSupport.waitFor(() -> shadowOf(channel).peekNextStartedActivity() != null);
		Intent detail = shadowOf(channel).getNextStartedActivity();
		assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(fresh, detail.getLongExtra("ugcid", -1));

		// Back hands the channels with their new counts to the gallery.
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(channel.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		View foodCell = gallery.getAdapter().getView(1, null, gallery);
		assertEquals(visits, ((TextView) foodCell.findViewById(R.id.tv_channel_accesscount)).getText().toString());
	}

	@Test
	public void searchSuggestsKeywordsShowsResultsOrNoneAndBackClosesIt() {
		TestSupport.User author = TestSupport.newUser("作者");
		long rain = TestSupport.newPost(author, "窗外", "雨夜钢琴");
		TestSupport.User me = TestSupport.newUser("我");
		MainActivity main = openDiscover(me);
		main.findViewById(R.id.channel_sertch_imgbth).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.fragment_channel_new_title).getVisibility());
		View search = tab(main, SearchFragment.class);
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.search_ugc_keywords);

		box.setText("雨夜");
		TestSupport.waitFor(() -> box.isPopupShowing());
		assertEquals("雨夜钢琴", box.getAdapter().getItem(0));
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		TestSupport.waitFor(() -> Browse.shown(list).equals(java.util.Collections.singletonList(rain)));

		box.setText("没有这种声音");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> search.findViewById(R.id.find_no_result_layout).getVisibility() == View.VISIBLE);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FindFragmentChannel.isSearch);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_channel_new_title).getVisibility());
		assertFalse(search.isShown());
		assertEquals("", box.getText().toString());
	}
}
