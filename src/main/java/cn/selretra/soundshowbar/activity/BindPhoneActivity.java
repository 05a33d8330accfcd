/*
 * Screen for binding a phone number to the logged-in account, built on the forget-password layout
 * with its third-party login row hidden. The user first asks for a verification code (GetCodeDS).
 * When the server accepts the request, a 60-second countdown runs on the request button. The user
 * then submits the phone number and the six-character code together with the stored token
 * (BindPhoneDS). The HTTP callbacks report results as message codes to IncomingHandler, which
 * closes the progress dialog and turns each code into a toast, finishes the screen, or forces a
 * new login.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.InputField;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class BindPhoneActivity extends BaseActivity implements OnClickListener {
	
	protected static final String TAG = "BindPhoneActivity";
	
	private static final String ACTION_BAR_TITLE = "绑定手机号";

	/**
	 * Local message codes share the handler with server codes that are passed through unchanged
	 * (10001 and up) and with 1000 for re-login. Values added here must not collide with those.
	 */
	private static final int REQUEST_VERICODE_ERROR = 16;
	private static final int REQUEST_VERICODE_FINISH = 9;
	private static final int BIND_PHONE_ERROR = 50;
	private static final int BIND_PHONE_SUCCES = 56;
	
	private Context mContext;
	private MemberBiz mMemberBiz;
	private Button mBindPhoneBtn;
	private InputField mPhoneInputField;
	private InputField mVerificationCodeInputField;
	private Handler mHandler;
	private Dialog mDealDialog;
	private Button mRequestBtn;
	/**
	 * Seconds still shown on the request button. It counts down from 60 and is reset to 60 before
	 * each request and when the countdown ends.
	 */
	private int mCountdown = 60;
	/**
	 * A plain handler that runs only mCountdownRunnable. It is kept apart from mHandler so the
	 * countdown can be cancelled on its own.
	 */
	private Handler mCountdownhandler;
	
	private LinearLayout hideBorder;// 本页面中隐藏
	private ImageView hideWechatView;// 本页面中隐藏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with the forget-password screen. The views not used here are hidden
		// in initView.
		setContentView(R.layout.activity_forget_password);
		initVar();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so it can't update the views after the screen is
		// destroyed.
		mCountdownhandler.removeCallbacks(mCountdownRunnable);
		super.onDestroy();
	}
	
	private void initVar() {
		mContext = this;
		mMemberBiz = new MemberBiz(mContext);
		mCountdownhandler = new Handler();
		mHandler = new IncomingHandler(this);
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		// Registers this screen under TAG so that ExitActivity.exit() can finish it together with
		// the other registered screens.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
	}
	
	private void initView() {
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon, R.drawable.action_bar_back_selector, 
				new OnLeftOptionClickListener() {
					
			@Override
			public void onClick() {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
		setHeaderTitleColor(getResources().getColor(R.color.black));
		mPhoneInputField = (InputField) findViewById(R.id.include_request_code_phone_num_et);
		mVerificationCodeInputField = (InputField) findViewById(R.id.include_request_code_vericode_et);
		mBindPhoneBtn = (Button) findViewById(R.id.include_request_code_next_btn);
		mBindPhoneBtn.setOnClickListener(this);
		mRequestBtn = (Button) findViewById(R.id.request_check_code_btn);
		mRequestBtn.setOnClickListener(this);
		
		hideBorder = (LinearLayout) findViewById(R.id.register_option_third_login_type_ll);
		hideBorder.setVisibility(View.GONE);
		hideWechatView = (ImageView) findViewById(R.id.register_option_wechat_login_iv);
		hideWechatView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_request_code_next_btn:
			// BindPhoneDS declares ReLoginException, but here the exception is only printed.
			try {
				BindPhoneDS();
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
			break;
		case R.id.request_check_code_btn:
			GetCodeDS();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set to 1 the first time a bind request hits ReLoginException, so message 1000 (re-login) is
	 * sent at most once for each screen instance.
	 */
	int flag = 0;
	
	private void GetCodeDS() {
		hideSoftInputView();
		
		// Resets the countdown before each request, so that a successful response starts the count
		// from 60.
		mCountdown = 60;
		
		String phone = mPhoneInputField.getText();
		if(StringUtils.isNull(phone)) {
			ToastUtils.showShort(mContext, "请输入手机号码");
		} else if(!StringUtils.isPhoneNum(phone)) {
			ToastUtils.showShort(mContext, "当前手机号格式不正确");
		} else if(!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
		} else {
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
			
			RequestParams params = new RequestParams();
			params.put("action", "bind");
			params.put("phone", phone);
			
			// After 4 s this message reaches the handler, which closes the progress dialog on any
			// message. The dialog therefore closes even if no response has arrived; the case for
			// this code does nothing else.
			mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 4 * 1000);
			client.post("https://app.vendor.example/api/user/getvericode.do", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Only an HTTP 200 body is parsed. Any other status is reported as a failed
					// code request.
					if (arg0 == 200) {
						try {
							// The body bytes are decoded with the platform's default charset.
							BaseEntity baseEntity = mMemberBiz.getResponseBaseEntityDS(new String(arg2));
							// Code 0 means the code was sent. Posting the runnable runs its first
							// tick at once, so the button immediately shows 60s.
							if(baseEntity.getCode() == 0) {
								mRequestBtn.setEnabled(false);
								mCountdownhandler.post(mCountdownRunnable);
								ToastUtils.showShort(mContext, "已发送,请留意短信");
							} else if(baseEntity.getCode() == 99999) {
								if(mDealDialog != null){
									if(mDealDialog.isShowing()){
										mDealDialog.dismiss();
									}
								}
								ToastUtils.showShort(mContext, baseEntity.getMsg());
							} else {
								// Any other server code becomes the message what. The handler has
								// cases for 10001–10004, 10015 and 10016; an unknown code only
								// closes the dialog.
								mHandler.obtainMessage(baseEntity.getCode()).sendToTarget();
							}
						} catch (BusinessException e) {
							mHandler.obtainMessage(REQUEST_VERICODE_ERROR).sendToTarget();
							e.printStackTrace();
						} catch (ReLoginException e) {
							mHandler.obtainMessage(REQUEST_VERICODE_ERROR).sendToTarget();
							e.printStackTrace();
						}
					} else {
						mHandler.obtainMessage(REQUEST_VERICODE_ERROR).sendToTarget();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					mHandler.obtainMessage(REQUEST_VERICODE_ERROR).sendToTarget();
				}

			});
			
			if(!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		}
	}
	
	/**
	 * Checks run in order: phone empty, phone format, code empty, code length, network. For
	 * example, a five-character code such as "12345" stops at the length check with a format
	 * toast.
	 */
	private void BindPhoneDS() throws ReLoginException {
		hideSoftInputView();
		
		String phone = mPhoneInputField.getText();
		String verificationCode = mVerificationCodeInputField.getText();
		
		if(StringUtils.isNull(phone)) {
			ToastUtils.showShort(mContext, "请输入手机号码");
		} else if(!StringUtils.isPhoneNum(phone)) {
			ToastUtils.showShort(mContext, "当前手机号格式不正确");
		} else if(StringUtils.isNull(verificationCode)) {
			ToastUtils.showShort(mContext, "请输入验证码");
		} else if(verificationCode.length() != 6) {
			ToastUtils.showShort(mContext, "验证码格式不正确");
		} else if(!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
		} else {
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
			
			// The stored login token is sent with the request together with the phone number and
			// code.
			String token = PreferencesUtils.getToken(mContext);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("phone", phone);
			params.put("vericode", verificationCode);
			
			// After 1 s this message closes the progress dialog, whatever the state of the
			// request.
			mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1 * 1000);
			client.post("https://app.vendor.example/api/user/bindphone.do", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (arg0 == 200) {
						try {
							BaseEntity baseEntity = mMemberBiz.getResponseBaseEntityDS(new String(arg2));
							if(baseEntity.getCode() == 0) {
								// On success the handler finishes the screen.
								mHandler.obtainMessage(BIND_PHONE_SUCCES).sendToTarget();
							} else if(baseEntity.getCode() == 99999) {
								if(mDealDialog != null){
									if(mDealDialog.isShowing()){
										mDealDialog.dismiss();
									}
								}
								ToastUtils.showShort(mContext, baseEntity.getMsg());
							} else {
								mHandler.obtainMessage(baseEntity.getCode()).sendToTarget();
							}
						} catch (BusinessException e) {
							mHandler.obtainMessage(BIND_PHONE_ERROR).sendToTarget();
							e.printStackTrace();
						} catch (ReLoginException e) {
							// Re-login is only triggered while the screen is alive and only once,
							// because flag stays 1 after this.
							if(!isDestroyed()){
								if(flag == 0){
									flag  = 1;
									mHandler.obtainMessage(1000).sendToTarget();
								}
							}
							e.printStackTrace();
						}
					} else {
						mHandler.obtainMessage(BIND_PHONE_ERROR).sendToTarget();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					mHandler.obtainMessage(BIND_PHONE_ERROR).sendToTarget();
				}

			});
			
			if(!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	@Override
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	private Runnable mCountdownRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself before updating, so it ticks every second. Trace: the
			// first tick shows 60s and leaves 59; the 60th tick shows 1s and leaves 0; the next
			// tick removes the pending repost, resets the count to 60 and re-enables the button.
			mCountdownhandler.postDelayed(this, 1000);
			update();
		}

		public void update() {
			if (mCountdown > 0) {
				mRequestBtn.setEnabled(false);
				mRequestBtn.setText(String.valueOf(mCountdown) + "s后获取验证码");
				mCountdown--;
			} else {
				// This cancels the repost queued a moment earlier in run(), which stops the loop.
				mCountdownhandler.removeCallbacks(mCountdownRunnable);
				mCountdown = 60;
				mRequestBtn.setText("获取验证码");
				mDealDialog.dismiss();
				mRequestBtn.setEnabled(true);
			}
		}
	};
	
	/**
	 * A static class holding only a weak reference, so queued messages don't keep a finished
	 * activity in memory. Messages that arrive after the activity has been collected are ignored.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<BindPhoneActivity> mActivity;
		
		public IncomingHandler(BindPhoneActivity activity) {
			mActivity = new WeakReference<BindPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BindPhoneActivity activity = mActivity.get();
			if(activity != null) {
				// Every message, of any code, first closes the progress dialog.
				if(activity.mDealDialog != null) {
					if(activity.mDealDialog.isShowing()) {
						activity.mDealDialog.dismiss();
					}
				}
				switch (msg.what) {
				case 1000://需要重新登录
					// Forced re-login: this deletes the database of the last user, removes the
					// stored user id and token, finishes all registered screens, and opens the
					// login options screen only if it isn't already registered.
					if(!activity.isDestroyed()){
						DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity, "last_login_user_id");
						PreferencesUtils.removeKey(activity, "last_login_user_token");
						ExitActivity.getInstance().exit();
						if(ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null){
							Intent intent = new Intent(activity, LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				case REQUEST_VERICODE_ERROR:
					ToastUtils.showShort(activity, "发送手机验证码失败,请稍后再试");
					break;
				case REQUEST_VERICODE_FINISH:
					
					break;
				case BIND_PHONE_ERROR:
					ToastUtils.showShort(activity, "绑定手机号失败");
					break;
				case BIND_PHONE_SUCCES:
					activity.finish();
					break;
				case 10001://缺少请求参数
					Log.e(TAG, "缺少请求参数");
					ToastUtils.showShort(activity, "缺少请求参数");
					break;
				case 10002://token错误或者失效
					ToastUtils.showShort(activity, "token 错误或失效");
					break;
				case 10003://验证码错误
					// Clears the rejected code so the user can type a new one.
					activity.mVerificationCodeInputField.setText(null);
					ToastUtils.showShort(activity, "验证码错误,请重新输入");
					break;
				case 10004://手机号无效
					ToastUtils.showShort(activity, "无效的手机号码");
					break;
				case 10015://已绑定过此手机号
					ToastUtils.showShort(activity, "用户已经绑定过此手机号");
					break;
				case 10016://手机号已被他人绑定
					ToastUtils.showShort(activity, "手机号已被其他用户绑定");
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
