/*
 * Screen for writing and sending one private message to the user linked to a UGC item, with the
 * item's image shown and a shortened user name as the title. A send starts from the send button or
 * the keyboard's send action. It stores the message locally with state 0 and links it to the
 * session, then marks it failed (state 1) when offline or posts it to the server. The network
 * callbacks either store the server's id and time with state 2 or mark the message failed, then
 * pass a code to the handler. On the main thread the handler shows toasts, closes the progress
 * dialog, finishes on success or clears login data.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MessageFragmentBiz;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.PrivateMsgModel;
import cn.selretra.soundshowbar.entity.SendPrivateMsgEntity;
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

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 针对UGC的私信发送界面
 */
public class UGCPrivateChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key under which this screen registers with ExitActivity, and the log tag used by the
	 * handler.
	 */
	public static final String TAG = "UGCUGCPrivateChatActivity";
	Context context;

	/** 私信ugc ID */
	public static final String UGC_ID = "ugcid";

	/** 私信具体user ID */
	public static final String USER_ID = "uid";

	/** 私信具体userName */
	public static final String USER_NAME = "uname";

	/** UGC的图片url */
	public static final String UGC_IMGURL = "ugc_imgurl";

	/** intent,ugcid */
	long ugcid;

	/** intent,userid */
	long userid;

	/** intent,用户名 */
	String ugcSendName;

	/** intent,img内容 */
	String imgUrl;

	public static final int CODE_UGC_SEND_MSG_SUCCESS = 86;
	/**
	 * What-code of the delayed dialog-closing message; it must not clash with the server codes (0,
	 * 1000, 1004, 10001, 10002, 99999) that share the handler's switch.
	 */
	private static final int CODE_UGC_SEND_MSG_PROGRESS = 104;

	UserInfoBiz userInfoBiz;

	MessageFragmentBiz mMessageBiz;

	UGCDataBiz ugcDataBiz;

	Resources resources;

	Dialog mDealDialog;

	ImageLoader mImageLoader;

	DisplayImageOptions ugcDefault;

	/** 接受消息handle */
	private Handler mHandler;

	/** 输入私信 */
	EditText msgEditText;

	/** 发送按钮view */
	TextView msgSendView;

	/** UGC图片view */
	ImageView ugcImageView;

	/** 输入私信字数提示 */
	private TextView editReportReasonTextNum;

	/**
	 * initData must run before initView, which reads ugcSendName, mImageLoader and ugcDefault.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ugc_private_chat);
		initData();
		initView();
	}

	/**
	 * data 初始化
	 */
	protected void initData() {
		context = this;
		resources = getResources();
		ugcDataBiz = new UGCDataBiz(context);
		userInfoBiz = new UserInfoBiz(context);
		mMessageBiz = new MessageFragmentBiz(context);
		// Long.MIN_VALUE marks a missing id; the name lookup below checks for it.
		Intent intent = getIntent();
		/** ugc ID */
		ugcid = intent.getLongExtra(UGC_ID, Long.MIN_VALUE);
		/** user id */
		userid = intent.getLongExtra(USER_ID, Long.MIN_VALUE);

		ugcSendName = intent.getStringExtra(USER_NAME);
		// When the extra is absent imgUrl stays null, and the image options show the default
		// drawable for an empty uri.
		if (intent.getExtras().containsKey(UGC_IMGURL)) {
			imgUrl = intent.getStringExtra(UGC_IMGURL);
		}

		// Falls back to the locally stored name only when a user id was passed.
		if (ugcSendName == null && userid != Long.MIN_VALUE) {
			ugcSendName = userInfoBiz.getUserNameDB(userid);
		}

		if (null != ugcSendName) {
			// Names longer than 6 chars become 5 chars plus an ellipsis, so "ABCDEFGHI" turns into
			// "ABCDE…"; a name of exactly 6 chars is kept.
			if (ugcSendName.length() > 6) {
				ugcSendName = ugcSendName.substring(0, 5) + "…";
			}
		} else {
			ugcSendName = "";
		}
		mImageLoader = ImageLoader.getInstance();
		ugcDefault = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultugc).showImageForEmptyUri(R.drawable.defaultugc)
				.showImageOnFail(R.drawable.defaultugc).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The dialog cannot be cancelled by the user; only the send callbacks or the delayed
		// progress message dismiss it.
		mDealDialog = new CustomProgressDialog(context);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		mHandler = new InComingHandler(this);
		// Registration lets ExitActivity.exit() in the re-login branch close this screen too.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}

	/**
	 * view 初始化
	 */
	protected void initView() {
		// Back hides the keyboard and returns result 1, the same result the success path sets.
		initActionBarForLeftImageOptionAndTitle(ugcSendName, R.drawable.back_icon, -1,
				new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						hideSoftInputView();
						setResult(1);
						finish();
					}
				});
		setHeaderTitleColor(Color.rgb(0, 0, 0));
		ugcImageView = (ImageView) findViewById(R.id.ugc_chat_img);
		msgEditText = (EditText) findViewById(R.id.input_private_chat_msg);
		msgSendView = (TextView) findViewById(R.id.ugc_private_chat_msg_send);
		mImageLoader.displayImage(imgUrl, ugcImageView, ugcDefault);
		msgSendView.setOnClickListener(this);

		editReportReasonTextNum = (TextView) this.findViewById(R.id.input_report_reason_text_num);

		msgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME send action is consumed; returning false leaves other actions to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					hideSoftInputView();
					sendPrivateMsgDS();
					handled = true;
				}
				return handled;
			}
		});

		msgEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the raw length, e.g. "15/120"; the 120 limit is not checked in this class.
				editReportReasonTextNum.setText(msgEditText.getText().length() + "/120");
			}
		});
	}

	/**
	 * 发送私信
	 */
	public void sendPrivateMsgDS() {
		// Content is trimmed, so input of only spaces counts as empty and is refused.
		String content = msgEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showShort(context, "消息输入不能为空");
		} else {
			// State starts at 0; setPrivateMsgSendFailed later sets 1 and a server-confirmed send
			// sets 2.
			final PrivateMsgModel model = new PrivateMsgModel();
			model.setUid(userid);
			model.setMsgOriention(2);
			model.setType(0);
			model.setText(content);
			model.setTime(System.currentTimeMillis());
			// The local msgid is the current time in ms; on success it is replaced by the server's
			// id.
			model.setMsgid(System.currentTimeMillis());
			model.setState(0);
			model.setMsglocalreadflag(2);
			model.setMsgnetreadflag(2);
			// The message is saved and linked to the session before the network check, so it
			// appears in history even if the send fails.
			mMessageBiz.insertPrivateMsgDB(model);
			mMessageBiz.updatePrivateSessionMsgDB(userid, model.getMsgid());
			// 判断网络
			if (!HttpUtils.isNetworkAvailable(context)) {
				ToastUtils.showShort(context, "发送失败，请检查网络连接情况……");
				mMessageBiz.updatePrivateMsgStateDB(model, model.getMsgid(), model.getTime(), 1);
			} else {
				try {
					String token = PreferencesUtils.getToken(context);
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient(context);
					RequestParams params = new RequestParams();
					params.put("token", token);
					params.put("uid", userid);
					params.put("text", content);

					// Queued before the post so the dialog closes after 5 s even if no response
					// has come yet.
					mHandler.sendEmptyMessageDelayed(CODE_UGC_SEND_MSG_PROGRESS, 5 * 1000);
					client.post("https://app.chatservice.example/api/privacy_message_send.do", params,
							new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (mDealDialog.isShowing()) {
								mDealDialog.dismiss();
							}
							// Only status 200 is parsed; any other success status is treated as
							// failure with code 99999.
							if (statusCode == 200) {
								try {
									SendPrivateMsgEntity result = mMessageBiz.sendPrivateMsgDS(new String(
											responseBody));
									// Success needs a parsed result with code 0; the stored row
									// then takes the server's msgid and msgTime.
									if (null != result && 0 == result.getCode()) {
										mMessageBiz.updatePrivateMsgStateDB(model, result.getMsgid(),
												result.getMsgTime(), 2);
										mMessageBiz.updatePrivateSessionMsgDB(model.getUid(), result.getMsgid());
									} else {
										setPrivateMsgSendFailed(model);
									}
									// The server code becomes the handler's what-value, so 10001
									// or 10002 reach their own cases and unknown codes hit
									// default.
									mHandler.obtainMessage(result.getCode()).sendToTarget();
								} catch (BusinessException e) {
									setPrivateMsgSendFailed(model);
									mHandler.obtainMessage(1004).sendToTarget();
									e.printStackTrace();
								} catch (ReLoginException e) {
									setPrivateMsgSendFailed(model);
									mHandler.obtainMessage(1000).sendToTarget();
									e.printStackTrace();
								}
							} else {
								setPrivateMsgSendFailed(model);
								mHandler.obtainMessage(99999).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							setPrivateMsgSendFailed(model);
							mHandler.obtainMessage(99999).sendToTarget();
						}
					});

					// The dialog is shown after the post has been queued, and the response arrives
					// asynchronously.
					if (null != mDealDialog && !mDealDialog.isShowing()) {
						mDealDialog.show();
					}
				} catch (ReLoginException e) {
					mHandler.obtainMessage(1000).sendToTarget();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInputView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ugc_private_chat_msg_send:
			sendPrivateMsgDS();
			break;
		default:
			break;
		}

	}

	/**
	 * 错误信息提示语
	 */
	/**
	 * 设置私信为发送失败状态
	 */
	private void setPrivateMsgSendFailed(PrivateMsgModel model) {
		// Keeps the local id and time, sets state 1, and relinks the session so it points to this
		// message.
		mMessageBiz.updatePrivateMsgStateDB(model, model.getMsgid(), model.getTime(), 1);
		mMessageBiz.updatePrivateSessionMsgDB(model.getUid(), model.getMsgid());
	}

	/**
	 * One toast shared by every error code in the handler.
	 */
	private void showErrorPrompt() {
		ToastUtils.showShort(context, "发送失败");
	}

	/**
	 * 消息处理Handler
	 */
	class InComingHandler extends Handler {
		/**
		 * Weak reference, so a pending message such as the 5 s delayed one does nothing once the
		 * activity has been collected.
		 */
		private WeakReference<UGCPrivateChatActivity> mActivity;

		public InComingHandler(UGCPrivateChatActivity activity) {
			mActivity = new WeakReference<UGCPrivateChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final UGCPrivateChatActivity activity = mActivity.get();
			if (null != activity) {
				switch (msg.what) {
				// Only closes the dialog; the request itself keeps running and its callback still
				// updates the stored message.
				case CODE_UGC_SEND_MSG_PROGRESS:// 超时后关闭进度框
					if (activity.mDealDialog.isShowing()) {
						activity.mDealDialog.dismiss();
					}
					break;
				case 0:// 发送成功
					if (activity.mDealDialog.isShowing()) {
						activity.mDealDialog.dismiss();
					}
					ToastUtils.showShort(activity, "发送成功");
					// Result 1 matches the back button's result.
					activity.setResult(1);
					finish();
					break;

				case 1000:// 重新登陆
					// Deletes the database of the last logged-in user, removes the stored uid and
					// token, closes every registered activity, and opens the login screen only if
					// none is registered.
					if (!activity.isDestroyed()) {
						DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity, "last_login_user_id");
						PreferencesUtils.removeKey(activity, "last_login_user_token");
						ExitActivity.getInstance().exit();
						if (null == ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity")) {
							// 跳转到登录界面
							Intent intent = new Intent(activity, LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;

				case 1004:
					Log.e(TAG, "业务错误消息");
					activity.showErrorPrompt();

					break;

				// 10001 and 10002 arrive only as server codes forwarded from the success callback.
				case 10001:
					Log.e(TAG, "缺少请求参数");
					activity.showErrorPrompt();
					break;

				case 10002:
					Log.e(TAG, "需要重新登录,token 错误或失效");
					activity.showErrorPrompt();
					break;

				case 99999:
					Log.e(TAG, "其他异常");
					activity.showErrorPrompt();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

}
