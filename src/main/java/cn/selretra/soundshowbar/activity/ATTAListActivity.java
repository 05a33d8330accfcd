/*
 * Shows, in a grid, the users tagged with @ in one piece of user content, whose id comes from the
 * "at_ugcid" extra. onCreate builds state, then views, then requests the first page, and scrolling
 * to the end of a full grid requests more pages, which are appended. Network callbacks change the
 * shared userInfoModels list and adapter directly and report outcomes to InComingHandler as
 * message codes. The handler always closes the progress dialog first, then shows an error toast
 * or, for code 1000, clears the saved login and goes to login. setUserFollowActionDS follows or
 * unfollows one listed user and saves the new state locally.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.AtUserAdapter;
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

public class ATTAListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	protected static final String TAG = "ATTAListActivity";
	
	/**
	 * Posted 700 ms after a list request ends; its only effect is the dialog dismissal that
	 * handleMessage applies to every message.
	 */
	protected static final int GET_AT_USR_LIST_FINISH = 0x10;
	
	/**
	 * Sent without delay when a follow request ends; no switch case handles it, so it only closes
	 * the dialog.
	 */
	protected static final int USER_FOLLOW_ACTION_FINISH = 0x20;
	
	Context context;
	Resources mRes;
	Handler mHandler;
	UserInfoBiz userInfoBiz;
	
	AtUserAdapter adapter;
	List<UserInfoModel> userInfoModels;
	/**
	 * Set to 1 the first time a callback posts re-login code 1000, so later callbacks here do not
	 * post it again; this class never resets it.
	 */
	int flag = 0;
	
	GridView gridView;
	private TextView noAnyContentPrompt;
	Dialog mDealDialog;
	
	/**
	 * -1 when the extra is missing; the value is sent to the server as is.
	 */
	long ugcid;
	/**
	 * Index of the last grid cell on screen, kept up to date by onScroll for onScrollStateChanged.
	 */
	int lastItemVisible = 0;
	/**
	 * True while a next-page (type 2) request is pending, so idle scroll events do not start
	 * another; the no-network path and the callbacks set it back to false.
	 */
	boolean isDivider = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_at);
		// initData must run before initView, because the adapter is built on the userInfoModels
		// list that initData creates.
		initData();
		initView();
		getAtUserListDS(1);
	}

	public void initView(){
		initActionBarForLeftImageOptionAndTitle(
				"@ Ta列表",
				R.drawable.back_icon,
				-1, new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						// Result code 1 tells the caller the user left by the back arrow.
						ATTAListActivity.this.setResult(1);
						finish();
					}
				});
		setHeaderTitleColor(Color.rgb(0, 0, 0));
		
		gridView = (GridView)findViewById(R.id.at_ta_gridview);
		noAnyContentPrompt = (TextView) findViewById(R.id.ugc_at_no_any_content_tv);
		
		adapter = new AtUserAdapter(this, userInfoModels);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}
	
	public void initData(){
		context = this;
		mRes = getResources();
		// The handler holds this activity only through a WeakReference, so a delayed message does
		// not keep a finished activity reachable.
		mHandler = new InComingHandler(this);
		userInfoBiz = new UserInfoBiz(context);
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		userInfoModels = new ArrayList<UserInfoModel>();
		ugcid = this.getIntent().getLongExtra("at_ugcid", -1);
		// Registered under TAG so ExitActivity's exit(), as used on code 1000, can reach this
		// screen together with the others.
		ExitActivity.getInstance().addMapActivityInMapActivity(
				TAG, this);
	}
	
	static class InComingHandler extends Handler{
		
		private WeakReference<ATTAListActivity> mActivity;

		public InComingHandler(ATTAListActivity activity) {
			mActivity = new WeakReference<ATTAListActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ATTAListActivity theActivity = mActivity.get();
			if(theActivity != null){
				
				// Runs for every message, whatever its code, so each result message also ends the
				// loading state.
				if(theActivity.mDealDialog.isShowing()){
					theActivity.mDealDialog.dismiss();
				}
				
				switch(msg.what){
				
				case GET_AT_USR_LIST_FINISH:
					
					break;

				// Re-login: deletes the database of the last logged-in uid, removes the saved id
				// and token, closes tracked activities, and opens LoginOptionActivity unless one
				// is already registered.
				case 1000:
					if(!theActivity.isDestroyed()){
						DatabaseHelper.deleteDataBase(theActivity,PreferencesUtils.getLastLoginUid(theActivity));
						PreferencesUtils.removeKey(theActivity, "last_login_user_id");
						PreferencesUtils.removeKey(theActivity, "last_login_user_token");
						ExitActivity.getInstance().exit();
						if(ExitActivity.getInstance().getMapActivtiy(
									    "LoginOptionActivity")==null){
							Intent login = new Intent(theActivity,LoginOptionActivity.class);
							theActivity.startActivity(login); 
							theActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				// Codes 1004, 10001, 10002 and 99999 differ only in log text; all show the same
				// toast. Server codes with no case here just close the dialog.
				case 1004:
					Log.e(TAG, "业务错误消息.");
					theActivity.showErrorInfo();
					break;
				case 10001:
					Log.e(TAG, "缺少请求参数");
					theActivity.showErrorInfo();
					break;
				case 10002:
					Log.e(TAG, "token错误或失效");
					theActivity.showErrorInfo();
					break;
				case 99999:
					Log.e(TAG, "其他异常");
					theActivity.showErrorInfo();
					break;
				}
				super.handleMessage(msg);
			}
		}
		
	}
	
	/**
	 * Type 1 replaces the list with the first page. Type 2 adds an index equal to the current
	 * size. For example, with 15 users loaded it asks for 15 more from index 15.
	 */
	public void getAtUserListDS(final int type){
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, "请检查你的网络连接情况");
			// Reset so that a later scroll can try the next page again.
			if (type == 2) {
				isDivider = false;
			}
			return;
		}else{
			try{
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				params.put("limit", 15);
				if(type == 2){
					params.put("index", userInfoModels.size());
				}
				client.post("https://app.host.example/api/ugc_at_userlist.do", params, new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						
						// The dialog closes 700 ms later, whatever the outcome below.
						mHandler.sendEmptyMessageDelayed(GET_AT_USR_LIST_FINISH, 700);
						if (type == 2) {
							isDivider = false;
						}
						
						if (statusCode == 200) {
							try {

								// Parsing can throw BusinessException (reported as 1004) or
								// ReLoginException (re-login path).
								UserRelationListEntity userRelationListEntity = userInfoBiz
										.getAtUserListDS(new String(responseBody));
								
								if (userRelationListEntity.getCode() == 0) {
									if (userRelationListEntity.getUserInfoModels() != null) {
										List<UserInfoModel> userInfoModels_network = userRelationListEntity
												.getUserInfoModels();
										if (type == 1) {
											userInfoModels.clear();
											userInfoModels.addAll(userInfoModels_network);
										} else {
											// An empty next page leaves the list unchanged and
											// only shows a toast.
											if(userInfoModels_network.size() == 0){
												ToastUtils.showShort(context, "无更多@好友列表数据");
											}else{
												userInfoModels.addAll(userInfoModels_network);
											}
										}
										adapter.notifyDataSetChanged();
									}
									
									// Visibility depends on the whole list after the merge, so an
									// empty first page shows the no-content text.
									if (userInfoModels != null
											&& userInfoModels.size() != 0) {
										isShowPrompt(false);
									} else {
										isShowPrompt(true);
									}
									
								}else{
									// A nonzero server code becomes message.what unchanged.
									mHandler.obtainMessage(
											userRelationListEntity.getCode()).sendToTarget();
								}
							} catch (BusinessException e) {
								if (type == 2) {
									isDivider = false;
								}
								e.printStackTrace();
								mHandler.obtainMessage(
										1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if (type == 2) {
									isDivider = false;
								}
								if(!ATTAListActivity.this.isDestroyed()){
									if(flag==0){
										flag = 1;
										mHandler.obtainMessage(
												1000).sendToTarget();
									}
								}
							}
					
						} else {
							// Any status other than 200 is reported as 99999.
							mHandler.obtainMessage(
									99999).sendToTarget();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The prompt replaces the grid only if nothing has loaded yet; users
						// already loaded stay visible.
						isShowPrompt(userInfoModels.size() == 0);
						mHandler.sendEmptyMessageDelayed(GET_AT_USR_LIST_FINISH, 700);
						ToastUtils.showShort(context, "获取@好友列表失败");
						if (type == 2) {
							isDivider = false;
						}
					}
					
				});
					
				// Shown after the request is queued; it stays up until the handler receives a
				// result message.
				if(!mDealDialog.isShowing()){
					mDealDialog.show();
				}
			}catch(ReLoginException e){
				// Unlike the callbacks, this path posts 1000 without checking or setting flag.
				mHandler.obtainMessage(
						1000).sendToTarget();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends action for the user at position. On code 0 it stores action as that model's
	 * isFollowing value, refreshes the grid and writes the value through
	 * updateUserInfoRelationShipDB. A nonzero code changes nothing locally.
	 */
	public void setUserFollowActionDS(int position, final int action) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			return;
		}
		// A position past the end, or a null entry, sends no request and shows no dialog.
		if(position >= userInfoModels.size() || userInfoModels.get(position) == null){
			return;
		}
		
		try {
			final UserInfoModel model = userInfoModels.get(position);
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient mHttpClient = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("uid", model.getUid());
			params.put("action", action);

			mHttpClient.post("https://app.host.example/api/user_follow.do",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							mHandler.sendEmptyMessage(USER_FOLLOW_ACTION_FINISH);

							if (statusCode == 200) {
								try {

									BaseEntity baseEntity = userInfoBiz
											.setUserFollowActionDS(new String(responseBody));
									
									if (baseEntity.getCode() == 0) {
										
										model.setIsFollowing(action);
										adapter.notifyDataSetChanged();
										
										userInfoBiz.updateUserInfoRelationShipDB(
												model.getUid(), model.getIsFollowing());
									}
								} catch (BusinessException e) {
									e.printStackTrace();
									mHandler.obtainMessage(
											1004)
											.sendToTarget();
								} catch (ReLoginException e) {
									e.printStackTrace();
									if(!ATTAListActivity.this.isDestroyed()){
										if(flag==0){
											flag = 1;
											mHandler.obtainMessage(
													1000)
													.sendToTarget();
										}
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mHandler.sendEmptyMessage(USER_FOLLOW_ACTION_FINISH);
						}
					});

			if (!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		} catch (ReLoginException e) {
			e.printStackTrace();
			if (!isDestroyed() && flag == 0) {
				flag = 1;
				mHandler.obtainMessage(1000).sendToTarget();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int totalSize = adapter.getCount();
		// Loads more only when scrolling stops, the grid has at least 12 cells, the count is a
		// multiple of 3 and no page is pending. Example: with 15 cells and lastItemVisible 14, 15
		// == 14 + 1 starts a type 2 load. With 16 cells, 16 % 3 = 1, so no more pages are
		// requested.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalSize >= 12 && totalSize % 3 == 0 && isDivider == false) {
			if (totalSize == lastItemVisible + 1) {
				isDivider = true;
				getAtUserListDS(2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible cell 6 with 9 cells visible gives 6 + 9 - 1 = 14.
		lastItemVisible = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * true hides the grid and shows the no-content text; false does the reverse.
	 */
	private void isShowPrompt(boolean showType) {
		if (showType == false) {
			noAnyContentPrompt.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
			noAnyContentPrompt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared by every error code in the handler; the empty prompt appears only when no users are
	 * loaded.
	 */
	private void showErrorInfo() {
		ToastUtils.showShort(context, "获取@好友列表失败");
		isShowPrompt(userInfoModels.size() == 0);
	}

}
