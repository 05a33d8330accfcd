/*
 * Shows the image paths passed in the data string-list extra as a grid and returns the path the
 * user picks. ChildAdapter is given this activity and the grid; selectLocalImagePath finishes with
 * result 16 and the path, while the back option finishes with result 1 and no data.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.GridView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.ChildAdapter;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.ToastUtils;

import java.util.List;

public class ShowLocalPictureActivity extends BaseActivity{
	public static final String TAG = "ShowLocalPictureActivity";
	Context context;
	Resources res;
	List<String> list;
	GridView mGridView;
	ChildAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_local_picture);
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void initData(){
		context = this;
		res = getResources();
		// The caller's paths under the data key; the grid shows exactly this list.
		list = getIntent().getStringArrayListExtra("data");
		ExitActivity.getInstance().addMapActivityInMapActivity("ShowLocalPictureActivity", this);
	}
	public void initView(){
		initActionBarForLeftImageOptionAndTitle("选择图片", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				// Result 1 with no data marks a back-out, distinct from the 16 sent on a pick;
				// both use the same slide animation.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		mGridView = (GridView)findViewById(R.id.child_image_grid);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}
	public void selectLocalImagePath(int position){
		// Guards a stale position, e.g. position 5 with only 5 paths shows a toast and keeps the
		// screen open.
		if(position < 0 || position >= list.size()){
			ToastUtils.showShort(context, "图片已失效");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("selected_local_image_path", list.get(position));
		// Result 16 with the path under selected_local_image_path is what the caller gets on a
		// pick.
		setResult(16, intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
