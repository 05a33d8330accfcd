/*
 * Shows a searchable, pull-to-refresh list of UGC items held in findUgcInfoModels. The list starts
 * from the local store in initData, and getFindUGCDS replaces it (type 1) or extends it (type 2).
 * Typing a search, swiping to refresh and scrolling onto the footer all lead into getFindUGCDS,
 * and row actions call back here for like, follow, private chat, share and detail. Each of those
 * posts to the server and changes the shared model list in place before notifying the adapter.
 * IncomingHandler runs the follow-up work on the main thread; message 1000 clears the login state
 * and opens the login screen. initData must run before initView, because the views use the lists,
 * biz objects and dialog it builds.
 */
package cn.selretra.soundshowbar.fragment;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import cn.selretra.soundshowbar.adapter.FindUGCAdapter;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.KeywordsEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnUgcChangeListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.wxapi.WxAction;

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
 * Listens to list scrolling to decide when to load the next page, and implements the ugc change
 * callback so like state from the detail screen can be pushed back into this list.
 */
@SuppressLint("InflateParams")
public class FindFragment extends Fragment implements AbsListView.OnScrollListener, OnUgcChangeListener {

	public static final String TAG = "FindFragment";
	/**
	 * Request code given to startActivityForResult when a detail or disappear screen is opened.
	 * The result therefore goes to the hosting activity's onActivityResult.
	 */
	public static final int FIND_REQUEST_CODE = 147;

	public static final String POSITION = "position";

	private IWXAPI iwxApi; // 微信API
	/**
	 * -1 means no share is pending. onResume only reads the stored share result while this holds a
	 * real ugcid.
	 */
	private long sharedUgcid = -1; // 分享后获取到的ugcid

	/**
	 * 0 until a relogin message has been sent. It is set to 1 and never reset here, so each
	 * fragment instance sends message 1000 at most once.
	 */
	int flag = 0;

	private WxAction wxAction;

	public static final int HANDLER_REFRESH_DATA = 1;
	/**
	 * The handler switch has no case for this code. Its only effect is the dialog dismissal that
	 * every message gets, sent 700 ms after a follow request ends.
	 */
	public static final int FOLLOW_USER_FINISH = 2;
	Context context;
	Resources mRes;
	
	Handler mHandler;

	View contentView;
	SwipeRefreshLayout refreshableView;
	ListView mListView;
	EditText mKeywordEditText;
	ImageView mClearKeywordImageView;

	ProgressBar loadMorePg;
	TextView loadMoreTv;
	View layoutFooter;
	
	String preKeyword;

	FindUGCAdapter adapter;
	UGCDataBiz ugcDataBiz;
	UserInfoBiz userInfoBiz;
	/**
	 * Index of the row last tapped. notifyUgcDataChange reads it to find the item the detail
	 * screen reported on.
	 */
	private int selectPosition;

	RelativeLayout noSearchResultLayout;

	RelativeLayout pull_to_refresh_head;
	TextView description;

	/**
	 * Builds the fragment with the position stored in its arguments under POSITION.
	 */
	public static FindFragment newInstance(int position) {
		FindFragment f = new FindFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		f.setArguments(args);
		return f;
	}

	/**
	 * 历史查找ugc
	 */
	List<UGCInfoModel> findUgcInfoModels;

	/**
	 * 联想关键字
	 */
	List<String> keywordList;

	/**
	 * 用户自身信息
	 */
	UserInfoModel userInfoModel;

