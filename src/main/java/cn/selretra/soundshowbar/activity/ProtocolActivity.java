/*
 * Shows the user agreement in a WebView, loading the page only when the network is available and
 * otherwise showing a toast over an empty view. The action bar back arrow finishes the screen with
 * the reverse slide, and the screen is registered in ExitActivity's map under TAG.
 */
package cn.selretra.soundshowbar.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

/**
 * 
 * @Title：ProtocolActivity.java
 * @Description：用户使用协议展示页面
 */
public class ProtocolActivity extends BaseActivity {
	private static final String TAG = "ProtocolActivity";
	private static final String ACTION_BAR_TITLE = "一声用户使用协议";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initView();
	}

	private void initView() {
		WebView wv;
		wv = (WebView) findViewById(R.id.wv);
		// Without a network the page is never requested, and nothing reloads it once the
		// connection returns.
		if (!HttpUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, getResources().getString(R.string.network_invalid));
		} else {
			wv.loadUrl("http://www.vendor.example/UserAgreement.html");
		}
		// Closing uses slide_left_in/slide_right_out, the reverse of the slide used to open
		// screens elsewhere.
		this.initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon, R.drawable.action_bar_back_selector, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				ProtocolActivity.this.finish();
				ProtocolActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}

		});
		this.setHeaderLayout(this.getResources().getColor(R.color.color_F5F5F5));
		this.setHeaderTitleColor(this.getResources().getColor(R.color.black));
		// Registered by TAG in the map, unlike LoginOptionActivity, which goes into ExitActivity's
		// list.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, ProtocolActivity.this);
	}
}
