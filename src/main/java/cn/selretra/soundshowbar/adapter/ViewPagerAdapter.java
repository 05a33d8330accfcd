/*
 * A pager adapter over a fixed list of inflated views. It adds a view to the container when the
 * page is instantiated and removes it when destroyed. On the last page, the enter button stores
 * false under "isFirstIn" plus the app version name, starts MainActivity and calls ExitActivity's
 * exit.
 */
package cn.selretra.soundshowbar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.MainActivity;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;

/**
 * The guide's pages. The last page's button records the guide as seen for this version and enters
 * the app.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public ViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's View as its key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// The listener is set each time the last page is instantiated, and setting it again just
		// replaces it.
		if (position == views.size() - 1) {
			view.findViewById(R.id.guide_enter_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goHome();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	private void goHome() {
		// commit writes the preference synchronously before the activity changes.
		activity.getSharedPreferences("configs_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn" + SystemInfoUtils.getAppVersionName(activity), false).commit();
		activity.startActivity(new Intent(activity, MainActivity.class));
		ExitActivity.getInstance().exit();
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
