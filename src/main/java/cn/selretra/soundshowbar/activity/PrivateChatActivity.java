/*
 * Runs a one-to-one private chat screen with the user whose id arrives in the intent, showing
 * messages from the local database and syncing them with the server. On start it loads the latest
 * 12 stored messages, asks the server for a full refresh and the block list, and fetches any
 * missing user profiles. While the screen is visible, a timer asks the main-thread handler every 5
 * seconds to pull newer messages; pull-to-refresh instead pages older ones from the database.
 * Outgoing text is written to the database and the list first, then posted, and its state is
 * updated from the reply. Every request that raises a re-login error routes through the shared
 * `flag` and handler code 1000, which clears local login data and returns to the login screen.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.adapter.PrivateMsgAdapter;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.PrivateMsgModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.PrivateMsgEntity;
import cn.selretra.soundshowbar.entity.SendPrivateMsgEntity;
import cn.selretra.soundshowbar.entity.SetUserBlackEntity;
import cn.selretra.soundshowbar.entity.UserBlackListEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.interfaces.OnRightOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PixelUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.MyListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Custom dialog layouts are inflated with a null parent because they become the whole content of
 * an AlertDialog, which is why this lint warning is suppressed.
 */
@SuppressLint("InflateParams")
public class PrivateChatActivity extends BaseActivity implements OnClickListener {

	public static final String TAG = "PrivateChatActicity";

	/**
	 * Handler message codes. 1000, used for an expired login, is written as a literal at every
	 * call site rather than named here.
	 */
	public static final int HANDLER_PULL_TO_REFRESH = 4097;
	public static final int HANDLER_TIMER_REQUEST_MSG = 4098;

	/**
	 * Result code set on both back paths (toolbar back and hardware back key), so the calling
	 * screen can react when the chat closes.
	 */
	public static final int RESULT_CODE = 34;

	Context context;
	
	Resources resources;

	ImageView emoijImageView;

	TextView sendMsgBtn;

	EditText privateMsgEdit;

	MyListView pullListView;

	PrivateMsgAdapter adapter;

	/**
	 * Profile of the chat partner, read from the database in initData; stays null when the
	 * database has no row, and the header title is then set later from the server reply.
	 */
	UserInfoModel mUserInfo;

	/**
	 * Backing list shared with the adapter; it is changed in place, never replaced, so the adapter
	 * keeps seeing it. It is ordered oldest first, with the newest message at the end where the
	 * list scrolls to.
	 */
	List<PrivateMsgModel> mPrivateMsgModels;

	MessageFragmentBiz mMessageBiz;

	UserInfoBiz mUserInfoBiz;

	/**
	 * Last parsed profile reply from the server, kept for getEntity; it holds whichever user's
	 * request finished last.
	 */
	private UserInfoEntity entity;

	/**
	 * Profile of the logged-in user, used to stamp avatar and name onto outgoing messages; may be
	 * null until getUserInfoDS replies.
	 */
	private UserInfoModel mSelfUserInfoModel;

	/**
	 * Partner's user id from the "assign_user_id" extra, -1 when absent; every request and
	 * database query in this screen is scoped by it.
	 */
	long uid;

	/**
	 * Set to false in initData and to true when a message fetch gets any reply, success or
	 * failure.
	 */
	boolean finishFlag;

	/**
	 * Whether the partner is on the block list. It decides which action the menu's block item
	 * performs and its label.
	 */
	boolean isBlackUser;

	/**
	 * Latch for the re-login redirect: each handler sets it to 1 before posting message 1000.
	 * Nothing resets it, so the redirect is posted at most once even if several requests fail at
	 * the same time.
	 */
	int flag = 0;

	Dialog mDealDialog;

	Handler mHandler;

	private String uName;

