/*
 * Shows a three-page swipeable guide built from inflated layouts that are handed to a
 * ViewPagerAdapter. It also registers itself with ExitActivity so that bulk exits can finish it.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// 使用ViewPager实现滑动动画功能的页卡示例
public class GuideActivity extends Activity {
	private static final String TAG = "GuideActivity";
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_guide);
		initViews();
	}

	// 对页卡进行初始化
	private void initViews() {
		// Pushed onto the list so exit() and exclusiveExit() finish it; it is also mapped under
		// TAG below, so exit() can call finish on it from both collections.
		ExitActivity.getInstance().pushActivityInListActivtiy(this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 实例化ArrayList,并把viewpager的切换视图加进去
		views = new ArrayList<View>();
		// Pages appear in the order they are added: one, two, then three.
		views.add(LayoutInflater.from(this).inflate(
				R.layout.viewpager_guide_one, null));
		views.add(LayoutInflater.from(this).inflate(
				R.layout.viewpager_guide_two, null));
		views.add(LayoutInflater.from(this).inflate(
				R.layout.viewpager_guide_three, null));
		vpAdapter = new ViewPagerAdapter(views, this);
		vp.setAdapter(vpAdapter);
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}
}
