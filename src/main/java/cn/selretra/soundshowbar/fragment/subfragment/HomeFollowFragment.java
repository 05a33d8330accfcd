/*
 * Shows the signed-in user's feed of followed UGC items in a swipe-to-refresh ListView. The cached
 * list is read from the local database in onCreate, then replaced by a network refresh; scrolling
 * to the footer appends further pages. Like, follow, private-chat, share and detail actions take
 * an item or list position and change the same followUgcInfoModels list that the adapter displays,
 * then call notifyDataSetChanged. Swipe refreshes, forced re-login and share results go through
 * IncomingHandler. The flag field makes sure that only the first ReLoginException seen by any
 * request starts the logout flow.
 */
package cn.selretra.soundshowbar.fragment.subfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.UGCDetailActivity;
import cn.selretra.soundshowbar.activity.UGCDisappearActivity;
import cn.selretra.soundshowbar.activity.UGCPrivateChatActivity;
import cn.selretra.soundshowbar.adapter.HomeFocusUGCAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页关注Fragment
 */
@SuppressLint("InflateParams")
public class HomeFollowFragment extends Fragment implements AbsListView.OnScrollListener,OnUgcChangeListener{
	
	public static final String TAG = HomeFollowFragment.class.getSimpleName();
	public static final String POSITION = "position";
	/**
	 * Message code handled by IncomingHandler, which calls getFollowUGCDS(1); the swipe listener
	 * sends it after a short delay.
	 */
	public static final int HANDLER_REFRESH_DATA = 1;
	/**
	 * Passed to startActivityForResult when isAllowSkipUGCDetailActivity opens a detail or
	 * disappear screen.
	 */
	public final static int FOLLOW_REQUEST_CODE = 114; 
	View contentView;
	RelativeLayout pull_to_refresh_head;
	ListView mListView;
	SwipeRefreshLayout refreshableView;
	HomeFocusUGCAdapter adapter;
	Resources mRes;
	View layoutFooter;
	TextView loadMoreTv;
	ProgressBar loadMorePg;
	TextView description;
	/**
	 * IncomingHandler created in initData. It is also handed to thridPartyAction.shareReport, and
	 * it dismisses mDealDialog before it handles any message.
	 */
	Handler mHandler;
	/**
	 * Non-cancelable progress dialog, shown while getUgcDetailDS waits for a response.
	 */
	Dialog mDealDialog;
	Context context;
	
	private TextView noAnyContentPrompt;
	
	//关注listview界面显示数据model列表
	List<UGCInfoModel> followUgcInfoModels;
	
	UGCDataBiz ugcDataBiz;
	UserInfoBiz userInfoBiz;
	/**
	 * The signed-in user's own record from the database; isLikeStateView adds or removes it in
	 * like lists and shows a failure toast when it is null.
	 */
	UserInfoModel userInfoModel;
	private ThridPartyAction thridPartyAction;
	
	private Activity activity;
	// listview滑动状态参数
	int flag = 0;
	/**
	 * ListView index of the last visible row, set in onScroll and compared with the adapter count
	 * in onScrollStateChanged.
	 */
	int lastVisibleFollowUgcItem = 0;
	/**
	 * While true, onScrollStateChanged will not start a load-more request. It is set when a load
	 * starts and whenever the footer is hidden, and it is cleared only after a 200 response is
	 * handled in getFollowUGCDS.
	 */
	boolean isdivider = false;
	/**
	 * Row index of the last tapped item, stored before its detail is requested.
	 */
	private int selectPosition;
	
	/**
	 * Id of the item being shared; -1 means no share is pending, so onResume does nothing.
	 */
	private long sharedUgcid = -1;
	
	/**分享的model，为了后期更新UI*/
	private UGCInfoModel sharedUgcInfoModel;
	
	//微信注册
	private IWXAPI iwxApi;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public HomeFollowFragment() {
	}
	
