package cn.selretra.soundshowbar.fragment;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import static org.robolectric.Shadows.shadowOf;

/** What the browsing tests share: reading a post list as shown, and the user's gestures on it. */
final class Browse {

	private Browse() {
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
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
