/*
 * Shows a static layout under an untitled action bar whose back button finishes the activity with
 * result code 1 and a slide-out animation.
 */
package cn.selretra.soundshowbar.activity;

import android.os.Bundle;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;

public class UGCDisappearActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_disapper);
		initActionBarForLeftImageOptionAndTitle("", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
            @Override
            public void onClick() {
            	// Result code 1 is the same plain-back code the tag screen returns, with no data
            	// attached.
            	UGCDisappearActivity.this.setResult(1);
                UGCDisappearActivity.this.finish();
                UGCDisappearActivity.this.overridePendingTransition(R.anim.slide_left_in,
                		R.anim.slide_right_out);
            }
        });
	}

}
