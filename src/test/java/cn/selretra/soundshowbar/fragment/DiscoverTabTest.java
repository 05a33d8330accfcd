/*
 * Robolectric tests of MainActivity's Discover tab: the latest posts list, a channel's two-column
 * grid and keyword search. Each test seeds users and posts through TestSupport, starts
 * MainActivity signed in as a fresh user through Browse, and drives the screen. What the screen
 * shows is then compared with the server's own answer to the same request, fetched with
 * TestSupport.post. Loading is asynchronous, so each check waits on a condition through
 * TestSupport.waitFor instead of asserting at once. Screens started from an activity are read back
 * from its shadow and built by hand.
 */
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
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void latestTabShowsNewestPostsThenRefreshesAndLoadsMore() {
		TestSupport.User author = TestSupport.user("作者");
		// Eleven posts are more than the ten-post first page asked for below, so the list still
		// has something to load at the end.
		for (int i = 0; i < 11; i++) {
			TestSupport.newPost(author, "最新" + i);
		}
		TestSupport.User me = TestSupport.user("我");
		MainActivity main = Browse.start(me).get();
		ListView list = Browse.openLatest(main);
		// The expected first page is the server's answer for limit 10 as this user, so the order
		// checked is the server's rather than the loop's.
		List<Long> newest = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "limit", "10"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(newest));

		// A post made after the list has loaded is expected at the top once the pull refreshes the
		// list.
		long newer = TestSupport.newPost(author, "刚发的");
		Browse.pull((SwipeRefreshLayout) Browse.discover(main, FindFragment.class).findViewById(R.id.find_ugc_refreshable_view));
		TestSupport.waitFor(() -> Browse.shown(list).get(0) == newer);

		Browse.scrollToEnd(list);
		// Scrolling to the end loads the next page, so the list is compared with a single request
		// of limit 20: the two pages of ten, joined in order.
		List<Long> more = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "limit", "20"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(more));
	}

	/** The titles that the channel's grid shows, row by row, left cell first. */
	private static List<String> cells(ListView grid) {
		List<String> titles = new ArrayList<String>();
		// The bounds skip header and footer views; each adapter row holds two grid cells.
		for (int i = grid.getHeaderViewsCount(); i < grid.getAdapter().getCount() - grid.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row from its current data, so
			// the result does not depend on what is on screen.
			View row = grid.getAdapter().getView(i, null, grid);
			for (int id : new int[] { R.id.channel_left_ugc_item_title, R.id.channel_right_ugc_item_title }) {
				// A cell counts only if its parent layout is visible, so a hidden cell adds no
				// stale title.
				if (((View) row.findViewById(id).getParent()).getVisibility() == View.VISIBLE) {
					titles.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
		}
		return titles;
	}

	/**
	 * Collects each data element's title in the server's order, to compare with cells().
	 */
	private static List<String> titles(JsonObject answer) {
		List<String> titles = new ArrayList<String>();
		for (JsonElement e : answer.getAsJsonArray("data")) {
			titles.add(e.getAsJsonObject().get("title").getAsString());
		}
		return titles;
	}

	@Test
	public void channelOpensItsPostsWhichRefreshLoadMoreAndOpenTheirDetail() {
		TestSupport.User author = TestSupport.user("作者");
		// Seven food-channel posts are more than the six-post first page below (three grid rows of
		// two), leaving one post for loading more.
		for (int i = 0; i < 7; i++) {
			TestSupport.newPost(author, "美食" + i, "美食");
		}
		TestSupport.User me = TestSupport.user("我");
		MainActivity main = Browse.start(me).get();
		Browse.tapAndSettle(main, R.id.main_tab_find);
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery);
		// The test relies on the channel list reaching four entries, with the food channel at
		// index 1.
		TestSupport.waitFor(() -> gallery.getAdapter().getCount() == 4);
		ChannelModel food = (ChannelModel) gallery.getAdapter().getItem(1);
		assertEquals("美食", food.getName());
		String channelid = String.valueOf(food.getChannelid());
		List<String> first = titles(TestSupport.post("/api/channel_ugc_list.do", "token", me.token, "channelid", channelid, "limit", "6"));
		// Position 1 plus the channel id as the row id is what a tap on that gallery cell would
		// pass.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, food.getChannelid());
		Intent open = Browse.started(main);
		// Robolectric does not run the started intent, so the channel screen is built from it by
		// hand while main stays behind.
		ChannelUgcActivity channel = Robolectric.buildActivity(ChannelUgcActivity.class, open).setup().get();
		ListView grid = (ListView) channel.findViewById(R.id.channel_ugc_list_view);
		TestSupport.waitFor(() -> cells(grid).equals(first));

		long fresh = TestSupport.newPost(author, "新菜", "美食");
		// Fetched after the new post, so limit 12 covers the eight channel posts made here, with
		// room to spare.
		List<String> all = titles(TestSupport.post("/api/channel_ugc_list.do", "token", me.token, "channelid", channelid, "limit", "12"));
		Browse.pull((SwipeRefreshLayout) channel.findViewById(R.id.channel_list_refreshable_view));
		TestSupport.waitFor(() -> cells(grid).get(0).equals("新菜"));
		Browse.scrollToEnd(grid);
		TestSupport.waitFor(() -> cells(grid).equals(all));
		// The food channel's visit count from the server, as text; the channel header shows it,
		// and after Back the gallery cell must show it too.
		String visits = TestSupport.post("/api/channel_list.do", "token", me.token).getAsJsonArray("data").get(1).getAsJsonObject()
				.get("accesscount").getAsString();
		TestSupport.waitFor(() -> ((TextView) channel.findViewById(R.id.tv_channel_accesscount)).getText().toString().equals(visits));

		// The newest post, fresh, fills the left cell of the first data row, so its detail intent
		// must carry that id.
		grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid).findViewById(R.id.channel_left_ugc_item_layout).performClick();
		Intent detail = Browse.started(channel);
		assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(fresh, detail.getLongExtra("ugcid", -1));

		// Back hands the channels with their new counts to the gallery.
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(channel.isFinishing());
		// Results are delivered by hand: main receives the code and intent that the channel set
		// before finishing.
		shadowOf(main).receiveResult(open, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
		View foodCell = gallery.getAdapter().getView(1, null, gallery);
		assertEquals(visits, ((TextView) foodCell.findViewById(R.id.tv_channel_accesscount)).getText().toString());
	}

	@Test
	public void searchSuggestsKeywordsShowsResultsOrNoneAndBackClosesIt() {
		TestSupport.User author = TestSupport.user("作者");
		// The post's third argument is the keyword that search and suggestions are checked against
		// below.
		long rain = TestSupport.newPost(author, "窗外", "雨夜钢琴");
		TestSupport.User me = TestSupport.user("我");
		MainActivity main = Browse.start(me).get();
		// Only part of the keyword is typed; the suggestion popup must offer the full keyword as
		// its first item.
		AutoCompleteTextView box = (AutoCompleteTextView) Browse.openSearch(main, "雨夜");
		// While search is open, the channel title bar is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_channel_new_title).getVisibility());
		View search = Browse.discover(main, SearchFragment.class);
		TestSupport.waitFor(() -> box.isPopupShowing());
		assertEquals("雨夜钢琴", box.getAdapter().getItem(0));
		// The keyboard's search action runs the search; only the post made here is expected in the
		// results.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) search.findViewById(R.id.list_view);
		TestSupport.waitFor(() -> Browse.shown(list).equals(java.util.Collections.singletonList(rain)));

		// A keyword that no post carries leaves the results empty and shows the no-result layout
		// instead.
		box.setText("没有这种声音");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> search.findViewById(R.id.find_no_result_layout).getVisibility() == View.VISIBLE);

		// Back leaves search: the static search flag is cleared, the title bar returns, the search
		// view hides, and the box is emptied for the next search.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(FindFragmentChannel.isSearch);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_channel_new_title).getVisibility());
		assertFalse(search.isShown());
		assertEquals("", box.getText().toString());
	}

	@Test
	public void searchLoadsMoreResultsOfTheSameKeyword() {
		TestSupport.User author = TestSupport.user("作者");
		for (int i = 0; i < 11; i++) {
			TestSupport.newPost(author, "溪流" + i, "山间溪流");
		}
		// A post found by searching its own title, so the first search fits within a single page.
		TestSupport.newPost(author, "别的");
		TestSupport.User me = TestSupport.user("我");
		MainActivity main = Browse.start(me).get();
		ListView list = Browse.search(main, "别的");
		// Limit 20 is more than this search's results need, so the whole result is expected on the
		// first page.
		List<Long> other = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "keywords", "别的", "limit", "20"));
		TestSupport.waitFor(() -> Browse.shown(list).equals(other));
		// another keyword typed and the list pulled: its further pages follow that keyword
		View search = Browse.discover(main, SearchFragment.class);
		((TextView) search.findViewById(R.id.search_ugc_keywords)).setText("山间溪流");
		Browse.pull((SwipeRefreshLayout) search.findViewById(R.id.find_ugc_refreshable_view));
		List<Long> found = Browse.ids(TestSupport.post("/api/discover_ugcs.do", "token", me.token, "keywords", "山间溪流", "limit", "20"));
		// After the pull only the first ten of the eleven matches show. The eleventh arrives at
		// the end of the list, which proves that loading more follows the newly typed keyword.
		TestSupport.waitFor(() -> Browse.shown(list).equals(found.subList(0, 10)));
		Browse.scrollToEnd(list);
		TestSupport.waitFor(() -> Browse.shown(list).equals(found));
	}
}