	/**
	 * Polling timer; created in onResume only when null and nulled in onStop, so each visible
	 * period has exactly one running timer.
	 */
	Timer timer;
	TimerTask timerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_chat);

		initData();
		initView();

		// Type 0 asks for a full refresh; the incremental type 1 is left to the timer.
		getPrivateMsgDS(uid, 0);
		getBlackListDS();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The null check stops a second timer from starting if onResume runs again without an
		// onStop in between.
		if (timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so it only posts a message; the
					// Handler was created on the main thread in onCreate, so the network call and
					// list updates run there.
					mHandler.sendEmptyMessage(HANDLER_TIMER_REQUEST_MSG);
				}
			};
			// First poll after 5000 ms, then every 5000 ms until onStop cancels it.
			timer.schedule(timerTask, 5000, 5000);
		}
	}

	protected void initData() {
		context = PrivateChatActivity.this;
		resources = getResources();
		uid = getIntent().getLongExtra("assign_user_id", -1);

		// getExtras() is dereferenced directly, so this screen must be started with a bundle of
		// extras; a missing user name only leaves uName null.
		uName = this.getIntent().getExtras()
				.getString("assign_user_uname");

		finishFlag = false;

		mHandler = new IncomingHandler(this);

		mUserInfoBiz = new UserInfoBiz(context);
		// Partner and self profiles are each loaded from the database first; a network fetch is
		// started only for the ones that are missing.
		mUserInfo = mUserInfoBiz.getUserInfoModelDB(uid);
		if (mUserInfo == null) {
			getUserInfoDS(uid);
		}

		long selfid = PreferencesUtils.getLastLoginUid(context);
		mSelfUserInfoModel = mUserInfoBiz.getUserInfoModelDB(selfid);
		if (mSelfUserInfoModel == null) {
			getUserInfoDS(selfid);
		}

		mMessageBiz = new MessageFragmentBiz(context);
		// Shows up to 12 stored messages immediately, before any server reply arrives.
		mPrivateMsgModels = mMessageBiz.getPrivateMsgDB(uid, 12);
		if (mPrivateMsgModels == null) {
			mPrivateMsgModels = new ArrayList<PrivateMsgModel>();
		}

		adapter = new PrivateMsgAdapter(PrivateChatActivity.this,
				mPrivateMsgModels);

		isBlackUser = mMessageBiz.isBlackUser(uid);

		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);

		// Registers this screen under TAG so that ExitActivity.exit() can close it during the
		// re-login flow.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG,
				PrivateChatActivity.this);

	}

	protected void initView() {

		// Title text is empty here and is filled in below from the partner's profile once the list
		// view is found.
		initActionBarForBothImageOptionAndTitle("", R.drawable.back_icon, -1,
				R.drawable.more, -1, new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						hideSoftInputView();
						setResult(RESULT_CODE);
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				}, new OnRightOptionClickListener() {

					@Override
					public void onClick() {
						onRightOptionClick();
					}
				});
		
		this.setHeaderTitleColor(Color.rgb(0, 0, 0));
		this.setHeaderLayout(Color.parseColor("#f2f2f2"));

		pullListView = (MyListView) this.findViewById(R.id.pull_list_view);

		if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getUsername())) {
			// Long names are cut to 8 characters plus an ellipsis: "abcdefghij" (10 chars) shows
			// as "abcdefgh…", while an 8-character name is shown whole.
			if (mUserInfo.getUsername().length() >= 9) {
				this.setHeaderTitle(mUserInfo.getUsername().substring(0, 8)
						+ "…");
			} else {
				this.setHeaderTitle(mUserInfo.getUsername());
			}
		}

		pullListView.setAdapter(adapter);
		// Jumps to the newest message; skipped on an empty list, where size() - 1 would be -1.
		if (mPrivateMsgModels.size() > 0) {
			pullListView.setSelection(mPrivateMsgModels.size() - 1);
		}

		pullListView.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Waits 1500 ms before HANDLER_PULL_TO_REFRESH closes the refresh header and
				// prepends older messages from the database.
				mHandler.sendEmptyMessageDelayed(HANDLER_PULL_TO_REFRESH, 1500);
			}
		});

		privateMsgEdit = (EditText) this.findViewById(R.id.text_msg_edit);
		privateMsgEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's Send action is consumed; other editor actions return false
				// and keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMsg();
					handled = true;
				}
				return handled;
			}
		});

		sendMsgBtn = (TextView) this.findViewById(R.id.text_msg_send);
		sendMsgBtn.setOnClickListener(this);
	}

	protected void sendMsg() {
		// Text is trimmed first, so input of only spaces counts as empty and is rejected with a
		// toast.
		String content = privateMsgEdit.getText().toString().trim();

		if (TextUtils.isEmpty(content)) {
			ToastUtils.showShort(context, "消息输入不能为空");
		} else {

			// The message is built with local values and state 0 so it can be shown at once,
			// before the server confirms it.
			PrivateMsgModel model = new PrivateMsgModel();
			model.setUid(uid);
			model.setMsgOriention(2);
			model.setType(0);
			model.setText(content);

			// Until the server replies, msgid and time both hold the local millisecond clock;
			// lastServerMsgid skips such messages by their state, so this value never becomes the
			// polling cursor.
			model.setMsgid(System.currentTimeMillis());
			model.setTime(System.currentTimeMillis());
			model.setState(0);

			model.setMsglocalreadflag(2);
			model.setMsgnetreadflag(2);

			// Avatar and name are filled only when the self profile has been loaded; otherwise the
			// message is stored without them.
			if (mSelfUserInfoModel != null) {
				model.setAvatar(mSelfUserInfoModel.getAvatar());
				model.setUname(mSelfUserInfoModel.getUsername());
			}

			// 将数据写入数据库
			mMessageBiz.insertPrivateMsgDB(model);

			// 将数据在前端显示
			mPrivateMsgModels.add(model);
			// The same model object stays in the list and is passed to sendPrivateTextMsg, so the
			// later state change there updates this row in place.
			adapter.notifyDataSetChanged();
			privateMsgEdit.setText(null);
			pullListView.setSelection(mPrivateMsgModels.size() - 1);

			sendPrivateTextMsg(model);

		}

	}

	/**
	 * Fetches one profile by id. The same method serves both the partner and the logged-in user,
	 * and the reply is told apart by the uid it carries.
	 */
	private void getUserInfoDS(final long userid) {
		if (HttpUtils.isNetworkAvailable(context)) {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = HttpUtils
						.getAsyncHttpClient(context);
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", userid);

				// Uses the client from HttpUtils, unlike the other requests in this class, which
				// each create a new AsyncHttpClient.
				client.post("https://app.chatservice.example/api/user/getuserinfo.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										entity = mUserInfoBiz
												.getUserInfoDS(new String(responseBody));
										// A null parse result dismisses the progress dialog if it
										// is showing and shows a failure toast.
										if (entity == null) {
											if (mDealDialog != null) {
												if (mDealDialog.isShowing()) {
													mDealDialog.dismiss();
												}
											}
											ToastUtils.showShort(context,
													"获取个人信息失败");
										} else {
											if (entity.getCode() == 0) {

												//获取到当前本地用户的信息
												if (entity.getUserInfoModel() != null && entity.getUserInfoModel().getUid() == PreferencesUtils.getLastLoginUid(context)) {
													mSelfUserInfoModel = entity.getUserInfoModel();
												}
												
												//获取到指定用户的信息
												if (entity.getUserInfoModel() != null && entity.getUserInfoModel().getUid() == uid && !TextUtils.isEmpty(entity.getUserInfoModel().getUsername())) {
													// Unlike initView, this title is not shortened to 8
													// characters.
													setHeaderTitle(entity.getUserInfoModel().getUsername());
												}
											}
										}
									} catch (BusinessException e) {
										e.printStackTrace();
									} catch (ReLoginException e) {
										e.printStackTrace();
										// isDestroyed() guards against posting the redirect after
										// the screen is gone.
										if (!isDestroyed() && flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}
						});
			} catch (ReLoginException e) {
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000)
							.sendToTarget();
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Type 0 replaces the list with the newest stored messages when the server reports any for
	 * this user; type 1 appends only messages newer than the last confirmed one. Both types then
	 * mark the conversation read.
	 */
	private void getPrivateMsgDS(final long userid, final int type) {
		if (HttpUtils.isNetworkAvailable(context)) {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", token);
				if (type == 1 && mPrivateMsgModels != null
						&& mPrivateMsgModels.size() > 0) {
					// Incremental polling starts just after the newest confirmed id: if the list
					// holds confirmed ids 10 and 15 followed by an unconfirmed local message,
					// lastServerMsgid() returns 15 and minid is 16.
					params.put("minid", lastServerMsgid() + 1);
				}
				params.put("limit", 12);

				client.post("https://app.chatservice.example/api/privacy_message.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								finishFlag = true;
								try {
									if (statusCode == 200) {
										PrivateMsgEntity entity = mMessageBiz
												.getPrivateMsgDS(new String(responseBody));

										if (entity != null
												&& entity.getCode() == 0) {
											// The reply is grouped by user id; only the group for
											// this conversation's partner is used.
											List<PrivateMsgModel> newPrivateMsgModels = entity
													.getPrivateSparseArray().get(
															userid);
											if (type == 0) {
												if (newPrivateMsgModels != null && newPrivateMsgModels.size() > 0) {
													//然后从数据库中读取出消息记录并更新到当前ListView全局变量中
													List<PrivateMsgModel> newMsgModels = mMessageBiz.getPrivateMsgDB(userid, 12);
													if (newMsgModels != null && newMsgModels.size() > 0) {
														mPrivateMsgModels.clear();
														mPrivateMsgModels.addAll(newMsgModels);
														adapter.notifyDataSetChanged();
														pullListView.setSelection(mPrivateMsgModels.size() - 1);
													}
												}
											} else if (type == 1) {
												if (newPrivateMsgModels != null
														&& newPrivateMsgModels
																.size() > 0) {
													// An empty list takes the whole batch as is, with no
													// id filtering.
													if (mPrivateMsgModels.size() == 0) {
														mPrivateMsgModels
																.addAll(newPrivateMsgModels);
														adapter.notifyDataSetChanged();
														pullListView
																.setSelection(mPrivateMsgModels
																		.size() - 1);
													} else {
														// lastServerMsgid() is evaluated again on each pass,
														// so its threshold moves up whenever an appended
														// model has state 2; a model with an id at or below
														// that threshold is skipped as already shown.
														for (PrivateMsgModel model : newPrivateMsgModels) {
															if (model
																	.getMsgid() > lastServerMsgid()) {
																mPrivateMsgModels
																		.add(model);
															}
														}
														adapter.notifyDataSetChanged();
														pullListView
																.setSelection(mPrivateMsgModels
																		.size() - 1);
													}
												}
											}

											// Runs only for a parsed reply with code 0, whether or
											// not it contained new messages.
											mMessageBiz
													.setPrivateMsgReadFlag(uid);
										}
										
										//根据最新消息id设置已读
										setPrivateMsgRead(entity.getLastmsgid());
									}
								} catch (BusinessException e) {
									e.printStackTrace();
								} catch (ReLoginException e) {
									if (!isDestroyed() && flag == 0) {
										flag = 1;
										mHandler.obtainMessage(1000)
												.sendToTarget();
									}
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// Marks the request finished on failure too; the list is left
								// unchanged and the next timer tick simply tries again.
								finishFlag = true;
							}
						});

			} catch (ReLoginException e) {
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000)
							.sendToTarget();
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * 最后一条服务器消息的id；发送中和发送失败的消息以本地时间为id，不算
	 */
	private long lastServerMsgid() {
		// Scans from the end because the list is ordered oldest first; returns 0 when nothing is
		// confirmed, for example on an empty list or one holding only pending messages.
		for (int i = mPrivateMsgModels.size() - 1; i >= 0; i--) {
			if (mPrivateMsgModels.get(i).getState() == 2) {
				return mPrivateMsgModels.get(i).getMsgid();
			}
		}
		return 0;
	}

	/**
	 * Fetches the block list and then re-reads the partner's block status from mMessageBiz; any
	 * failure leaves the value set in initData.
	 */
	protected void getBlackListDS() {
		if (HttpUtils.isNetworkAvailable(context)) {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", token);

				client.post("https://app.chatservice.example/api/user_disabled.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										UserBlackListEntity entity = mMessageBiz
												.getBlackListDS(new String(
														responseBody));
										if (entity != null
												&& entity.getCode() == 0) {
											// Uses the field uid rather than a parameter, since
											// this screen only tracks the current partner.
											isBlackUser = mMessageBiz
													.isBlackUser(uid);
										}
									} catch (BusinessException e) {
										e.printStackTrace();
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (!isDestroyed() && flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}
						});

			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * state 0 removes the partner from the block list and state 1 adds them, matching the menu
	 * toggle; on success both the field and the local database record are updated.
	 */
	protected void setUserBlack(final int state) {
		if (!HttpUtils.isNetworkAvailable(context)) {
			ToastUtils.showShort(context, "请检查你的网络连接情况");
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", uid);
				params.put("action", state);

				client.post("https://app.chatservice.example/api/set_user_disabled.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										SetUserBlackEntity entity = mMessageBiz
												.setUserBlackDS(new String(
														responseBody));

										if (entity.getCode() == 0) {
											if (state == 0) {
												isBlackUser = false;
												mMessageBiz.deleteBlackUser(uid);
											} else {
												isBlackUser = true;
												mMessageBiz.addBlackUser(uid);
											}
										}
									} catch (BusinessException e) {
										e.printStackTrace();
									} catch (ReLoginException e) {
										e.printStackTrace();
										if (!isDestroyed() && flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
									}
									// Dismissed after any 200 reply, whether parsing succeeded or
									// threw.
									if (mDealDialog.isShowing()) {
										mDealDialog.dismiss();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if (mDealDialog.isShowing()) {
									mDealDialog.dismiss();
								}
							}
						});

				// Shown after post() returns, since the request runs asynchronously and its reply
				// arrives on a later callback; the dialog cannot be cancelled by the user.
				mDealDialog.show();
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改私信未读状态
	 */
	public void setPrivateMsgRead(final long lastmsgid){
		//先更新本地数据库中的信息
		mMessageBiz.setPrivateMsgReadFlag(uid);
		
		//从服务器端更新数据
		if (HttpUtils.isNetworkAvailable(context)) {
			// The local read flag above is always updated; the server call is skipped with no
			// network, with an empty list, or when the reply carried no last message id (0).
			if (mPrivateMsgModels == null || mPrivateMsgModels.size() == 0) {
				return;
			} else {
				if (lastmsgid == 0) {
					return;
				}
			}
			
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("privacymsgid", lastmsgid);

				// The server reply is not inspected; marking read on the server is best effort.
				client.post("https://app.chatservice.example/api/set_message_readed.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}
						});

			} catch (ReLoginException e) {
				if (!isDestroyed() && flag == 0) {
					flag = 1;
					mHandler.obtainMessage(1000)
							.sendToTarget();
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发送文字私信
	 */
	private void sendPrivateTextMsg(final PrivateMsgModel model) {
		// With no network the message is marked failed at once without a request, so the user can
		// retry it from the list.
		if (!HttpUtils.isNetworkAvailable(context)) {
			// 更新数据库并设置前端显示为发送失败模式
			setPrivateMsgSendFailed(model);
			pullListView.setSelection(mPrivateMsgModels.size() - 1);
		} else {
			try {
				String token = PreferencesUtils.getToken(context);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("uid", uid);
				params.put("text", model.getText());

				client.post("https://app.chatservice.example/api/privacy_message_send.do", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								if (statusCode == 200) {
									try {
										SendPrivateMsgEntity entity = mMessageBiz
												.sendPrivateMsgDS(new String(
														responseBody));

										if (entity != null
												&& entity.getCode() == 0) {
											// On success the database row gets the server id and
											// time with state 2, and the conversation summary
											// points at the new id; the in-memory model is then
											// updated the same way so the list row matches.
											mMessageBiz
													.updatePrivateMsgStateDB(
															model,
															entity.getMsgid(),
															entity.getMsgTime(),
															2);
											mMessageBiz
													.updatePrivateSessionMsgDB(
															model.getUid(),
															entity.getMsgid());
											model.setMsgid(entity.getMsgid());
											model.setTime(entity.getMsgTime());
											model.setState(2);
											adapter.notifyDataSetChanged();
											pullListView
													.setSelection(mPrivateMsgModels
															.size() - 1);
										} else {
											// A reply with a non-zero code, or one that could not
											// be parsed, is treated the same as a failed send.
											setPrivateMsgSendFailed(model);
										}
									} catch (BusinessException e) {
										e.printStackTrace();
										setPrivateMsgSendFailed(model);
									} catch (ReLoginException e) {
										if (!isDestroyed() && flag == 0) {
											flag = 1;
											mHandler.obtainMessage(1000)
													.sendToTarget();
										}
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								// 更新数据库，设置为发送失败模式
								mMessageBiz.updatePrivateMsgStateDB(model,
										model.getMsgid(), model.getTime(),
										1);
								mMessageBiz.updatePrivateSessionMsgDB(
										model.getUid(), model.getMsgid());

								// 设置前端显示
								model.setState(1);
								adapter.notifyDataSetChanged();
								pullListView.setSelection(mPrivateMsgModels
										.size() - 1);
							}
						});

			} catch (ReLoginException e) {
				setPrivateMsgSendFailed(model);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置私信为发送失败状态
	 */
	private void setPrivateMsgSendFailed(PrivateMsgModel model) {
		// Writes state 1 to both the message row and the conversation summary, then changes the
		// shared model so the adapter redraws it as failed.
		mMessageBiz.updatePrivateMsgStateDB(model, model.getMsgid(),
				model.getTime(), 1);
		mMessageBiz.updatePrivateSessionMsgDB(model.getUid(),
				model.getMsgid());
		model.setState(1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重新发送私信未成功信息
	 */
	public void retryPrivateMsgDS(final PrivateMsgModel model) {
		// Only text messages (type 0) are resent, and only when a network is available; otherwise
		// the call does nothing and the message keeps its failed state.
		if (HttpUtils.isNetworkAvailable(context)) {
			if (model.getType() == 0) {
				try {
					String token = PreferencesUtils.getToken(context);
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("uid", uid);
					params.put("text", model.getText());

					client.post("https://app.chatservice.example/api/privacy_message_send.do",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									if (statusCode == 200) {
										// Logs the raw reply body at verbose level before parsing.
										Log.v(TAG, new String(responseBody));
										try {
											SendPrivateMsgEntity entity = mMessageBiz
													.sendPrivateMsgDS(new String(
															responseBody));

											if (entity != null
													&& entity.getCode() == 0) {
												mMessageBiz
														.updatePrivateMsgStateDB(
																model,
																entity.getMsgid(),
																entity.getMsgTime(),
																2);
												mMessageBiz
														.updatePrivateSessionMsgDB(
																model.getUid(),
																entity.getMsgid());
												// Changes the model taken from mPrivateMsgModels in
												// place, so the failed row turns into a sent one
												// without rebuilding the list.
												model.setMsgid(entity.getMsgid());
												model.setTime(entity
														.getMsgTime());
												model.setState(2);
												adapter.notifyDataSetChanged();
											}
										} catch (BusinessException e) {
											e.printStackTrace();
										} catch (ReLoginException e) {
											if (!isDestroyed() && flag == 0) {
												flag = 1;
												mHandler.obtainMessage(1000)
														.sendToTarget();
											}
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									// 更新数据库，设置为发送失败模式
									mMessageBiz
											.updatePrivateMsgStateDB(
													model,
													model.getMsgid(),
													model.getTime(),
													1);
									mMessageBiz.updatePrivateSessionMsgDB(
											model.getUid(), model.getMsgid());

									// 设置前端显示
									model.setState(1);
									adapter.notifyDataSetChanged();
								}
							});

				} catch (ReLoginException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 重新发送私信
	 * 
	 * @param position
	 */
	public void retrySendMessage(final int position) {
		// Only the upper bound is checked; position is expected to come from the adapter's own
		// rows.
		if (position <= mPrivateMsgModels.size() - 1) {
			View dialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_base_two_option, null);

			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.create();
			// AlertDialog installs its own layout the first time it is shown, so show() must come
			// before setContentView or the custom view would be replaced.
			alertDialog.show();

			TextView dialog_title = (TextView) dialogView
					.findViewById(R.id.dialog_title);
			TextView dialog_content = (TextView) dialogView
					.findViewById(R.id.dialog_content_tv);
			TextView dialog_left_option = (TextView) dialogView
					.findViewById(R.id.dialog_left_option);
			TextView dialog_right_option = (TextView) dialogView
					.findViewById(R.id.dialog_right_option);

			dialog_title.setText("提示");
			dialog_content.setText("确定要要重新发送吗？");
			dialog_left_option.setText("取消");
			dialog_right_option.setText("确定");

			alertDialog.setCanceledOnTouchOutside(false);

			alertDialog.setContentView(dialogView);

			dialog_right_option.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// The item is looked up again when the user confirms, by the position captured
					// when the dialog opened.
					retryPrivateMsgDS(mPrivateMsgModels.get(position));
				}
			});

			dialog_left_option.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 点击右侧图标
	 */
	protected void onRightOptionClick() {

		// Builds a bottom menu with four actions: open the partner's profile, toggle blocking,
		// report the partner, or cancel.
		View option_person_view = LayoutInflater.from(context).inflate(
				R.layout.dialog_private_msg_more, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.show();

		TextView visit_person_home_page = (TextView) option_person_view
				.findViewById(R.id.visit_person_home_page);
		TextView allow_person_chat = (TextView) option_person_view
				.findViewById(R.id.wether_allow_reveive_private_msg);
		TextView report_person = (TextView) option_person_view
				.findViewById(R.id.report_person);
		TextView report_cancel = (TextView) option_person_view
				.findViewById(R.id.report_cancel);

		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);

		alertDialog.setContentView(option_person_view);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		// Full screen width and a fixed 178 dp height, anchored to the bottom of the screen with
		// the menu animation.
		lp.width = display.getWidth();

		lp.height = PixelUtils.dp2px(178.0F, context);
		alertDialog.getWindow().setWindowAnimations(
				R.style.main_menu_animstyle);
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);

		visit_person_home_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("assign_user_id", uid);
				intent.putExtra("assign_user_uname", uName);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		allow_person_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The toggle action follows the current isBlackUser: a blocked partner is
				// unblocked (0), any other partner is blocked (1).
				if (isBlackUser) {
					setUserBlack(0);
				} else {
					setUserBlack(1);
				}
			}
		});

		report_person.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent mIntent = new Intent(context, ReportActivity.class);
				mIntent.putExtra("report_type", 2);
				mIntent.putExtra("report_id", uid);
				// Request code 1; onActivityResult reacts only to the result code.
				startActivityForResult(mIntent, 1);
			}
		});

		report_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The label shows the action the toggle will perform, the opposite of the current block
		// state.
		if (isBlackUser) {
			allow_person_chat.setText(resources
					.getString(R.string.allow_private_msg_send));
		} else {
			allow_person_chat.setText(this.resources
					.getString(R.string.unallow_private_msg_send));
		}
	}

	/**
	 * Pages older messages out of the database, using the local row id of the oldest shown item as
	 * the cursor, and prepends up to 12 of them; an empty list loads nothing.
	 */
	public void loadMoreMsg() {
		if (mPrivateMsgModels != null && mPrivateMsgModels.size() > 0) {
			List<PrivateMsgModel> models = mMessageBiz
					.getPrivateMsgDB(uid,
							mPrivateMsgModels.get(0).getId(),
							12);

			if (models != null && models.size() > 0) {
				// Inserted at index 0 so the list stays ordered oldest first; the scroll position
				// is not changed.
				mPrivateMsgModels.addAll(0, models);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping the timer here halts polling while the screen is hidden; nulling it lets
		// onResume create a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Same cleanup as onStop, for the case where onStop did not cancel the timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_msg_send:
			sendMsg();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, since this screen starts only the report screen for a
		// result.
		switch (resultCode) {
		case ReportActivity.COMMIT_REPORT_REASON_SUCCESS:
			ToastUtils.showShort(context, "举报成功");
			break;
		case ReportActivity.COMMIT_REPORT_REASON_FAILED:
			ToastUtils.showShort(context, "举报失败");
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the result before the default handling finishes the activity, matching the
			// toolbar back button.
			PrivateChatActivity.this.setResult(RESULT_CODE);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, and holding the activity only weakly, so messages still queued (such as the delayed
	 * refresh) do not keep a closed screen in memory; if the activity is gone, the message is
	 * ignored.
	 */
	static class IncomingHandler extends Handler {

		private WeakReference<PrivateChatActivity> activity;

		public IncomingHandler(PrivateChatActivity activity) {
			this.activity = new WeakReference<PrivateChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			PrivateChatActivity activity = this.activity.get();
			if (activity != null) {
				switch (msg.what) {
				case 1000:
					// 登录失效：清除本地数据并回到登录页
					if (!activity.isDestroyed()) {
						// Deletes the database of the last logged-in user and both stored login
						// keys, then closes all registered screens.
						DatabaseHelper.deleteDataBase(activity,
								PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity,
								"last_login_user_id");
						PreferencesUtils.removeKey(activity,
								"last_login_user_token");

						ExitActivity.getInstance().exit();

						// Opens the login options screen only if one is not already registered, so
						// two screens are not stacked.
						if (ExitActivity.getInstance().getMapActivtiy(
								"LoginOptionActivity") == null) {
							Intent intent = new Intent(activity,
									LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.slide_left_in,
									R.anim.slide_right_out);
						}
					}
					break;
				case HANDLER_PULL_TO_REFRESH:
					activity.pullListView.onRefreshComplete();
					activity.loadMoreMsg();
					break;
				case HANDLER_TIMER_REQUEST_MSG:
					// Timer ticks always run the incremental fetch (type 1) for the current
					// partner.
					activity.getPrivateMsgDS(activity.uid, 1);
					break;
				default:
					break;
				}
			}

		}
	}

	public UserInfoEntity getEntity() {
		return entity;
	}

	/**
	 * May return null until the self profile is loaded from the database or the server.
	 */
	public UserInfoModel getmSelfUserInfoModel() {
		return mSelfUserInfoModel;
	}
}
