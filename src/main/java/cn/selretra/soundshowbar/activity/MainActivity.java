/*
 * Hosts four tab fragments in main_contents, plus a publish button that starts
 * UGCTakePhotoActivity. setTabSelection recolours the labels and hides every other fragment. It
 * creates the chosen fragment on its first selection and only shows it afterwards, so each tab
 * fragment lives as long as the activity. A receiver, registered in onCreate and unregistered in
 * onDestroy, toasts the upload state. Results from detail screens are sent by request code to the
 * tab fragment that asked. A back press while the find tab is searching closes the search first.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.fragment.FindFragmentChannel;
import cn.selretra.soundshowbar.fragment.HomeFragment;
import cn.selretra.soundshowbar.fragment.MessageFragment;
import cn.selretra.soundshowbar.fragment.PersonFragment;
import cn.selretra.soundshowbar.fragment.subfragment.ChannelFragment;
import cn.selretra.soundshowbar.fragment.subfragment.FindFragment;
import cn.selretra.soundshowbar.fragment.subfragment.HomeFollowFragment;
import cn.selretra.soundshowbar.fragment.subfragment.HomeHotFragment;
import cn.selretra.soundshowbar.fragment.subfragment.PrivateSessionFragment;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面：首页、发现、发布、消息、我。Tabs are made lazily and then only hidden or shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "MainActivity";

	private TextView[] tabLabels;
	/**
	 * Index 0 is home, 1 find, 2 message and 3 person, the same order as tabLabels. Each slot
	 * stays null until its tab is first selected.
	 */
	private Fragment[] fragments = new Fragment[4];
	private FragmentManager fragmentManager;
	private Resources mRes;

	/** UGCSendService tells the state of an upload through this broadcast. */
	private BroadcastReceiver sendStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0. It and any state other than 2, 3 or 4 show no toast.
			switch (intent.getIntExtra("ugc_send_state", 0)) {
				case 2:
					ToastUtils.showShort(context, "正在发布…");
					break;
				case 3:
					ToastUtils.showShort(context, "发布成功");
					break;
				case 4:
					ToastUtils.showShort(context, "发布失败，已存入草稿箱");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
		mRes = getResources();
		fragmentManager = getFragmentManager();
		tabLabels = new TextView[] { (TextView) findViewById(R.id.main_tab_home), (TextView) findViewById(R.id.main_tab_find),
				(TextView) findViewById(R.id.main_tab_message), (TextView) findViewById(R.id.main_tab_person) };
		for (TextView label : tabLabels) {
			label.setOnClickListener(this);
		}
		findViewById(R.id.main_tab_publish).setOnClickListener(this);
		// Because it is registered here and unregistered in onDestroy, the toasts keep coming
		// while other activities, such as UGCTakePhotoActivity, sit on top.
		registerReceiver(sendStateReceiver, new IntentFilter("ugc_send_state_broad_action"));
		// Opening on the home tab also creates its fragment through the null branch below.
		setTabSelection(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sendStateReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Relies on tabLabels and fragments having the same length and order.
			tabLabels[i].setTextColor(mRes.getColor(i == index ? R.color.color_F47564 : R.color.color_64727F));
			// Hiding every created fragment other than the target leaves at most one visible.
			if (fragments[i] != null && i != index) {
				transaction.hide(fragments[i]);
			}
		}
		if (fragments[index] == null) {
			// Index 0 builds HomeFragment, 1 FindFragmentChannel, 2 MessageFragment and 3
			// PersonFragment.
			fragments[index] = index == 0 ? HomeFragment.newInstance(index) : index == 1 ? new FindFragmentChannel()
					: index == 2 ? new MessageFragment() : PersonFragment.newInstance(index);
			transaction.add(R.id.main_contents, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		// commit only schedules the change, and the fragment manager applies it later on the main
		// thread.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_tab_home:
				setTabSelection(0);
				break;
			case R.id.main_tab_find:
				setTabSelection(1);
				break;
			case R.id.main_tab_publish:
				startActivity(new Intent(this, UGCTakePhotoActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.main_tab_message:
				setTabSelection(2);
				break;
			case R.id.main_tab_person:
				setTabSelection(3);
				break;
		}
	}

	/**
	 * The tabs start the detail screens from this activity, so their results come here and go on to
	 * the tab that asked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Detail results carry the models that were changed. Home and follow request codes go to
		// fragment 0, and the find request code goes to fragment 1.
		if (resultCode == UGCDetailActivity.UGCDETAIL_RESULT_CODE && data != null) {
			List<UGCInfoModel> models = (List<UGCInfoModel>) data.getSerializableExtra(UGCDetailActivity.OPERATION_UGC_MODELS);
			if (requestCode == HomeHotFragment.HOME_REQUEST_CODE || requestCode == HomeFollowFragment.FOLLOW_REQUEST_CODE) {
				((HomeFragment) fragments[0]).notifyUgcDataChange(requestCode, models);
			} else if (requestCode == FindFragment.FIND_REQUEST_CODE) {
				((FindFragmentChannel) fragments[1]).notifyUgcDataChange(requestCode, models);
			}
		} else if (requestCode == ChannelFragment.CHANNEL_REQUEST_CODE && resultCode == ChannelUgcActivity.RESULT_CODE && data != null) {
			((FindFragmentChannel) fragments[1]).notifyUgcDataChange((List<ChannelModel>) data.getSerializableExtra(ChannelUgcActivity.CHANNEL_MODELS));
		} else if (requestCode == PrivateSessionFragment.REQUEST_CODE && fragments[2] != null) {
			((MessageFragment) fragments[2]).refreshPrivateSessions();
		} else if (requestCode == 10103) {
			// This branch comes last, so it is reached only when no earlier request code matched.
			Tencent.onActivityResultData(requestCode, resultCode, data, new ThridPartyAction(null, this, this).getTencentShareListener());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// isSearch is a static flag on FindFragmentChannel. Returning true consumes the back
		// press, so it closes the search view instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && FindFragmentChannel.isSearch && fragments[1] != null) {
			((FindFragmentChannel) fragments[1]).finishSearchView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
