/*
 * Shows another user's profile page: a header with the user's details and follow button, above a
 * paged list of either the posts they published or the posts they liked. onCreate runs initData
 * and then initView, then loads both lists, and onResume reloads the user details each time.
 * Network callbacks write into the shared fields userInfoModel, userPublishInfoModels and
 * userLikeInfoModels, then redraw through showUserInfo, showUGCResult and the empty-prompt
 * methods. Refresh, load-more, failure and re-login work is routed through IncomingHandler
 * messages; the field flag goes from 0 to 1 once a guarded path has queued the re-login message
 * 1000.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.PersonCenterUGCAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is its own scroll listener, used for load-more detection, and its own click
 * listener for the header's follow, fans, tab and relationship views.
 */
@SuppressLint("InflateParams")
public class PersonInfoActivity extends BaseActivity implements AbsListView.OnScrollListener,View.OnClickListener {

	public static final String TAG = "PersonInfoActivity";
	/**
	 * Intent extra keys the caller uses to pass the profile's user id (a long) and display name.
	 */
	public static final String ASSINGN_USER_ID = "assign_user_id";
	public static final String ASSINGN_USER_UNAME = "assign_user_uname";

	//退出码
	public static final String EXIT_CODE = "exit_code";
	/**
	 * When the EXIT_CODE extra equals this value, initData calls ExitActivity.exclusiveExit with
	 * "MainActivity" before registering this activity.
	 */
	public static final int PERSON_EXIT_CODE = 0x99;

	//FLAG 标记：主要判断是否需要跳转到登录页面
	int flag = 0x00;

	/**
	 * Message codes for IncomingHandler: REFRESH_DATA reloads both lists and LOAD_MORE pages the
	 * active tab. The two FINISH codes have no case, so they only dismiss the progress dialog.
	 */
	public static final int HANDLER_REFRESH_DATA = 0x01;
	public static final int HANDLER_LOAD_MORE = 0x02;
	public static final int GET_USER_INFO_FINISH = 0x03;
	public static final int SET_USER_RELATIONSHIP_FINISH = 0x04;

	SwipeRefreshLayout refreshableView;
	ListView mListView;

	View layoutFooter,layoutHeader;
	ProgressBar loadMorePg;
	TextView loadMoreTv;

	RelativeLayout pull_to_refresh_head;
	LinearLayout userPublishLayout,userLikeLayout;
	TextView userPublishText,userLikeText,userNameText,userFollowText,userFansText,description,
	userRelationShipText,userCoolID;

	ImageView userBgImage,userAvatarImage,userGenderImage;
	View userPublishTabView,userLikeTabView;

	Context context;
	Handler mHandler;

	Dialog mDealDialog;
	DisplayImageOptions avatarDefault,bgDefault;
	ImageLoader mImageLoader;

	Resources res;

	PersonCenterUGCAdapter adapter;

	/**
	 * Selects which list the shared adapter shows and which list a load-more request pages. Only 1
	 * (published) and 2 (liked) are ever assigned.
	 */
	int tabType = 0x01; //类型：1 代表是发布的UGC；2 代表的是点赞的UGC


	UserInfoBiz userInfoBiz; //获取个人详情相关信息

	UGCDataBiz ugcDataBiz; //获取ugc之音相关信息

	UserInfoModel userInfoModel;
	/**
	 * Both lists are created once in initView and then only cleared and appended. The adapter
	 * keeps whichever list reference it was last given, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	List<UGCInfoModel> userPublishInfoModels,userLikeInfoModels;

	/**
	 * Index of the last visible list row, header included, updated by onScroll and read by
	 * onScrollStateChanged.
	 */
	int lastVisibleItem = 0x00;
	/**
	 * True while a load-more request is pending. Each load-more path sets it back to false 700 ms
	 * after its outcome, so only one page is requested at a time.
	 */
	boolean isDivider = false;

	/**
	 * -1 when the caller passed no user id. In that case no request is made in onCreate or
	 * onResume.
	 */
	long uid;
	private TextView noAnyContentPrompt;
	private String uName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		// initData must run first: initView reads uName and uses context, and the refresh listener
		// uses mHandler, all of which initData assigns.
		initData();
		initView();

