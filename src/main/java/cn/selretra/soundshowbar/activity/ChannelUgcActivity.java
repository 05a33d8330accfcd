/*
 * Shows one channel's UGC list under a header holding the channel's name, description, counts and
 * a blurred, cropped image; it loads pages from the server and opens an item's detail screen when
 * the item is tapped. onCreate reads the channel from the intent, builds the header and the list,
 * then asks for the first page. Pull-to-refresh and scrolling to the footer post messages to
 * IncomingHandler, which calls getChannelUgcListDs again either to replace the list or to append a
 * page. Responses and failures come back as handler messages whose codes pick a toast, a reload or
 * a forced logout, and each message first dismisses the progress dialog and re-checks the
 * empty-content prompt. A successful page also triggers getChannelDs, whose channel list is handed
 * back to the calling screen when the user leaves.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.ChannelUgcAdapter;
import cn.selretra.soundshowbar.biz.ChannelBiz;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.ChannelModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.entity.ChannelEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnChannelClickListener;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.FlurUtil;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Also acts as the list's scroll listener, so it can tell when the footer row has scrolled into
 * view and start loading the next page.
 */
public class ChannelUgcActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final String TAG = "ChannelUgcActivity";

	/**
	 * Shared progress dialog; it is dismissed by every IncomingHandler message, so the delayed 408
	 * messages act as a timeout that closes it.
	 */
	public Dialog mDealDialog;

	private Context context;

	private ChannelUgcAdapter channelUgcAdapter;

	/**
	 * Channel passed in the intent; stays null when the extra is absent, and the header then keeps
	 * its layout defaults.
	 */
	private ChannelModel channelModel;

	/**
	 * Id of the shown channel; it is 0 when no channel extra was given, and every request and
	 * cache lookup uses it.
	 */
	private long channelid;

	ListView mListView;

	UGCDataBiz ugcDataBiz;

	private ChannelBiz channelBiz;

	/**
	 * Channel list from the latest successful getChannelDs call; it is null until one succeeds,
	 * and it is what the back handlers return to the caller.
	 */
	private List<ChannelModel> channelModels;

	/**
	 * Rows shown by the adapter; refreshes clear and refill this list and load-more appends to it,
	 * so its size is also the paging index.
	 */
	private List<UGCInfoModel> ugcInfoModels;

	private Handler mHandler;

	private ImageLoader mImageLoader;

	private DisplayImageOptions ugcDefault;

	private View layoutHeader;

	private ImageView channelTypeIv;

	private TextView channelTypeName;

	private TextView channelTypeDes;

	private TextView channelAccesscount;

	private TextView channelUgccount;

	private TextView noAnyContentPrompt;

	/**
	 * Equals 1 until the first list request is sent, which limits the blocking dialog to the first
	 * load only.
	 */
	private int isFirst = 1;

	/**
	 * Result code set when leaving, together with the CHANNEL_MODELS extra.
	 */
	public static final int RESULT_CODE = 49;

	public static final String CHANNEL_MODELS = "channel_modes";

	public static final int HANDLER_REFRESH_DATA = 1;

	public static final int HANDLER_LOAD_MORE = 2;

	/**
	 * Local code for generic failures, used as a handler message code.
	 */
	public static final int OTHER_ERROR = 21760; // 其他错误

	private int channelPosition;

	/*------上啦加载更多使用的-----*/

	View layoutFooter;
	/**
	 * Adapter position of the last visible row as last reported by onScroll; the header occupies
	 * position 0.
	 */
	int lastVisibleItem = 0;
	ProgressBar loadMorePg;
	TextView loadMoreTv;
	/**
	 * True while a load-more is pending; it stops repeated triggers until footOption clears it.
	 */
	boolean isDivider = false;
	SwipeRefreshLayout refreshableView;

	/*------上啦加载更多使用的-----*/

	// --------onCreate---------------
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData sets context and channelModel, which the header needs, and
		// initListViewHeader builds layoutHeader, which initView attaches before setting the
		// adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_ugc_list);
		initData();
		initListViewHeader();
		initView();
		// The first fetch is a refresh, so any cached rows are replaced by the server's first
		// page.
		getChannelUgcListDs(HANDLER_REFRESH_DATA, channelid);
	}

	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// Registers this activity with ExitActivity so that a forced logout can close it with the
		// others.
		ExitActivity.getInstance().addMapActivityInMapActivity("ChannelUgcActivity", this);
		context = this;
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		// The handler keeps only a weak reference to this activity, so delayed messages left in
		// the queue do not keep a finished activity alive.
		mHandler = new IncomingHandler(ChannelUgcActivity.this);
		channelBiz = new ChannelBiz(context);
		ugcDataBiz = new UGCDataBiz(context);
		mImageLoader = ImageLoader.getInstance();
		// Options for the header image: the default drawable is used while loading, for an empty
		// URI and on failure, with memory and disk caching and RGB_565 bitmaps.
		ugcDefault = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultugc)
				.showImageForEmptyUri(R.drawable.defaultugc).showImageOnFail(R.drawable.defaultugc)
				.showImageOnLoading(R.drawable.defaultugc).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().containsKey("channel_model")) {
				channelModel = (ChannelModel) intent.getExtras().getSerializable("channel_model");
				// A channel_model extra is required here to pick a channel; without it channelid
				// stays 0.
				channelid = channelModel.getChannelid();
			}
		}
		// Fills the list with what ugcDataBiz holds for the channel, so rows can appear before the
		// network answers; a null result becomes an empty list.
		ugcInfoModels = ugcDataBiz.getChannelUgcs(channelid);
		if (ugcInfoModels == null) {
			ugcInfoModels = new ArrayList<UGCInfoModel>();
		}
		// The adapter gets this same list instance, which is the one later cleared or extended
		// before notifyDataSetChanged; clicks are routed to getUgcDetailDS through OnItemClick.
		channelUgcAdapter = new ChannelUgcAdapter(new OnItemClick(), context, ugcInfoModels);
	}

	private void initView() {
		// The action bar back option does the same as the back key: it returns the latest channel
		// list with RESULT_CODE and closes the screen.
		initActionBarForLeftImageOptionAndTitle("频道", R.drawable.back_icon, -1, new OnLeftOptionClickListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra(CHANNEL_MODELS, (Serializable) channelModels);
				setResult(RESULT_CODE, intent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		noAnyContentPrompt = (TextView) findViewById(R.id.channel_ugc_no_content_empty);
		noAnyContentPrompt.setVisibility(View.GONE);
		refreshableView = (SwipeRefreshLayout) findViewById(R.id.channel_list_refreshable_view);
		// Pull-to-refresh goes through the handler, which also dismisses the dialog before calling
		// getChannelUgcListDs in refresh mode.
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
			}
		});
		refreshableView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		mListView = (ListView) findViewById(R.id.channel_ugc_list_view);
		// A transparent selector removes the default highlight on pressed rows.
		mListView.setSelector(new ColorDrawable(0));

		/*--------------------上啦加载更多使用的--------------------*/

		layoutFooter = LayoutInflater.from(context).inflate(R.layout.footer, null);
		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);
		// The footer stays in the list but hidden; its adapter position is what
		// onScrollStateChanged looks for to start load-more.
		mListView.addFooterView(layoutFooter);
		mListView.addHeaderView(layoutHeader); // 在setAdapter之前添加
		layoutFooter.setVisibility(View.GONE);
		// PauseOnScrollListener pauses image loading while the list scrolls or flings and passes
		// scroll events on to this activity.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
		/*--------------------上啦加载更多使用的--------------------*/

		if (channelUgcAdapter != null) {
			mListView.setAdapter(channelUgcAdapter);
		}
	}

	/**
	 * Builds the header view and fills it from channelModel, changing a text only when the model
	 * has a non-empty value for it.
	 */
	private void initListViewHeader() {
		layoutHeader = LayoutInflater.from(context).inflate(R.layout.activity_channel_ugc_list_top, null);
		channelTypeIv = (ImageView) layoutHeader.findViewById(R.id.channel_type_iv);
		channelTypeName = (TextView) layoutHeader.findViewById(R.id.channel_type_name);
		channelTypeDes = (TextView) layoutHeader.findViewById(R.id.channel_type_description);
		channelAccesscount = (TextView) layoutHeader.findViewById(R.id.tv_channel_accesscount);
		channelUgccount = (TextView) layoutHeader.findViewById(R.id.tv_channel_ugccount);
		try {
			if (channelModel != null) {
				if (!TextUtils.isEmpty(channelModel.getDescription())) {
					channelTypeDes.setText(channelModel.getDescription()); // 频道介绍
				}
				if (!TextUtils.isEmpty(channelModel.getName())) {
					channelTypeName.setText(channelModel.getName()); // 频道名字
				}
				if (!TextUtils.isEmpty(channelModel.getUgccount())) {
					channelUgccount.setText(channelModel.getUgccount()); // 频道内容数
				}
				if (!TextUtils.isEmpty(channelModel.getAccesscount())) {
					channelAccesscount.setText(channelModel.getAccesscount()); // 频道访问次数
				}
				// The image is loaded as a bitmap, not bound to the view, because it is cropped
				// and blurred to the view's height before display.
				if (!TextUtils.isEmpty(channelModel.getImgurl())) {
					mImageLoader.loadImage(channelModel.getImgurl(), ugcDefault, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}
						@Override
						public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
							// The view may not have been laid out yet when the image arrives; in
							// that case it waits for the first layout with a positive height and
							// then removes the listener so the crop runs once.
							if (channelTypeIv.getHeight() > 0) {
								Bitmap tmpBitmap = centerSquareScaleBitmap(loadedImage, context, channelTypeIv.getHeight());
								Drawable drawable = new BitmapDrawable(tmpBitmap);
								channelTypeIv.setImageDrawable(drawable);
							} else {
								channelTypeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
									@Override
									public void onLayoutChange(View v, int left, int top, int right, int bottom,
											int oldLeft, int oldTop, int oldRight, int oldBottom) {
										if (bottom - top > 0) {
											v.removeOnLayoutChangeListener(this);
											Bitmap tmpBitmap = centerSquareScaleBitmap(loadedImage, context, bottom - top);
											channelTypeIv.setImageDrawable(new BitmapDrawable(tmpBitmap));
										}
									}
								});
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 截取图片中间的一段并做模糊处理
	 * 
	 * @param bitmap
	 * @param context
	 * @param h
	 *            截取高度
	 * @return 失败时返回null
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, Context context, int h) {
		// Crops a horizontal band from the middle of the bitmap and blurs it with radius 40; it
		// returns null for a null bitmap, a non-positive h, or any exception. If the bitmap is
		// taller than h, the band is h high: for an 800 high bitmap and h = 200, it starts at 400
		// - 100 = 300 and covers rows 300 to 499. Otherwise the band is the middle half: for a 100
		// high bitmap it starts at 50 - 25 = 25 and is 50 high. The full width is always kept.
		Bitmap bitmap2 = null;
		if (bitmap != null && h > 0) {
			try {
				int glHeight = h;
				int orientWidth = bitmap.getWidth();
				int orientHeight = bitmap.getHeight();
				int cropHeight = glHeight;
				if (orientHeight > glHeight) {
					int ChunkHeight = orientHeight / 2;
					int ChunkCenter = glHeight / 2;
					cropHeight = glHeight;
					int resultHeight = ChunkHeight - ChunkCenter;
					bitmap = Bitmap.createBitmap(bitmap, 0, resultHeight, orientWidth, cropHeight);
					bitmap2 = FlurUtil.doBlur(bitmap, 40, true);
				} else {
					int ChunkHeight = bitmap.getHeight() / 2;
					int ChunkCenter = (bitmap.getHeight() / 2) / 2;
					int resultHeight = ChunkHeight - ChunkCenter;
					bitmap = Bitmap.createBitmap(bitmap, 0, resultHeight, bitmap.getWidth(), bitmap.getHeight() / 2);
					bitmap2 = FlurUtil.doBlur(bitmap, 40, true);

				}
			} catch (Exception e) {
				bitmap2 = null;
			}
		}
		return bitmap2;
	}

	/*-------上啦加载更多使用的--------------*/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts load-more only when the list has stopped, nothing is pending, there are at least
		// 2 rows, and the last visible position is the footer's. With 6 rows, the header is at 0,
		// rows are at 1 to 6 and the footer is at 7, so lastVisibleItem must equal 6 + 1.
		int itemsize = channelUgcAdapter.getCount();
		if (itemsize + 1 == lastVisibleItem && !isDivider && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& itemsize >= 2) {
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			// The request goes out after a 350 ms delay, while the footer shows the spinner and
			// text.
			mHandler.sendEmptyMessageDelayed(HANDLER_LOAD_MORE, 350);
			isDivider = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Records the last visible position for the idle-state check in onScrollStateChanged.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Ends a load-more after 300 ms by hiding the footer and resetting its text, and clears
	 * isDivider so the next scroll to the bottom can load again.
	 */
	public void footOption() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isDivider = false;
				if (layoutFooter != null) {
					layoutFooter.setVisibility(View.GONE);
				}
				if (loadMorePg != null) {
					loadMorePg.setVisibility(View.GONE);
				}
				if (loadMoreTv != null) {
					loadMoreTv.setVisibility(View.GONE);
					loadMoreTv.setText("加载更多");
				}
			}
		}, 300);

	}

	/*-------上啦加载更多使用的--------------*/

	/**
	 * 根据频道id获取频道Ugc列表
	 * 
	 * @param channelid
	 */
	private void getChannelUgcListDs(final int optionType, final long channelid) {
		// Without a network it only stops the matching progress indicator and updates the empty
		// prompt; no request is made.
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (optionType == HANDLER_LOAD_MORE) {
				/*------上啦加载更多使用的-----*/
				footOption();
				/*-------上啦加载更多使用的---------*/
			} else

			{
				if (refreshableView != null) {
					refreshableView.setRefreshing(false);
				}
			}
			isShowPublishInPrompt();
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Pages are 6 rows long; load-more sends the current row count as index, so with
				// 12 rows loaded the next request asks from index 12. A refresh sends no index.
				params.put("channelid", channelid); // 频道id
				params.put("limit", 6); // 显示的个数
				if (optionType == HANDLER_LOAD_MORE && ugcInfoModels.size() > 0) {
					params.put("index", ugcInfoModels.size());
				}
				// Closes the dialog after one second if the request is still running; no case
				// handles 408, so the message only does the common dismiss and prompt check.
				mHandler.sendEmptyMessageDelayed(408, 1000);
				client.post("https://app.soundapp.example/api/channel_ugc_list.do", params,
						new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}
						if (statusCode == 200) {
							try {
								// ugcDataBiz turns the body into an entity, and the option type
								// and channel id are passed along with it.
								UGCDataEntity ugcDataEntity = ugcDataBiz.getChannelUGCDS(new String(body), optionType,
										channelid);
								if (ugcDataEntity != null) {
									if (ugcDataEntity.getCode() == 0) {
										if (ugcDataEntity.getUgcInfoModels() != null) {
											if (ugcDataEntity.getUgcInfoModels().size() > 0) {
												// A refresh replaces the rows and load-more appends
												// them; an empty page leaves the rows untouched and,
												// on load-more, marks the footer text as having no
												// more items.
												if (optionType != HANDLER_LOAD_MORE) {
													ugcInfoModels.clear();
												}
												ugcInfoModels.addAll(ugcDataEntity.getUgcInfoModels());
												channelUgcAdapter.notifyDataSetChanged();
											} else {
												if (optionType == HANDLER_LOAD_MORE) {
													loadMoreTv.setText("没有更多了");
												}
											}
											isShowPublishInPrompt();
										} else {
											mHandler.obtainMessage(OTHER_ERROR).sendToTarget();
										}
										// After any response with code 0, the channel list is
										// fetched again so the header counts and the returned
										// channel list are current.
										getChannelDs(2); // 更新channel数据
									} else {
										// A non-zero server code is posted as the message code
										// itself, so it is handled by the matching handler case,
										// such as 1000 or 10002 for a forced logout.
										mHandler.obtainMessage(ugcDataEntity.getCode()).sendToTarget();
									}
								} else {
									mHandler.obtainMessage(OTHER_ERROR).sendToTarget();
								}

							} catch (BusinessException e) {
								e.printStackTrace();
								mHandler.obtainMessage(10001).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								mHandler.obtainMessage(1000).sendToTarget();
							} finally {
								/*-------上啦加载更多使用的--------------*/
								if (optionType == HANDLER_LOAD_MORE) {
									// The finally block ends the loading indicator for both
									// outcomes and for both exceptions; it runs only inside the
									// status 200 branch.
									footOption();
								} else {
									if (refreshableView != null) {
										refreshableView.setRefreshing(false);
									}
								}
								/*-------上啦加载更多使用的--------------*/
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
						/*-------上啦加载更多使用的--------------*/
						if (optionType == HANDLER_LOAD_MORE) {
							footOption();
						} else {
							if (refreshableView != null) {
								refreshableView.setRefreshing(false);
							}
						}
						/*-------上啦加载更多使用的--------------*/
						mHandler.obtainMessage(OTHER_ERROR).sendToTarget();
					}
				});
				// The dialog is shown after the request has been started, and only for the first
				// call from this screen.
				if (isFirst == 1) {
					if (mDealDialog != null && !mDealDialog.isShowing()) {
						mDealDialog.show();
					}
					isFirst = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.obtainMessage(OTHER_ERROR).sendToTarget();
				/*-------上啦加载更多使用的--------------*/
				if (optionType == HANDLER_LOAD_MORE) {
					footOption();
				} else {
					if (refreshableView != null) {
						refreshableView.setRefreshing(false);
					}
				}
				/*-------上啦加载更多使用的--------------*/
			}
		}
	}

	/**
	 * 获取频道数据-更新频道访问次数
	 * 
	 * @param optionType
	 *            操作类型
	 */
	private void getChannelDs(final int optionType) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				client.post("https://app.soundapp.example/api/channel_list.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						if (statusCode == 200) {
							try {
								ChannelEntity channelEntity = channelBiz.getChannelDs(new String(body), optionType);
								// A non-zero code or an empty list leaves channelModels and the
								// header unchanged.
								if (channelEntity.getCode() == 0
										&& channelEntity.getChannelModels().size() > 0) {
									if (channelModels == null) {
										channelModels = new ArrayList<ChannelModel>();
									}
									// The stored list is refilled in place, so it always holds
									// only the latest response.
									if (channelModels.size() > 0) {
										channelModels.clear();
									}
									channelModels.addAll(channelEntity.getChannelModels());
									for (ChannelModel channelModel : channelEntity.getChannelModels()) {
										if (channelModel.getChannelid() == channelid) {
											if (channelAccesscount != null) {
												channelAccesscount.setText(channelModel.getAccesscount());
											}
											if (channelUgccount != null) {
												channelUgccount.setText(channelModel.getUgccount());
											}
											break;
										}
									}
								}
							} catch (BusinessException e) {
								mHandler.obtainMessage(10001).sendToTarget();
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (ReLoginException e) {
								mHandler.obtainMessage(1000).sendToTarget();
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
						mHandler.obtainMessage(10001).sendToTarget();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one UGC item's detail and then opens its detail screen or the disappeared screen; the
	 * dialog is shown while the request runs, and a 408 message closes it after three seconds.
	 */
	public void getUgcDetailDS(final long ugcid) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				mHandler.sendEmptyMessageDelayed(408, 3000L);
				client.post("https://app.soundapp.example/api/ugcs_detail.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						if (statusCode == 200) {
							try {
								UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(body));
								// A missing entity, a non-zero code or a missing model all lead to
								// the disappeared screen.
								if (entity != null && entity.getCode() == 0
										&& entity.getUgcInfoModel() != null) {
									isAllowSkipUGCDetailActivity(ugcid, entity);
								} else {
									goToDisappearActivity();
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								if (mDealDialog != null && mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								// BusinessException code 39321 gets a content-deleted toast; any
								// other code gets the generic failure toast.
								if (e.getCode() == 39321) {
									ToastUtils.showShort(context, "内容已被删除");
								} else {
									ToastUtils.showShort(context, "获取数据失败");
								}
							} catch (ReLoginException e) {
								e.printStackTrace();
								if (mDealDialog != null && mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								mHandler.obtainMessage(1000).sendToTarget();
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
						ToastUtils.showShort(context, "获取数据失败");
					}
				});
				if (mDealDialog != null && !mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				ToastUtils.showShort(context, "需要重新登录");
				mHandler.obtainMessage(1000).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据ugc详情判断是否允许跳转UGCDetailActivity
	 * 
	 * @param ugcid
	 * @param entity
	 */
	private void isAllowSkipUGCDetailActivity(long ugcid, UGCDetailEntity entity) {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent = null;
		if (entity.getUgcInfoModel() != null) {
			if (entity.getUgcInfoModel().getUid() != PreferencesUtils.getLastLoginUid(context)) {
				if (entity.getUgcInfoModel().getPrivacy() == 1) {
					// 已经消失
					intent = new Intent(context, UGCDisappearActivity.class);
				} else {
					intent = new Intent(context, UGCDetailActivity.class);
					intent.putExtra("ugcid", ugcid);
				}
			} else {
				intent = new Intent(context, UGCDetailActivity.class);
				intent.putExtra("ugcid", ugcid);
			}
		} else {
			// 已经消失
			intent = new Intent(context, UGCDisappearActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Used when the detail response gives no usable item; it closes the dialog first, as
	 * isAllowSkipUGCDetailActivity does.
	 */
	private void goToDisappearActivity() {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent = null;
		intent = new Intent(context, UGCDisappearActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 判断是否显示未发布提示记录（显示引导）
	 */
	private void isShowPublishInPrompt() {
		// The empty prompt is shown exactly when the list is null or has no rows, so it follows
		// every refresh, load-more and handler message.
		if (ugcInfoModels != null && ugcInfoModels.size() != 0) {
			noAnyContentPrompt.setVisibility(View.GONE);
		} else {
			noAnyContentPrompt.setVisibility(View.VISIBLE);
		}
	}

	// ---------onItemClick---------------
	class OnItemClick implements OnChannelClickListener {

		@Override
		public void onClick(long ugcid) {
			getUgcDetailDS(ugcid);
		}
	}

	// --------onKeyDown---------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the latest channel list, possibly null, with RESULT_CODE before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(CHANNEL_MODELS, (Serializable) channelModels);
			setResult(RESULT_CODE, intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the main thread and turns message codes into actions; server codes and local codes
	 * share the one switch.
	 */
	static class IncomingHandler extends Handler {

		private WeakReference<ChannelUgcActivity> activity;

		public IncomingHandler(ChannelUgcActivity activity) {
			this.activity = new WeakReference<ChannelUgcActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChannelUgcActivity act = activity.get();
			// Does nothing once the activity has been collected; otherwise each message dismisses
			// the dialog and re-checks the empty prompt before its own case runs.
			if (act != null) {
				if (act.mDealDialog != null && act.mDealDialog.isShowing()) {
					act.mDealDialog.dismiss();
				}
				act.isShowPublishInPrompt();
				switch (msg.what) {
				case HANDLER_REFRESH_DATA:
					act.getChannelUgcListDs(HANDLER_REFRESH_DATA, act.channelid);
					break;
				case HANDLER_LOAD_MORE:
					/*-------上啦加载更多使用的--------------*/
					act.getChannelUgcListDs(HANDLER_LOAD_MORE, act.channelid);
					break;
				case OTHER_ERROR:
					ToastUtils.showShort(act, "获取数据失败");
					break;
				// -----------------未登录----------------------
				case 1000:
					DatabaseHelper.deleteDataBase(act, PreferencesUtils.getLastLoginUid(act));
					PreferencesUtils.removeKey(act, "last_login_user_id");
					PreferencesUtils.removeKey(act, "last_login_user_token");
					ExitActivity.getInstance().exit();
					if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
						Intent intent = new Intent(act, LoginOptionActivity.class);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
					break;
				// Handled the same way as 1000.
				case 10002:
					DatabaseHelper.deleteDataBase(act, PreferencesUtils.getLastLoginUid(act));
					PreferencesUtils.removeKey(act, "last_login_user_id");
					PreferencesUtils.removeKey(act, "last_login_user_token");
					ExitActivity.getInstance().exit();
					if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
						Intent intent = new Intent(act, LoginOptionActivity.class);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					}
					break;
				// 10001 is posted for BusinessException and for failed channel-list requests; it
				// logs and shows the generic failure toast.
				case 10001:
					Log.e(TAG, "缺少参数");
					ToastUtils.showShort(act, "获取数据失败");
					break;
				case 99999:
					ToastUtils.showShort(act, "获取数据失败");
					break;
				default:
					break;
				}
			}
		}
	}
}
