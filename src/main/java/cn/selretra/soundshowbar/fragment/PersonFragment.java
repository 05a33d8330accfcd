/*
 * Shows the logged-in user's profile page: a header with background, avatar, name and counts, plus
 * two tabs over one list that shows either the user's published songs or their liked songs. Both
 * lists are first filled from the local cache. They are then refreshed from the server, and fall
 * back to the cache when there is no network or when a request fails or is rejected.
 * Pull-to-refresh and scrolling to the bottom post messages to a weakly held Handler, which calls
 * back into the fetch methods; a re-login reply goes through the same Handler, which clears the
 * session and opens the login screen. Tapping the background or avatar starts a chain of pick or
 * capture, crop, JPEG compression and upload, driven by request codes in onActivityResult.
 */
package cn.selretra.soundshowbar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.ExitActivity;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.activity.UserFansActivity;
import cn.selretra.soundshowbar.activity.UserFollowActivity;
import cn.selretra.soundshowbar.activity.UserSettingActivity;
import cn.selretra.soundshowbar.adapter.PersonCenterUGCAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.constants.Configs;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.SetUserImageEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.FileUtils;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles its own header clicks and list scrolling; in initView the scroll listener is wrapped in
 * a PauseOnScrollListener, so image loading pauses while scrolling and the scroll events still
 * reach this class.
 */
