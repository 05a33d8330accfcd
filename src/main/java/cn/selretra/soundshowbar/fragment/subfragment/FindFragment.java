/*
 * Shows a searchable, pull-to-refresh list of user content items, backed by one mutable list that
 * starts from the local database cache and is then replaced or extended by server replies. Search,
 * pull-to-refresh and the handler's refresh message all call getFindUGCDS with type 1 to replace
 * the list, and scrolling to the end calls it with type 2 to append a page. Like, follow, private
 * chat, detail and share are public per-item entry points that post requests and update the same
 * list in place before calling notifyDataSetChanged, so the adapter must keep holding that list
 * instance. Changes made on other screens arrive through notifyUgcDataChange and are merged into
 * matching items. The first relogin error from any request posts message 1000, guarded by flag,
 * which clears the stored login and opens the login screen.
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
import android.graphics.Color;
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
import android.view.MotionEvent;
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
 * 发现子Fragment
 */
@SuppressLint("InflateParams")
public class FindFragment extends Fragment implements AbsListView.OnScrollListener, OnUgcChangeListener {


	Resources mRes;
	View contentView;
	FindUGCAdapter adapter;
	/**
	 * Backing list given to FindUGCAdapter; it is filled from the database cache in initData and
	 * afterwards changed only with clear and addAll, so the adapter keeps seeing the same
	 * instance.
	 */
	List<UGCInfoModel> findUgcInfoModels;
	RelativeLayout noSearchResultLayout;
	ProgressBar loadMorePg;
	TextView loadMoreTv;
	RelativeLayout pull_to_refresh_head;
	View layoutFooter;
	Context context;
	private Activity activity;
	UGCDataBiz ugcDataBiz;
	UserInfoBiz userInfoBiz;
	UserInfoModel userInfoModel;
	ImageView mClearKeywordImageView;
	TextView description;
	SwipeRefreshLayout refreshableView;
	ListView mListView;
	EditText mKeywordEditText;
	/**
	 * IncomingHandler holding this fragment weakly; also used for the delayed footOption and
	 * load-more runnables.
	 */
	Handler mHandler;
	private IWXAPI iwxApi;
	/**
	 * Item last passed to shareAppDialog; the handler's share-success case adds one to its share
	 * count.
	 */
	private UGCInfoModel sharedUgcInfoModel;
	private ThridPartyAction thridPartyAction;
	/**
	 * -1 means no share is pending; onResume consumes the stored result code only while this holds
	 * another value.
	 */
	private long sharedUgcid = -1;
	/**
	 * 动态对话框
	 */
	Dialog mDealDialog;
	/**
	 * Position of the last tapped row, set before the detail request is sent.
	 */
	private int selectPosition;
	/**
	 * Suggestions filled by getKeywordsDS, replaced only by a non-empty successful reply.
	 */
	List<String> keywordList;
	String searchedKeywords;// 最近一次搜索的关键字，加载更多时使用
	/**
	 * Set to 1 when the first relogin error posts message 1000, so later failing requests in the
	 * same fragment instance do not post it again; nothing in this class sets it back to 0.
	 */
	int flag = 0;

	public static final int HANDLER_REFRESH_DATA = 1;// 刷新
	/**
	 * Posted 700 ms after a follow reply; IncomingHandler has no case for it, so its only effect
	 * is the dialog dismissal that runs for every message.
	 */
	public static final int FOLLOW_USER_FINISH = 2;
	public static final String POSITION = "position";
	public static final String TAG = "FindFragment";

	/**
	 * Request code used when isAllowSkipUGCDetailActivity starts the detail or disappeared screen.
	 */
	public static final int FIND_REQUEST_CODE = 147;

	/**
	 * Create a new instance of FindFragment
	 */
	public static FindFragment newInstance(int position) {
		// The position goes into the argument bundle so it survives fragment re-creation.
		FindFragment f = new FindFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData loads the cached items and creates the handler, dialog and share helper, which
		// onCreateView needs because it builds the adapter and sends the first request.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views and adapter must exist before the first request, because its callbacks write into
		// the list and toggle the refresh and no-result views.
		initView(inflater);
		// Page 1 with no keyword, so the cached list shown at first is replaced by server data.
		getFindUGCDS(null, 1);
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for ThridPartyAction; onAttach runs before onCreate, so it is set when initData
		// builds that helper.
		this.activity = activity;
		super.onAttach(activity);
	}