	/**
	 * Stores the position in the fragment arguments under POSITION before returning the new
	 * instance.
	 */
	public static HomeFollowFragment newInstance(int positions) {
		HomeFollowFragment f = new HomeFollowFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, positions);
        f.setArguments(b);
        return f;
    }

	/**
	 * initData has to run before getFollowUGCDS, because the request uses context, ugcDataBiz and
	 * followUgcInfoModels. No view exists yet at this point, which is why getFollowUGCDS
	 * null-checks refreshableView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initData();
		getFollowUGCDS(1);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Handles a share result stored under the "code" preference, but only while a share is
		// pending and both this fragment and its parent are visible. The key is removed in both
		// branches so each result is handled once.
		if (PreferencesUtils.isExists(context, "code") && sharedUgcid != -1 && !isHidden() && !getParentFragment().isHidden()){
			int resultCode = PreferencesUtils.getInt(context, "code");
			if (resultCode == 0){
				PreferencesUtils.removeKey(context, "code");
				// A result of 0 is reported through thridPartyAction, and sharedUgcid is then
				// reset so a later resume does not report it again.
				thridPartyAction.shareReport(sharedUgcid, mHandler, mDealDialog);
				setSharedUgcid(-1);
			}else{
				PreferencesUtils.removeKey(context, "code");
				ToastUtils.showShort(context, "\u5206\u4eab\u5931\u8d25");
			}
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds a fresh view hierarchy on every call and binds it to the existing list.
		initView(inflater);
		return contentView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so this activity is already set when initData passes it
		// to ThridPartyAction.
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Loads the cached followed items and the user's own record from the database, so the list has
	 * content before the network answers.
	 */
	protected void initData() {
		context = getActivity();
		mRes = getResources();
		mHandler = new IncomingHandler(this);
		//创建数据库操作ugc
		ugcDataBiz = new UGCDataBiz(context);
		//创建数据库操作用户操作
		userInfoBiz = new UserInfoBiz(context);
		// The result may be null; initView replaces null with an empty list.
		followUgcInfoModels = ugcDataBiz.getFollowUGCDB();
		userInfoModel = userInfoBiz.getSelfInfoModelDB();
		
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		
		wxRegister();
		// ThridPartyAction is created only once for the life of this instance.
		if (thridPartyAction == null){
			thridPartyAction = new ThridPartyAction(iwxApi,activity,context);
		}
	}
	
	
	protected void initView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_follow_ugc, null);
		refreshableView = (SwipeRefreshLayout)contentView.findViewById(R.id.follow_ugc_refreshable_view);
        mListView = (ListView) contentView.findViewById(R.id.list_view);
        noAnyContentPrompt = (TextView) contentView.findViewById(R.id.follow_msg_no_any_content_tv);
        // ColorDrawable(0) is fully transparent, so tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        //footer控制
        layoutFooter = inflater.inflate(R.layout.footer, null);
        loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
        loadMoreTv = (TextView)layoutFooter.findViewById(R.id.btMore);
        // The footer is added before setAdapter and takes its own row after the items, so
        // positions at or beyond the list size refer to the footer.
        mListView.addFooterView(layoutFooter);
        
        refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refreshing is deferred 200 ms through the handler, which then calls
				// getFollowUGCDS(1).
				mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_DATA, 200);
			}
		});
        refreshableView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light); 
	  
        // The adapter holds this same list instance. Later refreshes therefore change it in place
        // with clear and addAll rather than assigning a new list.
        if (followUgcInfoModels == null) followUgcInfoModels = new ArrayList<UGCInfoModel>();
        adapter = new HomeFocusUGCAdapter(this, followUgcInfoModels);
	    mListView.setAdapter(adapter);
	    isShowPrompt();
	    
	    // With fewer than two cached items there is nothing to page past, so the footer starts
	    // hidden.
	    if (followUgcInfoModels.size() < 2) {
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}
	   
	    // Image loading pauses during scroll and fling, and scroll events are forwarded to this
	    // fragment's onScroll and onScrollStateChanged.
	    mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true,this));
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击的是footer时不跳转
				if (position >= followUgcInfoModels.size()){
					return;
				}
				selectPosition = position;
				UGCInfoModel model = (UGCInfoModel)followUgcInfoModels.get(selectPosition);
				skipUGCDetailActivity(model,false);
			}
		});
	    
	    // Dividers get full height only when the list is empty and are set to 0 otherwise; the
	    // same rule is applied again after each refresh.
	    if (followUgcInfoModels.size() < 1){
	    	 mListView.setDividerHeight((int)mRes.getDimension(R.dimen.dividerHeight));
	    }else{
	    	mListView.setDividerHeight(0);
	    }
	}
		 
    /**
     * 跳转到ugc详情页
     * @param model 选中item
     * @param isShowSoftKeyBoard 是否显示软键盘
     */
	public void skipUGCDetailActivity(UGCInfoModel model,boolean isShowSoftKeyBoard) {
		// Does not open the detail screen directly; getUgcDetailDS fetches the item first and the
		// response decides which screen opens.
		getUgcDetailDS(model.getUgcid(),isShowSoftKeyBoard);
	}
	
	/**
	 * ListView脚部显示控制
	 */
	public void loadMoreShowControl(boolean flag){
		// Hiding the footer also sets isdivider, which blocks further load-more triggers. Showing
		// it does not clear isdivider.
		if (flag){
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
		}else{
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
			isdivider = true;
		}
	}
	
	/**
	 * 获取关注界面的数据
	 * @param type 1-刷新 2-加载更多
	 */
	public void getFollowUGCDS(final int type){
		// Without a network connection no request is sent: a load more hides the footer, and a
		// refresh only stops the spinner.
		if (!HttpUtils.isNetworkAvailable(context)){
			if (type == 2){
				loadMoreShowControl(false);
			}else{
				if (refreshableView != null){
					refreshableView.setRefreshing(false);
				}
			}
			return;
		}
		String token;
		try {
			// getToken can throw ReLoginException; the outer catch stops the spinner, hides the
			// footer for a load more and shows a toast.
			token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			// Pages by id. For example, if the last loaded item has ugcid 500, the request sends
			// maxid 499. A refresh, or an empty list, sends no maxid.
			if (type == 2 && followUgcInfoModels.size() > 0){
				params.put("maxid", followUgcInfoModels.get(followUgcInfoModels.size()-1).getUgcid()-1);
			}
			// Each page asks for at most 7 items.
			params.put("limit", 7);
			client.post("https://api.service.example/api/home_ugcs.do?", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if (refreshableView != null){refreshableView.setRefreshing(false);}
					if (statusCode == 200){
						try {
							UGCDataEntity entity = ugcDataBiz.getFocusUGCDS(new String(responseBody),type);
							// A null entity, a nonzero code or a null list keeps the current
							// items. For a load more, the footer text changes and the footer hides
							// one second later.
							if (entity == null || entity.getCode() != 0 || entity.getUgcInfoModels() == null) {
								if (type == 2) {
									loadMoreTv.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											loadMoreShowControl(false);
										}
									},1000);
								}
							} else {
								// A refresh replaces the list contents; a load more appends to
								// them.
								if (type == 1) {
									followUgcInfoModels.clear();
									if (entity.getUgcInfoModels().size() > 0) {
										followUgcInfoModels.addAll(entity.getUgcInfoModels());
									}
									adapter.notifyDataSetChanged();
									// Both branches hide the footer; only a list of more than 3
									// items is also scrolled back to the top.
									if (followUgcInfoModels.size() > 3) {
										layoutFooter.setVisibility(View.GONE);
										mListView.setSelection(0);
									} else {
										layoutFooter.setVisibility(View.GONE);
									}
								} else {
									followUgcInfoModels.addAll(entity.getUgcInfoModels());
									adapter.notifyDataSetChanged();
									loadMoreShowControl(false);
								}
								if (followUgcInfoModels.size() < 1){
									 mListView.setDividerHeight((int)mRes.getDimension(R.dimen.dividerHeight));
								}else{
									mListView.setDividerHeight(0);
								}
							}
						} catch (BusinessException e) {
							e.printStackTrace();
							// Only a refresh that fails with code 152 empties the list. Other
							// codes leave the shown items unchanged.
							if (type == 1 && e.getCode() == 152){
								//实现数据清空操作
								followUgcInfoModels.clear();
								adapter.notifyDataSetChanged();
							}else if (type == 2){
								loadMoreTv.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadMoreShowControl(false);
									}
								},1000);
							}
							// Every BusinessException hides the footer at once, and for a load
							// more the delayed hide above runs again.
							loadMoreShowControl(false);
							isShowPrompt();
						} catch (ReLoginException e) {
							e.printStackTrace();
							// The logout message 1000 is sent only while flag is 0. The code only
							// ever sets flag to 1, so later ReLoginExceptions from any request
							// skip it.
							if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
							  flag = 1;
							  mHandler.obtainMessage(1000).sendToTarget();
							}
							loadMoreShowControl(false);
							isShowPrompt();
						} 
						// Re-enables load more after any 200 response, including those that hid
						// the footer above.
						isdivider = false;
					}
					// The empty-content prompt is updated after every success callback, whatever
					// the status code.
					isShowPrompt();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// On failure, a load more hides its footer after 700 ms.
					if (type == 2){
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreShowControl(false);
							}
						}, 700);
					}
					if (refreshableView != null){refreshableView.setRefreshing(false);}
					isShowPrompt();
				}
			});
		} catch (ReLoginException e) {
			e.printStackTrace();
			if (refreshableView != null){refreshableView.setRefreshing(false);}
			if (type == 2){
				loadMoreShowControl(false);
			}
			ToastUtils.showShort(context, "\u9700\u8981\u91cd\u65b0\u767b\u5f55");
		}
	}
	
	/**
	 * 获取用户设置Ugc点赞功能接口
	 * @param position 用户点赞位置
	 * @param action 用户点赞动作 1-操作点赞 0-取消赞
	 */
	public void setUgcActionDS(final int position,final int action){
		// action 1 likes the item and 0 removes the like. Local state changes only after the
		// server returns code 0, and without a network the call does nothing. position must be a
		// valid index into followUgcInfoModels.
		if (HttpUtils.isNetworkAvailable(context)){
			if (followUgcInfoModels.get(position) == null){
				return;
			}
			final UGCInfoModel model = followUgcInfoModels.get(position);
			String token;
			try {
				token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", model.getUgcid());
				params.put("action", action);
				client.post("https://api.service.example/api/user_like.do", params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						if (statusCode == 200){
							try {
								BaseEntity entity = ugcDataBiz.setUgcLikeActionDS(new String(responseBody));
								if (entity.getCode() == 0){
									isLikeStateView(model,action);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
								  flag = 1;
								  mHandler.obtainMessage(1000).sendToTarget();
								}
							} 
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the like action to the database, then changes the in-memory model's flag, count,
	 * likeids string and liker list to match.
	 */
	private void isLikeStateView(UGCInfoModel model,int action){
		if (model == null || userInfoModel == null){
			ToastUtils.showShort(context, "\u64cd\u4f5c\u5931\u8d25");
			return;
		}
		ugcDataBiz.updateUGCLikeAction(model.getUgcid(), action);
		model.setIsLiking(action);
		// Liking adds 1 to likecount. When the count becomes 1, likeids is just the user's uid.
		// Otherwise the uid is put in front: likeids "7,9" with uid 3 becomes "3,7,9", and the
		// user is inserted first in the liker list.
		if (action == 1){
			model.setLikecount(model.getLikecount()+1);
			if (model.getLikecount() == 1){
				model.setLikeids(userInfoModel.getUid()+"");
				model.getLikeUserInfoModels().add(userInfoModel);
			}else{
				model.setLikeids(userInfoModel.getUid()+","+model.getLikeids());
				List<UserInfoModel> tempLikeList = new ArrayList<UserInfoModel>();
				tempLikeList.add(userInfoModel);
				tempLikeList.addAll(model.getLikeUserInfoModels());
				model.setLikeUserInfoModels(tempLikeList);
			}
		}else{
			long likeCount = model.getLikecount();
			// A count of 0 is left as it is; only the isLiking flag set above changes.
			if (likeCount == 0){
				return;
			}else if (likeCount == 1){
				model.setLikeids("");
				model.getLikeUserInfoModels().clear();
			}else {
				// Rebuilds likeids without the user's uid and removes the first matching user from
				// the liker list. For example, "3,7,9" with uid 7 gives "3,9," before trimming.
				String likeidsList[] = model.getLikeids().split(",");
				String newlikeids = "";
				for (int i=0;i<likeidsList.length;i++){
					if (likeidsList[i].equals(String.valueOf(userInfoModel.getUid()))){
						likeidsList[i] = null;
						for (int j=0;j<model.getLikeUserInfoModels().size();j++){
							if (userInfoModel.getUid() == model.getLikeUserInfoModels().get(j).getUid()){
								model.getLikeUserInfoModels().remove(j);
								break;
							}
						}
					}else{
						newlikeids += likeidsList[i]+",";
					}
				}
				// Drops the trailing comma; Math.max keeps the end index at 0 when nothing was
				// appended.
				model.setLikeids(newlikeids.substring(0, Math.max(0, newlikeids.length()-1)));
			}
			model.setLikecount(model.getLikecount()-1);
		}
		adapter.notifyDataSetChanged();
	}
		
	//将应用注册到微信
	private void wxRegister(){
		// 通过WXAPIFactory工厂，获取IWLAPI的实例
        iwxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true);   
        // 将应用的appId注册到微信
        iwxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	/**
	 * 分享
	 */
	public void shareAppDialog(UGCInfoModel sharedUgcInfoModel,Bitmap thumbBmp){
		// Keeps the model so that handler message 136 can raise its sharecount once the share
		// succeeds.
		this.sharedUgcInfoModel = sharedUgcInfoModel;
		thridPartyAction.shareAppDialog(sharedUgcInfoModel.getUsername(),sharedUgcInfoModel.getTitle(),sharedUgcInfoModel.getImgurl(),thumbBmp,sharedUgcInfoModel.getShareUrl());
	}
	
	/**
	 * 跳转ugc私信界面
	 * @param position
	 */
	public void ugcPrivateChat(int position){
		// Positions past the end of the list, such as the footer, are ignored.
		if (position > followUgcInfoModels.size() - 1){
			return;
		}
		Intent intent = new Intent(context,UGCPrivateChatActivity.class);
		intent.putExtra("ugcid", followUgcInfoModels.get(position).getUgcid());
		intent.putExtra("ugc_imgurl", followUgcInfoModels.get(position).getImgurl());
		intent.putExtra("uid", followUgcInfoModels.get(position).getUid());
		intent.putExtra("uname", followUgcInfoModels.get(position).getUsername());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts a load more when scrolling stops on the last row or one after it, the list has
		// more than 3 entries, and no load is in progress. For example, an adapter count of 8 with
		// last visible index 8 passes the test.
		int itemSize = adapter.getCount();
		if ((lastVisibleFollowUgcItem == (itemSize+1) || lastVisibleFollowUgcItem == itemSize) && scrollState == SCROLL_STATE_IDLE && itemSize > 3 && !isdivider){
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			loadMoreTv.setText("\u52a0\u8f7d\u66f4\u591a");
			// isdivider is set before the request so that further idle events do not start
			// duplicate loads.
			isdivider = true;
			// A 0 ms post runs the request on a later handler turn, after this scroll callback
			// returns.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getFollowUGCDS(2);
				}
			}, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 with 4 rows visible gives index 8.
		lastVisibleFollowUgcItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * 设置分享ugc的id
	 * @param sharedUgcid
	 */
	public void setSharedUgcid(long sharedUgcid) {
		this.sharedUgcid = sharedUgcid;
	}
	
    /**
     * Fetches one item's detail and opens a screen according to the response, showing mDealDialog
     * meanwhile. Without a network it only shows a toast.
     */
    public void getUgcDetailDS(final long ugcid,final boolean isShowSoftKeyBoard){
		if (!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			return;
		}
		String token;
		try {
			token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("ugcid", ugcid);
			// IncomingHandler has no case for 408, but it dismisses mDealDialog on any message, so
			// the dialog closes within 3 seconds even if no callback comes.
			mHandler.sendEmptyMessageDelayed(408, 3000);
			client.post("https://api.service.example/api/ugcs_detail.do", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if (statusCode == 200){
						try {
							UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(responseBody));
							// A valid entity with an item goes to isAllowSkipUGCDetailActivity;
							// any other response opens the disappear screen.
							if (entity.getCode() == 0 && entity.getUgcInfoModel() != null){
								isAllowSkipUGCDetailActivity(ugcid,isShowSoftKeyBoard,entity);
							}else{
								goToDisappearActivity();
							}
						} catch (BusinessException e) {
							e.printStackTrace();
							if (mDealDialog != null && mDealDialog.isShowing()){
								mDealDialog.dismiss();
							}
							// Code 39321 gets its own toast; every other business error shows the
							// generic failure toast.
							if (e.getCode() == 39321){
								ToastUtils.showShort(context, "\u5185\u5bb9\u5df2\u88ab\u5220\u9664");
							}else{
								ToastUtils.showShort(context, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
							}
						} catch (ReLoginException e) {
							e.printStackTrace();
							if (mDealDialog != null && mDealDialog.isShowing()){
								mDealDialog.dismiss();
							}
							if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
							  flag = 1;
							  mHandler.obtainMessage(1000).sendToTarget();
							}
						} 
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					if (mDealDialog != null && mDealDialog.isShowing()){
						mDealDialog.dismiss();
					}
					ToastUtils.showShort(context, "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				}
			});
			
			// The dialog is shown after the request is queued; every callback path dismisses it.
			if (mDealDialog != null && !mDealDialog.isShowing()){
				mDealDialog.show();
			}
		} catch (ReLoginException e) {
			if (mDealDialog != null && mDealDialog.isShowing()){
				mDealDialog.dismiss();
			}
			ToastUtils.showShort(context, "\u9700\u8981\u91cd\u65b0\u767b\u5f55");
			e.printStackTrace();
		}
	}
	 
	 /**
	  * 是否允许跳转ugc详情界面
	  * @param ugcid
	  * @param isShowSoftKeyBoard
	  * @param entity
	  */
	 private void isAllowSkipUGCDetailActivity(long ugcid,boolean isShowSoftKeyBoard,UGCDetailEntity entity){
		// The user's own items always open the detail screen. Another user's item opens it only
		// when privacy is not 1; otherwise the disappear screen opens. context must be an
		// Activity, because it is cast for startActivityForResult.
		if (mDealDialog != null && mDealDialog.isShowing()){
			mDealDialog.dismiss();
		}
		Intent intent;
		if (entity.getUgcInfoModel() != null){
			if (entity.getUgcInfoModel().getUid() != PreferencesUtils.getLastLoginUid(context)){
				if (entity.getUgcInfoModel().getPrivacy() != 1){
					intent = new Intent(context,UGCDetailActivity.class);
					if (isShowSoftKeyBoard){
						intent.putExtra("show_SoftKeyBoard", true);
					}
					intent.putExtra("ugcid", ugcid);
				}else{
					intent = new Intent(context,UGCDisappearActivity.class);
				}
			}else{
				intent = new Intent(context,UGCDetailActivity.class);
				if (isShowSoftKeyBoard){
					intent.putExtra("show_SoftKeyBoard", true);
				}
				intent.putExtra("ugcid", ugcid);
			}
		}else{
			intent = new Intent(context,UGCDisappearActivity.class);
		}
		((Activity) context).startActivityForResult(intent,FOLLOW_REQUEST_CODE);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	 }
	 
	 /**
	  * Unlike the detail path, this opens the screen without asking for a result.
	  */
	 private void goToDisappearActivity(){
		if (mDealDialog != null && mDealDialog.isShowing()){
			mDealDialog.dismiss();
		}
		Intent intent = new Intent(context,UGCDisappearActivity.class);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	 }
	 
	/**
	 * Toggles following the item's author: a current isFollowing of 1 or more sends action 0,
	 * otherwise 1. Local state changes only after the server answers.
	 */
	public void followUserDS(final int position){
		if (!HttpUtils.isNetworkAvailable(context)){
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			return;
		}
		try {
			final UGCInfoModel model = followUgcInfoModels.get(position);
			int actionId;
			if (model.getIsFollowing() >= 1){
				actionId = 0;
			}else{
				actionId = 1;
			}
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("uid", model.getUid());
			params.put("action", actionId);
			client.post("https://api.service.example/api/user_follow.do", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					if (statusCode == 200){
						try {
							BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
							// Codes 0, 10020 and 10019 are all treated as success, and every item
							// by the same author is flipped so all rows agree.
							if (entity.getCode() == 0 || entity.getCode() == 10020 || entity.getCode() == 10019){
								for (UGCInfoModel infoModel : followUgcInfoModels){
									if (model.getUid() == infoModel.getUid()){
										if (infoModel.getIsFollowing() >= 1){
											infoModel.setIsFollowing(0);
										}else{
											infoModel.setIsFollowing(1);
										}
									}
								}
								adapter.notifyDataSetChanged();
							}else{
								FocusFailed(model);
							}
						} catch (BusinessException e) {
							e.printStackTrace();
							FocusFailed(model);
							// 1004 has no case in IncomingHandler; its only effect is to dismiss
							// mDealDialog.
							mHandler.obtainMessage(1004).sendToTarget();
						} catch (ReLoginException e) {
							e.printStackTrace();
							FocusFailed(model);
							if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
							  flag = 1;
							  mHandler.obtainMessage(1000).sendToTarget();
							}
						} 
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					FocusFailed(model);
				}
			});
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before any flip, so the toast chosen from the current follow state matches the action
	 * that failed.
	 */
	private void FocusFailed(UGCInfoModel model){
		if (model.getIsFollowing() >= 1){
			ToastUtils.showShort(context, "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
		}else{
			ToastUtils.showShort(context, "\u5173\u6ce8\u5931\u8d25");
		}
	}
	
	/**
	 * Shows the empty-content text when the list is null or empty, and hides it otherwise.
	 */
	private void isShowPrompt(){
		if (followUgcInfoModels != null && followUgcInfoModels.size() != 0){
			noAnyContentPrompt.setVisibility(View.GONE);
		}else{
			noAnyContentPrompt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * handler 静态内部类
	 */
	static class IncomingHandler extends Handler {  
        /**
         * Held weakly so queued delayed messages do not keep the fragment alive; messages that
         * arrive after it has been collected are ignored.
         */
        private WeakReference<HomeFollowFragment> fragment; 
        
        public IncomingHandler(HomeFollowFragment fragment) {  
        	super();
            this.fragment = new WeakReference<HomeFollowFragment>(fragment);  
        }  
      
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            HomeFollowFragment fragment = this.fragment.get();  
            if (fragment != null) {  
            	// Any message first closes the progress dialog.
            	if (fragment.mDealDialog != null && fragment.mDealDialog.isShowing()){
    				fragment.mDealDialog.dismiss();
    			}
            	switch (msg.what) {
            	case HANDLER_REFRESH_DATA:
            		fragment.getFollowUGCDS(1);
            		break;
            	// Forced logout: deletes the last user's database, removes the saved uid and
            	// token, closes the tracked activities, and opens LoginOptionActivity unless it is
            	// already registered with ExitActivity.
            	case 1000:
            		if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
            			DatabaseHelper.deleteDataBase(fragment.getActivity(),PreferencesUtils.getLastLoginUid(fragment.getActivity()));
            			PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_id");
          				PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_token");
          				ExitActivity.getInstance().exit();
          				if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
          					Intent intent = new Intent(fragment.getActivity(),LoginOptionActivity.class);
          					fragment.getActivity().startActivity(intent);
          					fragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
          				}
          			}
                	break;
                case 51:
                	if (fragment.mDealDialog != null || fragment.mDealDialog.isShowing()){
                		fragment.mDealDialog.dismiss();
                	}
        			ToastUtils.showShort(fragment.context,"\u5206\u4eab\u5931\u8d25");
                	break;
                // Shows a toast and raises the shared item's sharecount by one, for example 4 to
                // 5, then redraws the list.
                case 136:
        			ToastUtils.showShort(fragment.context, "\u5206\u4eab\u6210\u529f");
                	if (fragment.sharedUgcInfoModel != null){
                		long count = fragment.sharedUgcInfoModel.getSharecount();
                		fragment.sharedUgcInfoModel.setSharecount(count+1);
                		fragment.adapter.notifyDataSetChanged();
                	}
                	break;
            	}
            }  
        }
	 }

	/**
	 * Merges changes made elsewhere into the shown list. For each non-null changed model, the
	 * first item with the same ugcid is updated; changed models not in the list are skipped.
	 */
	@Override
	public void notifyUgcDataChange(int request_code,
			List<UGCInfoModel> operationUgcInfoModels) {
		if (!(operationUgcInfoModels != null && operationUgcInfoModels.size() > 0)){
			return;
		}
		for (UGCInfoModel operationModel : operationUgcInfoModels){
			if (operationModel == null){
				continue;
			}
			for (UGCInfoModel currentModel : followUgcInfoModels){
				if (operationModel.getUgcid() == currentModel.getUgcid()){
					updateListData(operationModel,currentModel);
					break;
				}
			}
		}
	}
	
	/**
	 * isIsLiking is set before isLikeStateView is called, which then changes the like count,
	 * likeids and liker list. Comment and share counts are copied as they are, and a changed
	 * follow state is applied to every item by the same author.
	 */
	private void updateListData(UGCInfoModel operationModel,UGCInfoModel currentModel){
		if (currentModel.getIsLiking() != operationModel.getIsLiking()){
			currentModel.setIsLiking(operationModel.getIsLiking());
			isLikeStateView(currentModel, operationModel.getIsLiking());
		}
		if (currentModel.getCommentcount() != operationModel.getCommentcount()){
			currentModel.setCommentcount(operationModel.getCommentcount());
		}
		if (currentModel.getSharecount() != operationModel.getSharecount()){
			currentModel.setSharecount(operationModel.getSharecount());
		}
		if (currentModel.getIsFollowing() != operationModel.getIsFollowing()){
			for (UGCInfoModel model : followUgcInfoModels){
				if (model.getUid() == operationModel.getUid()){
					model.setIsFollowing(operationModel.getIsFollowing());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

}
