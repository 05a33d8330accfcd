/*
 * A static about screen: the back arrow returns result 1 and finishes, and tapping the forum row
 * opens EnterBbsActivity with a slide animation.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;

import java.lang.ref.WeakReference;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "AboutUsActivity";
	Context context;
	RelativeLayout enterbbsLayout;
	RelativeLayout enterofficalWebLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initData();
		initView();
	}

	/**
	 * Only stores the context, which onClick uses as the Intent source.
	 */
	protected void initData() {
		context = this;
	}

	protected void initView() {
		
		initActionBarForLeftImageOptionAndTitle(
				"关于我们",
				R.drawable.back_icon,
				-1, new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						// Result code 1 tells the caller the user left by the back arrow, as in
						// the other screens that use this header.
						AboutUsActivity.this.setResult(1);
						finish();
					}
				});
		setHeaderTitleColor(Color.rgb(0, 0, 0));

		enterbbsLayout = (RelativeLayout) findViewById(R.id.enter_bbs_layout);

		enterbbsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_bbs_layout:
			Intent bbsIntent = new Intent(context, EnterBbsActivity.class);
			startActivity(bbsIntent);
			// The new screen slides in from the right while this one slides out to the left.
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		}
	}
	
	/**
	 * Holds the activity weakly and passes messages to the base Handler only while it still
	 * exists; it defines no message codes of its own.
	 */
	static class InComingHandler extends Handler {

		private WeakReference<AboutUsActivity> mActivity;

		public InComingHandler(AboutUsActivity activity) {
			mActivity = new WeakReference<AboutUsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutUsActivity theActivity = mActivity.get();
			if (theActivity != null) {
				super.handleMessage(msg);
			}
		}
	}
}
