/*
 * Keeps a process-wide registry of open activities, plus a separately set top activity. Activities
 * are held both in an insertion-ordered list and in a map keyed by a string tag. Screens register
 * themselves, and exit() or exclusiveExit() later finish them in bulk. Those calls do not empty
 * either collection.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExitActivity extends Application {
	private static ExitActivity INSTANCE;
	private Activity topActivity;
	private List<Activity> listActivity = new LinkedList<Activity>();
	private Map<String, Activity> mapActivity = new HashMap<String, Activity>();

	/**
	 * Lazily creates the shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static ExitActivity getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ExitActivity();
		}
		return INSTANCE;
	}

	/**
	 * 设置当前最顶层的activity对象
	 * 
	 * @param topActivity
	 */
	public void setTopActivity(Activity topActivity) {
		this.topActivity = topActivity;
	}

	/**
	 * 获取当前最顶层的activity对象
	 * 
	 * @return
	 */
	public Activity getTopActivity() {
		return this.topActivity;
	}

	public int getListActivtySize() {
		return listActivity.size();
	}

	public int getMapListSize() {
		return mapActivity.size();
	}

	public void pushActivityInListActivtiy(Activity activity) {
		listActivity.add(activity);
	}

	public Activity popActivityInListActivity() {
		// Returns the most recently pushed activity, or null when the list is empty; the entry
		// stays in the list.
		return (listActivity.size() > 0) ? listActivity
				.get(getListActivtySize() - 1) : null;
	}

	public void addMapActivityInMapActivity(String tag, Activity activity) {
		// A second put with the same tag replaces the earlier activity.
		mapActivity.put(tag, activity);
	}

	public Activity getMapActivtiy(String tag) {
		return mapActivity.get(tag);
	}

	/**
	 * 移除指定的ACTIVTY对象
	 * 
	 * @param tag
	 */
	public void removeActivity(String tag) {
		// A live activity is only finished here; its entry is dropped on a later call, once
		// isDestroyed() reports true.
		if (mapActivity.get(tag) != null) {
			if (!mapActivity.get(tag).isDestroyed()) {
				mapActivity.get(tag).finish();
			} else {
				mapActivity.remove(tag);
			}
		}
	}

	/**
	 * 结束所有的Activty
	 */
	public void exit() {
		for (Activity activity : listActivity) {
			if (activity != null) {
				if (!activity.isDestroyed()) {
					activity.finish();
				}
			}
		}
		Set<String> set = mapActivity.keySet();
		// Entries whose activity is already destroyed are skipped and nothing is removed, so
		// getMapActivtiy(tag) still returns a finished activity afterwards.
		for (String key : set) {
			if (mapActivity.get(key) != null) {
				if (!mapActivity.get(key).isDestroyed()) {
					mapActivity.get(key).finish();
				}
			}
		}
	}

	// 排除指定的按照tag来存储的Activity，其他的都销毁。
	public void exclusiveExit(String tag) {
		Set<String> set = mapActivity.keySet();
		for (String key : set) {
			// tag must be non-null, since equals is called on it; map entries other than tag are
			// finished without a destroyed check, and every listed activity is finished too.
			if (!tag.equals(key)) {
				if (mapActivity.get(key) != null) {
					mapActivity.get(key).finish();
				}
			}
		}
		for (Activity activity : listActivity) {
			if (activity != null) {
				if (!activity.isDestroyed()) {
					activity.finish();
				}
			}
		}
	}
}
