/*
 * Lets the user pick people to mention from a server-side user list, loaded in pages of 8,
 * searchable by keyword, with more pages loaded when the list is scrolled to its end. The chosen
 * ids are either posted to the server with the ugcid (mode 0) or returned to the caller in a
 * result Intent (mode 1). Network callbacks never touch the dialog directly; they post codes to
 * InComingHandler, which holds the activity weakly, dismisses the progress dialog on each message
 * it handles, and then acts on the code. onCreate must run initData before initView, because the
 * handler, list and adapter it creates are needed by the views and the first load.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UGCEnableAtUserAdapter;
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
 * UGC模块选择ta的人
 *
 */
@SuppressLint("InflateParams")
public class UGCATUserActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	protected static final String TAG = "UGCATUserActivity";

	/**
	 * Message codes for the handler. They share its what space with server error codes, which are
	 * posted as what directly, so the handler also switches on 1000, 1004, 10001, 10002 and 99999.
	 */
	protected static final int GET_AT_USR_LIST_FINISH = 0x10;
	protected static final int GET_MORE_USER_LIST = 0x20;
	protected static final int SET_UGC_AT_USER_LIST = 0x30;

	private TextView noAnyUserTextView;// 当没有任何一个人时提示用户
	Dialog mDealDialog;
	TextView sendTextView;
	ListView mListView;
	EditText keywordEdit;
	UGCEnableAtUserAdapter adapter;
	List<UserInfoModel> userInfoModels;
	UserInfoBiz userInfoBiz;
	Handler mHandler;
	Resources mRes;
	Context context;
	LinearLayout mFooterLayout;
	ProgressBar mFooterPb;
	TextView mFooterTv;
	boolean isdivider = false;
	/**
	 * fromType is overwritten in initData, with -1 when the extra is absent. flag becomes 1 after
	 * the first re-login message so later ReLoginExceptions post no more.
	 */
	int lastVisibleItemIndex, fromType = 0, flag;// fromType 0模块调用，1发布调用
	String uids;
	long ugcid;// 发布调用时不用传递此参数
	/**
	 * Ids already mentioned by the caller, used to pre-mark matching users as selected.
	 */
	long[] luids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_at_user);
		initData();
		initView();
		// Type 1 loads the first page and replaces the list; type 2 appends a page.
		getUgcAtUserListDS(null, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initData() {
		context = this;
		mRes = getResources();
		mHandler = new InComingHandler(this);
		userInfoBiz = new UserInfoBiz(context);
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		userInfoModels = new ArrayList<UserInfoModel>();
		// Any value other than 0 or 1 leaves both ugcid and luids unset.
		fromType = getIntent().getIntExtra("at_user_type", -1);
		if (fromType == 0)
			ugcid = getIntent().getLongExtra("at_user_ugcid", -1);
		else if (fromType == 1) {
			uids = getIntent().getStringExtra("at_user_uids");
			if (!TextUtils.isEmpty(uids)) {
				// For example "12,34" becomes {12, 34}.
				String[] strUids = uids.split(",");
				luids = new long[strUids.length];
				for (int i = 0; i < strUids.length; i++) {
					luids[i] = Long.parseLong(strUids[i]);
				}
			}
		}
		// Registered so that ExitActivity.exit() on re-login can close this screen as well.
		ExitActivity.getInstance()
				.addMapActivityInMapActivity("UGCATUserActivity", this);
	}

	protected void initView() {
		initActionBarForLeftImageOptionAndTitle("选择Ta", R.drawable.back_icon, -1,
				new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						// The back option returns result 1, distinct from the 16 returned by the
						// send button.
						setResult(1);
						finish();
					}
				});
		setHeaderTitleColor(Color.rgb(0x00, 0x00, 0x00));// 设置HeaderTitle的颜色
		setHeaderLayout(Color.rgb(0xFF, 0xFF, 0xFF));

		sendTextView = (TextView) findViewById(R.id.at_user_send);
		keywordEdit = (EditText) findViewById(R.id.search_username_keyword);
		mListView = (ListView) findViewById(R.id.enable_at_user_list);
		noAnyUserTextView = (TextView) findViewById(R.id.no_any_user_list_tv);
		mFooterLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.footer, null);
		mFooterPb = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.btMore);
		mListView.addFooterView(mFooterLayout);
		adapter = new UGCEnableAtUserAdapter(this, userInfoModels);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		// Starts hidden, which also clears isdivider so the first scroll can trigger loading.
		footOption(false);

		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action reloads: a non-empty keyword is sent as kw, an empty one
				// reloads the unfiltered first page. The keyboard is hidden for any action, and
				// returning false leaves the event to default handling.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String mKeywords = keywordEdit.getText().toString();
					if (!TextUtils.isEmpty(mKeywords)) {
						getUgcAtUserListDS(mKeywords, 1);
					} else {
						getUgcAtUserListDS(null, 1);
					}
				}
				hideSoftInputView();
				return false;
			}
		});

		sendTextView.setOnClickListener(this);
	}

	/**
	 * isdivider doubles as a "loading more" flag: while the footer shows, onScrollStateChanged
	 * will not start another page. Hiding resets the footer text to "加载更多".
	 */
	public void footOption(boolean visible) {
		if (!visible) {
			isdivider = false;
			mFooterTv.setText("加载更多");
			mFooterLayout.setVisibility(View.GONE);
			mFooterPb.setVisibility(View.GONE);
			mFooterTv.setVisibility(View.GONE);
		} else {
			isdivider = true;
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterPb.setVisibility(View.VISIBLE);
			mFooterTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Title: getUgcAtUserListDS
	 * @param keyword 根据关键字来搜索
	 * @return void 返回类型
	 */
	public void getUgcAtUserListDS(String keyword, final int type) {
		// Offline with type 2, the footer spinner is already showing, so a delayed FINISH is
		// posted to hide it.
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context,
					getResources().getString(R.string.network_invalid));
			if (type == 2) {
				mHandler.sendEmptyMessageDelayed(GET_AT_USR_LIST_FINISH, 700);
			}
		} else {
			try {
				final String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("limit", 8);
				if (type == 2) {
					// The offset is the count already loaded; after two pages of 8 the next
					// request asks for index 16.
					params.put("index", userInfoModels.size());
				}
				if (!TextUtils.isEmpty(keyword)) {
					params.put("kw", keyword);
				}
				client.post("https://app.host.example/api/at_userlist.do", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// Posted for every 200 or non-200 response; after 700 ms it hides
								// the footer, including when the code below just showed it.
								mHandler.sendEmptyMessageDelayed(
										GET_AT_USR_LIST_FINISH, 700);

								if (statusCode == 200) {
									try {
										UserRelationListEntity userRelationListEntity = userInfoBiz
												.getEnableATUserListDS(new String(
														responseBody));
										if (userRelationListEntity.getCode() == 0) {
											List<UserInfoModel> newUserInfoModels = userRelationListEntity
													.getUserInfoModels();

											if (type == 1) {
												// A new search or first load discards earlier
												// results.
												userInfoModels.clear();
												if (newUserInfoModels != null) {
													userInfoModels
															.addAll(newUserInfoModels);
												}

												// addAll added the same objects, so setSelect on
												// newUserInfoModels also marks the entries in
												// userInfoModels the adapter shows.
												if (fromType == 1
														&& luids != null
														&& newUserInfoModels != null) { // 更改是否已被@过
													for (int i = 0; i < luids.length; i++) {
														long luid = luids[i];
														for (int j = 0; j < newUserInfoModels
																.size(); j++) {
															UserInfoModel en = newUserInfoModels
																	.get(j);
															if (luid == en
																	.getUid()) {
																en.setSelect(1);
															}
														}
													}
												}
												adapter.notifyDataSetChanged();
											} else {
												// An empty page means the server has nothing past
												// the current index.
												if (newUserInfoModels == null
														|| newUserInfoModels
																.size() == 0) {
													mFooterTv.setText("没有更多了");
												}
												if (newUserInfoModels != null
														&& newUserInfoModels
																.size() > 0) {
													userInfoModels
															.addAll(newUserInfoModels);

													if (fromType == 1
															&& luids != null) { // 更改是否已被@过
														for (int i = 0; i < luids.length; i++) {
															long luid = luids[i];
															for (int j = 0; j < newUserInfoModels
																	.size(); j++) {
																UserInfoModel en = newUserInfoModels
																		.get(j);
																if (luid == en
																		.getUid()) {
																	en.setSelect(1);
																}
															}
														}
													}

													adapter.notifyDataSetChanged();
												}
											}

											// Fewer than 6 users hides the footer; otherwise it is
											// shown.
											if (userInfoModels.size() < 6) {
												footOption(false);
											} else {
												footOption(true);
											}

											isNoAnyUserPromptView();
										} else {
											// A non-zero server code becomes the message what;
											// codes the handler does not list only dismiss the
											// dialog.
											mHandler.obtainMessage(
													userRelationListEntity
															.getCode())
													.sendToTarget();
										}
									} catch (BusinessException e1) {
										e1.printStackTrace();
										mHandler.obtainMessage(1004)
												.sendToTarget();
									} catch (ReLoginException e2) {
										e2.printStackTrace();
										// Skips posting once the activity is destroyed; flag
										// limits re-login to the first failure.
										if (isDestroyed()) {
											return;
										}
										if (flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}

								} else {
									// Non-200 responses are reported as 99999, "no server
									// response".
									mHandler.obtainMessage(99999)
											.sendToTarget();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// On failure both the error prompt and the footer reset are
								// scheduled.
								mHandler.sendEmptyMessageDelayed(99999, 700);
								mHandler.sendEmptyMessageDelayed(
										GET_AT_USR_LIST_FINISH, 700);
							}
						});

				// Only type 1 shows the blocking dialog; paging relies on the footer spinner. The
				// dialog is shown after post() returns, and the handler dismisses it when any
				// message arrives.
				if (!mDealDialog.isShowing() && type == 1) {
					mDealDialog.show();
				}

			} catch (ReLoginException e) {
				// Reached when reading the token throws ReLoginException before any request is
				// sent.
				mHandler.obtainMessage(1000)
						.sendToTarget();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Title: setUGCAtActionDS
	 * @return void 返回类型
	 */
	public void setUGCAtActionDS(String uids) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context,
					getResources().getString(R.string.network_invalid));
		} else {
			// Mode 1 never sets ugcid, so this request is only made for mode 0.
			if (ugcid == -1) {// 不合法的ugc id
				return;
			}

			if (TextUtils.isEmpty(uids)) {
				ToastUtils.showShort(context, "请选择用户");
				return;
			}
			try {
				final String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("ugcid", ugcid);
				params.put("uid", uids);// 被@的用户
				client.post("https://app.host.example/api/ugc_at.do",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								// This delayed message carries no obj, so the handler only
								// dismisses the dialog and returns. Non-zero codes and non-200
								// responses end with just that.
								mHandler.sendEmptyMessageDelayed(
										SET_UGC_AT_USER_LIST, 700);
								Log.v(TAG, new String(responseBody));
								if (statusCode == 200) {
									try {
										BaseEntity baseEntity = userInfoBiz
												.getResponseBaseEntityDS(new String(
														responseBody));
										// Only code 0 posts SET_UGC_AT_USER_LIST with obj 0, which
										// makes the handler finish with result 1.
										if (baseEntity.getCode() == 0) {
											mHandler.obtainMessage(
													SET_UGC_AT_USER_LIST,
													baseEntity.getCode())
													.sendToTarget();
										}
									} catch (BusinessException e1) {
										e1.printStackTrace();
										mHandler.obtainMessage(1004)
												.sendToTarget();
									} catch (ReLoginException e2) {
										e2.printStackTrace();
										if (isDestroyed()) {
											return;
										}
										if (flag == 0) {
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
								mHandler.sendEmptyMessageDelayed(
										SET_UGC_AT_USER_LIST, 700);
							}
						});

				// Dismissed by whichever of the handler messages above arrives first.
				if (!mDealDialog.isShowing()) {
					mDealDialog.show();
				}

			} catch (ReLoginException e) {
				mHandler.obtainMessage(1000)
						.sendToTarget();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.at_user_send:

			// Builds a comma-joined id list from selected rows, e.g. uids 12 and 34 give "12,34,"
			// and the trailing comma is cut to "12,34". This also replaces the uids received from
			// the intent.
			uids = "";
			UserInfoModel userInfoModel;
			for (int i = 0; i < userInfoModels.size(); i++) {
				userInfoModel = userInfoModels.get(i);
				if (userInfoModel.getSelect() == 1) { // 已选中的加入
					uids += userInfoModel.getUid() + ",";
				}
			}
			if (uids != null && !TextUtils.isEmpty(uids)) {
				if (!TextUtils.isEmpty(uids)) {
					uids = uids.substring(0, uids.length() - 1);
				}
				// Mode 0 waits for the server before finishing; mode 1 hands the ids back as
				// result 16 with the at_user_select_uids extra.
				if (fromType == 0) {
					setUGCAtActionDS(uids);
				} else if (fromType == 1) { // 通过intent传递给发布
					Intent inte = new Intent(context, UGCSendActivity.class);
					if (!TextUtils.isEmpty(uids)) {
						inte.putExtra("at_user_select_uids", uids);
					}
					setResult(16, inte);
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			} else {
				// With nothing selected the screen closes with result 16 and no data.
				setResult(16);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// adapter.getCount() counts users only, while ListView positions also include the footer
		// at index size. So size == lastVisibleItemIndex means the footer row is on screen. With 8
		// users, first visible 3 and 6 visible give 3+6-1=8, and the load starts once the list
		// stops scrolling. The size > 6 check and isdivider block loads for short lists and while
		// a load is in progress.
		int size = adapter.getCount();
		if (scrollState == SCROLL_STATE_IDLE && size > 6
				&& !isdivider && size == lastVisibleItemIndex) {
			footOption(true);
			// The delay lets the footer spinner show before GET_MORE_USER_LIST starts the type 2
			// request.
			mHandler.sendEmptyMessageDelayed(GET_MORE_USER_LIST, 700);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, which can be the footer's position.
		lastVisibleItemIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 根据UserModels集合是否为空
	 * 
	 * @Title: isNoAnyUserPromptView
	 * @return void 返回类型
	 */
	private void isNoAnyUserPromptView() {
		// Swaps the list for the empty-state text when there are no users; error codes call it
		// too, so a failed first load shows the prompt.
		if (userInfoModels == null || userInfoModels.size() == 0) {
			mListView.setVisibility(View.GONE);
			noAnyUserTextView.setVisibility(View.VISIBLE);
		} else {// 若果不为空则显示用户列表，去掉空数据是提示
			noAnyUserTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static and holding the activity weakly, so queued delayed messages do not keep a finished
	 * activity in memory; messages arriving after it is collected are dropped.
	 */
	static class InComingHandler extends Handler {
		private WeakReference<UGCATUserActivity> mActivity;

		public InComingHandler(UGCATUserActivity mActivity) {
			this.mActivity = new WeakReference<UGCATUserActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			UGCATUserActivity mActivity = this.mActivity.get();
			if (mActivity != null) {
				// Dismissed before the switch, so any message, even an unlisted code, closes the
				// dialog.
				if (mActivity.mDealDialog.isShowing()) {
					mActivity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case GET_AT_USR_LIST_FINISH:
					mActivity.footOption(false);
					break;
				case GET_MORE_USER_LIST:
					// The trimmed keyword is passed through, so an empty box adds no kw and paging
					// stays within the current search.
					mActivity.getUgcAtUserListDS(mActivity.keywordEdit
							.getText().toString().trim(), 2);
					break;
				case SET_UGC_AT_USER_LIST:
					// Null for the delayed message sent on every response; only the explicit
					// success message carries 0.
					Integer sbasecode = (Integer) msg.obj;
					if (sbasecode == null)
						return;
					if (sbasecode == 0) { // 成功
						mActivity.setResult(1);
						mActivity.finish();
					}
					break;
				// Clears the stored login: deletes the database for the last user and removes the
				// saved id and token. It then exits all registered activities and opens
				// LoginOptionActivity unless one is registered.
				case 1000:// 1000重新登录
					Log.e(TAG, "请重新登录");
					if (mActivity.isDestroyed()) {
						return;
					}
					DatabaseHelper.deleteDataBase(mActivity,
							PreferencesUtils.getLastLoginUid(mActivity));
					PreferencesUtils.removeKey(mActivity,
							"last_login_user_id");
					PreferencesUtils.removeKey(mActivity,
							"last_login_user_token");
					ExitActivity.getInstance().exit();
					if (ExitActivity.getInstance().getMapActivtiy(
							"LoginOptionActivity") == null) {
						Intent intent = new Intent(mActivity,
								LoginOptionActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_right_out);
					}
					break;
				case 10001:// 10001缺少请求参数
					Log.e(TAG, "缺少请求参数");
					mActivity.isNoAnyUserPromptView();
					break;
				case 10002:// 10002token错误或失效 请重新登录
					Log.e(TAG, "token错误或失效 请重新登录");
					mActivity.isNoAnyUserPromptView();
					break;
				case 1004:// 1004业务错误
					Log.e(TAG, "业务错误");
					mActivity.isNoAnyUserPromptView();
					break;
				case 99999:// 服务器没有响应
					Log.e(TAG, "服务器没有响应信息");
					mActivity.isNoAnyUserPromptView();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

}