	/**
	 * 进度对话框
	 */
	Dialog mDealDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. It calls getActivity and getResources, which already work
		// here because the fragment is attached before onCreate.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView(inflater);
		// The first load has no keyword and type 1, so server data replaces the locally cached
		// items the list was built with.
		getFindUGCDS(null, 1);
		return contentView;
	}

	protected void initData() {
		context = getActivity();
		mRes = getResources();
		mHandler = new IncomingHandler(this);
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);
		// Cached items from the local store. This may be null or empty, in which case initView
		// swaps in a fresh empty list before building the adapter.
		findUgcInfoModels = ugcDataBiz.getFindUGCDB();
		keywordList = new ArrayList<String>();
		userInfoModel = userInfoBiz.getSelfInfoModelDB();
		// Not cancelable, so the user cannot dismiss it while a detail request is pending. The
		// request callbacks and every handler message close it.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);

		// 注册app到微信
		wxRegister();
		// WxAction is created once, but iwxApi is registered again each time initData runs.
		if (wxAction == null) {
			wxAction = new WxAction(iwxApi, context);
		}
	}

	@Override
	public void onResume() {

		// The share result is read from the "code" preference: 0 reports the share to the server,
		// any other value shows a share-failed toast. The key is removed in both branches so one
		// result is handled only once. While sharedUgcid is -1 the key is left in place.
		if (PreferencesUtils.isExists(context, "code")) {
			if (sharedUgcid != -1) {
				int result_code = PreferencesUtils.getInt(context, "code");
				if (result_code == 0) {
					PreferencesUtils.removeKey(context, "code");
					// 调用分享后的上报接口
					wxAction.shareReport(sharedUgcid, mHandler, mDealDialog);
					// Clears the pending id so a later resume does not report the same share
					// twice.
					setSharedUgcid(-1);
				} else {
					PreferencesUtils.removeKey(context, "code");
					ToastUtils.showShort(context, "分享失败");
				}
			}
		}
		super.onResume();
	}

	protected void initView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_find, null);

		mKeywordEditText = (EditText) contentView.findViewById(R.id.search_ugc_keywords);
		mClearKeywordImageView = (ImageView) contentView.findViewById(R.id.clear_edit_text);

		refreshableView = (SwipeRefreshLayout) contentView.findViewById(R.id.find_ugc_refreshable_view);
		mListView = (ListView) contentView.findViewById(R.id.list_view);

		noSearchResultLayout = (RelativeLayout) contentView.findViewById(R.id.find_no_result_layout);
		noSearchResultLayout.setVisibility(View.GONE);
		refreshableView.setVisibility(View.VISIBLE);

		// Colour 0 is fully transparent, so tapping a row shows no selector highlight.
		mListView.setSelector(new ColorDrawable(0));

		layoutFooter = inflater.inflate(R.layout.footer, null);
		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);

		// The footer is added before setAdapter; older ListView versions accept footers only
		// before an adapter is set.
		mListView.addFooterView(layoutFooter);

		mClearKeywordImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged with an empty string. That
				// restores the cached list and hides this button again.
				mKeywordEditText.setText("");
				mClearKeywordImageView.setVisibility(View.GONE);
			}
		});

		mKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a query. An empty box reloads the unfiltered list
				// instead of sending an empty keyword. The keyboard is hidden for every editor
				// action, and returning false lets the default handling continue.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String mKeywords = mKeywordEditText.getText().toString();
					if (!TextUtils.isEmpty(mKeywords)) {
						getFindUGCDS(mKeywords, 1);
					} else {
						getFindUGCDS(null, 1);
					}
				}
				hideSoftInputView();
				return false;
			}

		});

		mKeywordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box restores the items kept in the local store instead of querying the
				// server. The list object is cleared and refilled in place because the adapter
				// holds this same reference.
				if (TextUtils.isEmpty(s.toString())) {
					List<UGCInfoModel> newInfoModels = ugcDataBiz.getFindUGCDB();
					if(newInfoModels!=null&&newInfoModels.size()>0){
						refreshableView.setVisibility(View.VISIBLE);
						noSearchResultLayout.setVisibility(View.GONE);
						findUgcInfoModels.clear();
						findUgcInfoModels.addAll(newInfoModels);
						adapter.notifyDataSetChanged();
					}else{
						refreshableView.setVisibility(View.GONE);
						noSearchResultLayout.setVisibility(View.VISIBLE);
						findUgcInfoModels.clear();
						adapter.notifyDataSetChanged();
					}
					hideSoftInputView();
					mClearKeywordImageView.setVisibility(View.GONE);
				}else{
					mClearKeywordImageView.setVisibility(View.VISIBLE);
				}

			}
		});

		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh is routed through the handler, which re-runs a type 1 query with the
				// current search text.
				mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
			}
		});

		refreshableView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		if (findUgcInfoModels != null && findUgcInfoModels.size() > 0) {
			refreshableView.setVisibility(View.VISIBLE);
			noSearchResultLayout.setVisibility(View.GONE);
		} else {
			refreshableView.setVisibility(View.GONE);
			noSearchResultLayout.setVisibility(View.VISIBLE);
			// The no-result background is set only when none is present, so repeated inflation
			// does not reload the drawable.
			if(noSearchResultLayout.getBackground()==null){
			   noSearchResultLayout.setBackgroundResource(R.drawable.search_result);
			}
			// Gives the adapter and the later clear and addAll calls a non-null list when the
			// store returned nothing.
			findUgcInfoModels = new ArrayList<UGCInfoModel>();
		}
		adapter = new FindUGCAdapter(this, findUgcInfoModels);
		mListView.setAdapter(adapter);
		// With fewer than two items there is nothing to page past, so the footer stays hidden.
		if (findUgcInfoModels.size() < 2) {
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}

		// Pauses image loading while the list is dragged or flung, and passes the scroll events on
		// to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击底部加载栏时不跳转
				if (position >= findUgcInfoModels.size()) {
					return;
				}
				selectPosition = position;
				UGCInfoModel model = findUgcInfoModels.get(selectPosition);
				// Opening a row first fetches its detail; getUgcDetailDS decides which screen to
				// start.
				skipUGCDetailActivity(model, false);
			}
		});

		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view instanceof LinearLayout) {
				}
			}
		});
	}

	/**
	 * Hides the footer and clears isDivider, so the next time the list settles on the footer a new
	 * page can be requested.
	 */
	public void footOption() {
		layoutFooter.setVisibility(View.GONE);
		loadMorePg.setVisibility(View.GONE);
		loadMoreTv.setVisibility(View.GONE);
		isDivider = false;
	}

	public void skipUGCDetailActivity(UGCInfoModel model,boolean isShowSoftKeyBoard) {
		getUgcDetailDS(model.getUgcid(),isShowSoftKeyBoard);
	}

	/**
	 * 获取发现页ugc，type为1时刷新，为2时加载更多
	 */
	public void getFindUGCDS(final String keywords, final int type) {
		// Without a network the list is left unchanged; only the footer or the refresh spinner is
		// reset, depending on the type.
		if (!HttpUtils.isNetworkAvailable(context)) {
			if (type == 2) {
				footOption();
			} else {
				if (refreshableView != null) {
					refreshableView.setRefreshing(false);
				}
			}
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				if (type == 2) {
					// The current item count is the paging offset. After 15 items are shown, index
					// 15 with limit 15 asks for the next 15.
					params.put("index", findUgcInfoModels.size());
				}
				if (!TextUtils.isEmpty(keywords)) {
					params.put("keywords", keywords);
				}
				params.put("limit", 15);
				client.post("https://app.sample.example/api/discover_ugcs.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}
						if (statusCode == 200) {
							try {
								UGCDataEntity entity = null;
								// Keyword searches are parsed with type 2 whatever type was
								// requested; unfiltered loads pass the request type through.
								if (!TextUtils.isEmpty(keywords)) {
									entity = ugcDataBiz.getFindUGCDataDS(new String(responseBody), 2);
								} else {
									entity = ugcDataBiz.getFindUGCDataDS(new String(responseBody), type);
								}
								// Only a code 0 reply with at least one item changes the list.
								// Type 1 replaces the items in place, and any other type appends
								// them.
								if (entity != null && entity.getCode() == 0 && entity.getUgcInfoModels() != null && entity.getUgcInfoModels().size() > 0) {
									if (type == 1) {
										findUgcInfoModels.clear();
										findUgcInfoModels.addAll(entity.getUgcInfoModels());
										adapter.notifyDataSetChanged();
										noSearchResultLayout.setVisibility(View.GONE);
										refreshableView.setVisibility(View.VISIBLE);
										if (!TextUtils.isEmpty(keywords)) {
											// A new search result jumps back to the first row so
											// the top match is visible.
											mListView.setSelection(0);
										}
									} else {
										findUgcInfoModels.addAll(entity.getUgcInfoModels());
										adapter.notifyDataSetChanged();
										// The footer is hidden after 350 ms so the new rows appear
										// before the loading row goes away, and isDivider is
										// cleared at that point.
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												footOption();
											}
										}, 350L);
									}
								} else {
									// An empty page while loading more shows the no-more-data text
									// briefly before the footer hides. An empty refresh shows the
									// no-result layout only for a keyword search; an unfiltered
									// empty refresh keeps the old list.
									if (type == 2) {
										loadMoreTv.setText("无更多数据了");
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												footOption();
											}
										}, 350L);
									}
									if (type == 1) {
										if (!TextUtils.isEmpty(keywords)) {
											refreshableView.setVisibility(View.GONE);
											noSearchResultLayout.setVisibility(View.VISIBLE);
										}
									}
								}
							} catch (BusinessException e) {
								if (type == 2) {
									loadMoreTv.setText("无更多数据了");
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											footOption();
										}
									}, 350L);
								}
								e.printStackTrace();
							} catch (ReLoginException e) {
								e.printStackTrace();
								if (getActivity() != null && !getActivity().isDestroyed()) {
									// The flag makes sure only the first relogin error queues the
									// logout message, even if several requests fail at once.
									if (flag == 0) {
										flag = 1;
										mHandler.obtainMessage(1000).sendToTarget();
									}
								}
							}

						}
						// Runs after every response, whatever its status or outcome, so a short
						// list never keeps a visible footer.
						if (findUgcInfoModels.size() < 2) {
							layoutFooter.setVisibility(View.GONE);
							loadMorePg.setVisibility(View.GONE);
							loadMoreTv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed page load only resets the footer and the loading flag, so
						// scrolling to the bottom again retries it.
						if (type == 2) {
							footOption();
						}
						if (refreshableView != null) {
							refreshableView.setRefreshing(false);
						}
					}

				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得联想关键字 get提问联想的keywords
	 */
	public void getKeywordsDS(final String keyword) {
		// Requests up to 6 suggested keywords for a non-empty input. keywordList is replaced only
		// when the reply holds at least one keyword, so an empty reply keeps the previous
		// suggestions.
		if (HttpUtils.isNetworkAvailable(context)) {
			if (!TextUtils.isEmpty(keyword)) {
				try {
					String token = PreferencesUtils.getToken(context);
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("keywords", keyword);
					params.put("limit", 6);
					client.post("https://app.sample.example/api/getkeywords.do", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (statusCode == 200) {
								try {
									KeywordsEntity entity = ugcDataBiz.getKeywordsDS(new String(responseBody));
									if (entity != null && entity.getCode() == 0 && entity.getKeywordList() != null && entity.getKeywordList().size() > 0) {
										keywordList.clear();
										keywordList.addAll(entity.getKeywordList());
									}
								} catch (BusinessException e) {
									e.printStackTrace();
								} catch (ReLoginException e) {
									e.printStackTrace();
									if (getActivity() != null && !getActivity().isDestroyed()) {
										if (flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000).sendToTarget();
										}
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						}
					});
				} catch (ReLoginException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setUgcActionDS(final int position, final int action) {
		if (HttpUtils.isNetworkAvailable(context)) {
			// position must be a valid index into findUgcInfoModels. The model is captured before
			// the request so the callback updates that item even if the list changes meanwhile.
			if (findUgcInfoModels.get(position) != null) {
				final UGCInfoModel model = findUgcInfoModels.get(position);
				try {
					String token = PreferencesUtils.getToken(context);
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("ugcid", model.getUgcid());
					params.put("action", action);
					client.post("https://app.sample.example/api/user_like.do", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (statusCode == 200) {
								try {
									BaseEntity entity = ugcDataBiz.setUgcLikeActionDS(new String(responseBody));
									// Code 10018 always sets the item to liked, and 10017 always
									// sets it to not liked, whatever was requested. Code 0 follows
									// the requested action: 1 likes and any other value unlikes.
									if (entity.getCode() == 10018) {
										isLikeStateView(model, 1);
									}
									if (entity.getCode() == 10017) {
										isLikeStateView(model, 0);
									}
									if (entity.getCode() == 0) {
										if (action == 1) {
											isLikeStateView(model, 1);
										} else {
											isLikeStateView(model, 0);
										}
									}
								} catch (BusinessException e) {
									e.printStackTrace();
								} catch (ReLoginException e) {
									e.printStackTrace();
									if (getActivity() != null && !getActivity().isDestroyed()) {
										if (flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000).sendToTarget();
										}
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						}
					});
				} catch (ReLoginException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新点赞状态和点赞数并刷新列表
	 */
	private void isLikeStateView(UGCInfoModel model, int action) {
		// Writes the like state to the local store and to the in-memory model. The count moves by
		// one in the direction of action: likecount 4 with action 1 becomes 5, and any other
		// action makes it 3.
		if (model != null) {
			if (action == 1) {
				ugcDataBiz.updateUGCLikeAction(model.getUgcid(), action);
				model.setIsLiking(action);
				model.setLikecount(model.getLikecount() + 1);
			} else {
				ugcDataBiz.updateUGCLikeAction(model.getUgcid(), action);
				model.setIsLiking(action);
				model.setLikecount(model.getLikecount() - 1);
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtils.showShort(context, "操作失败");
		}
	}

	/**
	 * 私聊
	 */
	public void ugcPrivateChat(int position) {
		// Only the upper bound is checked, so positions past the end, such as the footer row,
		// start no chat.
		if (position <= findUgcInfoModels.size() - 1) {
			Intent privChatIntent = new Intent(context, UGCPrivateChatActivity.class);
			privChatIntent.putExtra("ugcid", findUgcInfoModels.get(position).getUgcid());
			privChatIntent.putExtra("ugc_imgurl", findUgcInfoModels.get(position).getImgurl());
			privChatIntent.putExtra("uid", findUgcInfoModels.get(position).getUid());
			privChatIntent.putExtra("uname", findUgcInfoModels.get(position).getUsername());
			startActivity(privChatIntent);
		}
	}

	/**
	 * 关注用户
	 */
	public void followUserDS(int position) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
			return;
		}
		try {
			final UGCInfoModel model = findUgcInfoModels.get(position);
			int actionId = 1;
			// Toggles the follow state: a current value of 1 or more sends action 0, otherwise
			// action 1.
			if (model.getIsFollowing() >= 1) {
				actionId = 0;
			}
			String token = PreferencesUtils.getToken(context);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("uid", model.getUid());
			params.put("action", actionId);
			client.post("https://app.sample.example/api/user_follow.do", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Sent whatever the status, so the dialog is closed 700 ms after the reply
					// even when parsing fails.
					mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700L);
					if (statusCode == 200) {
						try {
							BaseEntity entity = userInfoBiz.setUserFollowActionDS(new String(responseBody));
							// For accepted codes, every row by the same uid is flipped, because
							// one author can appear in several rows. With three rows by one uid,
							// all three change together.
							if (entity.getCode() == 0 || entity.getCode() == 10020 || entity.getCode() == 10019) {
								for (final UGCInfoModel infoModel : findUgcInfoModels) {
									if (model.getUid() == infoModel.getUid()) {
										if (infoModel.getIsFollowing() >= 1) {
											infoModel.setIsFollowing(0);
										} else {
											infoModel.setIsFollowing(1);
										}
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								FocusFailed(model);
							}
						} catch (BusinessException e) {
							e.printStackTrace();
							FocusFailed(model);
							// Message 1004 has no case in the handler, so it only closes the
							// progress dialog.
							mHandler.obtainMessage(1004).sendToTarget();
						} catch (ReLoginException e) {
							e.printStackTrace();
							FocusFailed(model);
							if (getActivity() != null && !getActivity().isDestroyed()) {
								if (flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					FocusFailed(model);
					mHandler.sendEmptyMessageDelayed(FOLLOW_USER_FINISH, 700L);
				}
			});
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the follow state before any change has been made, so a value of 1 or more means the
	 * failed request was an unfollow.
	 */
	private void FocusFailed(UGCInfoModel model) {
		if (model.getIsFollowing() >= 1) {
			ToastUtils.showShort(context, "取消关注失败");
		} else {
			ToastUtils.showShort(context, "关注失败");
		}
	}

	public void setSharedUgcid(long sharedUgcid) {
		this.sharedUgcid = sharedUgcid;
	}

	private void wxRegister() {
		// The third argument asks the SDK to check the app signature; the same id is then
		// registered with WeChat.
		iwxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		iwxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 显示分享视图
	 */
	public void shareAppDialog(final String title, final String description, final Bitmap thumbBmp, final String sharedUrl) {
		wxAction.shareAppDialog(title, description, thumbBmp, sharedUrl);
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// The keyboard is hidden only when the window is not already set to keep it hidden and
		// some view holds focus; otherwise there is no window token to pass.
		if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity) context).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Adapter position of the last visible row, including the footer. onScroll updates it and
	 * onScrollStateChanged reads it.
	 */
	int lastVisibleFollowUgcItem = 0;
	/**
	 * True while a load-more request is running. It blocks duplicate page requests until
	 * footOption clears it.
	 */
	boolean isDivider = false; // 是否正在加载

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When getCount is 15 and the footer is position 15, a last visible position of 15 or 16
		// counts as being at the bottom.
		int itemsLastIndex = adapter.getCount();
		if (lastVisibleFollowUgcItem == itemsLastIndex + 1 || lastVisibleFollowUgcItem == itemsLastIndex) {
			// A request starts only once scrolling has stopped, so a fling that passes the footer
			// sends one request instead of many.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDivider) {
				loadMoreTv.setText("加载更多");
				layoutFooter.setVisibility(View.VISIBLE);
				loadMorePg.setVisibility(View.VISIBLE);
				loadMoreTv.setVisibility(View.VISIBLE);
				isDivider = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Posted with no delay so the request starts after this scroll callback
						// returns. The current search text is reused, so paging continues the
						// active search.
						getFindUGCDS(mKeywordEditText.getText().toString(), 2);
					}
				}, 0L);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first visible 10 with 6 visible rows gives 15.
		lastVisibleFollowUgcItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 获取ugc详情
	 * 
	 * @param ugcid
	 */
	public void getUgcDetailDS(final long ugcid, final boolean isShowSoftKeyBoard) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				// The dialog is shown only after the request is sent, and every callback path
				// closes it again.
				client.post("https://app.sample.example/api/ugcs_detail.do", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								final UGCDetailEntity entity = ugcDataBiz.getUGCDetailDS(new String(responseBody));
								// A reply opens a screen only with code 0 and a model; any other
								// reply opens the disappear screen.
								if (entity.getCode() == 0&&entity.getUgcInfoModel()!=null) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (mDealDialog != null && mDealDialog.isShowing()) {
												mDealDialog.dismiss();
											}
											isAllowSkipUGCDetailActivity(ugcid, isShowSoftKeyBoard, entity);
										}
									}, 0L);
								} else {
									mDealDialog.dismiss();
									Intent intent = new Intent(context, UGCDisappearActivity.class);
									startActivity(intent);
									((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								// A BusinessException with code 39321 also shows a content-deleted
								// toast. Every business error closes the dialog after 300 ms.
								if(e.getCode()==39321){
									ToastUtils.showShort(context, "内容已被删除");
								}
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mDealDialog != null && mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
									}
								}, 300);
							} catch (ReLoginException e) {
								e.printStackTrace();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mDealDialog != null && mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										ToastUtils.showShort(context, "需要重新登录");
									}
								}, 300);

								if (getActivity() != null && !getActivity().isDestroyed()) {
									if (flag == 0) {
										flag = 1;
										mHandler.obtainMessage(1000).sendToTarget();
									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						if (mDealDialog != null && mDealDialog.isShowing()) {
							mDealDialog.dismiss();
						}
						ToastUtils.showShort(context, "获取数据失败");
					}
				});
				// The check avoids showing the dialog again when a detail request is already in
				// progress.
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				// Reached when reading the token fails before any request is sent, so the dialog
				// is closed here.
				mDealDialog.dismiss();
				ToastUtils.showShort(context, "需要重新登录");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 权限判断是否跳转到ugc 详情
	 * 
	 * @param ugcid
	 * @param isShowSoftKeyBoard
	 * @param entity
	 */
	private void isAllowSkipUGCDetailActivity(long ugcid, boolean isShowSoftKeyBoard, final UGCDetailEntity entity) {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent;
		// Another user's item with privacy 1 opens the disappear screen. Public items and the
		// user's own items, whatever their privacy, open the detail screen with the ugcid and the
		// optional keyboard flag. A missing model also opens the disappear screen.
		if (entity.getUgcInfoModel() != null) {
			if (entity.getUgcInfoModel().getUid() != PreferencesUtils.getLastLoginUid(context)) {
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
				intent = new Intent(context, UGCDetailActivity.class);
				if (isShowSoftKeyBoard) {
					intent.putExtra("show_SoftKeyBoard", true);
				}
				intent.putExtra("ugcid", ugcid);
			}
		} else {
			intent = new Intent(context, UGCDisappearActivity.class);
		}
		((Activity) context).startActivityForResult(intent, FIND_REQUEST_CODE);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void notifyUgcDataChange(int request_code, long ugcid, int isLiking) {
		// Acts only when the reported ugcid is positive, matches the last tapped row, and its like
		// state differs. isLikeStateView then saves the new state and moves the count by one.
		// selectPosition must still be a valid index into the list.
		if (findUgcInfoModels != null && findUgcInfoModels.get(selectPosition) != null) {
			if (ugcid > 0 && ugcid == findUgcInfoModels.get(selectPosition).getUgcid()) {
				if (findUgcInfoModels.get(selectPosition).getIsLiking() != isLiking) {
					findUgcInfoModels.get(selectPosition).setIsLiking(isLiking);
					isLikeStateView(findUgcInfoModels.get(selectPosition), isLiking);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * handler 处理
	 */

	static class IncomingHandler extends Handler {

		/**
		 * A weak reference, so messages waiting in the queue do not keep a destroyed fragment
		 * alive; if it has been collected, the message is dropped.
		 */
		private WeakReference<FindFragment> fragment;

		public IncomingHandler(FindFragment fragment) {
			this.fragment = new WeakReference<FindFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FindFragment findFragment = fragment.get();
			if (findFragment != null) {
				// Every message first closes the progress dialog, including codes with no case of
				// their own, such as FOLLOW_USER_FINISH and 1004.
				if (findFragment.mDealDialog.isShowing()) {
					findFragment.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case HANDLER_REFRESH_DATA:
					findFragment.getFindUGCDS(findFragment.mKeywordEditText.getText().toString(), 1);
					break;
				case 136:
					ToastUtils.showShort(findFragment.context, "分享成功");
					break;
				case 51:
					ToastUtils.showShort(findFragment.context, "分享失败");
					break;
				case 1000:
					if (findFragment.getActivity() != null && !findFragment.getActivity().isDestroyed()) {
						// The user's local database is deleted using the stored uid before that
						// uid key is removed, so this order must stay. Then the token is removed,
						// the activities tracked by ExitActivity are closed, and the login options
						// screen opens unless it is already registered there.
						DatabaseHelper.deleteDataBase(findFragment.getActivity(), PreferencesUtils.getLastLoginUid(findFragment.getActivity()));
						PreferencesUtils.removeKey(findFragment.getActivity(), "last_login_user_id");
						PreferencesUtils.removeKey(findFragment.getActivity(), "last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null) {
							Intent intent = new Intent(findFragment.getActivity(), LoginOptionActivity.class);
							findFragment.getActivity().startActivity(intent);
							findFragment.getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				}
			}
		}
	}

}