		// Both lists are fetched at once so that switching tabs shows data without a further
		// request.
		if (uid!=-1) {
			getUGCPublishDS(HANDLER_REFRESH_DATA);
			getUGCLikeDS(HANDLER_REFRESH_DATA);
		}
	}

	@Override
	protected void onResume() {
		// The details are reloaded on every resume, so follow counts and follow state changed on
		// other screens show up on return.
		if(uid!=-1){
			getUserInfoDS(uid);
		}
		super.onResume();
	}

	/**
	 * 初始化数据
	 */
	public void initData(){

		context = this;
		res = getResources();

		Intent intent = getIntent();

		// getLongExtra returns the default -1 when ASSINGN_USER_ID is absent, which is the value
		// the uid != -1 checks test for.
		uid = intent.getLongExtra(ASSINGN_USER_ID, -1);
		uName = intent.getExtras().getString(ASSINGN_USER_UNAME);

		/**
		 * 处理的Handler
		 */
		mHandler = new IncomingHandler(this);
		// The dialog can't be dismissed by the user. It closes only when IncomingHandler receives
		// any message, or when getUserInfoDS receives a null entity.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);

		userInfoBiz = new UserInfoBiz(context);
		ugcDataBiz = new UGCDataBiz(context);
		mImageLoader = ImageLoader.getInstance();

		// Both option sets use a placeholder drawable for loading, empty URI and failure, cache in
		// memory and on disk, and decode as RGB_565, which uses half the memory of ARGB_8888.
		avatarDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultavatar)
		.showImageForEmptyUri(R.drawable.defaultavatar)
		.showImageOnFail(R.drawable.defaultavatar)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		bgDefault = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultbg)
		.showImageForEmptyUri(R.drawable.defaultbg)
		.showImageOnFail(R.drawable.defaultbg)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		//是否需要退出
		if(getIntent().getExtras().containsKey(EXIT_CODE)&&(getIntent().getExtras().getInt(EXIT_CODE)==PERSON_EXIT_CODE)){

			// The EXIT_CODE extra is optional; this call runs only when it is present and equal to
			// PERSON_EXIT_CODE.
			ExitActivity.getInstance().exclusiveExit("MainActivity");

		}

		// Registers this activity under TAG so that ExitActivity can find it later, for example
		// when exit() is called on re-login.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, PersonInfoActivity.this);
	}

	public void initView(){

		// Titles longer than 13 characters keep the first 12 plus an ellipsis, so a 20-character
		// name shows as 13 characters. An empty or null name becomes a single space. showUserInfo
		// applies the same rule when the server name arrives.
		if(TextUtils.isEmpty(uName)){
			uName = " ";
		}else if(uName.length()>13){
			uName = uName.substring(0, 12)+"…";
		}

		initActionBarForLeftImageOptionAndTitle(uName, R.drawable.back_icon, -1, new OnLeftOptionClickListener() {

			@Override
			public void onClick() {

				// Result code 1 is set before finish so that the caller receives it.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		/**
		 * 初始化列表数据部分
		 */
		refreshableView = (SwipeRefreshLayout) findViewById(R.id.person_info_rv);
		mListView = (ListView) findViewById(R.id.list_view);
		initHeadView();
		// The header is added before setAdapter, because older ListView versions don't accept
		// headers once an adapter is set. The footer is added before setAdapter for the same
		// reason.
		mListView.addHeaderView(layoutHeader);

		noAnyContentPrompt = (TextView) findViewById(R.id.personinfo_no_content_empty);
		
		//取消点击后的Selector
		mListView.setSelector(new ColorDrawable(0));

		layoutFooter =LayoutInflater.from(context).inflate(R.layout.footer, null);

		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);
		mListView.addFooterView(layoutFooter);

		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {

				try {
					// A pull gesture sends REFRESH_DATA after the pause, and the handler then
					// reissues both first-page requests.
					Thread.sleep(500);

					mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		refreshableView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		if(userPublishInfoModels==null)
			userPublishInfoModels = new ArrayList<UGCInfoModel>();

		if(userLikeInfoModels==null)
			userLikeInfoModels = new ArrayList<UGCInfoModel>();

		adapter = new PersonCenterUGCAdapter(PersonInfoActivity.this,userPublishInfoModels,uid);
		mListView.setAdapter(adapter);


		// Both lists were just created empty, so the footer starts hidden. It is shown again only
		// by onScrollStateChanged.
		if (userPublishInfoModels.size() < 4) {

			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}

		// PauseOnScrollListener pauses image loading while the list scrolls and flings, and
		// forwards every scroll event to this activity, so load-more detection still works.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));

		if(userPublishInfoModels.size()==0)
			mListView.setVisibility(View.VISIBLE);

		// Both calls see empty lists at this point. With tabType 1, the no-content prompt becomes
		// visible until data arrives.
		showUGCResult();
		isShowPublishInPrompt();
	}

	/**
	 * 初始化头控件
	 */
	public void initHeadView(){

		// The header is inflated without a parent because ListView.addHeaderView attaches it.
		layoutHeader = LayoutInflater.from(context).inflate(R.layout.person_info_top, null);

		userBgImage = (ImageView) layoutHeader.findViewById(R.id.person_user_bg);
		userAvatarImage = (ImageView) layoutHeader.findViewById(R.id.person_user_avatar);
		userGenderImage = (ImageView) layoutHeader.findViewById(R.id.person_user_gender);

		userCoolID = (TextView) layoutHeader.findViewById(R.id.person_user_coolid);

		userFollowText = (TextView) layoutHeader.findViewById(R.id.person_focus_num_tv);
		userFansText = (TextView) layoutHeader.findViewById(R.id.person_fans_num_tv);

		userPublishLayout = (LinearLayout) layoutHeader.findViewById(R.id.user_publish_layout);
		userLikeLayout = (LinearLayout) layoutHeader.findViewById(R.id.user_like_layout);

		userPublishText = (TextView) layoutHeader.findViewById(R.id.person_published_tab_tv);
		userLikeText = (TextView) layoutHeader.findViewById(R.id.person_like_tab_tv);

		userPublishTabView = layoutHeader.findViewById(R.id.person_publish_bg_v);
		userLikeTabView = layoutHeader.findViewById(R.id.person_like_bg_v);

		userRelationShipText = (TextView) layoutHeader.findViewById(R.id.user_relationship_tv);

		userFollowText.setOnClickListener(this);
		userFansText.setOnClickListener(this);
		userPublishLayout.setOnClickListener(this);
		userLikeLayout.setOnClickListener(this);

		userRelationShipText.setOnClickListener(this);
	}

	/***
	 * 显示个人信息 
	 * 
	 * */

	public void showUserInfo(){

		// Does nothing until a successful getUserInfoDS response has set userInfoModel. It redraws
		// the title, images, gender icon, counts and follow button on each call.
		if(userInfoModel!=null){

			//设置标题的名称，过长时截断
			uName = userInfoModel.getUsername();
			
			if(TextUtils.isEmpty(uName)){
				uName = " ";
			}else if(uName.length()>13){
				uName = uName.substring(0, 12)+"…";
			}
			
			setHeaderTitle(uName);

			// Null or failing image URLs fall back to the placeholders configured in initData.
			mImageLoader.displayImage(userInfoModel.getBgimg(), userBgImage, bgDefault);
			mImageLoader.displayImage(userInfoModel.getAvatar(), userAvatarImage, avatarDefault);

			//如果是男性，则不变；如果是女性，则转换为女性的图标
			if(userInfoModel.getGender()==2)
				userGenderImage.setImageResource(R.drawable.female);;

			userCoolID.setText("酷ID："+userInfoModel.getCoolid());
			userFollowText.setText("关注 "+userInfoModel.getFollowCount());
			userFansText.setText("粉丝 "+userInfoModel.getFansCount());

			//0 未关注 1 关注
			if(userInfoModel.getIsFollowing()==0){

				// An isFollowing value of 0 shows the filled "follow" style. Any other value shows
				// "unfollow". onClick reads the same field to pick action 1 or 0.
				userRelationShipText.setText("关注");

				userRelationShipText.setTextColor(Color.parseColor("#FFFFFF"));
				userRelationShipText.setBackgroundColor(Color.parseColor("#F47564"));

			}else{

				userRelationShipText.setText("取消关注");

				userRelationShipText.setTextColor(Color.parseColor("#000000"));
				userRelationShipText.setBackgroundColor(Color.parseColor("#FFFFFF"));

			}

			//自己的主页不显示关注按钮
			if(uid==PreferencesUtils.getLastLoginUserId(context)){
				// The follow button is hidden when the profile's uid equals the logged-in user id
				// stored in preferences.
				userRelationShipText.setVisibility(View.GONE);
			}else{

				userRelationShipText.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * 获取用户信息
	 * 
	 * @param ugcid
	 */
	public void getUserInfoDS(long ugcid){

		// Without a network, only a toast is shown and userInfoModel keeps its old value.
		if (!HttpUtils.isNetworkAvailable(context)) {

			ToastUtils.showShort(context, "请检查您的网络连接情况!");

		} else {

			try {

				String token = PreferencesUtils.getToken(context);

				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);

				RequestParams params = new RequestParams();
				params.put("token",token); //用户TOKEN
				params.put("uid",ugcid); //用户ID

				client.post("https://app.sample-host.example/api/user/getuserinfo.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						// The finish message is queued before the status is checked, so the
						// progress dialog is dismissed 700 ms later whether or not parsing
						// succeeds.
						String result;

						//当HTTP查询返回成功动作的时候
						mHandler.sendEmptyMessageDelayed(GET_USER_INFO_FINISH, 700);

						if (statusCode == 200) {

							try {

								result = new String(responseBody);

								UserInfoEntity userInfoEntity = userInfoBiz.getUserInfoDS(result);

								// A null entity dismisses the dialog at once instead of waiting
								// for the delayed finish message.
								if(userInfoEntity==null){

									//防止进入不必要得等待状态
									if(mDealDialog!=null&&mDealDialog.isShowing()){
										mDealDialog.dismiss();
									}

									ToastUtils.showShort(context, "获取个人信息失败");

								}else{

									//请求成功
									if(userInfoEntity.getCode()==0){

										// The model is replaced only when the parsed code is 0.
										// Any other code leaves the previous details on screen
										// with no message.
										userInfoModel = userInfoEntity.getUserInfoModel();

										showUserInfo();

									}

								}

							} catch (BusinessException e) {

								e.printStackTrace();

								// Message 1004 makes the handler show a generic "operation failed"
								// toast.
								mHandler.obtainMessage(1004).sendToTarget();

							} catch (ReLoginException e) {

								e.printStackTrace();
								// Message 1000 makes the handler clear the stored login and open
								// the login option screen.
								mHandler.obtainMessage(1000).sendToTarget();

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

						//当HTTP查询返回失败动作的时候
						mHandler.sendEmptyMessageDelayed(GET_USER_INFO_FINISH, 700);

						ToastUtils.showShort(context, "网络请求失败，请重试");
					}

				});

			} catch (ReLoginException e) {
				e.printStackTrace();
				// The flag check keeps this path from queuing message 1000 more than once, and it
				// skips the message if the activity is already destroyed.
				if(!isDestroyed()&&flag==0x00){
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}

		}
	}

	/***
	 * 获取已发布的UGC内容
	 * 
	 * @param optionType  1:正常下拉刷新,2:加载更多
	 */
	public void getUGCPublishDS(final int optionType){

		// With no network, the refresh spinner stops, a toast appears only for a pull refresh, and
		// a load-more resets its footer after 700 ms.
		if(!HttpUtils.isNetworkAvailable(context)){

			if (refreshableView != null) {
				refreshableView.setRefreshing(false);
			}

			if(optionType==HANDLER_REFRESH_DATA){
				//物理网络无网络链接
				ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			}

			if (optionType == HANDLER_LOAD_MORE) { // 加载更多

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						isDivider = false;

						layoutFooter.setVisibility(View.GONE);
						loadMorePg.setVisibility(View.GONE);
						loadMoreTv.setVisibility(View.GONE);
					}

				}, 700);
			}

			showUGCResult();

		}else{

			try {

				String token = PreferencesUtils.getToken(context);

				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);

				RequestParams params = new RequestParams();
				params.put("token",token); //用户TOKEN
				// A page asks for 12 items. The first page sends no maxid, so the server picks the
				// starting point.
				params.put("limit",12); // 每页的个数
				params.put("uid",uid);  //用户U ID

				if (optionType == HANDLER_LOAD_MORE) { // 加载更多

					if(userPublishInfoModels.size()>0){
						
						// Paging is by id: if the last loaded item has ugcid 500, the next request
						// sends maxid 499, so the last item isn't returned again. An empty list
						// sends no maxid.
						params.put("maxid",userPublishInfoModels.get(userPublishInfoModels.size()-1).getUgcid()-1); //下一页的最大ID
					}
					
				}

				client.post("https://app.sample-host.example/api/user_ugcs.do", params,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

						String result;

						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}

						if (statusCode == 200) {
							try {

								result = new String(responseBody);

								// The last argument is the constant 1, not optionType; the like
								// path passes optionType.
								UGCDataEntity ugcDataEntity = ugcDataBiz.getPublishUGCDataDS(result,uid,1);

								/**
								 * 直接返回代码为0的标志位
								 */
								if (ugcDataEntity.getCode()==0){

									//重拉的情况
									if(optionType==HANDLER_REFRESH_DATA){

										// A refresh clears the list even when the response is
										// empty, so an empty answer empties the tab. The adapter
										// is notified only when new items arrive and the published
										// tab is active.
										userPublishInfoModels.clear();

										if(ugcDataEntity.getUgcInfoModels()!=null&&ugcDataEntity.getUgcInfoModels().size()>0){

											userPublishInfoModels.addAll(ugcDataEntity.getUgcInfoModels());
											
											//如果为列表模式，则更改数据
											if(tabType==1)
												adapter.notifyDataSetChanged();
										}

									}else{  //加载更多的情况，数据追加

										if(ugcDataEntity.getUgcInfoModels()!=null&&ugcDataEntity.getUgcInfoModels().size()>0){

											userPublishInfoModels.addAll(ugcDataEntity.getUgcInfoModels());
											
											if(tabType==1)
												adapter.notifyDataSetChanged();
										}
									}

									isShowPublishInPrompt();
								}

							} catch (BusinessException e) {

								isShowPublishInPrompt();
								e.printStackTrace();

							} catch (ReLoginException e) {

								e.printStackTrace();										

								if(!isDestroyed()&&flag==0x00){

									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}

								isShowPublishInPrompt();
							}

						}

						// The footer is hidden and isDivider is cleared 700 ms after any load-more
						// response, whatever its status, so the next scroll to the bottom can
						// request again.
						if (optionType == HANDLER_LOAD_MORE) { // 加载更多

							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									isDivider = false;

									layoutFooter.setVisibility(View.GONE);
									loadMorePg.setVisibility(View.GONE);
									loadMoreTv.setVisibility(View.GONE);
								}

							}, 700);
						}

						// These run for every outcome of onSuccess, so the list background and
						// empty prompt always match the list's current contents.
						showUGCResult();

						isShowPublishInPrompt();
					}


					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable) {

						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}

						/**
						 * 加载更多
						 */
						if (optionType == HANDLER_LOAD_MORE) { // 加载更多

							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {

									isDivider = false;

									layoutFooter.setVisibility(View.GONE);
									loadMorePg.setVisibility(View.GONE);
									loadMoreTv.setVisibility(View.GONE);

								}

							}, 700);
						}
						showUGCResult();

						isShowPublishInPrompt();
					}
				});

			} catch (ReLoginException e) {
				e.printStackTrace();
				if(!isDestroyed()&&flag==0x00){
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}
		}

	}

	/**
	 * 获取当前用户喜欢的内容
	 * 
	 * @param optionType  1:正常下拉刷新,2:加载更多
	 */
	public void getUGCLikeDS(final int optionType){

		// Same structure as getUGCPublishDS, but this one fills userLikeInfoModels and updates the
		// empty prompt for the liked tab.
		if(!HttpUtils.isNetworkAvailable(context)){

			if (refreshableView != null) {
				refreshableView.setRefreshing(false);
			}

			if(optionType==HANDLER_REFRESH_DATA){
				ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			}

			if (optionType == HANDLER_LOAD_MORE) { 
				// 加载更多
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						isDivider = false;

						layoutFooter.setVisibility(View.GONE);
						loadMorePg.setVisibility(View.GONE);
						loadMoreTv.setVisibility(View.GONE);

					}

				}, 700);
			}
			showUGCResult();
			isShowLikeInfoPrompt();

		}else{

			try {

				String token = PreferencesUtils.getToken(context);

				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);

				RequestParams params = new RequestParams();
				params.put("token",token); //用户TOKEN
				params.put("uid", uid);//用户U ID
				// A page of liked posts holds 6 items, unlike the 12 of the published tab.
				params.put("limit", 6);  //页面条数

				if (optionType == HANDLER_LOAD_MORE) { // 加载更多

					if(userLikeInfoModels.size()>0){

						// Paging is by offset: with 12 liked items loaded, the next request sends
						// index 12. The first page and an empty list send no index.
						params.put("index", userLikeInfoModels.size());
					}
				}

				client.post("https://app.sample-host.example/api/user_like_ugcs.do", params,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

						String result;

						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}

						if (statusCode == 200) {
							try {

								result = new String(responseBody);

								UGCDataEntity ugcDataEntity = ugcDataBiz.getUserLikeUGCDataDS(result,uid,optionType);

								/**
								 * 直接返回代码为0的标志位
								 */
								if (ugcDataEntity.getCode()==0){

									//重拉的情况
									if(optionType==HANDLER_REFRESH_DATA){

										List<UGCInfoModel> newUgcInfoModels = null;
										newUgcInfoModels = ugcDataEntity.getUgcInfoModels();

										userLikeInfoModels.clear();

										// As with the published tab, a refresh empties the list
										// before the new items are added. The adapter is notified
										// only when the liked tab is active.
										if(newUgcInfoModels!=null&&newUgcInfoModels.size()>0){

											userLikeInfoModels.addAll(newUgcInfoModels);

											if(tabType==2)
												adapter.notifyDataSetChanged();
										}

									}else{  //加载更多的情况，数据追加

										List<UGCInfoModel> newUgcInfoModels = null;
										newUgcInfoModels = ugcDataEntity.getUgcInfoModels();

										if(newUgcInfoModels!=null&&newUgcInfoModels.size()>0){

											userLikeInfoModels.addAll(newUgcInfoModels);

											if(tabType==2)
												adapter.notifyDataSetChanged();
										}
									}

									isShowLikeInfoPrompt();
								}

							} catch (BusinessException e) {

								e.printStackTrace();
								isShowLikeInfoPrompt();

							} catch (ReLoginException e) {

								e.printStackTrace();	

								if(!isDestroyed()&&flag==0x00){

									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}

								isShowLikeInfoPrompt();
							}

							// In this callback, the footer reset, isDivider reset and
							// showUGCResult run only when the status is 200.
							if (optionType == HANDLER_LOAD_MORE) { 
								// 加载更多
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

										isDivider = false;

										layoutFooter.setVisibility(View.GONE);
										loadMorePg.setVisibility(View.GONE);
										loadMoreTv.setVisibility(View.GONE);
									}
								}, 700);
							}
							showUGCResult();
							isShowLikeInfoPrompt();
						}
					}


					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable) {

						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}

						// A failure leaves the loaded items in place. It stops the spinner, resets
						// the footer after 700 ms for a load-more, and updates the empty prompt.
						showUGCResult();

						if (optionType == HANDLER_LOAD_MORE) { //加载更多
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {

									isDivider = false;

									layoutFooter.setVisibility(View.GONE);
									loadMorePg.setVisibility(View.GONE);
									loadMoreTv.setVisibility(View.GONE);
								}

							}, 700);
						}
						isShowLikeInfoPrompt();
					}
				});

			} catch (ReLoginException e) {
				e.printStackTrace();
				if(!isDestroyed()&&flag==0x00){
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}

		}
	}

	/***
	 * 设置关系状态，成功后刷新用户信息
	 * 
	 * @param action 1为关注，0为取消关注
	 */
	public void setUserRelationShipDS(int action){

		// action is sent unchanged as the "action" parameter. onClick passes 1 to follow and 0 to
		// unfollow.
		if (!HttpUtils.isNetworkAvailable(context)) {

			ToastUtils.showShort(context, "请检查你的网络连接情况");

		} else {

			try {

				String token = PreferencesUtils.getToken(context);

				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);

				RequestParams params = new RequestParams();
				params.put("token",token); //用户TOKEN
				params.put("uid", uid);//被关注的人的UID
				params.put("action", action);

				client.post("https://app.sample-host.example/api/user_follow.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {

						String result;

						Log.v(TAG, new String(responseBody));

						//当HTTP查询返回成功动作的时候
						mHandler.sendEmptyMessageDelayed(SET_USER_RELATIONSHIP_FINISH, 700);

						// The finish message queued above dismisses the progress dialog 700 ms
						// later for any status. onFailure queues the same message.
						if (statusCode == 200) {

							try {

								result = new String(responseBody);

								// On code 0, the user details are fetched again, so the button
								// text, the colours and the fans count come from the server rather
								// than being changed locally.
								BaseEntity baseEntity = userInfoBiz.setUserFollowActionDS(result);

								//请求成功
								if(baseEntity.getCode()==0){

									//刷新内容
									getUserInfoDS(uid);
								}

							} catch (BusinessException e) {

								e.printStackTrace();
								mHandler.obtainMessage(1004).sendToTarget();

							} catch (ReLoginException e) {

								e.printStackTrace();

								if(!isDestroyed()&&flag==0x00){

									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}

							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable) {
						mHandler.sendEmptyMessageDelayed(SET_USER_RELATIONSHIP_FINISH, 700);
					}
				});

				// The dialog is shown after the request is started, and is dismissed by the
				// delayed finish message from either callback.
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}

			} catch (ReLoginException e) {
				e.printStackTrace();
				if(!isDestroyed()&&flag==0x00){
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}

		}
	}

	/**
	 * 根据当前关系状态和操作计算新的关系状态
	 * 
	 * @param userRelationShip 当前关系状态（0~3）
	 * @param action 0为取消关注，其他为关注
	 * @return 新的关系状态
	 */

	protected int updateUserRelationShip(int userRelationShip, int action) {

		// Action 0 clears the value 2 and any other action sets it, while the value 1 is kept.
		// Traced: state 0 with action 1 gives 2, state 3 with action 0 gives 1, state 2 with
		// action 0 gives 0, state 1 with action 1 gives 3. Any state outside 0 to 3 returns 0.
		int targetUserRelationShip = 0x00;

		switch (userRelationShip) {

		case 0x00:

			if (action == 0x00) { // 取消
				targetUserRelationShip = 0x00;
			} else {
				targetUserRelationShip = 0x02;
			}

			break;

		case 0x01:

			if (action == 0x00) {
				targetUserRelationShip = 0x01;
			} else {
				targetUserRelationShip = 0x03;
			}

			break;

		case 0x02:

			if (action == 0x00) {
				targetUserRelationShip = 0x00;
			} else {
				targetUserRelationShip = 0x02;
			}

			break;

		case 0x03:

			if (action == 0x00) {
				targetUserRelationShip = 0x01;
			} else {
				targetUserRelationShip = 0x03;
			}

			break;
		}

		return targetUserRelationShip;
	}


	/**
	 * 加载更多的数据
	 */
	public void loadMoreData() {

		//显示已发布的UGC
		if (tabType == 0x01) {

			// Only the active tab is paged. The other tab's list is left as it is until a refresh.
			getUGCPublishDS(HANDLER_LOAD_MORE);

		} else {

			getUGCLikeDS(HANDLER_LOAD_MORE);
		}
	}

	/**
	 * 已发布UGC的点击事件<br>
	 * 该事件切换标签样式，显示已发布的UGC，之后更新列表的内容<br>
	 * 
	 */
	protected void onPublishClick() {

		if (tabType != 0x01) {

			// Switching tabs hides the footer and doesn't reset isDivider. Clicking the active tab
			// does nothing.
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);

			clearBg();
			tabType = 0x01;
			userPublishText.setTextColor(res.getColor(R.color.color_F47564));
			userPublishTabView.setBackgroundColor(res.getColor(R.color.color_F47564));

			// The adapter is given the published list itself, so later clear and addAll calls on
			// that list, followed by notify, update the view.
			adapter.setType(tabType);
			adapter.setUgcInfoModels(userPublishInfoModels);
			adapter.notifyDataSetChanged();

			showUGCResult();

			isShowPublishInPrompt();
		}
	}

	/**
	 * 已喜欢UGC的点击事件<br>
	 * 该事件切换标签样式，显示已喜欢的UGC，之后更新列表的内容<br>
	 * 
	 */
	protected void onLikeClick() {

		if (tabType != 0x02) {

			// Mirrors onPublishClick: clearBg greys both tabs before the liked tab is highlighted.
			clearBg();

			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);

			tabType = 0x02;
			userLikeText.setTextColor(res.getColor(R.color.color_F47564));
			userLikeTabView.setBackgroundColor(res.getColor(R.color.color_F47564));

			adapter.setType(tabType);
			adapter.setUgcInfoModels(userLikeInfoModels);
			adapter.notifyDataSetChanged();

			showUGCResult();

			isShowLikeInfoPrompt();
		}
	}

	/**
	 * 清除标签样式
	 */
	protected void clearBg() {

		// Both tabs' text and underline are set to the inactive grey. The tab click handlers then
		// colour the chosen tab.
		userPublishText.setTextColor(res.getColor(R.color.color_64727F));
		userLikeText.setTextColor(res.getColor(R.color.color_64727F));

		userPublishTabView.setBackgroundColor(res.getColor(R.color.color_64727F));
		userLikeTabView.setBackgroundColor(res.getColor(R.color.color_64727F));
	}

	/**
	 * 显示UGC列表内容
	 */
	public void showUGCResult() {

		// Sets the list background only when the active tab has items. It doesn't restore the
		// background when the list is empty.
		try {

			//已发布数据分页
			if (tabType == 0x01) {

				if (userPublishInfoModels.size() != 0) {

					mListView.setBackgroundColor(Color.parseColor("#F5F5F5"));

				}

			} else {

				if (userLikeInfoModels.size() != 0) {

					mListView.setBackgroundColor(Color.parseColor("#F5F5F5"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 处理的Handler,避免内存泄露
	static class IncomingHandler extends Handler {

		/**
		 * Holding the activity through a WeakReference keeps queued or delayed messages from
		 * keeping a finished activity in memory. Messages that arrive after it is collected are
		 * dropped.
		 */
		private WeakReference<PersonInfoActivity> activity;

		public IncomingHandler(PersonInfoActivity activity) {
			this.activity = new WeakReference<PersonInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			PersonInfoActivity outer = activity.get();

			if (outer != null) {

				// Every message, the FINISH codes included, dismisses the progress dialog before
				// it is handled.
				if(outer.mDealDialog.isShowing()){
					outer.mDealDialog.dismiss();
				}

				switch (msg.what) {

				/**
				 * 下拉刷新的情况
				 */
				case HANDLER_REFRESH_DATA:

					// A pull refresh reloads both tabs, so the inactive tab is also up to date
					// when the user switches to it.
					outer.getUGCPublishDS(HANDLER_REFRESH_DATA);
					outer.getUGCLikeDS(HANDLER_REFRESH_DATA);

					break;

					/**
					 * 加载下一页数据
					 */
				case HANDLER_LOAD_MORE:

					outer.loadMoreData();

					break;

				case 1004:

					ToastUtils.showShort(outer, "操作失败，请重试");
					break;

				case 1000:

					//未登录状态下跳转到登录页面
					if(!outer.isDestroyed()){

						// For re-login, the local database for the last login uid and the stored
						// user id and token are removed before all registered activities are
						// closed.
						DatabaseHelper.deleteDataBase(outer, PreferencesUtils.getLastLoginUid(outer));
						PreferencesUtils.removeKey(outer, "last_login_user_id");
						PreferencesUtils.removeKey(outer, "last_login_user_token");

						//退出所有Activity
						ExitActivity.getInstance().exit();

						//登录选项页面尚未打开时才跳转
						if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity")==null){

							// The login option screen is opened only if ExitActivity has no entry
							// registered under that name.
							Intent intent = new Intent(outer, LoginOptionActivity.class);
							outer.startActivity(intent);
							outer.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				}

			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Row positions count the header as 0, so data rows run from 1 to itemsize and the footer
		// sits at itemsize + 1. With 12 items, the footer is at 13: firstVisibleItem 8 with 6
		// visible rows gives lastVisibleItem 13, which matches.
		int itemsize = adapter.getCount();

		//列表的头部View也计入位置，最后可见项为底部View时加载更多
		if (((itemsize + 0x01) == lastVisibleItem) && !isDivider) {

			// The load starts only once scrolling has stopped and at least 2 items are loaded.
			// isDivider then blocks further triggers until the pending request's 700 ms reset.
			if (scrollState == SCROLL_STATE_IDLE && itemsize >= 0x02) {

				layoutFooter.setVisibility(View.VISIBLE);
				loadMorePg.setVisibility(View.VISIBLE);
				loadMoreTv.setVisibility(View.VISIBLE);

				mHandler.obtainMessage(HANDLER_LOAD_MORE).sendToTarget();
				isDivider = true;
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		// For example, first visible 3 with 5 rows visible gives 7.
		lastVisibleItem = firstVisibleItem +visibleItemCount - 1;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.person_focus_num_tv:

			// The follow and fans screens receive the profile's uid under the extra "userid".
			Intent focusIntent = new Intent(context, UserFollowActivity.class);
			focusIntent.putExtra("userid", uid);
			startActivity(focusIntent);

			break;

		case R.id.person_fans_num_tv:

			Intent fansIntent = new Intent(context, UserFansActivity.class);
			fansIntent.putExtra("userid", uid);
			startActivity(fansIntent);

			break;

		case R.id.user_publish_layout:

			onPublishClick();
			break;

		case R.id.user_like_layout:

			onLikeClick();
			break;

		case R.id.user_relationship_tv:

			//未关注的状态则为添加关注
			if(userInfoModel.getIsFollowing()==0){
				// userInfoModel is set only by a successful details response. Before one arrives,
				// the button still shows its layout defaults.
				setUserRelationShipDS(1);
			}else{
				setUserRelationShipDS(0);
			}

			break;

		}

	}

	/**
	 * 如果已发布为空，则显示无内容提示，否则隐藏该提示<br>
	 */
	private void isShowPublishInPrompt() {

		// The prompt is shared by both tabs, so each method changes it only while its own tab is
		// active. Otherwise a reply for the hidden tab would override what the visible tab shows.
		if(tabType == 0x01){

			if (userPublishInfoModels==null || userPublishInfoModels.size() == 0) {

				noAnyContentPrompt.setVisibility(View.VISIBLE);

			} else {

				noAnyContentPrompt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 如果已喜欢为空，则显示无内容提示，否则隐藏该提示<br>
	 */
	public void isShowLikeInfoPrompt() {

		// Same rule as isShowPublishInPrompt, applied to the liked list when tabType is 2.
		if(tabType == 0x02){

			if (userLikeInfoModels==null || userLikeInfoModels.size() == 0) {

				noAnyContentPrompt.setVisibility(View.VISIBLE);

			} else {

				noAnyContentPrompt.setVisibility(View.GONE);
			}
		}
	}
}
