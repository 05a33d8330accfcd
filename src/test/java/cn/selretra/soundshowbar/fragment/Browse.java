package cn.selretra.soundshowbar.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.TestSupport;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.SearchFragment;

import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests share: the way to each list from the app's start, reading a list as shown, and the user's gestures on it. */
public final class Browse {

	private Browse() {
	}

	/** Signs the user in, with the profile that the app's login stores, and starts the app. */
	static ActivityController<MainActivity> start(TestSupport.User me) {
		TestSupport.signInWithProfile(me);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** A tab that the Discover tab holds, as shown. */
	static View discover(MainActivity main, Class<? extends Fragment> type) {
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

	static void tapAndSettle(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens Discover's latest tab; returns its list. */
	static ListView openLatest(MainActivity main) {
		tapAndSettle(main, R.id.main_tab_find);
		tapAndSettle(main, R.id.tab_news_type_part);
		return (ListView) discover(main, FindFragment.class).findViewById(R.id.list_view);
	}

	/** Opens the search from Discover and types the keyword; returns the search's box. */
	static EditText openSearch(MainActivity main, String keyword) {
		tapAndSettle(main, R.id.main_tab_find);
		tapAndSettle(main, R.id.channel_sertch_imgbth);
		EditText box = (EditText) discover(main, SearchFragment.class).findViewById(R.id.search_ugc_keywords);
		box.setText(keyword);
		return box;
	}

	/** Searches a keyword; returns the list of results. */
	static ListView search(MainActivity main, String keyword) {
		openSearch(main, keyword).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) discover(main, SearchFragment.class).findViewById(R.id.list_view);
	}

	static ListView hot(MainActivity main) {
		return (ListView) main.findViewById(R.id.hot_ugc_refreshable_view).findViewById(R.id.list_view);
	}

	/** Opens Home's following tab; returns its list. */
	static ListView openFollowing(MainActivity main) {
		tapAndSettle(main, R.id.main_tab_home);
		tapAndSettle(main, R.id.tab_follow_type_part);
		return (ListView) main.findViewById(R.id.follow_ugc_refreshable_view).findViewById(R.id.list_view);
	}

	/** The post ids that the list shows, in order (header and footer left out). */
	static List<Long> shown(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UGCInfoModel) {
				ids.add(((UGCInfoModel) adapter.getItem(i)).getUgcid());
			}
		}
		return ids;
	}

	/** Waits for the list to show posts; returns the first. */
	static long first(ListView list) {
		TestSupport.waitFor(() -> !shown(list).isEmpty());
		return shown(list).get(0);
	}

	/** The post ids of a server answer, in order. */
	static List<Long> ids(JsonObject answer) {
		List<Long> ids = new ArrayList<Long>();
		for (JsonElement e : answer.getAsJsonArray("data")) {
			ids.add(e.getAsJsonObject().get("id").getAsLong());
		}
		return ids;
	}

	/** The list position (header counted) of a post. */
	static int position(ListView list, long ugcid) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UGCInfoModel && ((UGCInfoModel) adapter.getItem(i)).getUgcid() == ugcid) {
				return i;
			}
		}
		throw new AssertionError("post " + ugcid + " not shown");
	}

	/** The row of a post as the list draws it now. */
	static View row(ListView list, long ugcid) {
		return list.getAdapter().getView(position(list, ugcid), null, list);
	}

	/** Taps the row of a post. */
	static void tap(ListView list, long ugcid) {
		int position = position(list, ugcid);
		list.performItemClick(row(list, ugcid), position, list.getAdapter().getItemId(position));
	}

	/** Pulls the list down far enough to refresh, and waits the second that the lists wait before they ask. */
	static void pull(SwipeRefreshLayout refresh) {
		try {
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls the list to its end, lets it come to rest there and waits a second. */
	public static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for the screen that the activity starts, and takes it off the activity's record. */
	static Intent started(Activity activity) {
		return startedForResult(activity, false).intent;
	}

	/** Waits for the screen that the activity starts for a result, and takes it off the activity's record. */
	static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		return startedForResult(activity, true);
	}

	private static ShadowActivity.IntentForResult startedForResult(Activity activity, boolean forResult) {
		ShadowActivity shadow = shadowOf(activity);
		TestSupport.waitFor(() -> forResult ? shadow.peekNextStartedActivityForResult() != null : shadow.peekNextStartedActivity() != null);
		Intent intent = shadow.getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
		if (started != null && started.intent.filterEquals(intent)) {
			return shadow.getNextStartedActivityForResult();
		}
		return new ShadowActivity.IntentForResult(intent, -1, null);
	}
}
