/*
 * Shows a paged list of the users following a given user, loading 15 rows at a time from a local
 * cache and then from a fans-list web request. onCreate must run initData before initView, and
 * onResume then starts a full refresh behind a progress dialog. Scrolling to the footer schedules
 * a load-more request through IncomingHandler, and each request's callback posts delayed messages
 * that hide the footer or the dialog. Rows can be followed or unfollowed through followUserDS, and
 * any re-login error sends message 1000, which clears local login data and returns to the login
 * screen.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.UserFollowAdapter;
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
 * 我的粉丝
 */
public class UserFansActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Message codes handled by IncomingHandler; 1 and 2 are also passed to getFansListDS as the
	 * request type, where 1 replaces the list and 2 appends to it.
	 */
	protected static final int EVENT_REQUEST_FOCUS_DATA = 1;
	protected static final int EVENT_LOAD_MORE_FOCUS_DATA = 2;
	/** 底部footer false */
	protected static final int EVENT_FOLLOW_DATA_FINISH = 3;
	/**
	 * Posted one second after a refresh finishes, whatever its outcome, so the progress dialog
	 * gets dismissed.
	 */
	protected static final int EVENT_FOLLOW_DATA_DIALOG_FINISH = 4;

	public static final String TAG = "UserFansActivity";
	
	Handler mHandler;
	/**
	 * User whose fans are listed, read from the "userid" extra; it is -1 when the extra is absent.
	 */
	long uid;

	Dialog mDealDialog;
	
	ListView mListView;

	LinearLayout mFooterLayout;
	ProgressBar mFooterPb;
	TextView mFooterTv;

	/**
	 * Adapter position of the last visible row, updated on every scroll and compared with the
	 * adapter count to detect the bottom of the list.
	 */
	int lastItemVisableIndex;
	/**
	 * True while a load-more is pending, so repeated idle events at the bottom don't queue more
	 * requests; footOption clears it.
	 */
	boolean isDivider = false;

	Context context = null;

	UserFollowAdapter adapter;
	UserInfoBiz userInfoBiz ;

	/**
	 * The same list instance is handed to the adapter, so after initView it is only changed
	 * through clear and addAll, never reassigned, to keep the adapter in sync.
	 */
	List<UserInfoModel> fansUserInfoModels;

	/**
	 * Set to 1 the first time a re-login error is handled, so message 1000 is sent at most once;
	 * nothing shown resets it.
	 */
	int flag = 0;
	
	private ImageView noFansView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_fans);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, including right after onCreate, so the cached
		// rows are always replaced by fresh server data.
		getFansListDS(1);
		super.onResume(); 
	}

	protected void initData() {
		context = this;
		uid = getIntent().getLongExtra("userid", -1);
		// A Handler created with no Looper binds to the calling main thread, so its delayed
		// messages can safely touch views.
		mHandler = new IncomingHandler(this);
		userInfoBiz = new UserInfoBiz(context);
		// Shows up to the first 15 cached fans right away, before any network reply; this may be
		// null, which initView replaces with an empty list.
		fansUserInfoModels = userInfoBiz.getFansUserInfoListDB(uid, 0, 15);

		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
		
		ExitActivity.getInstance().addMapActivityInMapActivity("UserFansActivity", this);
	}

	@SuppressLint("InflateParams")
	public void initView() {
		initActionBarForLeftImageOptionAndTitle("粉丝", R.drawable.back_icon, -1,
				new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						// Result code 1 is returned to the caller only when the header's back
						// option is used.
						setResult(1);
						finish();
					}
				});
		setHeaderLayout(Color.rgb(255, 255, 255));
		setHeaderTitleColor(Color.rgb(0, 0, 0));
		mListView = (ListView) findViewById(R.id.fans_listview);
		mFooterLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.footer, null);
		mFooterPb = (ProgressBar) mFooterLayout.findViewById(R.id.pg);
		mFooterTv = (TextView) mFooterLayout.findViewById(R.id.btMore);
		// The footer is added once, before setAdapter (the order older Android versions required),
		// and is only hidden or shown afterwards.
		mListView.addFooterView(mFooterLayout);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the footer; with 15 fans the footer
				// sits at position 15 and is ignored here.
				if (position >= fansUserInfoModels.size()) {
					return;
				}
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("assign_user_id", fansUserInfoModels.get(position).getUid());
				intent.putExtra("assign_user_uname", fansUserInfoModels.get(position).getUsername());
				intent.putExtra("exit_code", 153);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		
		// The cache query may have returned null, and the adapter and later addAll calls need a
		// real list.
		if (fansUserInfoModels==null) {
			fansUserInfoModels = new ArrayList<UserInfoModel>();
		}

		adapter = new UserFollowAdapter(this, context, fansUserInfoModels);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		mFooterLayout.setVisibility(View.GONE);
		mFooterPb.setVisibility(View.GONE);
		mFooterTv.setVisibility(View.GONE);
		noFansView = (ImageView)findViewById(R.id.no_fan_iv);
	}

	public void footOption() {
		isDivider = false;
		mFooterLayout.setVisibility(View.GONE);
		mFooterPb.setVisibility(View.GONE);
		mFooterTv.setVisibility(View.GONE);
	}
	
	/**
	 * oType selects the mode: EVENT_REQUEST_FOCUS_DATA reloads from the start with a dialog, and
	 * EVENT_LOAD_MORE_FOCUS_DATA appends the next page under the footer.
	 */
	public void getFansListDS(final int oType) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			// 没有网络
			if (oType == EVENT_LOAD_MORE_FOCUS_DATA) {
				// Offline, a load-more still resets the footer after a second so isDivider is
				// cleared; an offline refresh just keeps the cached rows.
				mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1000);
			}
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", uid);
				params.put("limit", 15);
				if (oType == EVENT_LOAD_MORE_FOCUS_DATA && fansUserInfoModels!=null && fansUserInfoModels.size() > 0) {
					// The offset is the number of rows already held, e.g. 15 loaded rows request
					// index 15 for the next 15; a refresh omits it and starts from the top.
					params.put("index", fansUserInfoModels.size());
				}
				client.post("https://app.server.example/api/user_fanslist.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// These are sent before the status check, so the footer or dialog is reset
						// even for a non-200 status or a parse error.
						if (oType == EVENT_LOAD_MORE_FOCUS_DATA) {
							mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1000);
						}
						if (oType == EVENT_REQUEST_FOCUS_DATA) {
							mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_DIALOG_FINISH, 1000);
						}
						if (statusCode == 200) {
							try {
								// The trailing 2 is passed on to the biz parser along with the
								// mode and uid.
								UserRelationListEntity entity = userInfoBiz.getUserRelationShipDS(new String(responseBody), uid, oType, 2);
								if (entity != null && entity.getCode() == 0) {
									if (oType == EVENT_REQUEST_FOCUS_DATA) {
										// A refresh replaces the whole list, which also resets
										// paging so the next load-more offset starts from the new
										// size.
										fansUserInfoModels.clear();
										// 本人登陆
										if (uid == PreferencesUtils
												.getLastLoginUserId(context)) {
											List<UserInfoModel> newUserFollowList = userInfoBiz.getFansUserInfoListDB(uid, 0, 15);
											if (newUserFollowList != null) {
												fansUserInfoModels.addAll(newUserFollowList);
											}
											adapter.notifyDataSetChanged();
											if (fansUserInfoModels.size() == 0) {
												mListView.setVisibility(View.GONE);
												noFansView.setVisibility(View.VISIBLE);
											} else {
												noFansView.setVisibility(View.GONE);
												mListView.setVisibility(View.VISIBLE);
											}
										} else {
											List<UserInfoModel> newUserFollowList = entity.getUserInfoModels();
											if (newUserFollowList != null) {
												fansUserInfoModels.addAll(newUserFollowList);
											}
											adapter.notifyDataSetChanged();
											if (fansUserInfoModels.size() == 0) {
												mListView.setVisibility(View.GONE);
												noFansView.setVisibility(View.VISIBLE);
											} else {
												noFansView.setVisibility(View.GONE);
												mListView.setVisibility(View.VISIBLE);
											}
										}
									}
									// 加载更多关注
									else {
										// An empty page means the end of the list, and the footer
										// text is set to say so.
										if (entity.getUserInfoModels() != null && entity.getUserInfoModels().size() > 0) {
											fansUserInfoModels.addAll(entity.getUserInfoModels());
											adapter.notifyDataSetChanged();
										} else {
											mFooterTv.setText("没有更多了");
										}
									}
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								if (oType == EVENT_LOAD_MORE_FOCUS_DATA) {
									mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1000);
								}
								if (oType == EVENT_REQUEST_FOCUS_DATA) {
									mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_DIALOG_FINISH, 1000);
								}
							} catch (ReLoginException e) {
								// Guarded so that several failing callbacks, or a destroyed
								// activity, trigger the re-login flow only once.
								if (!isDestroyed() && flag == 0) {
									flag = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (oType == EVENT_LOAD_MORE_FOCUS_DATA) {
							mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1000);
						}
						if (oType == EVENT_REQUEST_FOCUS_DATA) {
							mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_DIALOG_FINISH, 1000);
						}
					}
				});
			} catch (ReLoginException e) {
				if (oType == EVENT_LOAD_MORE_FOCUS_DATA) {
					mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_FINISH, 1000);
				}
				if (oType == EVENT_REQUEST_FOCUS_DATA) {
					mHandler.sendEmptyMessageDelayed(EVENT_FOLLOW_DATA_DIALOG_FINISH, 1000);
				}
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
				e.printStackTrace();
			}
			if (oType == EVENT_REQUEST_FOCUS_DATA) {
				// Shown after the post is queued; its dismissal comes from the
				// EVENT_FOLLOW_DATA_DIALOG_FINISH message sent by the callbacks or the catch
				// above.
				mDealDialog.show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemCount = adapter.getCount();
		// Fires only once scrolling stops, with at least 10 rows, and when the last visible
		// position equals the adapter count, i.e. the footer's position. Example: 15 rows, first
		// visible 8 and 8 visible gives 15, so loading starts.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemCount > 9 && itemCount == lastItemVisableIndex && !isDivider) {
			isDivider = true;
			mFooterTv.setText("加载更多");
			mFooterLayout.setVisibility(View.VISIBLE);
			mFooterPb.setVisibility(View.VISIBLE);
			mFooterTv.setVisibility(View.VISIBLE);
			// The one-second delay keeps the footer spinner visible before the request begins.
			mHandler.sendEmptyMessageDelayed(EVENT_LOAD_MORE_FOCUS_DATA, 1000);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, rows 8 through 15 visible gives 8 + 8 - 1 = 15.
		lastItemVisableIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * @Description 用户关注、取消关注操作
	 */
	public void followUserDS(final int position) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, getResources().getString(R.string.network_invalid));
		} else {
			try {
				// The model is captured final, so the callbacks update the row that was tapped
				// even if the list changes meanwhile.
				final UserInfoModel model = fansUserInfoModels.get(position);
				// 1:关注
				int actionId = 1;
				// 1 means the user is followed now, so the request unfollows (action 0). Otherwise it
				// follows (action 1).
				if (model.getIsFollowing() >= 1) {
					// 0:取消关注
					actionId = 0;
				}
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", model.getUid());
				params.put("action", actionId);
				// Copied to a final local so the anonymous callback can store it as the new
				// following state.
				final int followAction = actionId;
				client.post("https://app.server.example/api/user_follow.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								if (statusCode == 200) {
									try {
										BaseEntity entity = userInfoBiz
												.setUserFollowActionDS(new String(
														responseBody));
										// These three response codes are all treated as success,
										// and the row takes the requested state.
										if (entity.getCode() == 0
												|| entity.getCode() == 10020
												|| entity.getCode() == 10019) {
											// The model is changed in place inside the shared
											// list, so notifyDataSetChanged is enough to redraw
											// the row.
											model.setIsFollowing(followAction);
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
										if (!isDestroyed() && flag == 0) {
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
								// Every failure path calls FocusFailed before the model is
								// changed, so its isFollowing still shows which action failed.
								FocusFailed(model);
							}
						});
			} catch (ReLoginException e) {
				e.printStackTrace();
				FocusFailed(fansUserInfoModels.get(position));
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000).sendToTarget();
				}
			}
		}
	}

	/**
	 * @Description 关注、取消关注失败提示
	 * @param model
	 */
	private void FocusFailed(UserInfoModel model) {
		// 需要取消的状态
		if (model.getIsFollowing() >= 1) {
			// A value of at least 1 means the user was followed, so the failed request was an
			// unfollow.
			ToastUtils.showShort(context, "取消关注失败");
		} else {
			ToastUtils.showShort(context, "关注失败");
		}
	}

	static class IncomingHandler extends Handler {
		/**
		 * Held weakly so that pending delayed messages do not keep a finished activity alive;
		 * messages arriving after it is collected are dropped.
		 */
		private WeakReference<UserFansActivity> activity;

		public IncomingHandler(UserFansActivity activity) {
			this.activity = new WeakReference<UserFansActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserFansActivity ufa = activity.get();
			if (ufa != null) {
				switch (msg.what) {
				case EVENT_LOAD_MORE_FOCUS_DATA:
					ufa.getFansListDS(EVENT_LOAD_MORE_FOCUS_DATA);
					break;
				case EVENT_FOLLOW_DATA_FINISH:
					ufa.footOption();
					break;
				case EVENT_FOLLOW_DATA_DIALOG_FINISH:
					// Dismiss only when showing, since several finish messages can arrive for one
					// refresh.
					if (ufa.mDealDialog.isShowing()) {
						ufa.mDealDialog.dismiss();
					}
					
					break;
				// Re-login: removes the last user's database and stored login keys, calls exit on
				// the activity registry, then opens the login options screen.
				case 1000:
					// 登录失效，清除本地数据并回到登录页
					if (!ufa.isDestroyed()) {
						DatabaseHelper.deleteDataBase(ufa, PreferencesUtils.getLastLoginUid(ufa));
						PreferencesUtils.removeKey(ufa,	"last_login_user_id");
						PreferencesUtils.removeKey(ufa,	"last_login_user_token");
						ExitActivity.getInstance().exit();
						// The login screen is started only if none is already registered under
						// that name.
						if(null==ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity")){
							Intent intent = new Intent(ufa, LoginOptionActivity.class);
							ufa.startActivity(intent);
							ufa.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
						
					}
					break;
				}
			}
		}
	}

}
