/*
 * Runs a two-step phone rebinding flow on one screen. First the user proves they own the current
 * number, passed in the "phone" extra, with an SMS code. Then they enter a new number and a fresh
 * code to bind it. The currentState field decides what the shared "next" and "request code"
 * buttons do, and onVericodeSuccess and onRequestCodeView switch the visible widgets between the
 * steps. Each network reply is posted to IncomingHandler, which closes the progress dialog and
 * then shows a toast, moves to the next step, finishes or logs the user out, while a countdown
 * runnable holds the request button off for about a minute after each sent code.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.VeriCodeEntity;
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

/**
 * 更换手机号界面
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{

	private final static String TAG = "ChangePwdActivity";
	private final static String ACTION_BAR_TITLE = "验证手机号";
	/**
	 * Message codes handled by IncomingHandler; server error codes are also sent as message what
	 * values, so these share one number space with them.
	 */
	private final static int CHANGE_PHONE_ERROR = 50;
	private final static int CHANGE_PHONE_SUCCES = 56;
	private final static int REQUEST_VERICODE_ERROR = 16;
	/**
	 * Has no case in the handler; its only effect is the dialog dismissal that every message
	 * performs, so it works as a timed close of the progress dialog.
	 */
	private final static int REQUEST_VERICODE_FINISH = 9;
	private final static int VALIDATE_CODE_SUCCESS = 40;
	private Context mContext;
	private MemberBiz mMemberBiz;
	private Button mRequestCodeNextBtn;
	private View mRequestVericodeView;
	private LinearLayout validatePhonePrompt;
	private InputField mChangePhoneField, mVerificationCodeInputField;
	private final static String ACTION_CHANGE_PHONE_BAR_TITLE = "更换手机号";
	private Dialog mDealDialog;// 处理过程提示dialog
	private Handler mHandler;
	private Animation mAnimLeftOut, mAnimRightIn, mAnimLeftIn, mAnimRightOut;
	/**
	 * Values for currentState: 0 while checking the current number, 1 while entering and binding
	 * the new one.
	 */
	private int STATE_VALIDATE_PHONE = 0, STATE_CHANGE_PHONE = 1;
	private int currentState;
	private TextView mCurrentPhonePromptTv, mCurrentPhoneTv;
	private Button mRequestBtn;
	private InputMethodManager manager;
	private String phone;
	private Bundle bundle;
	/**
	 * Holds the last code-check reply; ChangePhoneDS reads its rand code, and step 1 is reached
	 * only after a reply with code 0 has been stored here.
	 */
	private VeriCodeEntity veriCodeEntity;
	private Handler mCountdownhandler;
	/**
	 * Seconds left before another code may be requested; set back to 60 whenever a request starts
	 * or the countdown ends.
	 */
	private int mCountdown = 60;
	/**
	 * Reposts itself every 1000 ms before updating, so the button label runs 60s, 59s down to 1s;
	 * the tick that finds mCountdown at 0 restores the label and re-enables the button, about 61
	 * seconds after the first run.
	 */
	private Runnable mCountdownRunnable = new Runnable() {
		public void run() {
			mCountdownhandler.postDelayed(this, 1000);
			update();
		}

		public void update() {
			if (mCountdown > 0) {
				mRequestBtn.setEnabled(false);
				mRequestBtn.setText(mCountdown + "s后获取验证码");
				mCountdown--;
			} else {
				// Also drops the post made at the start of this same run, which is what stops the
				// loop.
				mCountdownhandler.removeCallbacks(mCountdownRunnable);
				mCountdown = 60;
				mRequestBtn.setText("获取验证码");
				mDealDialog.dismiss();
				mRequestBtn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		this.initVar();
		this.initView();
	}

	private void initVar() {
		this.mContext = this;
		this.mMemberBiz = new MemberBiz(mContext);
		this.mCountdownhandler = new Handler();
		// Created on the main thread in onCreate, so every reply message is handled on the UI
		// thread.
		this.mHandler = new IncomingHandler(this);
		this.mDealDialog = new CustomProgressDialog(mContext);
		// The user cannot dismiss the dialog; it is closed from code when a handler message
		// arrives, when the countdown ends, or on the 99999 check reply.
		this.mDealDialog.setCancelable(false);
		this.mDealDialog.setCanceledOnTouchOutside(false);

		this.mAnimLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		this.mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		this.mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		this.mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		this.currentState = STATE_VALIDATE_PHONE;
		if (getIntent() != null){
			bundle = getIntent().getExtras();
			if (bundle != null && bundle.getString("phone") != null){
				phone = bundle.getString("phone");
			}
		}
		// Registers this screen with ExitActivity under the key "ChangePwdActivity"; the forced
		// re-login path in IncomingHandler calls that registry's exit().
		ExitActivity.getInstance().addMapActivityInMapActivity("ChangePwdActivity", this);
	}

	private void initView() {
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon,
				R.drawable.action_bar_back_selector, new OnLeftOptionClickListener() {
					@Override
					public void onClick() {
						// In step 1 the back option stops any running countdown and returns to
						// step 0 instead of closing; onKeyDown does the same for the hardware back
						// key.
						if (currentState == STATE_CHANGE_PHONE){
							mCountdownhandler.removeCallbacks(mCountdownRunnable);
							onRequestCodeView();
						}else{
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
				});
		this.setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
		this.setHeaderTitleColor(getResources().getColor(R.color.black));
		this.mRequestVericodeView = findViewById(R.id.include_validate_phone_part);
		this.mCurrentPhonePromptTv = (TextView)findViewById(R.id.validate_current_phone_str);
		this.mCurrentPhoneTv = (TextView)findViewById(R.id.validate_current_phone_tv);
		this.mVerificationCodeInputField = (InputField)findViewById(R.id.include_validate_vericode_et);
		this.mRequestCodeNextBtn = (Button)findViewById(R.id.include_validate_phone_code_next_btn);
		this.mRequestBtn = (Button)findViewById(R.id.request_validate_phone_code_btn);
		this.mRequestCodeNextBtn.setOnClickListener(this);
		this.mRequestBtn.setOnClickListener(this);
		if (phone != null){
			mCurrentPhonePromptTv.setText(phone);
			mCurrentPhoneTv.setText(phone);
		}
		this.validatePhonePrompt = (LinearLayout)findViewById(R.id.validate_phone_prompt_view);
		this.mChangePhoneField = (InputField)findViewById(R.id.validate_change_phone_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same next button checks the code in step 0 and binds the new number in step 1.
		case R.id.include_validate_phone_code_next_btn:
			if (currentState == STATE_VALIDATE_PHONE)
				this.CheckVeriCodeDS();
			else
				try {
					this.ChangePhoneDS();
				} catch (ReLoginException e) {
					e.printStackTrace();
				}
			break;
		case R.id.request_validate_phone_code_btn:
			this.GetCodeDS();
			break;
		default:
			break;
		}
	}

	//点击非输入框区域，输入法界面隐藏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view consumed, so a tap on a blank area
		// closes the keyboard while either input field has focus.
		if (this.mVerificationCodeInputField.hasFocus() || this.mChangePhoneField.hasFocus()){
			this.hideSoftInputView();
		}
		return super.onTouchEvent(event);
	}

	/** 获取验证码 **/
	private void GetCodeDS() {
		hideSoftInputView();
		// Reset so that a new send always counts down from 60 seconds.
		mCountdown = 60;
		// In step 1 the code goes to the typed number, so that number is validated first; step 0
		// uses the number from the intent extra without checking it.
		if (currentState == STATE_CHANGE_PHONE){// 输入框状态，需要输入手机号码
			String inputPhone = this.mChangePhoneField.getText();
			if (StringUtils.isNull(inputPhone)) {
				ToastUtils.showShort(mContext, "请输入手机号码");
				return;
			}
			if (!StringUtils.isPhoneNum(inputPhone)) {
				ToastUtils.showShort(mContext, "当前手机号格式不正确");
				return;
			}
		}
		if (!HttpUtils.isNetworkAvailable(mContext))
			ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
		else {
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
			RequestParams params = new RequestParams();
			// Both steps send the "bind" action; only the phone value differs.
			params.put("action", "bind");
			if (currentState == STATE_CHANGE_PHONE)
				params.put("phone", mChangePhoneField.getText());
			else	
				params.put("phone", phone);
			// Whatever the reply, this message closes the progress dialog after 4 seconds; a reply
			// that arrives later still shows its own toast.
			mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 4000);
			client.post("https://app.voicebar.example/api/user/getvericode.do", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (arg0 == 200) {
						try {
							BaseEntity baseEntity = mMemberBiz.getResponseBaseEntityDS(new String(arg2));
							if (baseEntity.getCode() == 0) {
								mRequestBtn.setEnabled(false);
								// Success disables the button and starts the 60-second countdown;
								// the countdown's final tick also dismisses the progress dialog.
								mCountdownhandler.post(mCountdownRunnable);// 发送验证码倒计时开始
								ToastUtils.showShort(mContext, "已发送,请留意短信");
							} else {
								// A non-zero server code becomes the message what, so a code such
								// as 10004 shows its matching toast, and an unknown code only
								// closes the dialog.
								mHandler.obtainMessage(baseEntity.getCode()).sendToTarget();//错误码统一处理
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
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					mHandler.obtainMessage(REQUEST_VERICODE_ERROR).sendToTarget();
				}
			});
			// Shown after the request is queued; the delayed message above makes sure it closes
			// even if no reply comes.
			if (!mDealDialog.isShowing())
				mDealDialog.show();
		}
	}

	/**验证码验证**/
	private void CheckVeriCodeDS(){
		hideSoftInputView();
		if (currentState == STATE_CHANGE_PHONE){// 输入框状态，需要输入手机号码
			String inputPhone = this.mChangePhoneField.getText();
			if (StringUtils.isNull(inputPhone)) {
				ToastUtils.showShort(mContext, "请输入手机号码");
				return;
			}
			if (!StringUtils.isPhoneNum(inputPhone)) {
				ToastUtils.showShort(mContext, "当前手机号格式不正确");
				return;
			}
		}
		// The code must be exactly 6 characters, so "12345" is rejected here before any request is
		// made.
		String verificationCode = mVerificationCodeInputField.getText();
		if (StringUtils.isNull(verificationCode))
			ToastUtils.showShort(mContext, "请输入验证码");
		else
			if (verificationCode.length() != 6)
				ToastUtils.showShort(mContext, "验证码格式不正确");
			else
				if (!HttpUtils.isNetworkAvailable(mContext))
					ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
				else {
					AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
					RequestParams params = new RequestParams();
					if (currentState == STATE_CHANGE_PHONE)
						params.put("account", mChangePhoneField.getText());	
					else
						params.put("account", phone);	
					params.put("vericode", verificationCode);
					// Timed close of the progress dialog after 1 second, shorter than the 4
					// seconds used when sending a code.
					mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1000);
					client.post("https://app.voicebar.example/api/user/checkvericode.do", params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							if (arg0 == 200) {
								try {
									veriCodeEntity = mMemberBiz.checkVeriCodeDs(new String(arg2));
									if (veriCodeEntity != null){
										// Only a code-0 reply in step 0 moves to step 1, through
										// VALIDATE_CODE_SUCCESS; code 99999 shows the server's own
										// message, and any other code goes to the handler.
										if (currentState == STATE_VALIDATE_PHONE && veriCodeEntity.getCode() == 0){//验证码正确
											mHandler.obtainMessage(VALIDATE_CODE_SUCCESS).sendToTarget();
										}else{
											// The dialog is closed here because this branch sends
											// no handler message; the timed close may already have
											// run.
											if (veriCodeEntity.getCode() == 99999){
												if (mDealDialog != null && mDealDialog.isShowing())
													mDealDialog.dismiss();
												ToastUtils.showShort(mContext, veriCodeEntity.getMsg());
											}else
												mHandler.obtainMessage(veriCodeEntity.getCode()).sendToTarget();
										}
									}else
										ToastUtils.showShort(mContext, "验证失败,请稍后再试");
								} catch (BusinessException e) {
									ToastUtils.showShort(mContext, "验证失败,请稍后再试");
									e.printStackTrace();
								} catch (ReLoginException e) {
									ToastUtils.showShort(mContext, "验证失败,请稍后再试");
									e.printStackTrace();
								}
							} else {
								ToastUtils.showShort(mContext, "验证失败,请稍后再试");
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							ToastUtils.showShort(mContext, "验证失败,请稍后再试");
						}
					});
					if (!mDealDialog.isShowing())
						mDealDialog.show();
				}
	}


	/** 更换手机号 **/
	private void ChangePhoneDS() throws ReLoginException {
		hideSoftInputView();
		// This local phone hides the field that holds the current number, so the request sends the
		// newly typed number.
		String phone = mChangePhoneField.getText();
		String verificationCode = mVerificationCodeInputField.getText();
		if (StringUtils.isNull(phone))
			ToastUtils.showShort(mContext, "请输入手机号码");
		else
			if (!StringUtils.isPhoneNum(phone))
				ToastUtils.showShort(mContext, "当前手机号格式不正确");
			else
				if (StringUtils.isNull(verificationCode))
					ToastUtils.showShort(mContext, "请输入验证码");
				else
					if (verificationCode.length() != 6)
						ToastUtils.showShort(mContext, "验证码格式不正确");
					else
						if (!HttpUtils.isNetworkAvailable(mContext))
							ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
						else {
							AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
							String token = PreferencesUtils.getToken(mContext);
							RequestParams params = new RequestParams();
							params.put("token", token);
							params.put("phone", phone);
							params.put("vericode", verificationCode);
							// randcode comes from the earlier successful check stored in
							// veriCodeEntity, which ties the bind request to that check.
							params.put("randcode", veriCodeEntity.getRandCode());
							mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1000);
							client.post("https://app.voicebar.example/api/user/bindphone.do", params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
									if (arg0 == 200) {
										try {
											BaseEntity baseEntity = mMemberBiz.getResponseBaseEntityDS(new String(arg2));
											if (baseEntity.getCode() == 0) {
												mHandler.obtainMessage(CHANGE_PHONE_SUCCES).sendToTarget();
											} else {
												mHandler.obtainMessage(baseEntity.getCode()).sendToTarget();
											}
										} catch (BusinessException e) {
											mHandler.obtainMessage(CHANGE_PHONE_ERROR).sendToTarget();
											e.printStackTrace();
										} catch (ReLoginException e) {
											e.printStackTrace();
											// flag makes the forced logout message 1000 go out at
											// most once per screen instance, even if several
											// requests fail with ReLoginException.
											if (!isDestroyed()){
												if (flag == 0){
													flag = 1;
													mHandler.obtainMessage(1000).sendToTarget();
												}
											}
										}
									} else {
										mHandler.obtainMessage(CHANGE_PHONE_ERROR).sendToTarget();
									}
								}

								@Override
								public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
									mHandler.obtainMessage(CHANGE_PHONE_ERROR).sendToTarget();
								}
							});
							if (!mDealDialog.isShowing()) {
								mDealDialog.show();
							}
						}
	}

	/**
	 * Switches the shared layout to step 1: hides the current-number prompt, shows the new-number
	 * field, clears both inputs and stops any countdown so a code for the new number can be
	 * requested at once.
	 */
	public void onVericodeSuccess(){
		this.validatePhonePrompt.setVisibility(View.GONE);
		this.mCurrentPhoneTv.setVisibility(View.GONE);
		this.mChangePhoneField.setVisibility(View.VISIBLE);
		mRequestVericodeView.startAnimation(mAnimLeftOut);
		mRequestVericodeView.startAnimation(mAnimRightIn);
		this.setHeaderTitle(ACTION_CHANGE_PHONE_BAR_TITLE);
		mCountdownhandler.removeCallbacks(mCountdownRunnable);
		mRequestBtn.setEnabled(true);
		mRequestBtn.setText(R.string.check_verson_code_strs);
		mChangePhoneField.setText(null);
		mVerificationCodeInputField.setText(null);
		currentState = STATE_CHANGE_PHONE;	
	}

	/**
	 * Reverses onVericodeSuccess and reloads the two animations on each call; the code field is
	 * cleared, but the hidden new-number field keeps its text.
	 */
	public void onRequestCodeView(){
		mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		this.validatePhonePrompt.setVisibility(View.VISIBLE);
		this.mCurrentPhoneTv.setVisibility(View.VISIBLE);
		this.mChangePhoneField.setVisibility(View.GONE);
		mRequestVericodeView.startAnimation(mAnimRightOut);
		mRequestVericodeView.startAnimation(mAnimLeftIn);
		this.setHeaderTitle(ACTION_BAR_TITLE);
		mVerificationCodeInputField.setText(null);
		currentState = STATE_VALIDATE_PHONE;
		mRequestBtn.setEnabled(true);
		mRequestBtn.setText(R.string.check_verson_code_strs);
	}

	@Override
	public void hideSoftInputView() {
		if (manager == null)
			manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Asks the input method to hide only when the window's soft input mode is not already
		// hidden and a view has focus, because hideSoftInputFromWindow needs that view's window
		// token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {    //隐藏窗口当前的软键盘的显示   
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}    //如果输入法不在窗口上面,已经隐藏,不影响
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer posts or updates the button after the screen is
		// destroyed.
		mCountdownhandler.removeCallbacks(mCountdownRunnable);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (currentState == STATE_CHANGE_PHONE){
				mCountdownhandler.removeCallbacks(mCountdownRunnable);
				onRequestCodeView();
			}else{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}

		// Returns true for every back press, so the default back handling never also finishes the
		// screen; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Static and holding only a WeakReference, so queued messages such as the delayed dismissals
	 * don't keep a closed activity alive; once the activity is collected, messages are ignored.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<ChangePhoneActivity> mActivity;
		public IncomingHandler(ChangePhoneActivity mActivity)
		{
			this.mActivity = new WeakReference<ChangePhoneActivity>(mActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			ChangePhoneActivity activity = mActivity.get();
			if (activity != null){
				// Every message closes the progress dialog first, so any reply or timed message
				// ends the wait.
				if (activity.mDealDialog != null && activity.mDealDialog.isShowing())
					activity.mDealDialog.dismiss();
				switch (msg.what) {
				// Forced re-login: deletes the local database of the last user, removes the stored
				// user id and token, calls exit on the registry and opens LoginOptionActivity
				// unless one is already registered.
				case 1000:
					if (!activity.isDestroyed()){
						DatabaseHelper.deleteDataBase(activity, PreferencesUtils.getLastLoginUid(activity));
						PreferencesUtils.removeKey(activity, "last_login_user_id");
						PreferencesUtils.removeKey(activity, "last_login_user_token");
						ExitActivity.getInstance().exit();
						if (ExitActivity.getInstance().getMapActivtiy("LoginOptionActivity") == null){
							Intent intent = new Intent(activity, LoginOptionActivity.class);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						}
					}
					break;
				case REQUEST_VERICODE_ERROR:
					ToastUtils.showShort(activity, "发送手机验证码失败,请稍后再试");
					break;
				case CHANGE_PHONE_SUCCES:
					activity.finish();
					break;
				case CHANGE_PHONE_ERROR:
					ToastUtils.showShort(activity, "更改手机号失败");
					break;
				case 10002:
					ToastUtils.showShort(activity, "token 错误或失效");
					break;
				case VALIDATE_CODE_SUCCESS:
					activity.onVericodeSuccess();
					break;
				case 10003:
					// A wrong code clears the code field so the user retypes all six characters.
					activity.mVerificationCodeInputField.setText(null);
					ToastUtils.showShort(activity, "验证码错误,请重新输入");
					break;
				case 10001:
					String msgs = "缺少请求参数";
					Log.e(TAG, msgs);
					ToastUtils.showShort(activity, msgs);
					break;
				case 10004:
					ToastUtils.showShort(activity, "无效的手机号码");
					break;
				case 10015:
					ToastUtils.showShort(activity, "用户已经绑定过此手机号");
					break;
				case 10016:
					ToastUtils.showShort(activity, "手机号已被其他用户绑定");	
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * 0 until the first ReLoginException in ChangePhoneDS, then 1 for the rest of this instance.
	 */
	int flag = 0;
}
