/*
 * Shows, in a grid, the users who liked the post whose id arrives in the LIKE_UGC_ID extra,
 * loading them from the server in pages of 15. onResume reloads the first page and replaces the
 * list. onScrollStateChanged appends the next page when the user reaches the bottom.
 * setUserFollowActionDS sends a follow change for one listed user, then updates that model, the
 * grid and the database. Every response ends in a message to InComingHandler. The handler closes
 * the progress dialog, shows a retry toast for code 1004, and for code 1000 clears the stored
 * login and returns to the login option screen.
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
import android.widget.AbsListView;
import android.widget.GridView;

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

/**
 * 点赞用户列表
 */
public class UgcLikeListActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	
	public static final String TAG = "UgcLikeListActivity";
	public static final String LIKE_UGC_ID = "like_ugcid";
	
	/**
	 * Sent to mHandler when a request ends. The handler has no case for these codes, so their only
	 * effect is the dialog dismissal it does for every message.
	 */
	protected static final int GET_UGC_LIKE_LIST_FINISH = 16;
	protected static final int USER_FOLLOW_ACTION_FINISH = 32;
	/**
	 * Set to 1 the first time a re-login error appears, so message 1000 is posted at most once per
	 * activity instance even if several requests fail this way.
	 */
	int flag = 0;
	/**
	 * Adapter index of the last visible grid cell. onScroll keeps it current, and
	 * onScrollStateChanged compares it with the item count to detect the bottom.
	 */
	int lastItemVisible = 0;
	/**
	 * True while a load-more (type 2) request is pending. Each type 2 outcome path clears it, and
	 * no new load-more starts while it is set.
	 */
	boolean isDivider = false;
	
	long ugcid;
	
	Context context;
	Resources mRes;
	Handler mHandler;
	Dialog mDealDialog;
	
	UserInfoBiz userInfoBiz;
	
	GridView gridView;
	AtUserAdapter adapter;
	List<UserInfoModel> userInfoModels;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_like_list);
		
		initData();
		initView();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the first page is fetched again each time and
		// replaces the shown list.
		getUserLikeListDS(1);
	}
	
	public void initData(){

		context = this;
		mRes = getResources();
		mHandler = new InComingHandler(UgcLikeListActivity.this);
		
		userInfoBiz = new UserInfoBiz(context);
		
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		
		// Becomes -1 when the starter left out the extra, and that value is still sent as ugcid.
		ugcid = getIntent().getLongExtra(LIKE_UGC_ID, -1L);	
		userInfoModels = new ArrayList<UserInfoModel>();
		
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, UgcLikeListActivity.this);

	}
	
	public void initView(){
		
		initActionBarForLeftImageOptionAndTitle("点赞列表", R.drawable.back_icon, -1,
				new OnLeftOptionClickListener() {
					
					@Override
					public void onClick() {
						// Result code 1 goes back to the activity that started this one for a
						// result.
						UgcLikeListActivity.this.setResult(1);
						UgcLikeListActivity.this.finish();
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
				});
		
		setHeaderTitleColor(Color.rgb(0, 0, 0));

		gridView = (GridView)findViewById(R.id.ugc_liker_gridview);
		// The adapter is given the same list object that the responses clear and fill, so
		// notifyDataSetChanged is enough to redraw after each change.
		adapter = new AtUserAdapter(UgcLikeListActivity.this, userInfoModels);
        gridView.setAdapter(adapter);        		
		gridView.setOnScrollListener(this);
	}
	
	/**
	 * 获取点赞用户列表
	 * @param type 1:刷新数据，重新获取   2:加载更多，获取新的资料信息
	 */
	public void getUserLikeListDS(final int type){
		
		// With no network nothing is sent. For a load-more the pending flag is cleared so a later
		// scroll can try again.
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context,"请检查你的网络连接情况");
			if(type == 2){
				isDivider = false;
			}
		}else{
			try{
				String token = PreferencesUtils.getToken(context);
	            AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
	            RequestParams params = new RequestParams();
	            params.put("token", token);
	            params.put("ugcid", ugcid);
	            // A refresh sends no index. A load-more sends the current item count as the
	            // offset: with 15 items loaded, the next page is asked for with index 15.
	            params.put("limit", 15);
	            if(type == 2){
	            	params.put("index", userInfoModels.size());
	            }
	            client.post("https://app.sample-host.example/api/ugc_like_users.do", params, new AsyncHttpResponseHandler() {
	            	
	                @Override
	                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                	// Posted before parsing, so the progress dialog still closes if the
	                	// parsing below throws. The 700 ms delay keeps the dialog up a little
	                	// longer.
	                	mHandler.sendEmptyMessageDelayed(GET_UGC_LIKE_LIST_FINISH, 700L);
	                	if(type == 2){
		                	isDivider = false;
		                }
	                    if (statusCode == 200) {
	                        try {
	                            UserRelationListEntity entity = userInfoBiz.getAtUserListDS(new String(responseBody));
	                            // If the code is nonzero or the list is null, the shown items stay
	                            // as they were.
	                            if(entity.getCode() == 0 && entity.getUserInfoModels() != null){
	                            	List<UserInfoModel> newUserInfoModels  = entity.getUserInfoModels();
	                            	// A refresh replaces the whole list. A load-more appends, and
	                            	// an empty page only shows a "no more" toast.
	                            	if(type == 1){
	                            		userInfoModels.clear();
	                            		userInfoModels.addAll(newUserInfoModels);
	                            	}else{
	                            		if(newUserInfoModels.size() == 0){
	                            			ToastUtils.showShort(context,"无更多的点赞用户列表");
	                            		}else{
	                            			userInfoModels.addAll(newUserInfoModels);
	                            		}
	                            	}
	                            	adapter.notifyDataSetChanged();
	                            }                           
	                        } catch (BusinessException e) {
		                         if(type == 2){
		 	                		isDivider = false;
		 	                	}
	                            e.printStackTrace();
	                            // Message 1004 makes the handler show a retry toast.
	                            mHandler.obtainMessage(1004).sendToTarget();
	                        }catch (ReLoginException e) {
	                            e.printStackTrace();
	                            if(type == 2){
		 	                		isDivider = false;
		 	                	}
	                            // Skipped once the activity is destroyed or after a re-login has
	                            // already been triggered.
	                            if (!isDestroyed() && flag == 0) {
	                                flag = 1;
	                                mHandler.obtainMessage(1000).sendToTarget();
	                            }
	                        }
	                    }
	                }

	                @Override
	                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                	mHandler.sendEmptyMessageDelayed(GET_UGC_LIKE_LIST_FINISH, 700L);
	                    ToastUtils.showShort(context,"获取点赞用户列表失败");
	                    if(type == 2){
	                		isDivider = false;
	                	}
	                }
	            });		
	            // Shown after the post call returns. The finish message from either callback makes
	            // the handler dismiss it.
	            if(!mDealDialog.isShowing()){
            	    mDealDialog.show();
            	}                  
            }catch (ReLoginException e) {
                e.printStackTrace();
                if(type == 2){
                	isDivider = false;
                }
                if (!isDestroyed() && flag == 0) {
                    flag = 1;
                    mHandler.obtainMessage(1000).sendToTarget();
                }
            }
		}
	}
	
	/**
	 * 用户关注操作
	 * @param position  用户在列表中的位置
	 * @param action    关注操作类型
	 */
	public void setUserFollowActionDS(int position,final int action){
		
		if(!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context,"请检查你的网络连接情况");
		}else if(position < userInfoModels.size() && userInfoModels.get(position) != null){
			try{	
				final UserInfoModel model = userInfoModels.get(position);
			    String token = PreferencesUtils.getToken(context);
		        AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
		        RequestParams params = new RequestParams();
		        params.put("token", token);
		        params.put("uid", model.getUid());
		        // Sent as given, and on success stored unchanged as the model's isFollowing value.
		        params.put("action", action);
		        client.post("https://app.sample-host.example/api/user_follow.do", params, new AsyncHttpResponseHandler() {
		        	
		            @Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		            	// Sent at once, without the 700 ms delay the list request uses.
		            	mHandler.sendEmptyMessage(USER_FOLLOW_ACTION_FINISH);
		                if (statusCode == 200) {
		                    try {
		                        BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
		                        if(entity.getCode() == 0){
		                        	// The model, the grid and the database relation change only
		                        	// after the server returns code 0. On any other result the
		                        	// follow state is left as it was.
		                        	model.setIsFollowing(action);
		                        	adapter.notifyDataSetChanged();
		                        	//更新数据和关联数据库
		                        	userInfoBiz.updateUserInfoRelationShipDB(model.getUid(), model.getIsFollowing());
		                        }        
	                        } catch (BusinessException e) {
	                            e.printStackTrace();
	                            mHandler.obtainMessage(1004).sendToTarget();
	                        }catch (ReLoginException e) {
	                            e.printStackTrace();
	                            if (!isDestroyed() && flag == 0) {
	                                flag = 1;
	                                mHandler.obtainMessage(1000).sendToTarget();
	                            }
	                        }
		                }
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		            	// A transport failure only closes the dialog; no toast is shown.
		            	mHandler.sendEmptyMessage(USER_FOLLOW_ACTION_FINISH);
		            }
		        });	
		        if(!mDealDialog.isShowing()){
            	    mDealDialog.show();
            	}
		    }catch (ReLoginException e) {
		        e.printStackTrace();
		        if (!isDestroyed() && flag == 0) {
		            flag = 1;
		            mHandler.obtainMessage(1000).sendToTarget();
		        }
		    }
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int totalSize = adapter.getCount();
		// Loads more only when scrolling stops, there are at least 12 items, the count is a
		// multiple of 3, no load is pending, and the last cell is visible. Example: 15 items with
		// last visible index 14 gives 15 == 14 + 1, so the page at index 15 is requested. With 16
		// items the multiple-of-3 test fails, so no load starts.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && totalSize >= 12 && totalSize % 3 == 0 && isDivider == false) {
			if (totalSize == lastItemVisible + 1) {
				isDivider = true;
				getUserLikeListDS(2);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible index 9 with 6 visible cells gives 9 + 6 - 1 = 14.
		lastItemVisible = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * Holds the activity through a weak reference, so pending or delayed messages do not keep a
	 * finished activity alive. Messages that arrive after it has been collected are ignored.
	 */
	static class InComingHandler extends Handler{
		
	    private WeakReference<UgcLikeListActivity> mActivity;
	    
		public InComingHandler(UgcLikeListActivity activity) {
			mActivity = new WeakReference<UgcLikeListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UgcLikeListActivity activity = mActivity.get();
			if(activity != null){
				   // Each message, including both finish codes, closes the progress dialog before
				   // the switch.
				   if (activity.mDealDialog != null && activity.mDealDialog.isShowing()) {
					   activity.mDealDialog.dismiss();
			       }
				   
				   switch (msg.what) {
			        case 1000:  // 请重新登录
			            // Deletes the last user's database, removes the stored user id and token
			            // keys, and calls exit. It then opens LoginOptionActivity only if none is
			            // registered with ExitActivity.
			            if (!activity.isDestroyed()) {
			                DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
			                PreferencesUtils.removeKey(activity, "last_login_user_id");
			                PreferencesUtils.removeKey(activity, "last_login_user_token");
			                
			                // 如果登录界面没存在则跳转
			                ExitActivity.getInstance().exit();
							if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null){
								Intent intent = new Intent(activity, LoginOptionActivity.class);
				                activity.startActivity(intent);
				                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
							}			                
			            }
			            break;
			        case 1004:
			            ToastUtils.showShort(activity, "操作失败，请重试");
			            break;
				   
				}
	               super.handleMessage(msg);
			}
		}
	}
}