	protected void initData() {
		context = getActivity();
		mRes = getResources();
		mHandler = new IncomingHandler(this);
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);
		// May be null or empty; initView then shows the no-result layout and swaps in a new
		// ArrayList before the adapter is built.
		findUgcInfoModels = ugcDataBiz.getFindUGCDB();
		keywordList = new ArrayList<String>();
		userInfoModel = userInfoBiz.getSelfInfoModelDB();
		// Modal progress dialog the user cannot dismiss; the detail request callbacks close it,
		// and IncomingHandler closes it on every message it receives.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		wxRegister();
		// Built once with the client registered by wxRegister just above, so wxRegister must run
		// first.
		if (thridPartyAction == null) {
			thridPartyAction = new ThridPartyAction(iwxApi, activity, context);
		}
	}

	// 分享操作
	@Override
	public void onResume() {
		// The stored share result is read only while a share from this fragment is pending and
		// both this fragment and its parent are visible, so a hidden sibling tab does not consume
		// it.
		if (PreferencesUtils.isExists(context, "code")
				&& sharedUgcid != -1 && !isHidden() && !getParentFragment().isHidden()) {
			int resultCode = PreferencesUtils.getInt(
					context, "code");
			// Code 0 counts as success: the key is removed before reporting so a later resume does
			// not report again, and the pending id goes back to -1; any other code removes the key
			// and shows the failure toast but leaves the id set.
			if (resultCode == 0) {
				// 发送分享举报请求
				PreferencesUtils.removeKey(context, "code");
				thridPartyAction.shareReport(sharedUgcid, mHandler,
						mDealDialog);
				setSharedUgcid(-1);
			} else {
				PreferencesUtils.removeKey(context, "code");
				ToastUtils.showShort(context, "分享失败");
			}
		}
		super.onResume();
	}

	protected void initView(final LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.fragment_find, null);
		mKeywordEditText = (EditText) contentView
				.findViewById(R.id.search_ugc_keywords);
		mClearKeywordImageView = (ImageView) contentView
				.findViewById(R.id.clear_edit_text);

		refreshableView = (SwipeRefreshLayout) contentView
				.findViewById(R.id.find_ugc_refreshable_view);
		mListView = (ListView) contentView.findViewById(R.id.list_view);
		noSearchResultLayout = (RelativeLayout) contentView
				.findViewById(R.id.find_no_result_layout);
		// Provisional visibility; it is set again below once the cached list has been checked.
		noSearchResultLayout.setVisibility(View.GONE);
		refreshableView.setVisibility(View.VISIBLE);
		
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Footer holds the load-more spinner and text; it is added before setAdapter, as older
		// ListView versions require.
		layoutFooter = inflater.inflate(R.layout.footer, null);
		loadMorePg = (ProgressBar) layoutFooter.findViewById(R.id.pg);
		loadMoreTv = (TextView) layoutFooter.findViewById(R.id.btMore);
		mListView.addFooterView(layoutFooter);

		// Emptying the text triggers afterTextChanged, which restores the cached, unfiltered list.
		mClearKeywordImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeywordEditText.setText("");
				mClearKeywordImageView.setVisibility(View.GONE);
			}
		});

		mKeywordEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView arg0, int actionId,
							KeyEvent arg2) {
						// Only the search key runs a query: non-empty text searches, empty text
						// reloads the unfiltered feed, and both use type 1 so the list is
						// replaced; the keyboard is hidden for any editor action and returning
						// false keeps default handling.
						if (EditorInfo.IME_ACTION_SEARCH == actionId) {
							String mKeywords = mKeywordEditText.getText()
									.toString();
							if (!TextUtils.isEmpty(mKeywords)) {// 非空查询
								getFindUGCDS(mKeywords, 1);// 调用查询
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the box becomes empty, searchedKeywords is cleared so later load-more pages
				// are unfiltered, and the list is refilled from the database cache without a
				// network call.
				if (TextUtils.isEmpty(s.toString())) {// 清空搜索词
					searchedKeywords = null;
					List<UGCInfoModel> newInfoModels = ugcDataBiz
							.getFindUGCDB();
					if (newInfoModels != null && newInfoModels.size() > 0) {
						refreshableView.setVisibility(View.VISIBLE);
						noSearchResultLayout.setVisibility(View.GONE);
						findUgcInfoModels.clear();
						findUgcInfoModels.addAll(newInfoModels);
						adapter.notifyDataSetChanged();
					} else {
						// An empty cache leaves nothing to show, so the no-result layout replaces
						// the list.
						refreshableView.setVisibility(View.GONE);
						noSearchResultLayout.setVisibility(View.VISIBLE);
						// 保持与适配器共用同一列表
						findUgcInfoModels.clear();
						adapter.notifyDataSetChanged();
					}
					hideSoftInputView();
					mClearKeywordImageView.setVisibility(View.GONE);
				} else {
					// Any non-empty text shows the clear button; typing alone sends no request.
					mClearKeywordImageView.setVisibility(View.VISIBLE);
				}
			}
		});
		refreshableView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh goes through the handler, which reads the current box text and
						// requests page 1, so pulling while a keyword is typed repeats that
						// search.
						mHandler.sendEmptyMessage(HANDLER_REFRESH_DATA);
					}
				});
		refreshableView.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// An empty or null cache shows the no-result layout and a null list is replaced by a new
		// ArrayList here, so the adapter is never built on null.
		if (findUgcInfoModels != null && findUgcInfoModels.size() > 0) {
			refreshableView.setVisibility(View.VISIBLE);
			noSearchResultLayout.setVisibility(View.GONE);
		} else {
			refreshableView.setVisibility(View.GONE);
			noSearchResultLayout.setVisibility(View.VISIBLE);
			if (noSearchResultLayout.getBackground() == null) {
				noSearchResultLayout.setBackgroundResource(R.drawable.search_result);
			}
			findUgcInfoModels = new ArrayList<UGCInfoModel>();
		}
		adapter = new FindUGCAdapter(this, findUgcInfoModels);
		mListView.setAdapter(adapter);
		// With fewer than two items the footer stays hidden, so load-more does not show on a
		// near-empty list.
		if (findUgcInfoModels.size() < 2) {
			layoutFooter.setVisibility(View.GONE);
			loadMorePg.setVisibility(View.GONE);
			loadMoreTv.setVisibility(View.GONE);
		}

		// PauseOnScrollListener pauses image loading while scrolling and flinging and forwards
		// scroll events to this fragment's onScroll and onScrollStateChanged.
		mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer's position equals the item count, e.g. with 10 items the footer is
				// position 10, so this guard stops footer taps from indexing past the list.
				if (position >= findUgcInfoModels.size()) return;// 点击的是footer时不跳转
				selectPosition = position;
				UGCInfoModel model = findUgcInfoModels.get(selectPosition);
				skipUGCDetailActivity(model, false);
			}

		});
		// 设置该触摸，防止键盘常驻
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInputView();
				}
				return false;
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
	 * Hides the footer and clears isDivider, which lets onScrollStateChanged start another
	 * load-more; the type-2 paths call it when a page arrives, when none does, when the request
	 * fails and when there is no network.
	 */
	public void footOption() {
		layoutFooter.setVisibility(View.GONE);
		loadMorePg.setVisibility(View.GONE);
		loadMoreTv.setVisibility(View.GONE);
		isDivider = false;
	}

	// 查看UGC详情
	public void skipUGCDetailActivity(UGCInfoModel model,
			boolean isShowSoftKeyBoard) {
		// Tapping fetches the detail from the server first, so the screen to open is chosen from
		// the item's current owner and privacy.
		getUgcDetailDS(model.getUgcid(), isShowSoftKeyBoard);
	}

	/**
	 * 发现请求
	 * 
	 * @param type
	 */
	public void getFindUGCDS(final String keywords, final int type) {
		// type 1 replaces the list (first load, refresh or new search); type 2 appends a page with
		// index set to the current list size, e.g. with 20 items loaded the request carries index
		// 20 and limit 10.
		if (HttpUtils.isNetworkAvailable(context)) {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				// Only type-1 calls record the keyword, so load-more keeps using the keyword of
				// the last full search.
				if (type == 2)
					params.put("index", findUgcInfoModels.size());
				else
					searchedKeywords = keywords;
				if (!TextUtils.isEmpty(keywords))
					params.put("keywords", keywords);
				params.put("limit", 10);
				client.post("https://app.server.example/api/discover_ugcs.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								if (arg0 == 200) {
									try {
										UGCDataEntity entity;
										// A keyword search is always parsed with type 2, while an
										// unfiltered load passes its own type to getFindUGCDataDS.
										if (!TextUtils.isEmpty(keywords)) {
											entity = ugcDataBiz
													.getFindUGCDataDS(
															new String(arg2),
															2);
										} else {
											entity = ugcDataBiz
													.getFindUGCDataDS(
															new String(arg2),
															type);
										}
										// A reply counts only with code 0 and at least one item;
										// otherwise the current list is left unchanged.
										if (entity != null
												&& entity.getUgcInfoModels() != null
												&& entity.getUgcInfoModels()
														.size() > 0
												&& entity.getCode() == 0) {
											if (type == 1) {
												findUgcInfoModels.clear();
												findUgcInfoModels
														.addAll(entity
																.getUgcInfoModels());
												adapter.notifyDataSetChanged();
												noSearchResultLayout
														.setVisibility(View.GONE);
												refreshableView
														.setVisibility(View.VISIBLE);
												// A non-empty keyword result jumps back to the top
												// of the list.
												if (!TextUtils
														.isEmpty(keywords))
													mListView
															.setSelection(0);
											} else {
												// The appended page is shown at once and the footer
												// is hidden 350 ms later.
												findUgcInfoModels.addAll(entity
														.getUgcInfoModels());
												adapter.notifyDataSetChanged();
												mHandler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																footOption();
															}
														},
														350L);
											}
										} else {
											// An empty page shows the end-of-data text briefly
											// before the footer is hidden; an empty keyword search
											// switches to the no-result layout, while an empty
											// unfiltered load keeps the current list.
											if (type == 2) {
												loadMoreTv.setText("无更多数据了");
												mHandler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																footOption();
															}
														},
														350L);
											}
											if (type == 1
													&& !TextUtils
															.isEmpty(keywords)) {
												refreshableView
														.setVisibility(View.GONE);
												noSearchResultLayout
														.setVisibility(View.VISIBLE);
											}
										}
									} catch (BusinessException e) {
										if (type == 2) {
											loadMoreTv.setText("无更多数据了");
											mHandler.postDelayed(
													new Runnable() {

														@Override
														public void run() {
															footOption();
														}
													},
													350L);
										}
										e.printStackTrace();
									} catch (ReLoginException e) {
										e.printStackTrace();
										// The activity checks skip the logout once the screen is
										// going away, and flag keeps it to the first relogin
										// error.
										if (getActivity() != null
												&& !getActivity().isDestroyed()
												&& flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
								}
								// Runs for any status code, so a list with fewer than two items
								// always ends with the footer hidden.
								if (findUgcInfoModels.size() < 2) {
									layoutFooter.setVisibility(View.GONE);
									loadMorePg.setVisibility(View.GONE);
									loadMoreTv.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (refreshableView != null) {
									refreshableView.setRefreshing(false);
								}
								// Only load-more failures reset the footer; a type-1 failure just
								// stops the refresh spinner.
								if (type == 2) {
									footOption();
								}
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		} else {
			if (type == 2) {// 加载下一页
				footOption();
			} else {
				if (refreshableView != null) {
					refreshableView.setRefreshing(false);
				}
			}
		}
	}

	// 获取搜索框联想词
	public void getKeywordsDS(final String keyword) {
		// Asks for up to 6 suggestions for a non-empty keyword; a failed, empty or non-zero-code
		// reply keeps the previous suggestions.
		if (HttpUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(keyword)) {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("keywords", keyword);
				params.put("limit", 6);
				client.post("https://app.server.example/api/getkeywords.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								if (arg0 == 200) {
									try {
										KeywordsEntity entity = ugcDataBiz
												.getKeywordsDS(new String(arg2));
										if (entity != null
												&& entity.getKeywordList() != null
												&& entity.getKeywordList()
														.size() > 0
												&& entity.getCode() == 0) {
											keywordList.clear();
											keywordList.addAll(entity
													.getKeywordList());
										}
									} catch (BusinessException e) {
										e.printStackTrace();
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
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置UGC喜欢行为
	 * 
	 * @param action
	 */
	public void setUgcActionDS(final int position, final int action) {
		// On a reply with code 0, action 1 is applied as a like (count up by one) and any other
		// action as an unlike (count down by one) through isLikeStateView.
		if (HttpUtils.isNetworkAvailable(context)) {
			if (findUgcInfoModels.get(position) == null) {
				return;
			}
			// Captured now, so the reply updates this object even if the list is cleared or
			// reordered before it arrives.
			final UGCInfoModel model = findUgcInfoModels.get(position);
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", model.getUgcid());
				params.put("action", action);
				client.post("https://app.server.example/api/user_like.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								if (arg0 == 200) {
									try {
										BaseEntity entity = ugcDataBiz
												.setUgcLikeActionDS(new String(
														arg2));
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
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the new state to the database cache and the in-memory model, then moves likecount by
	 * one, e.g. likecount 5 becomes 6 for action 1 and 4 for action 0; the previous state is not
	 * checked.
	 */
	private void isLikeStateView(UGCInfoModel model, int action) {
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
	 * 跳转到私聊界面
	 * 
	 * @param position
	 */
	public void ugcPrivateChat(int position) {
		// Positions past the last item, such as the footer, are ignored; the item's id, image,
		// owner id and name go to the chat screen as extras.
		if (position <= findUgcInfoModels.size() - 1) {
			Intent intent = new Intent(context, UGCPrivateChatActivity.class);
			intent.putExtra("ugcid", findUgcInfoModels.get(position).getUgcid());
			intent.putExtra("ugc_imgurl", findUgcInfoModels.get(position)
					.getImgurl());
			intent.putExtra("uid", findUgcInfoModels.get(position).getUid());
			intent.putExtra("uname", findUgcInfoModels.get(position)
					.getUsername());
			startActivity(intent);
		}

	}

	public void followUserDS(final int position) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(
					R.string.network_invalid));
		} else {
			try {
				final UGCInfoModel model = findUgcInfoModels.get(position);
				final int actionId;
				// Any isFollowing of 1 or more counts as followed, so the request unfollows with
				// action 0, and otherwise follows with action 1.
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
				client.post("https://app.server.example/api/user_follow.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								// Posted for any reply status, 700 ms later; its only effect in
								// the handler is closing the progress dialog.
								mHandler.sendEmptyMessageDelayed(
										FOLLOW_USER_FINISH, 700);
								if (arg0 == 200) {
									try {
										BaseEntity entity = userInfoBiz
												.setUserFollowActionDS(new String(
														arg2));
										// Codes 0, 10020 and 10019 are all treated as success.
										if (entity.getCode() == 0
												|| entity.getCode() == 10020
												|| entity.getCode() == 10019) {
											// Every item by the same uid is flipped from its own
											// value, so all of that author's entries show the new
											// follow state.
											for (UGCInfoModel infoModel : findUgcInfoModels) {
												if (model.getUid() == infoModel
														.getUid()) {
													if (infoModel
															.getIsFollowing() >= 1) {
														infoModel
																.setIsFollowing(0);
													} else {
														infoModel
																.setIsFollowing(1);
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
										mHandler.obtainMessage(1004)
												.sendToTarget();
									} catch (ReLoginException e) {
										e.printStackTrace();
										FocusFailed(model);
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
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								FocusFailed(model);
								mHandler.sendEmptyMessageDelayed(
										FOLLOW_USER_FINISH, 700);
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The model still holds its old state here, so the toast names the attempted action: unfollow
	 * if it was followed, follow otherwise.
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
		iwxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		iwxApi.registerApp("YOUR_WX_APP_ID");
	}

	public void shareAppDialog(final UGCInfoModel sharedUgcInfoModel,
			Bitmap thumbBmp) {
		// Remembers the item so the share-success message can raise its share count; sharedUgcid
		// is set separately through setSharedUgcid.
		this.sharedUgcInfoModel = sharedUgcInfoModel;
		thridPartyAction.shareAppDialog(sharedUgcInfoModel.getUsername(),
				sharedUgcInfoModel.getTitle(), sharedUgcInfoModel.getImgurl(),
				thumbBmp, sharedUgcInfoModel.getShareUrl());
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and needs a
		// focused view to supply the window token.
		if (((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (((Activity) context).getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(((Activity) context)
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Index of the last visible row, counting the footer position, kept current by onScroll.
	 */
	int lastVisibleFollowUgcItem = 0;
	/**
	 * True while a load-more request is in flight; it blocks further triggers until footOption
	 * clears it.
	 */
	boolean isDivider = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount excludes the footer, so with 10 items the footer is position 10 and the trigger
		// fires when the last visible index is 10 or 11 after scrolling stops.
		int itemSize = adapter.getCount();
		if (((lastVisibleFollowUgcItem == itemSize + 1)
				|| (lastVisibleFollowUgcItem == itemSize))
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isDivider) {
			loadMoreTv.setText("加载更多");
			layoutFooter.setVisibility(View.VISIBLE);
			loadMorePg.setVisibility(View.VISIBLE);
			loadMoreTv.setVisibility(View.VISIBLE);
			// 更多按钮可见时
			isDivider = true;
			// Posted rather than called directly, so the request starts after the current scroll
			// callback returns.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getFindUGCDS(searchedKeywords, 2);
				}
			}, 0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// e.g. first visible 3 and 5 visible rows give a last index of 7.
		lastVisibleFollowUgcItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void getUgcDetailDS(final long ugcid, final boolean isShowSoftKeyBoard) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(
					R.string.network_invalid));
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				// Message 408 is posted after 3 seconds; the handler closes the dialog on every
				// message, so the dialog closes within 3 seconds even without a reply.
				mHandler.sendEmptyMessageDelayed(408, 3000);
				client.post("https://app.server.example/api/ugcs_detail.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								if (arg0 == 200) {
									try {
										UGCDetailEntity entity = ugcDataBiz
												.getUGCDetailDS(new String(arg2));
										// Code 0 with an item goes on to
										// isAllowSkipUGCDetailActivity; anything else opens the
										// disappeared-item screen.
										if (entity.getCode() == 0
												&& entity.getUgcInfoModel() != null) {
											isAllowSkipUGCDetailActivity(ugcid, isShowSoftKeyBoard, entity);
										} else {
											goToDisappearActivity();
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										if (mDealDialog != null
												&& mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										if (e.getCode() == 39321) {
											ToastUtils.showShort(context,
													"内容已被删除");
										} else {
											ToastUtils.showShort(context,
													"获取数据失败");
										}
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (mDealDialog != null
												&& mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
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
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (mDealDialog != null
										&& mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
								ToastUtils.showShort(context, "获取数据失败");
							}
						});
				// Shown after the request is queued; each reply path dismisses it.
				if (mDealDialog != null && !mDealDialog.isShowing()) {
					mDealDialog.show();
				}
			} catch (ReLoginException e) {
				// A relogin error here comes from reading the token before the request is sent, so
				// only a toast is shown and no logout message is posted.
				if (mDealDialog != null && mDealDialog.isShowing()) {
					mDealDialog.dismiss();
				}
				ToastUtils.showShort(context, "需要重新登录");
				e.printStackTrace();
			}
		}
	}

	private void isAllowSkipUGCDetailActivity(long ugcid, final boolean isShowSoftKeyBoard,
			UGCDetailEntity entity) {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent;
		// Another user's item with privacy 1 opens the disappeared screen; the viewer's own items
		// and other items open the detail with the ugcid and an optional keyboard flag.
		if (entity.getUgcInfoModel() != null) {
			if (entity.getUgcInfoModel().getUid() != PreferencesUtils
					.getLastLoginUid(context)) {
				if (entity.getUgcInfoModel().getPrivacy() == 1) {
					intent = new Intent(context, UGCDisappearActivity.class);
				} else {
					intent = new Intent(context, UGCDetailActivity.class);
					if(isShowSoftKeyBoard)
						intent.putExtra("show_SoftKeyBoard", true);
					intent.putExtra("ugcid", ugcid);
				}
			} else {
				intent = new Intent(context, UGCDetailActivity.class);
				if(isShowSoftKeyBoard)
					intent.putExtra("show_SoftKeyBoard", true);
				intent.putExtra("ugcid", ugcid);
			}
		} else {
			intent = new Intent(context, UGCDisappearActivity.class);
		}
		((Activity) context).startActivityForResult(intent, FIND_REQUEST_CODE);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	private void goToDisappearActivity() {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		Intent intent = new Intent(context, UGCDisappearActivity.class);
		startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public void notifyUgcDataChange(int request_code,
			List<UGCInfoModel> operationUgcInfoModels) {
		// For each changed item only the first list entry with the same ugcid is updated; null or
		// empty input does nothing.
		if (operationUgcInfoModels != null && operationUgcInfoModels.size() > 0) {
			for (UGCInfoModel operationModel : operationUgcInfoModels) {
				if (operationModel != null) {
					for (UGCInfoModel currentModel : findUgcInfoModels) {
						if (operationModel.getUgcid() == currentModel
								.getUgcid()) {
							updateListData(operationModel, currentModel);
							break;
						}
					}
				}
			}
		} else {
			return;
		}
	}

	private void updateListData(UGCInfoModel operationModel,
			UGCInfoModel currentModel) {
		// isLiking is copied before isLikeStateView sets it again, moves likecount by one and
		// writes the database, e.g. a change from 0 to 1 adds one like.
		if (currentModel.getIsLiking() != operationModel.getIsLiking()) {
			currentModel.setIsLiking(operationModel.getIsLiking());
			isLikeStateView(currentModel, operationModel.getIsLiking());
		}
		if (currentModel.getCommentcount() != operationModel.getCommentcount()) {
			currentModel.setCommentcount(operationModel.getCommentcount());
		}
		if (currentModel.getSharecount() != operationModel.getSharecount()) {
			currentModel.setSharecount(operationModel.getSharecount());
		}
		// Follow state belongs to the author, so every item with that uid takes the new value.
		if (currentModel.getIsFollowing() != operationModel.getIsFollowing()) {
			for (UGCInfoModel model : findUgcInfoModels) {
				if (model.getUid() == operationModel.getUid()) {
					model.setIsFollowing(operationModel.getIsFollowing());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the fragment weakly so queued and delayed messages do not keep it alive; messages that
	 * arrive after it is collected are dropped.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<FindFragment> fragment;

		public IncomingHandler(FindFragment fragment) {
			this.fragment = new WeakReference<FindFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FindFragment fragment = this.fragment.get();
			if (fragment != null) {
				// Every message, including ones without a case below, closes the progress dialog
				// first.
				if (fragment.mDealDialog != null
						&& fragment.mDealDialog.isShowing()) {
					fragment.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case HANDLER_REFRESH_DATA:
					// Uses the box text rather than searchedKeywords; empty text reloads the
					// unfiltered feed.
					fragment.getFindUGCDS(fragment.mKeywordEditText.getText()
							.toString(), 1);
					break;
				case 136:// 分享成功
					ToastUtils.showShort(fragment.context, "分享成功");
					if (fragment.sharedUgcInfoModel != null) {// 修改列表中已分享到第三方的ugc的数据
						long count = fragment.sharedUgcInfoModel
								.getSharecount();
						// e.g. a share count of 3 becomes 4, shown at once by the adapter.
						fragment.sharedUgcInfoModel.setSharecount(1 + count);
						fragment.adapter.notifyDataSetChanged();
					}
					break;
				case 51:
					ToastUtils.showShort(fragment.context, "分享失败");
					break;
				case 1000:
					// Deletes the last user's database and stored uid and token, calls
					// ExitActivity's exit, then opens the login screen unless ExitActivity already
					// tracks one.
					if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed()) {
						DatabaseHelper.deleteDataBase(fragment.getActivity(),
								PreferencesUtils.getLastLoginUid(fragment
										.getActivity()));
						PreferencesUtils.removeKey(fragment.getActivity(),
								"last_login_user_id");
						PreferencesUtils.removeKey(fragment.getActivity(),
								"last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy(
								"LoginOptionActivity") == null) {
							Intent intent = new Intent(fragment.getActivity(),
									LoginOptionActivity.class);
							fragment.getActivity().startActivity(intent);
							fragment.getActivity().overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					}
					break;
				}
			}
		}
	}
}
