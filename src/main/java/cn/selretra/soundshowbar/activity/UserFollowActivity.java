/*
 * Shows the list of users that one user follows, with that user's id taken from the intent extra
 * "userid", and lets the viewer follow or unfollow each one. onResume starts a full refresh (oType
 * 1) behind a modal progress dialog. Scrolling to the end of a list of more than nine rows starts
 * a delayed load-more (oType 2) that appends the next page of 15. Network callbacks post delayed
 * messages to IncomingHandler, which hides the footer or dismisses the dialog. A relogin failure
 * sends message 1000, which clears the stored login and returns to the login screen.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UserFollowAdapter;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.UserRelationListEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserFollowActivity extends BaseActivity implements AbsListView.OnScrollListener {

	public static final String TAG = "UserFollowActivity";

	protected static final int EVENT_REQUEST_FOCUS_DATA = 0x0001;

	/**
	 * Posted by onScrollStateChanged one second after the end of the list is reached; the handler
	 * answers it with getFollowListDS(2).
	 */
	protected static final int EVENT_LOAD_MORE_FOCUS_DATA = 0x0002;

	/**
	 * Posted when a load-more ends, whether it succeeds, fails or finds no network, so the handler
	 * hides the footer through footOption.
	 */
	protected static final int EVENT_FOLLOW_DATA_FINISH = 0x0003;

	/**
	 * Posted when a full refresh ends so the handler dismisses mDealDialog.
	 */
	protected static final int EVENT_FOLLOW_DATA_DIALOG_FINISH = 0x0004;

	Context context;

	/**
	 * List position of the last visible row, which counts the footer as a position;
	 * onScrollStateChanged compares it with the adapter count to detect the end of the list.
	 */
	int lastItemVisableIndex;

	ListView mListView;

	LinearLayout mFooterLayout;

	ProgressBar mFooterPb;

	TextView mFooterTv;

	UserFollowAdapter adapter;

	/**
	 * The same list object is handed to the adapter, so every update clears or adds to it in place
	 * and then notifies the adapter.
	 */
	List<UserInfoModel> followUserInfoList;

	Handler mHandler;

	/**
	 * Set to 1 on the first relogin failure so message 1000 is sent at most once; nothing resets
	 * it.
	 */
	int flag = 0;

	UserInfoBiz userInfoBiz;

	/**
	 * True while a load-more is pending, which blocks further triggers until footOption clears it.
	 */
	boolean isDivider = false;

	Dialog mDealDialog;

	/**
	 * Stays -1 when the intent lacks the extra; when it equals the last logged-in user id, rows
	 * come from the local database.
	 */
	long uid;
	
	private ImageView noFollowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_follow);
		// initData runs first because initView uses context and followUserInfoList.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so changes made on PersonInfoActivity appear
		// after coming back.
		getFollowListDS(1);
		super.onResume();
	}

	protected void initData() {
		context = this;
		uid = getIntent().getLongExtra("userid", -1);
		mHandler = new IncomingHandler(this);
		userInfoBiz = new UserInfoBiz(context);
		// For the viewer's own list the first 15 cached rows are shown at once, before the network
		// refresh; for other users the list stays null until initView creates it.
		if (uid == PreferencesUtils.getLastLoginUserId(context)) {
			followUserInfoList = userInfoBiz.getFollowUserInfoListDB(uid, 0, 15);
		}
		mDealDialog = new CustomProgressDialog(context);
		// The dialog cannot be cancelled by the user; only EVENT_FOLLOW_DATA_DIALOG_FINISH
		// dismisses it.
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
		// Registers with ExitActivity so that exit() in message 1000 can finish this screen.
		ExitActivity.getInstance().addMapActivityInMapActivity("UserFollowActivity", this);
	}

	@SuppressLint("InflateParams")
	public void initView() {
		initActionBarForLeftImageOptionAndTitle("关注", R.drawable.back_icon, -1,
				new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						UserFollowActivity.this.setResult(1);
						UserFollowActivity.this.finish();
					}
				});
		setHeaderLayout(Color.rgb(255, 255, 255));
		setHeaderTitleColor(Color.rgb(0, 0, 0));

		mListView = (ListView) findViewById(R.id.follow_listview);
		// Inflated without a parent, which is why the lint warning is suppressed.
		mFooterLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.footer, null);
		mFooterPb = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.btMore);
		mListView.addFooterView(mFooterLayout);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has no user behind it
				if (position >= followUserInfoList.size()) {
					return;
				}
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("assign_user_id", followUserInfoList.get(position).getUid());
				intent.putExtra("assign_user_uname", followUserInfoList.get(position).getUsername());
				intent.putExtra("exit_code", 153);
				context.startActivity(intent);
				((Activity) (context)).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});

		// The list must be non-null before the adapter is built, because the adapter keeps this
		// exact object.
		if (followUserInfoList == null) {
			followUserInfoList = new ArrayList<UserInfoModel>();
		}
		adapter = new UserFollowAdapter(this, context, followUserInfoList);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);

		// The footer stays hidden until a load-more is triggered.
		mFooterLayout.setVisibility(View.GONE);
		mFooterPb.setVisibility(View.GONE);
		mFooterTv.setVisibility(View.GONE);
		
		noFollowView = (ImageView) findViewById(R.id.no_one_follow_iv);
	}

	public void footOption() {
		// Clearing this lets the next scroll to the end start another load-more.
		isDivider = false;
		mFooterLayout.setVisibility(View.GONE);
		mFooterPb.setVisibility(View.GONE);
		mFooterTv.setVisibility(View.GONE);
	}

	/**
	 * oType 1 replaces the list and shows the dialog, and oType 2 appends the next page. Offline,
	 * only oType 2 posts a finish message so the footer hides; oType 1 does nothing, and no dialog
	 * is shown.
	 */
	public void getFollowListDS(final int oType) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (oType == 2) {
				mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1 * 1000);
			}
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(this);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", uid);
				params.put("limit", 15);
				if (oType == 2 && followUserInfoList != null && followUserInfoList.size() > 0) {
					// Paging offset is the current row count, so with 15 rows shown the request
					// asks for index 15 with limit 15.
					params.put("index", followUserInfoList.size());
				}
				client.post("https://app.host.example/api/user_followlist.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// Completion messages are posted before parsing, so the footer or
								// dialog closes one second later whatever the parse yields.
								if (oType == 2) {
									mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1 * 1000);
								}
								if (oType == 1) {
									mHandler.sendEmptyMessageDelayed(
											EVENT_FOLLOW_DATA_DIALOG_FINISH, 1 * 1000);
								}
								// Other status codes leave the list and views unchanged.
								if (statusCode == 200) {
									try {
										UserRelationListEntity entity = userInfoBiz
												.getUserRelationShipDS(
														new String(responseBody), uid, oType, 1);
										if (entity != null && entity.getCode() == 0) {
											if (oType == 1) {
												followUserInfoList.clear();
												
												// For the viewer's own list, refreshed rows are read
												// back from the database (the first 15) rather than
												// from the entity; for other users they come from
												// the entity.
												if(uid == PreferencesUtils.getLastLoginUserId(context)){
													List<UserInfoModel> newUserFollowList = userInfoBiz.getFollowUserInfoListDB(uid, 0, 15);
													if(newUserFollowList != null){
														followUserInfoList.addAll(newUserFollowList);
														adapter.notifyDataSetChanged();
													}
													// An empty result swaps the list for the
													// noFollowView image.
													if(followUserInfoList.size() == 0){
														mListView.setVisibility(View.GONE);
														noFollowView.setVisibility(View.VISIBLE);
													}else{
														noFollowView.setVisibility(View.GONE);
														mListView.setVisibility(View.VISIBLE);
													}
												}else{
													List<UserInfoModel> newUserFollowList = entity.getUserInfoModels();
													if (newUserFollowList != null && newUserFollowList.size() > 0) {
														followUserInfoList.addAll(newUserFollowList);
														adapter.notifyDataSetChanged();
													} else {
														mFooterTv.setText("没有跟多了");
													}
													if(followUserInfoList.size() == 0){
														mListView.setVisibility(View.GONE);
														noFollowView.setVisibility(View.VISIBLE);
													}else{
														noFollowView.setVisibility(View.GONE);
														mListView.setVisibility(View.VISIBLE);
													}
												}
											} else {
												// Appended pages do not touch the empty-state views.
												if (entity.getUserInfoModels() != null
														&& entity.getUserInfoModels().size() > 0) {
													followUserInfoList.addAll(entity
															.getUserInfoModels());
													adapter.notifyDataSetChanged();
												}
											}
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										// Posting the finish message a second time is harmless,
										// because footOption only hides views and the dismiss step
										// checks isShowing.
										if (oType == 2) {
											mHandler.sendEmptyMessageDelayed(
													EVENT_FOLLOW_DATA_FINISH, 1 * 1000);
										}
										if (oType == 1) {
											mHandler.sendEmptyMessageDelayed(
													EVENT_FOLLOW_DATA_DIALOG_FINISH, 1 * 1000);
										}
									} catch (ReLoginException e) {
										// Guarded so a destroyed activity or an earlier failure
										// does not send another logout message.
										if (!isDestroyed()) {
											if (flag == 0) {
												flag = 1;
												Message message = mHandler
														.obtainMessage(1000);
												message.sendToTarget();
											}
										}
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if (oType == 2) {
									mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1 * 1000);
								}
								if (oType == 1) {
									mHandler.sendEmptyMessageDelayed(
											EVENT_FOLLOW_DATA_DIALOG_FINISH, 1 * 1000);
								}
							}
						});
			} catch (ReLoginException e) {
				if (oType == 2) {
					mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1 * 1000);
				}
				if (oType == 1) {
					mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_DIALOG_FINISH, 1 * 1000);
				}
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
				e.printStackTrace();
			}
			// Shown after the request is queued; the dismiss message is always posted with a
			// one-second delay, so it cannot run before this show, even when ReLoginException was
			// caught above.
			if (oType == 1) {
				mDealDialog.show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counts only adapter rows, without the footer. Example: with 15 rows the footer sits at
		// position 15, and when the first visible row is 8 and 8 rows are visible, onScroll stores
		// 8+8-1=15, which equals the count, so loading starts.
		int itemsLastIndex = adapter.getCount();
		// More than nine rows are required, so short lists never page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemsLastIndex > 9
				&& itemsLastIndex == lastItemVisableIndex && !isDivider) {
			isDivider = true;
			mFooterTv.setText("加载更多");
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterPb.setVisibility(View.VISIBLE);
			mFooterTv.setVisibility(View.VISIBLE);
			// The one-second delay lets the footer's progress bar show before the request starts.
			mHandler.sendEmptyMessageDelayed(EVENT_LOAD_MORE_FOCUS_DATA, 1 * 1000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastItemVisableIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Toggles follow state for the row at position, sending action 0 (unfollow) when isFollowing
	 * is 1 or more, otherwise action 1 (follow), for that row's uid.
	 */
	public void followUserDS(int position) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, this.getResources().getString(R.string.network_invalid));
		} else {
			try {
				final UserInfoModel model = followUserInfoList.get(position);
				int action = 0;
				// Already following: unfollow, otherwise follow
				if (model.getIsFollowing() >= 1) {
					action = 0;
				} else {
					action = 1;
				}
				final int followAction = action;
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(this);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", model.getUid());
				params.put("action", action);
				client.post("https://app.host.example/api/user_follow.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										BaseEntity entity = userInfoBiz
												.setUserFollowActionDS(new String(responseBody));
										// Responses with any of these three codes are treated as
										// success and update the row.
										if (entity.getCode() == 0 || entity.getCode() == 10020
												|| entity.getCode() == 10019) {
											// Storing the action as the new isFollowing value
											// makes the next tap send the opposite action.
											model.setIsFollowing(followAction);
											adapter.notifyDataSetChanged();
										}else{
											FocusFailed(model);
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										// FocusFailed reads the unchanged isFollowing, so the
										// toast names the action that failed.
										FocusFailed(model);
										mHandler.obtainMessage(1004)
												.sendToTarget();
									} catch (ReLoginException e) {
										e.printStackTrace();
										FocusFailed(model);
										if (!isDestroyed()) {
											if (flag == 0) {
												flag = 1;
												Message message = mHandler
														.obtainMessage(1000);
												message.sendToTarget();
											}
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								FocusFailed(model);
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
				FocusFailed(followUserInfoList.get(position));
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}
		}
	}
	
	protected int updateUserRelationShip(int oldRelationShip, int action) {
		int newRelationShip = 0;
		switch (oldRelationShip) {
		case 0:
			if (action == 0) {
				newRelationShip = 0;
			} else {
				newRelationShip = 2;
			}
			break;
		case 1:
			if (action == 0) {
				newRelationShip = 1;
			} else {
				newRelationShip = 3;
			}
			break;
		case 2:
			if (action == 0) {
				newRelationShip = 0;
			} else {
				newRelationShip = 2;
			}
			break;
		case 3:
			if (action == 0) {
				newRelationShip = 1;
			} else {
				newRelationShip = 3;
			}
			break;
		}
		return newRelationShip;
	}

	/**
	 * A row still marked as following means an unfollow failed; otherwise a follow failed, and a
	 * toast says which.
	 */
	private void FocusFailed(UserInfoModel model) {
		if (model.getIsFollowing() >= 1) {
			ToastUtils.showShort(context, "取消关注失败");
		} else {
			ToastUtils.showShort(context, "关注失败");
		}
	}

	/**
	 * Holds the activity weakly so pending delayed messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<UserFollowActivity> activity;

		public IncomingHandler(UserFollowActivity activity) {
			this.activity = new WeakReference<UserFollowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserFollowActivity activity = this.activity.get();
			if (activity == null)
				return;
			switch (msg.what) {
			case EVENT_LOAD_MORE_FOCUS_DATA:
				activity.getFollowListDS(2);
				break;

			case EVENT_FOLLOW_DATA_FINISH:
				activity.footOption();
				break;

			case EVENT_FOLLOW_DATA_DIALOG_FINISH:
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				break;

			// Deletes the last logged-in user's database, removes the stored user id and token,
			// finishes all activities registered with ExitActivity, and opens LoginOptionActivity
			// only if none is registered.
			case 1000:
				if (!activity.isDestroyed()) {
					DatabaseHelper.deleteDataBase(activity,
							PreferencesUtils.getLastLoginUid(activity));
					PreferencesUtils.removeKey(activity, "last_login_user_id");
					PreferencesUtils.removeKey(activity, "last_login_user_token");
					ExitActivity.getInstance().exit();
					if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
						Intent intent = new Intent(activity, LoginOptionActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				}
				break;
			}
		}
	}
}