@SuppressLint("InflateParams")
public class PersonFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	public static final String TAG = "PersonFragment";
	public static final String POSITION = "position";

	/**
	 * The values 1 and 2 serve both as handler message codes and as the optionType argument of the
	 * fetch methods, so refresh versus load-more is carried as one int all the way through.
	 */
	public static final int HANDLER_REFRESH_DATA = 1;
	public static final int HANDLER_LOAD_MORE = 2;
	/**
	 * Background request codes are 4096 plus 1 to 3 and avatar codes are 8192 plus 1 to 3, so the
	 * two photo chains never collide in onActivityResult, and none of them equals 1, the request
	 * code checked at the end of that method.
	 */
	protected static final int USER_BG_REQUEST_PHOTO_CAMERA = 4096 + 1;
	protected static final int USER_BG_REQUEST_PHOTO_COMPRESS = 4096 + 2;
	protected static final int USER_BG_REQUEST_PHOTO_ALBUM = 4096 + 3;
	protected static final int USER_AVATAR_REQUEST_PHOTO_CAMERA = 8192 + 1;
	protected static final int USER_AVATAR_REQUEST_PHOTO_COMPRESS = 8192 + 2;
	protected static final int USER_AVATAR_REQUEST_PHOTO_ALBUM = 8192 + 3;
	/**
	 * Posted once an upload has finished; 3 is also posted on error and failure paths, so its main
	 * effect is that the handler dismisses the progress dialog.
	 */
	public static final int SET_USER_INFO_AVATAR_FINISH = 3;
	public static final int SET_USER_INFO_BG_FINISH = 4;
	protected static final String MIME_TYPE_IMAGE = "image/*";

	/**
	 * Set to 1 the first time any request reports ReLoginException, so message 1000 is sent at
	 * most once per fragment instance even when several requests fail together.
	 */
	int flag = 0;
	Activity context;
	Resources mRes;
	DisplayImageOptions avatarDefault, bgDefault;
	UGCDataBiz ugcDataBiz;
	UserInfoBiz userInfoBiz;
	View contentView;
	SwipeRefreshLayout refreshableView; // 下拉刷新，上拉加载自定义view
	ListView mListView; // ListView引用
	Handler mHandler;
	/**
	 * Every method that touches the empty-content prompt, the load-more target or the list
	 * background branches on this value.
	 */
	int tabType = 1; // 1:发布歌曲信息 2:点赞歌曲信息
	/**
	 * Read from preferences in initData; it is sent as the uid parameter and as the userid extra
	 * to the follow and fans screens.
	 */
	long uid; // 用户ID

	UserInfoModel userInfoModel;
	ImageView userSettingEnter, userAvatarImage, userGenderImage, userBgImage;
	TextView userNameText, userCoolID, userFollowText, userFansText, description, userPublishText, userLikeText;
	View userPublishTabView, userLikeTabView;
	LinearLayout userPublishLayout, userLikeLayout;
	PersonCenterUGCAdapter adapter;
	RelativeLayout pull_to_refresh_head; // 头部加载视图
	View layoutFooter; // 底部视图
	ProgressBar loadMorePg; // 加载更多动画
	TextView loadMoreTv; // 加载的文本
	/**
	 * The fetch methods change these lists in place with clear and addAll instead of assigning new
	 * lists, then call notifyDataSetChanged.
	 */
	List<UGCInfoModel> userPublishInfoModels, userLikeInfoModels;
	/**
	 * Absolute list position set by onScroll; it counts the header row, so it compares directly
	 * with adapter size plus one.
	 */
	int lastVisibleItem = 0; // 当前页面显示最后一项的索引
	/**
	 * True from the moment a load-more is scheduled until footOption resets it; while it is set,
	 * onScrollStateChanged will not schedule another load.
	 */
	boolean isDivider = false; // 是否滚动到最底部并且没有更新完数据
	View layoutHeader; // 显示用户信息的头部布局
	private TextView noAnyContentPrompt;

	Dialog mDealDialog;
	ImageLoader mImageLoader;

	/**
	 * Creates the fragment and stores the given index in its arguments under POSITION.
	 */
	public static PersonFragment newInstance(int positions) {
		PersonFragment f = new PersonFragment();

		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putInt(POSITION, positions);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData runs before super.onCreate and relies on getActivity(), which the lifecycle has
		// already attached by the time onCreate is called.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views and the adapter must exist before either fetch starts, because the offline
		// branch updates them at once, before the fetch returns.
		initView(inflater);
		getUGCPublishDS(HANDLER_REFRESH_DATA);
		getUGCLikeDS(HANDLER_REFRESH_DATA);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so the header is reloaded each time the
		// fragment comes back to the foreground.
		getUserInfoDS();
	}

	/**
	 * 请求数据的初始化
	 */
	protected void initData() {
		// Reads cached data synchronously, so the list can show rows before any network reply:
		// published items with a count of 6, and liked items from offset 0 with a count of 6, the
		// same 6 that is sent as limit to the server.
		context = this.getActivity();
		mRes = getResources();
		mHandler = new IncomingHandler(this);
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);
		uid = PreferencesUtils.getLastLoginUserId(context);
		userPublishInfoModels = ugcDataBiz.getPublishUGCDB(uid, 6); // 从本地缓存获取UGC数据
		userLikeInfoModels = ugcDataBiz.getUserLikeUGCDB(uid, 0, 6);
		// May be null when no profile is cached; initUserInfo then leaves the header unchanged.
		userInfoModel = userInfoBiz.getSelfInfoModelDB();
		mImageLoader = ImageLoader.getInstance();
		// Both option sets show a default drawable while loading, for an empty URI and on failure.
		// They cache in memory and on disk, honor EXIF orientation, and decode as RGB_565, which
		// takes 2 bytes per pixel instead of 4 for ARGB_8888.
		avatarDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultavatar)
				.showImageForEmptyUri(R.drawable.defaultavatar)
				.showImageOnFail(R.drawable.defaultavatar)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		bgDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultbg)
				.showImageForEmptyUri(R.drawable.defaultbg)
				.showImageOnFail(R.drawable.defaultbg).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Modal progress dialog for uploads. The user cannot cancel it; the handler closes it on
		// the next message it processes.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
	}

	/**
	 * 界面初始化
	 */
	protected void initView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_person, null);
		refreshableView = (SwipeRefreshLayout) contentView
				.findViewById(R.id.person_refreshable_view);
		mListView = (ListView) contentView.findViewById(R.id.list_view);
		initListViewHeader(inflater);
		// The header is added before setAdapter because ListView on older platform levels accepts
		// addHeaderView only before an adapter is set; it also moves every row position up by one.
		mListView.addHeaderView(layoutHeader);
		noAnyContentPrompt = (TextView) contentView
				.findViewById(R.id.person_no_content_empty); // 提示信息

		// A fully transparent selector, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		layoutFooter = inflater.inflate(R.layout.footer, null);
		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg); // 滚动加载动画
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore); // 滚动加载文本
		mListView.addFooterView(layoutFooter);
		// 刷新监听
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 业务处理代码
				mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
			}
		});
		refreshableView.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light); // 设定进度动画的颜色
		// The cached reads may return null; empty lists are put in their place so that later
		// size(), clear() and addAll() calls always have a list to work on.
		if (userPublishInfoModels == null) {
			userPublishInfoModels = new ArrayList<UGCInfoModel>(); // 初始化发布的数据
		}
		if (userLikeInfoModels == null) {
			userLikeInfoModels = new ArrayList<UGCInfoModel>(); // 初始化点赞的数据
		}
		adapter = new PersonCenterUGCAdapter(PersonFragment.this,
				userPublishInfoModels);
		mListView.setAdapter(adapter);
		// With fewer than 4 published items, footOption hides the footer together with its spinner
		// and text and clears isDivider.
		if (userPublishInfoModels.size() < 4) {
			footOption(); // 少于4条数据时隐藏列表底
		}
		// The two true arguments pause image loading during both scrolling and flinging; this
		// fragment is still passed the scroll events, which drive load-more.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, PersonFragment.this)); // 设置滚动监听
		if (userPublishInfoModels.size() == 0) // 无数据时保持列表可见
			mListView.setVisibility(View.VISIBLE);

		// The publish tab is selected at start (tabType 1), so only its prompt is evaluated here.
		this.isShowPublishInPrompt(); // 首次进入类型显示
	}

	/**
	 * 显示每个用户信息的视图初始化
	 */
	protected void initListViewHeader(LayoutInflater inflater) {
		layoutHeader = inflater.inflate(R.layout.person_fragment_top, null);
		userBgImage = (ImageView) layoutHeader // 背景图
				.findViewById(R.id.person_user_bg);
		userAvatarImage = (ImageView) layoutHeader // 头像
				.findViewById(R.id.person_user_avatar);
		userSettingEnter = (ImageView) layoutHeader // 编辑个人资料图标
				.findViewById(R.id.person_setting_enter);
		userNameText = (TextView) layoutHeader // 用户名称
				.findViewById(R.id.person_user_name);
		userGenderImage = (ImageView) layoutHeader // 性别图标
				.findViewById(R.id.person_user_gender);
		userCoolID = (TextView) layoutHeader // 用户cool ID
				.findViewById(R.id.person_user_coolid);
		userFollowText = (TextView) layoutHeader // 用户关注数目
				.findViewById(R.id.person_focus_num_tv);
		userFansText = (TextView) layoutHeader // 用户粉丝数目
				.findViewById(R.id.person_fans_num_tv);
		userPublishLayout = (LinearLayout) layoutHeader // 发布的歌曲信息tab
				.findViewById(R.id.user_publish_layout);
		userLikeLayout = (LinearLayout) layoutHeader// 点赞的歌曲信息tab
				.findViewById(R.id.user_like_layout);
		userPublishText = (TextView) layoutHeader // 发布的歌曲信息文本
				.findViewById(R.id.person_published_tab_tv);
		userLikeText = (TextView) layoutHeader // 点赞的歌曲信息文本
				.findViewById(R.id.person_like_tab_tv);
		userPublishTabView = (View) layoutHeader // 发布的歌曲信息下面的选中条
				.findViewById(R.id.person_publish_bg_v);
		userLikeTabView = (View) layoutHeader // 点赞的歌曲信息下面的选中条
				.findViewById(R.id.person_like_bg_v);

		// 事件监听
		userBgImage.setOnClickListener(this);
		userAvatarImage.setOnClickListener(this);
		userSettingEnter.setOnClickListener(this);
		userFollowText.setOnClickListener(this);
		userFansText.setOnClickListener(this);
		userPublishLayout.setOnClickListener(this);
		userLikeLayout.setOnClickListener(this);

		// Runs last, after every header view has been found, because it writes into those views.
		initUserInfo();
	}

	/**
	 * 初始化和设置用户信息
	 */
	public void initUserInfo() {
		// Only checks the current field for null. The values shown are then re-read from the
		// database, and the images are loaded with the default drawables as fallback.
		if (userInfoModel != null) {
			userInfoModel = userInfoBiz.getSelfInfoModelDB();
			mImageLoader.displayImage(userInfoModel.getBgimg(), userBgImage,
					bgDefault);
			mImageLoader.displayImage(userInfoModel.getAvatar(), userAvatarImage,
					avatarDefault);
			userNameText.setText(userInfoModel.getUsername());
			// Gender 2 shows the female icon; any other value, including 0, shows the male icon.
			if (userInfoModel.getGender() == 2) {
				userGenderImage.setImageResource(R.drawable.female);
			} else {
				userGenderImage.setImageResource(R.drawable.male);
			}
			userCoolID.setText("酷ID：" + userInfoModel.getCoolid());
			userFollowText.setText("关注 " + userInfoModel.getFollowCount()); // 被关注数量
			userFansText.setText("粉丝 " + userInfoModel.getFansCount());
		}
	}

	/**
	 * tab发布歌曲信息点击事件
	 */
	protected void onPublishClick() {
		// Acts only on an actual tab change. It resets the footer, clears both tab highlights,
		// sets tabType, highlights this tab, and gives the adapter both the type and the publish
		// list before notifyDataSetChanged redraws the rows.
		if (tabType != 1) { // 防止重复点击
			footOption(); // 防止Loading菊花显示
			clearBg();
			tabType = 1;
			userPublishText.setTextColor(mRes.getColor(R.color.color_F47564));
			userPublishTabView.setBackgroundColor(mRes
					.getColor(R.color.color_F47564));
			adapter.setType(tabType);
			adapter.setUgcInfoModels(userPublishInfoModels);
			adapter.notifyDataSetChanged();
			showUGCResult();
			this.isShowPublishInPrompt();
		}
	}

	/**
	 * tab点赞歌曲信息点击事件
	 */
	protected void onLikeClick() {
		// Mirror of onPublishClick for the like tab; footOption hides any load-more spinner left
		// from the other tab.
		if (tabType != 2) {
			clearBg();
			footOption(); // 防止Loading菊花显示
			tabType = 2;
			userLikeText.setTextColor(mRes.getColor(R.color.color_F47564));
			userLikeTabView.setBackgroundColor(mRes
					.getColor(R.color.color_F47564));
			adapter.setType(tabType);
			adapter.setUgcInfoModels(userLikeInfoModels);
			adapter.notifyDataSetChanged();
			showUGCResult();
			this.isShowLikeInfoPrompt();
		}
	}

	/**
	 * 清除用户信息所有歌曲tab选中状态
	 */
	protected void clearBg() {
		// Sets both tab labels and both underline bars to the unselected color; the click handlers
		// then highlight only the chosen tab.
		userPublishText.setTextColor(mRes.getColor(R.color.color_64727F));
		userLikeText.setTextColor(mRes.getColor(R.color.color_64727F));
		userPublishTabView.setBackgroundColor(mRes
				.getColor(R.color.color_64727F));
		userLikeTabView.setBackgroundColor(mRes.getColor(R.color.color_64727F));
	}

	/**
	 * loadingBar Button 复原
	 */
	public void footOption() {
		// Resetting isDivider lets onScrollStateChanged schedule load-more again, so this has to
		// run after each load-more ends or no further page is requested.
		isDivider = false;
		layoutFooter.setVisibility(View.GONE);
		loadMorePg.setVisibility(View.GONE);
		loadMoreTv.setVisibility(View.GONE);
	}

	/**
	 *  获得用户歌曲数据
	 * 
	 * @param optionType
	 *            操作：1为刷新 2为下拉翻页
	 */
	public void getUGCPublishDS(final int optionType) {
		// Offline, a refresh replaces the list with the cached first page, while a load-more only
		// resets the footer, since no further cached pages are read.
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (refreshableView != null)
				refreshableView.setRefreshing(false);
			if (optionType == HANDLER_REFRESH_DATA) { // 刷新
				List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
						.getPublishUGCDB(uid, 6);
				userPublishInfoModels.clear();
				if (newUgcInfoModels != null && newUgcInfoModels.size() > 0) {
					userPublishInfoModels.addAll(newUgcInfoModels);
				}
				adapter.notifyDataSetChanged();
			}
			if (optionType == HANDLER_LOAD_MORE) { // 加载判断
				footOption();
			}
			showUGCResult();
			this.isShowPublishInPrompt();
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("limit", 6);
				params.put("uid", uid);
				// Publish paging works by id. maxid comes from the last item shown, for example a
				// last ugcid of 120 sends maxid 119. On a refresh, or when the list is empty,
				// maxid is left out and the first page is requested.
				if (optionType == HANDLER_LOAD_MORE
						&& userPublishInfoModels.size() > 0) { // 下拉翻页
					params.put("maxid", userPublishInfoModels.get(userPublishInfoModels.size() - 1)
							.getUgcid() - 1L);
				}

				client.post("https://app.sample-audio.example/api/user_ugcs.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								// The refresh spinner is stopped before the status is checked, so
								// it stops for every reply.
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								// A reply with any other status changes neither the list nor the
								// footer.
								if (statusCode == 200) {
									try {
										UGCDataEntity entity = ugcDataBiz
												.getPublishUGCDataDS(new String(
														responseBody), uid, 1);
										// On code 0, a refresh replaces the list with the server
										// page. A load-more appends any new items and resets the
										// footer after 350 ms, so the spinner stays visible
										// briefly even for an empty page.
										if (entity.getCode() == 0) {
											if (optionType == HANDLER_REFRESH_DATA) {
												List<UGCInfoModel> newUgcInfoModels = entity.getUgcInfoModels();
												userPublishInfoModels.clear();
												if (newUgcInfoModels != null
														&& newUgcInfoModels.size() > 0) {
													userPublishInfoModels.addAll(newUgcInfoModels);
												}
												adapter.notifyDataSetChanged();
											} else {
												List<UGCInfoModel> newUgcInfoModels = entity.getUgcInfoModels();
												if (newUgcInfoModels != null
														&& newUgcInfoModels.size() > 0) {
													userPublishInfoModels.addAll(newUgcInfoModels);
													adapter.notifyDataSetChanged();
												}
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														footOption();
													}
												}, 350);
											}
											isShowPublishInPrompt();
										} else if (optionType == HANDLER_LOAD_MORE) {
											footOption();
										}
									} catch (BusinessException e) {
										// A parsing or business error makes a refresh fall back to
										// the cached first page, and makes a load-more reset the
										// footer after the same 350 ms delay.
										e.printStackTrace();
										if (optionType == HANDLER_REFRESH_DATA) {
											List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
													.getPublishUGCDB(uid, 6);
											userPublishInfoModels.clear();
											if (newUgcInfoModels != null
													&& newUgcInfoModels.size() > 0) {
												userPublishInfoModels
														.addAll(newUgcInfoModels);
												adapter.notifyDataSetChanged();
											}
										} else {
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													footOption();
												}
											}, 350);
										}
										isShowPublishInPrompt();
									} catch (ReLoginException e) {
										// Message 1000 is sent only while the activity is alive
										// and only the first time, because of the flag; the
										// handler then clears the session.
										e.printStackTrace();
										if (getActivity() != null && !getActivity().isDestroyed()
												&& flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
										isShowPublishInPrompt();
									}
									// Runs after every 200 reply, whatever the outcome, so the
									// background color and prompt match the current list.
									showUGCResult(); // 判断显示未获取UGC的界面
									isShowPublishInPrompt();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// A network failure resets the footer in both modes. A refresh
								// uses the cache only when it has rows; otherwise the current list
								// stays on screen.
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										footOption();
									}
								}, 350);
								if (optionType == HANDLER_REFRESH_DATA) {
									List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
											.getPublishUGCDB(uid, 6);
									// 请求失败则使用本地数据
									if (newUgcInfoModels != null
											&& newUgcInfoModels.size() > 0) {
										userPublishInfoModels.clear();
										userPublishInfoModels
												.addAll(newUgcInfoModels);
										adapter.notifyDataSetChanged();
									}
								}
								showUGCResult();
								isShowPublishInPrompt();
							}
						});
			} catch (ReLoginException e) {
				// Reached when preparing the request throws ReLoginException; no request is sent,
				// and only the prompt is updated.
				e.printStackTrace();
				isShowPublishInPrompt();
			}
		}
	}

	/**
	 * 获得用户点赞数据
	 * 
	 * @param optionType
	 *            操作：1为刷新 2为下拉翻页
	 */
	public void getUGCLikeDS(final int optionType) {
		// Offline handling matches the publish tab, but uses the liked-items cache with offset 0
		// and count 6.
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (refreshableView != null)
				refreshableView.setRefreshing(false);
			if (optionType == HANDLER_REFRESH_DATA) { // 刷新
				List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
						.getUserLikeUGCDB(uid, 0, 6);
				userLikeInfoModels.clear();
				if (newUgcInfoModels != null && newUgcInfoModels.size() > 0) {
					userLikeInfoModels.addAll(newUgcInfoModels);
				}
				adapter.notifyDataSetChanged();
			}
			if (optionType == HANDLER_LOAD_MORE) {
				footOption();
			}
			showUGCResult();
			isShowLikeInfoPrompt();
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", uid);
				params.put("limit", 6);
				// Like paging works by offset: index is the number of items already loaded, for
				// example 12 items loaded sends index 12. It is left out on a refresh, or when the
				// list is empty.
				if (optionType == HANDLER_LOAD_MORE
						&& userLikeInfoModels.size() > 0) { // 下拉翻页
					params.put("index",
							userLikeInfoModels.size());
				}

				client.post("https://app.sample-audio.example/api/user_like_ugcs.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								if (statusCode == 200) {
									try {
										// optionType is passed to the parser. On code 0, a refresh
										// reloads the first page back from the database rather
										// than taking it from the entity, while a load-more
										// appends the entity's items.
										UGCDataEntity entity = ugcDataBiz
												.getUserLikeUGCDataDS(new String(
														responseBody), uid, optionType);
										if (entity.getCode() == 0) {
											if (optionType == HANDLER_REFRESH_DATA) {
												List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
														.getUserLikeUGCDB(uid, 0, 6);
												userLikeInfoModels.clear();
												if (newUgcInfoModels != null
														&& newUgcInfoModels.size() > 0) {
													userLikeInfoModels.addAll(newUgcInfoModels);
												}
												adapter.notifyDataSetChanged();
											} else {
												List<UGCInfoModel> newUgcInfoModels = entity.getUgcInfoModels();
												if (newUgcInfoModels != null
														&& newUgcInfoModels.size() > 0) {
													userLikeInfoModels.addAll(newUgcInfoModels);
													adapter.notifyDataSetChanged();
												}
												mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														footOption();
													}
												}, 350);
											}
											isShowLikeInfoPrompt();
										} else if (optionType == HANDLER_LOAD_MORE) {
											footOption();
										}
									} catch (BusinessException e) {
										// Same fallback as the publish tab: a refresh reuses the
										// cached first page, and a load-more resets the footer
										// after 350 ms.
										e.printStackTrace();
										if (optionType == HANDLER_REFRESH_DATA) {
											List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
													.getUserLikeUGCDB(uid, 0, 6);
											userLikeInfoModels.clear();
											if (newUgcInfoModels != null
													&& newUgcInfoModels.size() > 0) {
												userLikeInfoModels.addAll(newUgcInfoModels);
												adapter.notifyDataSetChanged();
											}
										} else {
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													footOption();
												}
											}, 350);
										}
										isShowLikeInfoPrompt();
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (getActivity() != null && !getActivity().isDestroyed()
												&& flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
									showUGCResult();
									isShowLikeInfoPrompt();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// On failure, the footer is reset only for a load-more. A refresh
								// clears the list and refills it from the cache, which leaves it
								// empty when the cache has nothing.
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								showUGCResult();
								if (optionType == HANDLER_LOAD_MORE) {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											footOption();
										}
									}, 350);
								}
								if (optionType == HANDLER_REFRESH_DATA) {
									userLikeInfoModels.clear();
									List<UGCInfoModel> newUgcInfoModels = ugcDataBiz
											.getUserLikeUGCDB(uid, 0, 6);
									if (newUgcInfoModels != null
											&& newUgcInfoModels.size() > 0) {
										userLikeInfoModels.addAll(newUgcInfoModels);
									}
									adapter.notifyDataSetChanged();
								}
								isShowLikeInfoPrompt();
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
				isShowLikeInfoPrompt();
			}
		}
	}

	/**
	 * 获取用户的信息（酷ID，背景图，头像）的接口
	 */
	public void getUserInfoDS() {
		// Offline, the header is redrawn from the cached profile. Online, the token is posted, and
		// the header is redrawn only when the reply parses with code 0 and carries a non-null
		// model.
		if (!HttpUtils.isNetworkAvailable(context)) { // 无网络的处理
			initUserInfo();
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				client.post("https://app.sample-audio.example/api/user/getuserinfo.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										UserInfoEntity entity = userInfoBiz
												.getUserInfoDS(new String(
														responseBody));
										// A null entity closes the progress dialog if it is open
										// and shows a short failure toast.
										if (entity == null) {
											if (mDealDialog != null
													&& mDealDialog.isShowing()) {
												mDealDialog.dismiss();
											}
											ToastUtils.showShort(context,
													"获取个人信息失败");
										} else {
											if (entity != null
													&& entity.getCode() == 0) {
												UserInfoModel model = entity
														.getUserInfoModel();
												if (model != null) {
													userInfoModel = model;
													initUserInfo();
												}
											}
										}
									} catch (BusinessException e) {
										e.printStackTrace();
									} catch (ReLoginException e) {
										e.printStackTrace();
										// Same one-time re-login guard as the list fetches.
										if (getActivity() != null && !getActivity().isDestroyed()
												&& flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 有数据时设置列表背景色
	 */
	public void showUGCResult() {
		// Paints the list #F5F5F5 only when the current tab's list has rows.
		if (tabType == 1) {
			if (userPublishInfoModels.size() != 0) {
				mListView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		} else {
			if (userLikeInfoModels.size() != 0) {
				mListView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreData() {
		// Sends the load-more to whichever tab is showing when the delayed message arrives.
		if (tabType == 1) {
			getUGCPublishDS(HANDLER_LOAD_MORE);
		} else {
			getUGCLikeDS(HANDLER_LOAD_MORE);
		}
	}

	/**
	 * 更新背景图, 头像图
	 */
	protected void modifyUserImage(int type) {
		// type 1 edits the background and type 2 edits the avatar; the same value selects the
		// request codes used by the camera and album options.
		View edit_avatar_option_view = LayoutInflater.from(context).inflate(
				R.layout.dialog_list_option_layout, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		// show() comes before setContentView because AlertDialog installs its own layout on first
		// show, which would replace a view set earlier.
		alertDialog.show();
		// 拍一张
		TextView dialog_option_1 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option1);
		// 从相册选
		TextView dialog_option_2 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) edit_avatar_option_view
				.findViewById(R.id.btn_dialog_option3);

		dialog_option_1.setText("拍一张");
		dialog_option_2.setText("从相册选");
		dialog_option_3.setText("取消");
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(edit_avatar_option_view);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		Point outSize = new Point();
		// The dialog is made as wide as the screen and anchored to the bottom, with the slide
		// animation style.
		display.getSize(outSize); // 对话框宽度设为屏幕宽度
		lp.width = outSize.x;
		alertDialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);// 设置对其方式
		// 拍一张
		dialog_option_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Camera option: the intent is resolved first, so the toast appears instead of an
				// error when no camera app exists. The photo is written to temp.jpg in AVATAR_DIR,
				// the file that onActivityResult reads back.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> listInfos = context
						.getPackageManager().queryIntentActivities(intent,
								0);
				if (listInfos != null && listInfos.size() > 0) {
					FileUtils.createDir(Configs.Dir.AVATAR_DIR); // 创建缓存目录
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									Configs.Dir.AVATAR_DIR,
									"temp.jpg")));
					if (type == 1) {
						PersonFragment.this.startActivityForResult(
								intent, USER_BG_REQUEST_PHOTO_CAMERA);
					} else if (type == 2) {
						PersonFragment.this
								.startActivityForResult(
										intent,
										USER_AVATAR_REQUEST_PHOTO_CAMERA);
					}
				} else {
					ToastUtils.showShort(context,
							"您的设备不支持此功能");
				}
			}
		});
		// 从相册选
		dialog_option_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Album option: resolution is checked on a bare ACTION_PICK, and the external
				// images URI and image MIME type are set only once a handler has been found.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				List<ResolveInfo> listResolveInfos = context
						.getPackageManager().queryIntentActivities(intent,
								0);
				if (listResolveInfos.size() > 0) {
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							MIME_TYPE_IMAGE);
					if (type == 1) {
						PersonFragment.this.startActivityForResult(
								intent, USER_BG_REQUEST_PHOTO_ALBUM);
					} else if (type == 2) {
						PersonFragment.this
								.startActivityForResult(
										intent,
										USER_AVATAR_REQUEST_PHOTO_ALBUM);
					}
				} else {
					ToastUtils.showShort(context,
							"您的设备暂不支持此功能");
				}
			}
		});
		// 取消
		dialog_option_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The background and avatar open the photo dialog, the settings icon opens settings, the
		// follow and fans counts open their lists with uid as the long extra userid, and the two
		// tabs switch the list.
		switch (v.getId()) {
		case R.id.person_user_bg: // 更新背景图
			modifyUserImage(1);
			break;
		case R.id.person_user_avatar: // 更新头像
			modifyUserImage(2);
			break;
		case R.id.person_setting_enter:
			Intent settingIntent = new Intent(context,
					UserSettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.person_focus_num_tv:
			Intent intent = new Intent(context,
					UserFollowActivity.class);
			intent.putExtra("userid", uid);
			startActivity(intent);
			break;
		case R.id.person_fans_num_tv:
			Intent fansIntent = new Intent(context,
					UserFansActivity.class);
			fansIntent.putExtra("userid", uid);
			startActivity(fansIntent);
			break;
		case R.id.user_publish_layout:
			onPublishClick();
			break;
		case R.id.user_like_layout:
			onLikeClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Triggers load-more when the list comes to rest with the footer as the last visible row. With
	 * n adapter rows, the list holds the header, n rows and the footer, so the footer sits at
	 * position n+1. For example, 6 rows put the footer at 7, which matches a lastVisibleItem of 7.
	 * At least 2 rows are needed, and no load may already be pending.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsize = adapter.getCount();
		if (itemsize + 1 == lastVisibleItem && !isDivider
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& itemsize >= 2) {
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			// The 350 ms delay lets the spinner show before the request starts, and isDivider
			// blocks repeated triggers until footOption clears it.
			mHandler.sendEmptyMessageDelayed(HANDLER_LOAD_MORE, 350);
			// 设置正在加载 防止 重复多次加载
			isDivider = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 3 with 5 visible rows gives 3 + 5 - 1 = 7.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 上传背景图或头像
	 */
	protected void setAvatarDS(ByteArrayInputStream bais, final int type) {
		// Offline, nothing is uploaded and a network toast is shown.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources()
					.getString(R.string.network_invalid));
		} else {
			try {
				/**
				 * 头像更新接口
				 */
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// The mapping is swapped for the server: type 1 (background) is sent as pictype 2
				// and type 2 (avatar) as pictype 1. The same swap is passed to setUserImageDS.
				if (type == 1) {
					params.put("pictype", 2);
				} else {
					params.put("pictype", 1);
				}
				// The compressed JPEG stream is sent as the uploadfile part of the multipart
				// request.
				params.put("uploadfile", bais);

				client.post("https://app.sample-audio.example/api/user/setuserpicture.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										SetUserImageEntity entity = userInfoBiz
												.setUserImageDS(
														new String(responseBody),
														type == 1 ? 2 : 1);
										// On code 0, the returned image URL is stored in the
										// in-memory profile and displayed at once. A finish
										// message 700 ms later closes the dialog, after the image
										// has had time to start loading.
										if (entity.getCode() == 0) {
											if (userInfoModel != null
													&& type == 2) {
												userInfoModel.setAvatar(entity
														.getImgurl());
											}
											if (userInfoModel != null
													&& type == 1) {
												userInfoModel.setBgimg(entity
														.getImgurl());
											}
											Message msg = new Message();
											if (type == 1) {
												msg.what = SET_USER_INFO_BG_FINISH;
												mImageLoader
														.displayImage(
																entity.getImgurl(),
																userBgImage,
																bgDefault);
											} else {
												msg.what = SET_USER_INFO_AVATAR_FINISH;
												mImageLoader
														.displayImage(
																entity.getImgurl(),
																userAvatarImage,
																avatarDefault);
											}
											msg.obj = entity.getCode();
											mHandler.sendMessageDelayed(msg, 700);
										} else {
											mHandler.sendEmptyMessageDelayed(
													SET_USER_INFO_AVATAR_FINISH,
													700);
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										// Message 1004 shows a retry toast; like every handler
										// message, it also closes the progress dialog.
										mHandler.obtainMessage(1004)
												.sendToTarget();
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (getActivity() != null && !getActivity().isDestroyed()
												&& flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
								}
								// Posted after every success callback, whatever its status. The
								// handler's isShowing check turns the extra dismiss messages into
								// no-ops.
								mHandler.sendEmptyMessageDelayed(
										SET_USER_INFO_AVATAR_FINISH, 700);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								mHandler.sendEmptyMessageDelayed(
										SET_USER_INFO_AVATAR_FINISH, 700);
							}
						});
				// The progress dialog is shown right after the upload is queued.
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪图片
	 */
	private void startPhotoZoom(Uri uri, int imageType) {
		// Background crops use a 20:11 aspect ratio with a 400x220 output (400/20 = 220/11 = 20);
		// avatars use 1:1 with a 144x144 output. return-data asks for the cropped bitmap in the
		// result extras under data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		if (imageType == 1) {
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 20);
			intent.putExtra("aspectY", 11);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 220);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 144);
			intent.putExtra("outputY", 144);
		}
		intent.putExtra("return-data", true);
		if (imageType == 1) {
			startActivityForResult(intent, USER_BG_REQUEST_PHOTO_COMPRESS);
		} else if (imageType == 2) {
			startActivityForResult(intent, USER_AVATAR_REQUEST_PHOTO_COMPRESS);
		}
	}

	/**
	 * 处理上传头像数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album and camera results go to the crop step, and crop results are compressed and
		// uploaded. The camera cases ignore data because the photo was written to temp.jpg.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case USER_BG_REQUEST_PHOTO_ALBUM: // 从相册选择
				if (data != null) {
					startPhotoZoom(data.getData(), 1);
				}
				break;
			case USER_BG_REQUEST_PHOTO_CAMERA: // 拍照
				File tempFile = new File(Configs.Dir.AVATAR_DIR,
						"temp.jpg");
				startPhotoZoom(Uri.fromFile(tempFile), 1);
				break;
			case USER_BG_REQUEST_PHOTO_COMPRESS: { // 图片的接收
				Bundle bundle = data != null ? data.getExtras() : null;
				if (bundle != null && bundle.getParcelable("data") != null) {
					Bitmap bmpPhoto = bundle.getParcelable("data");
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// Compresses at JPEG quality 70 into memory and wraps the bytes in a stream
					// for the multipart upload.
					bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							outputStream.toByteArray());
					setAvatarDS(bais, 1);
				}
				break;
			}
			// 头像的处理
			case USER_AVATAR_REQUEST_PHOTO_ALBUM: // 从相册选择
				if (data != null) {
					startPhotoZoom(data.getData(), 2);
				}
				break;
			case USER_AVATAR_REQUEST_PHOTO_CAMERA: // 拍照
				File tempFileAvatar = new File(Configs.Dir.AVATAR_DIR,
						"temp.jpg");
				startPhotoZoom(Uri.fromFile(tempFileAvatar), 2);
				break;
			case USER_AVATAR_REQUEST_PHOTO_COMPRESS: {
				Bundle bundleTemp = data != null ? data.getExtras() : null;
				if (bundleTemp != null && bundleTemp.getParcelable("data") != null) {
					Bitmap bmpPhoto = bundleTemp.getParcelable("data");
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
					ByteArrayInputStream bais = new ByteArrayInputStream(
							outputStream.toByteArray());
					setAvatarDS(bais, 2);
				}
				break;
			}
			default:
				break;
			}
		}
		Log.v(TAG, resultCode + "   " + requestCode);
		// A result code of 16 for request 1 reloads both lists. None of the photo request codes
		// here equals 1, so this case cannot be confused with the photo chain.
		if (resultCode == 16 && requestCode == 1) { // 返回结果码16时刷新列表
			getUGCPublishDS(HANDLER_REFRESH_DATA);
			getUGCLikeDS(HANDLER_REFRESH_DATA);
		}
	}

	/**
	 * 用户歌曲发布是否有数据否则提示
	 */
	private void isShowPublishInPrompt() {
		// Acts only while the publish tab is showing, so publish fetches that finish while the
		// like tab is visible leave the shared prompt alone.
		if (tabType == 1) {
			if (userPublishInfoModels == null
					|| userPublishInfoModels.size() == 0) {
				noAnyContentPrompt.setVisibility(View.VISIBLE);
			} else { // 第一页数据有
				noAnyContentPrompt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 用户歌曲点赞是否有数据否则提示
	 */
	public void isShowLikeInfoPrompt() {
		// Acts only while the like tab is showing, so like fetches do not change the prompt under
		// the publish tab.
		if (tabType == 2) {
			if (userLikeInfoModels == null || userLikeInfoModels.size() == 0) {
				noAnyContentPrompt.setVisibility(View.VISIBLE);
			} else { // 第一页数据有
				noAnyContentPrompt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the fragment through a WeakReference, so delayed messages still in the queue do not
	 * keep a destroyed fragment in memory; a cleared reference drops the message.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<PersonFragment> fragment;

		public IncomingHandler(PersonFragment fragment) {
			this.fragment = new WeakReference<PersonFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final PersonFragment fragment = this.fragment.get();
			if (fragment != null) {
				// Every message first closes the progress dialog if it is showing, which is why
				// upload results and error codes all end the upload wait.
				if (fragment.mDealDialog.isShowing()) {
					fragment.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case HANDLER_REFRESH_DATA: // 下拉刷新
					fragment.getUGCPublishDS(HANDLER_REFRESH_DATA);
					fragment.getUGCLikeDS(HANDLER_REFRESH_DATA);
					fragment.getUserInfoDS();
					break;
				case HANDLER_LOAD_MORE:
					fragment.loadMoreData();
					break;
				case SET_USER_INFO_AVATAR_FINISH:
					Integer codeAvatar = (Integer) msg.obj;
					break;
				case SET_USER_INFO_BG_FINISH:
					Integer codeBg = (Integer) msg.obj;
					break;
				// Re-login: deletes the local database for the last login uid, removes the stored
				// user id and token keys, and calls exit on ExitActivity. It starts
				// LoginOptionActivity with a slide transition only when ExitActivity has no
				// activity registered under that name.
				case 1000: // 需要重新登录
					if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
						DatabaseHelper
								.deleteDataBase(
										fragment.getActivity(),
										PreferencesUtils
												.getLastLoginUid(fragment
														.getActivity()));
						PreferencesUtils.removeKey(fragment.getActivity(),
								"last_login_user_id");
						PreferencesUtils.removeKey(fragment.getActivity(),
								"last_login_user_token");
						ExitActivity.getInstance().exit();
						Activity oldActivity = ExitActivity.getInstance()
								.getMapActivtiy("LoginOptionActivity");
						if (oldActivity == null) {
							Intent intent = new Intent(fragment.getActivity(),
									LoginOptionActivity.class);
							fragment.getActivity().startActivity(intent);
							fragment.getActivity().overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					}
					break;
				case 1004:
					ToastUtils.showShort(fragment.context, "操作失败，请重试");
					break;
				default:
					break;
				}
			}
		}
	}
}
