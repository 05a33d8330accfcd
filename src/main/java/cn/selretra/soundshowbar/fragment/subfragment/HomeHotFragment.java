/*
 * Hosts a feed of popular user posts in a ListView under a pull-to-refresh layout, with an
 * auto-advancing image carousel and dot indicator as the list header and a "load more" footer.
 * initData, called from onCreate, reads cached rows and carousel items from the local database and
 * starts the carousel timer; initView builds the list around those same list objects, and each
 * server response then clears or appends to them in place before notifying the adapter. Row
 * actions (like, follow, share, private chat, detail) arrive from the adapters as calls on this
 * fragment, and results from other screens arrive through notifyUgcDataChange. Network callbacks
 * and the refresh gesture report back through the IncomingHandler, which also logs the user out
 * when a request throws ReLoginException.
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
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.selretra.soundshowbar.adapter.HomeHotUGCAdapter;
import cn.selretra.soundshowbar.adapter.HomeViewPagerAdapter;
import cn.selretra.soundshowbar.biz.HomeViewPagerBiz;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.HomeViewPagerModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.HomeViewPagerEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.LogUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.HomeViewPager;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;

/**
 * 热点内容Fragment
 * 
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class HomeHotFragment extends Fragment implements AbsListView.OnScrollListener, OnUgcChangeListener {

	/* 首页消息处理 */

	static class IncomingHandler extends Handler {
		/**
		 * Holds the fragment only weakly, so a message delivered after the fragment has been
		 * collected finds null and is dropped instead of keeping the fragment alive.
		 */
		private WeakReference<HomeHotFragment> fragment;
		public IncomingHandler(HomeHotFragment fragment) {
			this.fragment = new WeakReference<HomeHotFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including codes with no case below such as 2, 408 and 1004, first
			// dismisses the progress dialog; that is how the delayed 408 from getUgcDetailDS
			// closes the dialog after 3 s.
			HomeHotFragment fragment = this.fragment.get();
			if (fragment != null) {
				//隐藏加载圈
				if (fragment.mDealDialog != null && fragment.mDealDialog.isShowing()) {
					fragment.mDealDialog.dismiss();
				}
				//首页响应操作
				switch (msg.what) {
				//加载新的界面数据
				case HANDLER_REFRESH_DATA:
					fragment.getHotUGCDS(HANDLER_REFRESH_DATA);
					fragment.getViewPagerDS();
					break;
				//token无效，要求重新登录
				case 1000:
					// Logout path: removes the stored user database and the saved uid and token,
					// closes the activities registered with ExitActivity, then opens the login
					// screen only when no LoginOptionActivity is already registered, so repeated
					// relogin signals do not stack login screens.
					if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
						DatabaseHelper.deleteDataBase(fragment.getActivity(), PreferencesUtils.getLastLoginUid(fragment.getActivity()));
						PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_id");
						PreferencesUtils.removeKey(fragment.getActivity(), "last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
							Intent intent = new Intent(fragment.getActivity(), LoginOptionActivity.class);
							fragment.getActivity().startActivity(intent);
							fragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				//weichat分享失败回调
				case 51:
					ToastUtils.showShort(fragment.context, "分享失败");
					break;
				//weichat分享成功回调
				case 136:
					ToastUtils.showShort(fragment.context, "分享成功");
					// sharedUgcInfoModel is the row remembered by shareAppDialog; bumping its
					// count in memory lets the list show the new share total without refetching.
					if (fragment.sharedUgcInfoModel != null) {
						long count = fragment.sharedUgcInfoModel.getSharecount();
						fragment.sharedUgcInfoModel.setSharecount(count + 1);
						fragment.adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/* 相关常量 */
	public static final String TAG = "HomeHotFragment";
	// Argument key written by newInstance.
	public static final String POSITION = "position";
	// Doubles as the type value for getHotUGCDS meaning "replace the list", and as the message
	// that triggers a full refresh of the list and carousel.
	public static final int HANDLER_REFRESH_DATA = 1;
	// Also used as the getHotUGCDS type for paging: with this type the request carries the current
	// list size as the starting index.
	public static final int FOLLOW_USER_FINISH = 2;
	// Request code for the detail screen, which is started on the host activity, so its result is
	// delivered to the activity rather than to this fragment.
	public static final int HOME_REQUEST_CODE = 85;

	/* 微信 */
	private ThridPartyAction thridPartyAction;
	// Created and registered in wxRegister and passed to ThridPartyAction, which performs the
	// actual sharing.
	private IWXAPI iwxApi;

	/* UI相关 */
	Context context;
	private Activity activity;
	View contentView;
	SwipeRefreshLayout refreshableView;
	ListView mListView;
	Dialog mDealDialog;
	View layoutFooter;
	ProgressBar loadMorePg;
	TextView loadMoreTv;
	View layoutHeader;
	TextView description;
	LinearLayout mDotLayout;
	private TextView noAnyContentPrompt;
	Handler mHandler;
	Resources mRes;

	/* 数据相关 */
	RelativeLayout      pull_to_refresh_head;
	// Cached rows in display order; list position p maps to index p - 1 because the carousel
	// header occupies position 0.
	List<UGCInfoModel>  hotUgcInfoModels;
	HomeHotUGCAdapter   adapter;
	HomeViewPagerAdapter viewPagerAdapter;
	List<HomeViewPagerModel> viewPagerModels;
	UGCDataBiz          ugcDataBiz;
	UserInfoBiz         userInfoBiz;
	HomeViewPagerBiz    homeViewPagerBiz;
	// Signed-in user's own record, needed by isLikeStateView to add or remove this user from a
	// post's liker list.
	UserInfoModel       userInfoModel;
	ScheduledExecutorService scheduledExecutor;

	/* 独立数据相关 */
	private boolean isFirstFlag = true;
	HomeViewPager mHomePager;// 滚动页面

	//viewpage自动右滑
	private Timer timer; //自动执行页面右滑操作定时器
	private Handler viewPageHandler; //viewpage右滑操作执行句柄
	private List<View> viewPagesViews; //单个滑动页面视图列表
	// Written by the touch listener on the main thread and read by the Timer thread, hence
	// volatile; false pauses auto-advance while a finger is on the carousel.
	private volatile boolean isContinue = true; //触摸或者拖动viewpage时，取消自动滑动操作
	// Set in onDestroy; the Timer thread checks it on each pass to leave its loop.
	private volatile boolean isTimerStopped = false; //fragment销毁后结束轮播循环
	int oldPosition = 0;
	// Grows without bound as the carousel advances; every use reduces it modulo the item count,
	// for example 7 with 3 items selects dot 1.
	int currentPosition = 0; //滑动应该到达的页面index
	// Row most recently handed to shareAppDialog; case 136 of the handler increments its share
	// count.
	private UGCInfoModel sharedUgcInfoModel;
	// Id of a post whose share result is still pending, or -1 when none; onResume reads the result
	// only while it is set.
	private long sharedUgcid = -1;  //分享的ugcid
	// 0 until the first ReLoginException in any callback; then set to 1 so only one logout message
	// (1000) is posted however many requests fail.
	int flag = 0; //强制下线标志
	// Adapter position of the last visible row, updated by onScroll and compared by
	// onScrollStateChanged to detect reaching the footer.
	int lastVisibleHotUgcItem = 0;//最后一个可见活动内容项index

	// Stores the position argument under POSITION in the fragment's arguments bundle.
	public static HomeHotFragment newInstance(int positions) {
		HomeHotFragment fragment = new HomeHotFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, positions);

		fragment.setArguments(bundle);

		return fragment;
	}

	// Main-thread handler whose posted runnables hide the footer after a delay; a plain message to
	// it selects the carousel page currentPosition modulo the item count.
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHomePager != null && viewPagerModels.size() > 0) {
				mHomePager.setCurrentItem(currentPosition % viewPagerModels.size());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// initData runs before the requests so that the business objects, handler and cached lists
		// they rely on exist; the requests then refresh the cached rows that initView first
		// displays.
		initData();

		//初始化listview数据
		getViewPagerDS();
		getHotUGCDS(HANDLER_REFRESH_DATA);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The share result is read from preference key "code" and removed in both branches, so one
		// result is handled only once. Only the list on screen, where the share began, reads it.
		if (PreferencesUtils.isExists(context, "code") && sharedUgcid != -1 && !isHidden() && !getParentFragment().isHidden()) {
			// A stored result of 0 is reported to the server through ThridPartyAction and clears
			// sharedUgcid; any other value only shows a failure toast, leaving sharedUgcid set.
			int resultCode = PreferencesUtils.getInt(context, "code");
			if (resultCode == 0) {
				PreferencesUtils.removeKey(context, "code");
				thridPartyAction.shareReport(sharedUgcid, mHandler, mDealDialog);
				setSharedUgcid(-1);
			} else {
				PreferencesUtils.removeKey(context, "code");
				ToastUtils.showShort(context, "分享失败");
			}
		}
		super.onResume();
	}

	// The view is built from the lists initData already filled, so cached content shows before any
	// network reply.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		initView(inflater);

		return contentView;
	}

	// Keeps the activity for ThridPartyAction, which initData builds; the platform calls onAttach
	// before onCreate, so the field is set by then.
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// Stops the carousel loop on its next pass; cancel keeps the Timer from running anything
		// further, and clearing viewPageHandler drops page-step messages already queued.
		isTimerStopped = true;
		timer.cancel();
		viewPageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
		// getActivity is non-null here because onCreate runs after onAttach.
		context = getActivity();
		mRes = getResources();
		//初始化首页ListViews交互对象
		this.mHandler = new IncomingHandler(this);

		//初始化业务对象
		homeViewPagerBiz = new HomeViewPagerBiz(context);
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);

		//初始化viewpage的滑动操作
		viewPagerModels = this.homeViewPagerBiz.getViewPagerDB();
		// The timer starts here, before initView creates mHomePager; its first step is scheduled 5
		// s later, by which time the view is normally built.
		iniViewTimer();
		initViewPageData();

		// 初始化热门推荐content数据
		hotUgcInfoModels = ugcDataBiz.getHotUGCDB(0, 7);
		userInfoModel = userInfoBiz.getSelfInfoModelDB();

		//初始化通用本地异步操作对话框
		mDealDialog = new CustomProgressDialog(context);
		// The dialog cannot be dismissed by the user; only isShowPrompt,
		// isAllowSkipUGCDetailActivity, goToDisappearActivity and the IncomingHandler close it.
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		//注册微信
		wxRegister();
		// Created once per fragment instance with the registered API object and the attached
		// activity.
		if (thridPartyAction == null) {
			thridPartyAction = new ThridPartyAction(iwxApi, activity, context);
		}
	}

	/**
	 * 注册微信
	 */
	private void wxRegister() {
		iwxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		iwxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 初始化控件
	 */
	protected void initView(LayoutInflater inflater) {
		// Inflated without a parent, so the root layout parameters come from the list or host that
		// later adds it.
		contentView = inflater.inflate(R.layout.fragment_hot_ugc, null);
		//刷新界面
		refreshableView = (SwipeRefreshLayout) contentView.findViewById(R.id.hot_ugc_refreshable_view);
		//ListView布局
		mListView = (ListView) contentView.findViewById(R.id.list_view);
		//提示页面
		noAnyContentPrompt = (TextView) contentView.findViewById(R.id.hot_msg_no_any_content_tv);

		//设置首页listView中的头部轮播器
		layoutHeader = inflater.inflate(R.layout.home_tab_header, null);
		mHomePager = (HomeViewPager) layoutHeader.findViewById(R.id.home_vp_image);
		// Gives the custom pager its parent group, which the pager uses while handling nested
		// touches.
		mHomePager.setNestedpParent((ViewGroup) mHomePager.getParent());
		mDotLayout = (LinearLayout) layoutHeader.findViewById(R.id.viewpager_dot_layout);
		// The adapter shares viewPagerModels and viewPagesViews with this fragment, so later
		// in-place updates of those lists reach it through notifyDataSetChanged.
		viewPagerAdapter = new HomeViewPagerAdapter(HomeHotFragment.this, getActivity(), viewPagerModels , viewPagesViews);

		// 页面变化时监听
		mHomePager.setOnPageChangeListener(new MyPageChangeListener());
		mHomePager.setOnTouchListener(new MyTouchListener());

		//轮播器指示器
		if (viewPagerModels != null && viewPagerModels.size() > 0 && viewPagesViews != null && viewPagesViews.size() > 0) {
			// The adapter is set only when items exist; otherwise isFirstFlag stays true and
			// getViewPagerDS sets it when the first non-empty reply arrives.
			mHomePager.setAdapter(viewPagerAdapter);
			isFirstFlag = false;
		} else {
			// With no carousel items the header stays in the list but is hidden, keeping header
			// position 0 and the p - 1 row mapping intact.
			if (layoutHeader.getVisibility() != View.GONE) {
				layoutHeader.setVisibility(View.GONE);
			}
		}
		// Builds one dot per cached carousel item; it does nothing when there are none.
		initDots();

		// listView添加头部
		mListView.addHeaderView(layoutHeader);
		//去除列表项选中背景
		mListView.setSelector(new ColorDrawable(0));

		//底部UGC加载圈
		layoutFooter = inflater.inflate(R.layout.footer, null); 
		// Footer parts toggled together by loadMoreVisible and onScrollStateChanged.
		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);
		mListView.addFooterView(layoutFooter);

		// 下拉刷新事件
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			// The refresh is posted with a 200 ms delay through mHandler, whose
			// HANDLER_REFRESH_DATA case reloads both the list and the carousel.
			@Override
			public void onRefresh() {
				// 刷新事件
				mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH_DATA, 200);
			}
		});

		// 刷新加载提示样式
		refreshableView.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Pull distance, in pixels, before a refresh fires.
		refreshableView.setDistanceToTriggerSync(200);

		// Ensures the adapter gets a list even when the database returned none; later replies fill
		// this same object.
		if (hotUgcInfoModels == null) {
			hotUgcInfoModels = new ArrayList<>();
		}
		adapter = new HomeHotUGCAdapter(this, hotUgcInfoModels);
		mListView.setAdapter(adapter);

		// With zero or one cached row the footer starts hidden.
		if (hotUgcInfoModels.size() < 2) {
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}

		//拖动和快速滑动过程中暂停加载图片  (true,true)
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		// The scroll listener wraps this fragment, so onScroll and onScrollStateChanged still
		// receive events while image loading pauses during fling and drag.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 头部(position 0)和底部不对应列表数据
				if (hotUgcInfoModels != null && position > 0 && hotUgcInfoModels.size() != position - 1) {
					// Example with 7 rows: header is position 0, rows are 1 to 7, footer is 8;
					// position 8 gives 8 - 1 == size and is skipped, position 3 opens row index 2.
					UGCInfoModel model = hotUgcInfoModels.get(position - 1);
					skipUGCDetailActivity(model, false);
				}
			}
		});
	}

	// Accepts either a feed row (its ugcid) or a carousel item (its vid); any other object sends
	// -1 to getUgcDetailDS.
	public void skipUGCDetailActivity(Object model, boolean isShowSoftKeyBoard) {
		long ugcid = -1;
		if (model instanceof UGCInfoModel) {
			UGCInfoModel ugcInfoModel = (UGCInfoModel) model;
			ugcid = ugcInfoModel.getUgcid();
		} else if (model instanceof HomeViewPagerModel) {
			HomeViewPagerModel homeViewPagerModel = (HomeViewPagerModel) model;
			ugcid = homeViewPagerModel.getVid();
		}
		// The detail screen opens only after the server confirms the post, see getUgcDetailDS.
		getUgcDetailDS(ugcid, isShowSoftKeyBoard);
	}

	/**
	 * 获取viewpager滑动内容
	 */
	public void getViewPagerDS() {
		// 判断网络是否可用
		if (HttpUtils.isNetworkAvailable(context)) {
			// Without network the carousel keeps its cached items and nothing is reported.
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);

				String url = "https://app.server.example/api/home_broadcast.do";
				client.post(url + "?", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
						if (statusCode == 200) {
							try {
								//业务处理ugc主页viewpage数据
								HomeViewPagerEntity entity = homeViewPagerBiz.getViewPagerDS(new String(responseBody));
								// A non-zero code, or a null entity, leaves the carousel
								// unchanged.
								if (entity != null && entity.getCode() == 0) {
									List<HomeViewPagerModel> newHomeViewPagerModels = entity.getPagerModels();
									//修改适配器数据源
									if (newHomeViewPagerModels != null && newHomeViewPagerModels.size() > 0) {
										//更新轮播数据
										viewPagerModels.clear();
										// Refilled in place so the adapter keeps the same list
										// object; dots are rebuilt to match the new count.
										viewPagerModels.addAll(newHomeViewPagerModels);
										initDots();
										initViewPageData();
										layoutHeader.setVisibility(View.VISIBLE);
										// First non-empty reply attaches the adapter; later ones
										// only notify it of the new contents.
										if (isFirstFlag) {
											mHomePager.setAdapter(viewPagerAdapter);
											isFirstFlag = false;
										} else {
											viewPagerAdapter.notifyDataSetChanged();
										}
									} else {
										if (layoutHeader.getVisibility() != View.GONE) {
											layoutHeader.setVisibility(View.GONE);
										}
									}
								}
							} catch (BusinessException e) {
								e.printStackTrace();
							} catch (ReLoginException e) {
								e.printStackTrace();
								// Guarded by flag so that one logout message is sent even if
								// several requests fail with ReLoginException.
								if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										  Throwable error) {
						LogUtils.e(context, "getViewPagerDS fail ", "Http code " + statusCode, error);
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取Ugc详细信息
	 */
	public void getUgcDetailDS(long ugcid, boolean isShowSoftKeyBoard) {
		// Offline taps only show a toast; no request or dialog is started.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				final RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);

				// Safety timeout: this message has no case in IncomingHandler, but its common
				// dismissal closes the dialog after 3 s if no reply has done so.
				mHandler.sendEmptyMessageDelayed(408, 3000);

				String url = "https://app.server.example/api/ugcs_detail.do";
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
						if (statusCode == 200) {
							try {
								UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(responseBody));
								// Code 0 with a post record leads to the access check; every other
								// reply opens the "does not exist" screen.
								if (entity != null && entity.getCode() == 0 && entity.getUgcInfoModel() != null) {
									isAllowSkipUGCDetailActivity(ugcid, isShowSoftKeyBoard, entity);
								} else {
									// isShowPrompt runs after both branches, dismissing the dialog
									// and updating the empty-content prompt.
									goToDisappearActivity();
								}
								isShowPrompt();
							} catch (BusinessException e) {
								e.printStackTrace();
								// Error code 39321 gets the deleted-content toast; any other
								// business error shows the generic failure toast.
								if (e.getCode() == 39321) {
									ToastUtils.showShort(context, "内容已被删除");
								} else {
									ToastUtils.showShort(context, "获取数据失败");
								}
								isShowPrompt();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if (mDealDialog != null && mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
								isShowPrompt();
							}
							// Runs after each of the success, business-error and relogin paths, so
							// the prompt and dialog state are settled once the reply is handled.
							isShowPrompt();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.showShort(context, "获取数据失败");
						isShowPrompt();
					}
				});
				// Shown after the request is queued; the reply callbacks or the 408 timeout close
				// it.
				if (mDealDialog != null && !mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				isShowPrompt();
				ToastUtils.showShort(context, "需要重新登录");
				e.printStackTrace();
			}
		}
	}

	// Picks the target screen: a missing post, or another user's post with privacy 1, goes to the
	// disappeared screen; the viewer's own posts and other users' public posts open the detail
	// screen with the ugcid and the optional keyboard flag.
	private void isAllowSkipUGCDetailActivity(long ugcid,
			boolean isShowSoftKeyBoard, UGCDetailEntity entity) {
		// 隐藏 加载圈
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		// 如果用户不是自己且isPrivacy == 1，则表示为私密UGC
		Intent intent = null;
		if (entity == null || entity.getUgcInfoModel() == null) {
			intent = new Intent(context, UGCDisappearActivity.class);
		} else {
			// Compares the post owner's uid with the last logged-in uid stored in preferences.
			if (entity.getUgcInfoModel().getUid() != PreferencesUtils
					.getLastLoginUid(context)) {
				if (entity.getUgcInfoModel().getPrivacy() == 1) {
					intent = new Intent(context, UGCDisappearActivity.class);
				} else {
					intent = new Intent(context, UGCDetailActivity.class);
					if (isShowSoftKeyBoard) {
						intent.putExtra("show_SoftKeyBoard", true);
					}
					intent.putExtra("ugcid", ugcid);
				}
			} else {
				// Own posts open regardless of their privacy value.
				intent = new Intent(context, UGCDetailActivity.class);
				if (isShowSoftKeyBoard) {
					intent.putExtra("show_SoftKeyBoard", true);
				}
				intent.putExtra("ugcid", ugcid);
			}
		}
		((Activity) context).startActivityForResult(intent, HOME_REQUEST_CODE);
		((Activity) context).overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 跳转至活动不存在页
	 */
	private void goToDisappearActivity() {
		// 隐藏 加载圈
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent = new Intent(context,
				UGCDisappearActivity.class);
		// Started from the fragment without a request code, unlike the detail screen.
		startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 显示隐藏底部加载圈
	 */
	public void loadMoreVisible(boolean flag) {
		// A no-op until initView has created the footer views.
		if (loadMorePg == null || loadMoreTv == null || layoutFooter == null) {
			return;
		} else {
			if (flag) {
				loadMorePg.setVisibility(View.VISIBLE);
				loadMoreTv.setVisibility(View.VISIBLE);
				layoutFooter.setVisibility(View.VISIBLE);
			} else {
				loadMorePg.setVisibility(View.GONE);
				loadMoreTv.setVisibility(View.GONE);
				layoutFooter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取最热UGC列表
	 * @param type 1为刷新，2为加载更多
	 */
	public void getHotUGCDS(final int type) {
		// Without network any running refresh spinner stops and the footer hides; the list is left
		// unchanged.
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (refreshableView != null) {
				refreshableView.setRefreshing(false);
			}
			loadMoreVisible(false);
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// For paging, the index is the current row count, e.g. 14 rows asks the server for
				// rows from index 14, seven at most.
				if (type == FOLLOW_USER_FINISH && hotUgcInfoModels != null) {
					params.put("index", hotUgcInfoModels.size());
				}
				params.put("limit", 7);

				String url = "https://app.server.example/api/hot_ugcs.do";
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}
						if (statusCode == 200) {
							try {

								// The type is passed on to the business layer together with the
								// response text.
								UGCDataEntity entity = ugcDataBiz.getHotUGCDataDS(new  String(responseBody), type);
								if (entity != null && entity.getCode() == 0) {
									if (entity.getUgcInfoModels() != null && entity.getUgcInfoModels().size() > 0) {
										//更多UGC数据
										if (type != HANDLER_REFRESH_DATA) {
											// Paging path: new rows are appended after filtering
											// out ids already in the list.
											List<UGCInfoModel> moreInfoModels = entity.getUgcInfoModels();
											// Captured before appending, so isExit checks new rows
											// only against rows that were already present, not
											// against each other.
											int size = hotUgcInfoModels.size();
											for (int i = 0; i < moreInfoModels.size(); i++) {
												UGCInfoModel newModel = moreInfoModels.get(i);
												if (!isExit(newModel, size)) {
													hotUgcInfoModels.add(newModel);
												}
											}
											adapter.notifyDataSetChanged();
											// The footer stays visible for 1 s after new rows
											// arrive, then hides.
											handler2.postDelayed(new Runnable() {
												@Override
												public void run() {
													loadMoreVisible(false);
												}
											}, 1000);
										} else {
											// Refresh path: replaces the contents of the same list
											// object so the adapter keeps its reference.
											hotUgcInfoModels.clear();
											hotUgcInfoModels.addAll(entity.getUgcInfoModels());

											//底部更多按钮
											if (hotUgcInfoModels.size() > 2) {
												// More than two rows keeps the footer and jumps back
												// to the top of the list.
												layoutFooter.setVisibility(View.VISIBLE);
												mListView.setSelection(0);
											} else {
												layoutFooter.setVisibility(View.GONE);
											}
											adapter.notifyDataSetChanged();
										}
									} else if (type != HANDLER_REFRESH_DATA){
										// An empty page during paging shows the no-more-data text
										// for 1 s before the footer hides; an empty refresh leaves
										// the old rows in place.
										loadMoreTv.setText("无更多数据了");
										handler2.postDelayed(new Runnable() {
											@Override
											public void run() {
												loadMoreVisible(false);
											}
										}, 1000);
									}
								}
								isShowPrompt();
							} catch (BusinessException e) {
								e.printStackTrace();
								handler2.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadMoreVisible(false);
									}
								}, 1000);
								isShowPrompt();
							} catch (ReLoginException e) {
								e.printStackTrace();
								handler2.postDelayed(new Runnable() {
									@Override
									public void run() {
										loadMoreVisible(false);
									}
								}, 200);
								// Shares the one-time flag with the other requests.
								if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
								isShowPrompt();
							}
						}
						// Runs on every successful callback, whatever the status code, so the
						// dialog closes and the empty prompt is refreshed.
						isShowPrompt();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}
						LogUtils.e(context, "getHotUGCDS fail ", "Http code " + statusCode, error);
						handler2.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreVisible(false);
							}
						}, 1000);
						isShowPrompt();
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
				isShowPrompt();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreVisible(false);
					}
				}, 1000);
			}
		}
	}

	// Linear search of the first size rows by ugcid; example: rows with ids 4, 8, 9 and size 3, a
	// new row with id 8 returns true and is skipped.
	public boolean isExit(UGCInfoModel model, int size) {
		boolean found = false;
		for (int i = 0; i < size; i++) {
			if (model.getUgcid() == hotUgcInfoModels.get(i).getUgcid()) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 相关ugc动作操作(喜欢不喜欢)
	 */
	public void setUgcActionDS(int position, final int action) {
		// 判断网络是否可用
		if (HttpUtils.isNetworkAvailable(context) && hotUgcInfoModels.get(position) != null) {
			// position is an index into hotUgcInfoModels, not a ListView position.
			final UGCInfoModel model = hotUgcInfoModels.get(position);
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", model.getUgcid());
				params.put("action", action);

				String url = "https://app.server.example/api/user_like.do";
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								BaseEntity entity = ugcDataBiz.setUgcLikeActionDS(new String(responseBody));
								// The local row and database change only after the server answers
								// with code 0.
								if (entity.getCode() == 0) {
									isLikeStateView(model, action);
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
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	// Applies a like (action 1) or unlike (any other value) to a row: updates the stored action,
	// the count, the comma-separated liker ids and the liker list, putting the current user first
	// on a like.
	private void isLikeStateView(UGCInfoModel model, int action) {
		if (model != null && userInfoModel != null) {
			// 本地操作数据库，修改动作值
			ugcDataBiz.updateUGCLikeAction(model.getUgcid(), action);

			model.setIsLiking(action);
			// Like example: likeids "5,12" with count 2 becomes count 3 and "9,5,12" for user 9; a
			// count that becomes 1 instead starts the ids from just this user.
			if (action == 1) {
				model.setLikecount(model.getLikecount() + 1);
				if (model.getLikecount() == 1) {
					model.setLikeids(userInfoModel.getUid() + "");
					model.getLikeUserInfoModels().add(userInfoModel);
				} else if (model.getLikecount() > 1) {
					// A fresh list is built with the current user first, rather than inserting at
					// the head of the existing list.
					model.setLikeids(userInfoModel.getUid() + "," + model.getLikeids());
					List<UserInfoModel> tempLikeList = new ArrayList<>();
					tempLikeList.add(userInfoModel);
					tempLikeList.addAll(model.getLikeUserInfoModels());
					model.setLikeUserInfoModels(tempLikeList);
				}
			} else {
				// Unlike with a count already 0 returns here, after the database and isLiking
				// updates but before the count change and list refresh.
				long likeCount = model.getLikecount();
				if (likeCount == 0) {
					return;
				} else if (likeCount != 1) {
					// Unlike example: "5,9,12" for user 9 collects "5,12,", the substring drops
					// the trailing comma giving "5,12", and the count falls from 3 to 2.
					String[] likeidsList = model.getLikeids().split(",");
					String newlikeids = "";
					for (int i = 0; i < likeidsList.length; i++) {
						if (likeidsList[i].equals(String.valueOf(userInfoModel.getUid()))) {
							likeidsList[i] = null;
							for (int j = 0; j < model.getLikeUserInfoModels().size(); j++) {
								if (userInfoModel.getUid() == model.getLikeUserInfoModels().get(j).getUid()) {
									model.getLikeUserInfoModels().remove(j);
									break;
								}
							}
						} else {
							newlikeids += likeidsList[i] + ",";
						}
					}
					// Math.max keeps the end index at 0 when no ids remain, so an empty string
					// does not throw.
					model.setLikeids(newlikeids.substring(0,
							Math.max(0, newlikeids.length() - 1)));
				} else {
					// A count of 1 means only this user liked it, so the ids and liker list are
					// cleared without parsing.
					model.setLikeids("");
					model.getLikeUserInfoModels().clear();
				}
				model.setLikecount(model.getLikecount() - 1);
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtils.showShort(context, "操作失败");
		}
	}

	// Toggles following the author of the row at this index: a row already following sends action
	// 0, otherwise action 1.
	public void followUserDS(int position) {

		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils
			.showShort(context, context.getResources().getString(R.string.network_invalid));
		} else {
			try {
				int actionId;
				final UGCInfoModel model = hotUgcInfoModels.get(position);
				if (model.getIsFollowing() >= 1) {
					actionId = 0;
				} else {
					actionId = 1;
				}
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", model.getUid());
				params.put("action", actionId);
				String url = "https://app.server.example/api/user_follow.do";
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Posted 700 ms later on both success and failure; the message has no case
						// in IncomingHandler, so its effect is closing the dialog.
						mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700);
						if (statusCode == 200) {
							try {
								BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
								// Codes 0, 10020 and 10019 are all treated as success and flip the
								// follow state.
								if (entity.getCode() == 0
										|| entity.getCode() == 10020
										|| entity.getCode() == 10019) {
									// Every row by the same author is flipped, so all of that
									// user's posts show the same follow state.
									for (UGCInfoModel ugcInfoModel : hotUgcInfoModels) {
										if (ugcInfoModel.getUid() == model.getUid()) {
											if (ugcInfoModel.getIsFollowing() >= 1) {
												ugcInfoModel.setIsFollowing(0);
											} else {
												ugcInfoModel.setIsFollowing(1);
											}
										}
									}
									adapter.notifyDataSetChanged();
								} else {
									//操作失败
									FocusFailed(model);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								//操作失败
								FocusFailed(model);
								// Message 1004 has no case in IncomingHandler, so it only triggers
								// the common dialog dismissal.
								mHandler.obtainMessage(1004).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								//操作失败
								FocusFailed(model);
								if (getActivity() != null && !getActivity().isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700);
						//操作失败
						FocusFailed(model);
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	// The row's current follow state picks the toast: a followed author reports a failed unfollow,
	// otherwise a failed follow.
	private void FocusFailed(UGCInfoModel model) {
		if (model.getIsFollowing() >= 1) {
			ToastUtils.showShort(context, "取消关注失败");
		} else {
			ToastUtils.showShort(context, "关注失败");
		}
	}

	// Remembers the row before opening the share dialog so the success case in IncomingHandler can
	// update its share count.
	public void shareAppDialog(UGCInfoModel sharedUgcInfoModel, Bitmap thumbBmp) {
		this.sharedUgcInfoModel = sharedUgcInfoModel;
		thridPartyAction.shareAppDialog(sharedUgcInfoModel.getUsername(), 
				sharedUgcInfoModel.getTitle(), sharedUgcInfoModel.getImgurl(), thumbBmp, sharedUgcInfoModel.getShareUrl());
	}

	public void ugcPrivateChat(int position) {
		// Index into hotUgcInfoModels; positions past the last row do nothing.
		if (position <= hotUgcInfoModels.size() - 1) {
			Intent intent = new Intent(context, UGCPrivateChatActivity.class);
			intent.putExtra("ugcid", hotUgcInfoModels.get(position).getUgcid());
			intent.putExtra("ugc_imgurl", hotUgcInfoModels.get(position).getImgurl());
			intent.putExtra("uid", hotUgcInfoModels.get(position).getUid());
			intent.putExtra("uname", hotUgcInfoModels.get(position).getUsername());
			startActivity(intent);
		}
	}

	/* 列表滚动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Adapter count only, without header and footer; the footer's ListView position is
		// therefore itemSize + 1.
		int itemSize = adapter.getCount();
		// 滑动到最底部，且状态为空闲
		if (lastVisibleHotUgcItem == itemSize +1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemSize > 2) {
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			loadMoreTv.setText("加载更多");
			// Example with 7 rows: the footer at position 8 visible while idle shows the loading
			// footer and, 700 ms later, requests the next page of up to seven rows.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//获取更多数据
					getHotUGCDS(FOLLOW_USER_FINISH);
				}
			}, 700);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 4 visible gives last position 8.
		lastVisibleHotUgcItem = firstVisibleItem +visibleItemCount -1;
	}

	// Closes the dialog and shows the empty-content prompt only when both the feed rows and the
	// carousel items are empty or null.
	private void isShowPrompt() {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		if ((hotUgcInfoModels != null && hotUgcInfoModels.size() != 0) || (viewPagerModels != null && viewPagerModels.size() != 0)) {
			noAnyContentPrompt.setVisibility(View.GONE);
		} else {
			noAnyContentPrompt.setVisibility(View.VISIBLE);
		}
	}

	// Applies changes made on other screens: for each non-null changed post, the first row with
	// the same ugcid is updated.
	@Override
	public void notifyUgcDataChange(int request_code, List<UGCInfoModel> operationUgcInfoModels) {
		if (operationUgcInfoModels != null && operationUgcInfoModels.size() > 0) {
			for (UGCInfoModel operationModel : operationUgcInfoModels) {
				if (operationModel != null) {
					for (UGCInfoModel currentModel : hotUgcInfoModels) {
						if (operationModel.getUgcid() == currentModel.getUgcid()) {
							updateListData(operationModel, currentModel);
							break;
						}
					}
				}
			}
		}
	}

	// Copies the changed fields one by one; a like change goes through isLikeStateView so the
	// count, liker ids, liker list and database follow the new action too.
	private void updateListData(UGCInfoModel operationModel, UGCInfoModel currentModel) {
		//喜欢UGC数据和状态更新
		if (currentModel.getIsLiking() != operationModel.getIsLiking()) {
			currentModel.setIsLiking(operationModel.getIsLiking());
			isLikeStateView(currentModel, operationModel.getIsLiking());
		}
		//评论数量更新
		if (currentModel.getCommentcount() != operationModel.getCommentcount()) {
			currentModel.setCommentcount(operationModel.getCommentcount());
		}
		//分享数量更新
		if (currentModel.getSharecount() != operationModel.getSharecount()) {
			currentModel.setSharecount(operationModel.getSharecount());
		}
		//关注数据和状态更新
		if (currentModel.getIsFollowing() != operationModel.getIsFollowing()) {
			//需要遍历更新
			for (UGCInfoModel model : hotUgcInfoModels) {
				// Follow state belongs to the author, so every row with the same uid takes the new
				// value.
				if (model.getUid() == operationModel.getUid()) {
					model.setIsFollowing(operationModel.getIsFollowing());
				}
			}
		}
		// One refresh covers all field changes made above.
		adapter.notifyDataSetChanged();
	}

	// Arms the pending-share check that onResume performs.
	public void setSharedUgcid(long sharedUgcid) {
		this.sharedUgcid = sharedUgcid;
	}

	/* 以下是timer和viewpage滑动的方法 */
	private void initViewPageData() {
		// Created once and passed to the carousel adapter in initView; later calls keep the
		// existing list.
		if (viewPagesViews == null) {
			viewPagesViews = new ArrayList<>();
		}
	}

	/**
	 * 初始化轮播器内容
	 */
	private void initDots() {
		// Empty or null carousel data leaves the existing dots untouched.
		if (viewPagerModels != null && viewPagerModels.size()>0) {
			mDotLayout.removeAllViews();
			for (int i = 0; i < viewPagerModels.size(); i++) {
				ImageView dotImageView = new ImageView(getActivity());
				dotImageView.setImageResource(R.drawable.viewpager_dot_unselected);
				mDotLayout.addView(dotImageView);
				// Every dot except the last gets a 15-pixel right margin, so there is no trailing
				// gap.
				if (i != viewPagerModels.size() -1 ) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dotImageView.getLayoutParams();
					layoutParams.rightMargin = 15;
					dotImageView.setLayoutParams(layoutParams);
				}
			}
			((ImageView)mDotLayout.getChildAt(currentPosition % viewPagerModels.size())).setImageResource(R.drawable.viewpager_dot_selected);
		}
	}

	/**
	 * 初始化轮播图定时设置
	 */
	private void iniViewTimer() {
		// 实例化定时器处理
		viewPageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the handler's thread. Because initData creates this handler during
				// onCreate, the ViewPager is changed from the main thread rather than from the
				// Timer thread.
				//页面index一直累加，由适配器取模实现无限循环滚动
				currentPosition++;
				// Runs on the main thread because the handler was created there; the index passed
				// is the unreduced counter.
				mHomePager.setCurrentItem(currentPosition);
			}

		};

		// 实例化计时器
		timer = new Timer();
		// A one-shot task that loops, rather than a repeating schedule, so the pause between steps
		// is measured after each send.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This task is scheduled once and returns only when the fragment is destroyed, so
				// a single Timer thread drives the carousel. It starts after 5 s and then steps
				// every 4 s while isContinue is true.
				while (!isTimerStopped) {
					if(isContinue){//当轮播状态为活动时才进行
						viewPageHandler.sendEmptyMessage(0);
					}
					// Sleeps even while paused, so auto-advance resumes within 4 s of isContinue
					// becoming true.
					sleep(4000);
				}
			}
		}, 5000); //延时5秒后开始轮播，之后每隔4秒切换一次
	}

	// An interruption is printed and swallowed; the timer loop then continues with its next pass.
	private void sleep(long time){
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps currentPosition in step with manual swipes, so the next automatic step continues from
	// the page the user chose.
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Example with 3 items moving from page 4 to 5: dot 1 is cleared and dot 2
			// highlighted.
			currentPosition = position;
			((ImageView)mDotLayout.getChildAt(oldPosition % viewPagerModels.size())).setImageResource(R.drawable.viewpager_dot_unselected);

			((ImageView)mDotLayout.getChildAt(currentPosition % viewPagerModels.size())).setImageResource(R.drawable.viewpager_dot_selected);
			// Remembered so the next selection can clear this dot.
			oldPosition = position;
		}
	}

	// Pauses auto-advance while a finger is down and keeps the pull-to-refresh layout from taking
	// horizontal drags as pulls.
	class MyTouchListener implements View.OnTouchListener {
		int startX;
		int startY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isContinue = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Disabled only once the finger moves, so a plain tap never blocks refresh.
				refreshableView.setEnabled(false);
				break;
			case MotionEvent.ACTION_UP:
				//开始轮播效果
				isContinue = true;
				refreshableView.setEnabled(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				isContinue = true;
				refreshableView.setEnabled(true);
				break;
			default:
				break;
			}
			// Returning false leaves the event to the pager itself, so swiping still works.
			return false;
		}
	}
	//end viewpager---------------------------------------------------------------
}
