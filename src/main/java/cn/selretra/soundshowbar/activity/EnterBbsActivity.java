/*
 * Screen that is only a WebView filling the window. It loads a fixed forum page when a network is
 * available; otherwise it shows the network-invalid toast and leaves the view blank. The screen
 * registers itself so ExitActivity can finish it.
 */
package cn.selretra.soundshowbar.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

public class EnterBbsActivity extends BaseActivity {
	private static final String BbsUrl = "http://m.vendor.example/portal.php?mod=list&catid=7&mobile=2";
	private static final String TAG = "EnterBbsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wView = new WebView(EnterBbsActivity.this);
		setContentView(wView);	
		if(HttpUtils.isNetworkAvailable(EnterBbsActivity.this) ){
			wView.loadUrl(BbsUrl);	
		}else{
			ToastUtils.showShort(EnterBbsActivity.this, getResources().getString(R.string.network_invalid));
		}
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}
}
