/*
 * Runs a two-step phone registration screen, with a WeChat sign-in path beside it. Step one asks
 * the server for an SMS code and then verifies the code the user types. A verification result of 0
 * slides in step two, where the user sets a password and registers. The phone number and the
 * verified veriCodeEntity carry over from step one into the register request, so step two depends
 * on step one having succeeded. After registration the screen fetches the user's info and opens
 * the next screen. Server result codes and delayed dialog-closing messages go through one
 * IncomingHandler, which shares the single progress dialog with every request.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.biz.WechatBiz;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.RegisterEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.entity.VeriCodeEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.support.custom_enum.RegisterState;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SecurityUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.utils.WxUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.InputField;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private static final String TAG = "RegisterActivity";
    /**
     * Set by onClick before each action. getUserInfoDS reads it to choose between goHome and the
     * personal-info screen.
     */
    private boolean isWeChatLogin = false; // 判断是否是用微信登录注册成功

    // 动作条标题
    private static final String ACTION_BAR_TITLE = "注册";
    /**
     * Shown in the header while mRegisterState is REGISTER_SET_PASSWORD_STATE. onRequestCodeView
     * puts ACTION_BAR_TITLE back.
     */
    private static final String ACTION_SET_PASSWORD_BAR_TITLE = "设置密码";

    // 请求验证码部分
    private View mRequestVericodeView;
    private InputField mPhoneInputField;
    private InputField mVerificationCodeInputField;
    private Button mRequestCodeNextBtn;
    private Button mRequestBtn;

    private ImageView mWechatBtn;// 微信图标

    // 设置密码部分
    private View mSetPassWordView;
    private InputField mPasswordInputField;
    private InputField mPassWordAgInputField;
    private Button mSetPassWordNextBtn;

    private MemberBiz mMemberBiz;
    private UserInfoBiz mUserInfoBiz;
    /**
     * Filled by a successful CheckVeriCodeDS. setPassWordDs reads its rand code, so it is null
     * until a verification reply has been parsed.
     */
    private VeriCodeEntity veriCodeEntity;

    /**
     * Plain main-thread Handler that only drives mCountdownRunnable, kept apart from mHandler so
     * removeCallbacks cannot drop result messages.
     */
    private Handler mCountdownhandler;
    /**
     * Seconds left before the request button unlocks again. GetCodeDS resets it to 60 before each
     * request, and the runnable resets it when it reaches 0.
     */
    private int mCountdown = 60;
    private Dialog mDealDialog;
    private Resources mRes;

    /**
     * Saved by GetCodeDS and CheckVeriCodeDS. It outlives the phone field, which onVericodeSuccess
     * clears, and is sent again by setPassWordDs.
     */
    private String phone; // 手机号码
    private UserInfoModel mUserInfoModel;

    // 动画
    private Animation mAnimLeftOut;
    private Animation mAnimRightIn;
    private Animation mAnimLeftIn;
    private Animation mAnimRightOut;

    /**
     * Created lazily by hideSoftInputView on first use.
     */
    private InputMethodManager manager;
    /**
     * Says which step is visible. It steers the header back button and which fields onTouchEvent
     * checks for focus.
     */
    private RegisterState mRegisterState;

    // 处理请求结果及关闭进度框
    private Handler mHandler;
    /**
     * No case in IncomingHandler matches this value, so the delayed message only does the
     * handler's first step: it dismisses the progress dialog if it is showing.
     */
    private static final int REQUEST_VERICODE_FINISH = 9;

    private IWXAPI iwxApi;
    private WechatBiz wechatBiz;

    /**
     * Receives the same progress dialog, WeChat helper, handler and member helper, so its results
     * can arrive as codes in IncomingHandler.
     */
    private ThridPartyAction thridPartyAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initVar must run before initView and onResume, because it sets mContext, the handlers
        // and thridPartyAction, which the listeners and the resume check use.
        initVar();
        initView();
        wxRegister();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty "code" preference starts the WeChat token exchange each time the screen
        // comes back to the foreground.
        String code = PreferencesUtils.getString(mContext, "code");
        if (!StringUtils.isNull(code) && !TextUtils.isEmpty(code)) {
            // 使用微信授权码获取access token
            PreferencesUtils.removeKey(mContext, "code");
            thridPartyAction.getAccessTokenToWxServer(code, true);
        }
    }

    /*
     * 变量初始化
     */
    private void initVar() {
        // Registers this activity with ExitActivity, which goHome later calls exit() on.
        ExitActivity.getInstance().pushActivityInListActivtiy(this);
        mContext = this;
        mMemberBiz = new MemberBiz(mContext);
        mUserInfoBiz = new UserInfoBiz(mContext);
        wechatBiz = new WechatBiz(mContext);
        mCountdownhandler = new Handler();
        // Built from the activity itself, while the activity is only held weakly inside the
        // handler.
        mHandler = new IncomingHandler(this);
        mDealDialog = new CustomProgressDialog(mContext);
        // The dialog can't be cancelled by touch or back. It closes only through dismiss calls,
        // mostly from IncomingHandler.
        mDealDialog.setCancelable(false);
        mDealDialog.setCanceledOnTouchOutside(false);
        mAnimLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        // The screen starts at step one, the phone-and-code panel.
        mRegisterState = RegisterState.REGISTER_CHECK_VERICODE_STATE;
        // Must come after mDealDialog and mHandler are assigned, since the constructor receives
        // them.
        thridPartyAction = new ThridPartyAction(mContext, mDealDialog, wechatBiz, mHandler, mMemberBiz);
    }

    /**
     * 初始化View
     */
    private void initView() {
        initRequestCodePartView();
        initSetPasswordPartView();
        initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon,
                R.drawable.action_bar_back_selector, new OnLeftOptionClickListener() {
                    @Override
                    public void onClick() {
                        // In step two the header back arrow returns to step one instead of leaving
                        // the screen. The hardware back key in onKeyDown always finishes the
                        // activity.
                        if (mRegisterState == RegisterState.REGISTER_SET_PASSWORD_STATE) {
                            mCountdownhandler.removeCallbacks(mCountdownRunnable);
                            onRequestCodeView();
                        } else {
                            finish();
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                        }
                    }
                });
        setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
        setHeaderTitleColor(getResources().getColor(R.color.black));
    }

    /**
     * 初始化请求验证码部分view
     */
    private void initRequestCodePartView() {
        mRequestVericodeView = findViewById(R.id.register_request_vericode_part);
        mPhoneInputField = (InputField) findViewById(R.id.include_request_code_phone_num_et);
        mVerificationCodeInputField = (InputField) findViewById(R.id.include_request_code_vericode_et);
        mRequestCodeNextBtn = (Button) findViewById(R.id.include_request_code_next_btn);
        mRequestBtn = (Button) findViewById(R.id.request_check_code_btn);

        mRequestCodeNextBtn.setOnClickListener(this);
        mRequestBtn.setOnClickListener(this);
        mWechatBtn = (ImageView) findViewById(R.id.register_option_wechat_login_iv);
        mWechatBtn.setOnClickListener(this);
    }

    /**
     * 初始化设置密码部分View
     */
    private void initSetPasswordPartView() {
        mSetPassWordView = findViewById(R.id.register_set_password_part);
        mPasswordInputField = (InputField) findViewById(R.id.include_set_password_et);
        mPassWordAgInputField = (InputField) findViewById(R.id.include_set_password_agin_et);
        mSetPassWordNextBtn = (Button) findViewById(R.id.include_set_password_next_btn);

        mSetPassWordNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_request_code_next_btn: // 获取验证码请求后，输入验证码，点击下一步验证
                // Each button sets the flag first, so only a WeChat click leads getUserInfoDS to
                // goHome.
                isWeChatLogin = false;
                CheckVeriCodeDS();
                break;
            case R.id.request_check_code_btn: // 获取验证码请求事件
                isWeChatLogin = false;
                GetCodeDS();
                break;
            case R.id.register_option_wechat_login_iv: // 微信注册
                isWeChatLogin = true;
                onWxLoginClick();
                break;
            case R.id.include_set_password_next_btn: // 设置密码
                isWeChatLogin = false;
                setPassWordDs();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumed hides the keyboard, but only if one of the two
        // fields of the visible step has focus. It still returns the superclass result.
        if (mRegisterState == RegisterState.REGISTER_CHECK_VERICODE_STATE) {
            if (mPhoneInputField.hasFocus() || mVerificationCodeInputField.hasFocus()) {
                hideSoftInputView();
            }
        } else {
            if (mPasswordInputField.hasFocus() || mPassWordAgInputField.hasFocus()) {
                hideSoftInputView();
            }
        }
        return super.onTouchEvent(event);
    }

    private void wxRegister() {
        iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxApi.registerApp("YOUR_WX_APP_ID");
    }

    // 微信登录
    public void onWxLoginClick() {
        // Shows an install prompt when WeChat is missing. Otherwise a false return from
        // WxUtils.wxLogin shows a failure toast. The WeChat result itself is picked up later in
        // onResume through the "code" preference.
        boolean wxInstalled = WxUtils.isWXAppInstalled(mContext);
        if (!wxInstalled) {
            ToastUtils.showShort(mContext, "请先安装微信");
        } else {
            boolean flag = WxUtils.wxLogin(mContext);
            if (!flag) {
                ToastUtils.showShort(mContext, "微信登录失败");
            }
        }
    }

    /**
     * 请求验证码
     */
    private void GetCodeDS() {
        hideSoftInputView();
        // Resets the countdown first, so a new request always counts down the full 60 seconds even
        // if the last one stopped early.
        mCountdown = 60;
        phone = mPhoneInputField.getText().toString().trim();

        // 验证输入
        if (StringUtils.isNull(phone)) {
            ToastUtils.showShort(mContext, "请输入手机号码");
            return;
        } else if (!StringUtils.isPhoneNum(phone)) {
            ToastUtils.showShort(mContext, "当前手机号格式不正确");
            return;
        }

        if (!HttpUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
            return;
        }

        AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);

        RequestParams params = new RequestParams();
        params.put("action", "register");
        params.put("phone", phone);

        // Schedules dialog dismissal 4 seconds from now, whatever the reply. The dialog therefore
        // closes even when the response is slow or never comes.
        mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 4 * 1000);
        client.post("https://api.sample-host.example/api/user/getvericode.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    Log.v(TAG, new String(response));
                    try {
                        BaseEntity baseEntity = mMemberBiz
                                .getResponseBaseEntityDS(new String(response));
                        // Code 0 locks the request button and posts the countdown runnable, which
                        // runs its first tick right away on the main thread. For example, the
                        // button text reads "60s后获取验证码" at once, then 59 a second later.
                        if (baseEntity.getCode() == 0) {
                            mRequestBtn.setEnabled(false);
                            mCountdownhandler.post(mCountdownRunnable);
                            ToastUtils.showShort(mContext, "已发送,请留意短信");

                        } else if (baseEntity.getCode() == 99999) {
                            if (mDealDialog != null && mDealDialog.isShowing()) {
                                mDealDialog.dismiss();
                            }
                            ToastUtils.showShort(mContext, baseEntity.getMsg());
                        } else {
                            // Any other code goes to showViewByCode. Codes that method doesn't
                            // list show no message at all.
                            showViewByCode(baseEntity.getCode());
                        }
                    } catch (BusinessException e) {
                        ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                        e.printStackTrace();
                    } catch (ReLoginException e) {
                        ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable throwable) {
                ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
            }
        });
        // The dialog is shown after the asynchronous post is queued. Either the delayed message or
        // the 99999 branch closes it.
        if (mDealDialog != null && !mDealDialog.isShowing()) {
            mDealDialog.show();
        }
    }

    /**
     * Maps step-one error codes from the server to toasts. Only 10001 is also logged, and unknown
     * codes are ignored.
     */
    private void showViewByCode(int code) {
        switch (code) {
            case 10001: // 缺少请求参数
                Log.e(TAG, "缺少请求参数");
                ToastUtils.showShort(mContext, "操作失败");
                break;
            case 10004: // 无效手机号码
                ToastUtils.showShort(mContext, "无效的手机号码");
                break;
            case 10005: // 手机号已注册
                ToastUtils.showShort(mContext, "手机号已注册");
                break;
            case 10010: // 手机号码未注册
                ToastUtils.showShort(mContext, "手机号码未注册");
                break;
            default:
                break;
        }

    }

    /**
     * 检查验证码
     */
    private void CheckVeriCodeDS() {
        hideSoftInputView();
        // 验证输入
        phone = mPhoneInputField.getText().toString().trim();
        // The length check repeats the emptiness test for the trimmed string.
        if (StringUtils.isNull(phone) || phone.length() < 1) {
            ToastUtils.showShort(mContext, "请输入手机号码");
            return;
        } else if (!StringUtils.isPhoneNum(phone)) {
            ToastUtils.showShort(mContext, "当前手机号格式不正确");
            return;
        }
        String verificationCode = mVerificationCodeInputField.getText().toString().trim();
        if (StringUtils.isNull(verificationCode) || verificationCode.length() < 1) {
            ToastUtils.showShort(mContext, "请输入验证码");
            return;
        } else if (verificationCode.length() != 6) {
            ToastUtils.showShort(mContext, "验证码格式不正确");
            return;
        }

        if (!HttpUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
            return;
        }

        AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);

        RequestParams params = new RequestParams();
        params.put("account", phone);
        params.put("vericode", verificationCode);

        // The delayed dismissal is 1 second here, against 4 seconds in GetCodeDS.
        mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1 * 1000);
        client.post("https://api.sample-host.example/api/user/checkvericode.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    try {
                        veriCodeEntity = mMemberBiz.checkVeriCodeDs(new String(response));
                        if (veriCodeEntity != null) {
                            // Passes the server code to IncomingHandler as the message's what.
                            // Code 0 switches to step two, 10003 clears the code field, and any
                            // unlisted code only dismisses the dialog.
                            mHandler.obtainMessage(veriCodeEntity.getCode()).sendToTarget();
                        } else {
                            ToastUtils.showShort(mContext, "验证失败,请稍后再试");
                        }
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
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable throwable) {
                ToastUtils.showShort(mContext, "验证失败,请稍后再试");

            }
        });
        if (!mDealDialog.isShowing()) {
            mDealDialog.show();
        }
    }

    /**
     * 验证码验证成功
     */
    public void onVericodeSuccess() {
        mSetPassWordView.setVisibility(View.VISIBLE);

        // The request panel is hidden only when the slide-in of the password panel ends, so both
        // panels are visible during the transition.
        mAnimRightIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRequestVericodeView.setVisibility(View.GONE);
            }
        });

        mRequestVericodeView.startAnimation(mAnimLeftOut);
        mSetPassWordView.startAnimation(mAnimRightIn);
        // Stops the countdown because the request button is no longer on screen. mCountdown keeps
        // its value until GetCodeDS or onRequestCodeView deals with the button state.
        mCountdownhandler.removeCallbacks(mCountdownRunnable);
        // Clears the step-one fields. The number is still kept in phone for the register call.
        mPhoneInputField.setText(null);
        mVerificationCodeInputField.setText(null);
        mRegisterState = RegisterState.REGISTER_SET_PASSWORD_STATE;
        setHeaderTitle(ACTION_SET_PASSWORD_BAR_TITLE);
    }

    /**
     * 返回请求验证码界面
     */
    public void onRequestCodeView() {
        mRequestVericodeView.setVisibility(View.VISIBLE);
        // The animations are reloaded on every return, so the listener below goes on fresh objects
        // rather than the ones made in initVar.
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

        mAnimLeftIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The password panel is hidden only after the request panel has finished sliding
                // back in.
                mSetPassWordView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mRequestVericodeView.startAnimation(mAnimLeftIn);
        mSetPassWordView.startAnimation(mAnimRightOut);
        setHeaderTitle(ACTION_BAR_TITLE);
        mRegisterState = RegisterState.REGISTER_CHECK_VERICODE_STATE;
        // The countdown was stopped partway, so the button is unlocked and its label restored here
        // by hand.
        mRequestBtn.setEnabled(true);
        mRequestBtn.setText(R.string.check_verson_code_strs);
    }

    /**
     * 设置密码并注册
     */
    private void setPassWordDs() {
        hideSoftInputView();
        // Both passwords need at least 6 characters and must match exactly. For example, "abc123"
        // / "abc123" passes, while "abc12" fails on length before the match is checked.
        String firstPassWord = mPasswordInputField.getText();
        if (firstPassWord == null || firstPassWord.length() < 1) {
            ToastUtils.showShort(mContext, "请输入密码");
            return;
        } else if (!(firstPassWord.length() >= 6)) {
            ToastUtils.showShort(mContext, "请输入6位以上的密码");
            return;
        }

        String confirmPassWord = mPassWordAgInputField.getText();
        if (confirmPassWord == null || confirmPassWord.length() < 1) {
            ToastUtils.showShort(mContext, "请输入确认密码");
            return;
        } else if (!(confirmPassWord.length() >= 6)) {
            ToastUtils.showShort(mContext, "请输入6位以上的确认密码");
            return;
        } else if (!confirmPassWord.equals(firstPassWord)) {
            ToastUtils.showShort(mContext, "密码与确认密码不一致");
            return;
        }

        if (!HttpUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
            return;
        }

        // The confirm value is encrypted with SecurityUtils before sending. It equals the first
        // entry at this point.
        String passString = SecurityUtils.encrypt(confirmPassWord);
        AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);

        RequestParams params = new RequestParams();
        // Requires veriCodeEntity from a successful CheckVeriCodeDS. Only that path reaches step
        // two, through the code 0 message.
        params.put("randcode", veriCodeEntity.getRandCode());
        params.put("password", passString);
        params.put("phone", phone);

        mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1 * 1000);
        client.post("https://api.sample-host.example/api/user/register.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode == 200) {
                    try {
                        RegisterEntity registerEntity = mMemberBiz.setPassWordDs(new String(
                                response));
                        // Code 0 chains straight into getUserInfoDS. 10001, 10005 and 10013 get
                        // toasts, and any other code gets no message.
                        if (registerEntity.getCode() == 0) {
                            Log.i(TAG, "注册成功");
                            getUserInfoDS();

                        } else if (registerEntity.getCode() == 10001) {
                            Log.e(TAG, "缺少请求参数");
                            ToastUtils.showShort(mContext, "注册失败,请重试");
                        } else if (registerEntity.getCode() == 10005) {
                            ToastUtils.showShort(mContext, "手机号码已注册");
                        } else if (registerEntity.getCode() == 10013) {
                            Log.e(TAG, "随机码错误");
                            ToastUtils.showShort(mContext, "注册失败,请重试");
                        }
                    } catch (BusinessException e) {
                        ToastUtils.showShort(mContext, "注册失败,请重试");
                        e.printStackTrace();
                    } catch (ReLoginException e) {
                        ToastUtils.showShort(mContext, "注册失败,请重试");
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showShort(mContext, "注册失败,请重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable throwable) {
                ToastUtils.showShort(mContext, "注册失败,请重试");
            }
        });
        if (!mDealDialog.isShowing()) {
            mDealDialog.show();
        }
    }

    // 获取个人信息
    private void getUserInfoDS() {
        // Returns quietly with no toast when offline, leaving the user on the password panel.
        if (!HttpUtils.isNetworkAvailable(mContext)) {
            return;
        }

        try {
            // PreferencesUtils.getToken can throw ReLoginException. The outer catch turns that
            // into the same 99999 message the request failures use.
            String token = PreferencesUtils.getToken(mContext);
            AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
            RequestParams params = new RequestParams();
            params.put("token", token);
            if (mDealDialog != null && !mDealDialog.isShowing()) {
                mDealDialog.show();
            }
            mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1 * 1000);
            client.post("https://api.sample-host.example/api/user/getuserinfo.do", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        try {
                            UserInfoEntity entity = mUserInfoBiz.getUserInfoDS(new String(response));
                            // A null entity is handled here directly, with a dismiss and a toast,
                            // instead of through the handler.
                            if (entity == null) {
                                if (mDealDialog != null && mDealDialog.isShowing()) {
                                    mDealDialog.dismiss();
                                }
                                ToastUtils.showShort(mContext, "获取个人信息失败");
                                return;
                            } else if (entity.getCode() == 0) {
                                mUserInfoModel = entity.getUserInfoModel();
                                Log.i(TAG, "获取用户资料成功");
                                // A WeChat login goes to goHome. A phone registration opens the
                                // personal-info screen and finishes this one.
                                if (isWeChatLogin) {
                                    goHome();
                                } else {
                                    Intent intent = new Intent(mContext,
                                            CompletePersonalInfoActivity.class);
                                    mContext.startActivity(intent);
                                    finish();
                                }

                            } else {
                                // Other server codes go through IncomingHandler, where for example
                                // 10002 shows a WeChat binding toast.
                                mHandler.obtainMessage(entity.getCode()).sendToTarget();
                            }

                        } catch (BusinessException e) {
                            // Parse errors, non-200 replies and network failures all send 99999,
                            // which shows a generic failure toast and clears the stored last-login
                            // keys.
                            mHandler.obtainMessage(99999).sendToTarget();
                            e.printStackTrace();
                        } catch (ReLoginException e) {
                            mHandler.obtainMessage(99999).sendToTarget();
                            e.printStackTrace();
                        }

                    } else {
                        mHandler.obtainMessage(99999).sendToTarget();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                        Throwable throwable) {
                    mHandler.obtainMessage(99999).sendToTarget();
                    Log.e(TAG, "获取用户资料失败");
                }
            });
        } catch (ReLoginException e) {
            mHandler.obtainMessage(99999).sendToTarget();
            e.printStackTrace();
        }
    }

    /**
     * 倒数计时器更新Runnable
     */
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued before update runs, so at 0 the removeCallbacks in update
            // cancels this pending post and stops the loop.
            mCountdownhandler.postDelayed(this, 1000);
            update();
        }

        public void update() {
            if (mCountdown > 0) {
                mRequestBtn.setEnabled(false);
                mRequestBtn.setText(mCountdown + "s后获取验证码");
                mCountdown--;
            } else {
                mCountdownhandler.removeCallbacks(mCountdownRunnable);
                mCountdown = 60;
                mRequestBtn.setText("获取验证码");
                // Also dismisses the progress dialog, which may already be closed by the delayed
                // message.
                mDealDialog.dismiss();
                mRequestBtn.setEnabled(true);
            }
        }
    };

    // 跳转到主页面
    public void goHome() {
        // The flag key is "isFirstIn" plus the current version name and defaults to true. A fresh
        // install or a new version name therefore gets GuideActivity.
        SharedPreferences preferences = getSharedPreferences("configs_pref", 0);
        boolean isFirstIn = preferences.getBoolean("isFirstIn"
                + SystemInfoUtils.getAppVersionName(mContext), true);
        // 判断是否首次进入该版本
        if (isFirstIn) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Only the MainActivity branch calls ExitActivity.exit(). The guide branch leaves this
            // activity open.
            ExitActivity.getInstance().exit();
        }
    }

    /**
     * Drops the saved last-login id and token. IncomingHandler calls it on 10001, 11001, 11003 and
     * 99999.
     */
    private void cleanUserInfo() {
        PreferencesUtils.removeKey(mContext, "last_login_user_id");
        PreferencesUtils.removeKey(mContext, "last_login_user_token");
    }

    @Override
    public void hideSoftInputView() {
        if (manager == null) {
            manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // Skips hiding when the window's soft-input mode is SOFT_INPUT_STATE_HIDDEN. It also needs
        // a focused view, whose window token the hide call uses.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and any pending dismissal messages, so neither touches this
        // activity's views after destroy. The dialog is dismissed so its window doesn't outlive
        // the activity.
        mCountdownhandler.removeCallbacks(mCountdownRunnable);
        mHandler.removeMessages(REQUEST_VERICODE_FINISH);
        if (mDealDialog != null && mDealDialog.isShowing()) {
            mDealDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen from either step with the slide-out animation, then still
        // passes the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, holding the activity only through a WeakReference, so delayed messages still queued
     * don't keep a destroyed activity alive. If the activity has been collected, the message is
     * dropped.
     */
    static class IncomingHandler extends Handler {

        private WeakReference<RegisterActivity> mActivity;

        public IncomingHandler(RegisterActivity activity) {
            mActivity = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = mActivity.get();
            if (activity != null) {
                // Every message first closes the progress dialog, whether it is a result code or
                // the REQUEST_VERICODE_FINISH timeout.
                if (activity.mDealDialog != null && activity.mDealDialog.isShowing()) {
                    activity.mDealDialog.dismiss();
                }
                Log.e(TAG, msg.what + "");
                // msg.what carries either a server result code or one of the codes this class
                // sends itself, 98 and 99999.
                switch (msg.what) {
                    case 0: // 验证验证码成功
                        activity.onVericodeSuccess();
                        break;
                    case 98: // 重新获取用户信息
                        activity.getUserInfoDS();
                        break;
                    case 10001: // 缺少请求参数
                        Log.e(TAG, "缺少请求参数");
                        ToastUtils.showShort(activity, "操作失败");
                        activity.cleanUserInfo();
                        break;
                    case 10002: // Token失效
                        Log.e(TAG, "token 错误或失效");
                        ToastUtils.show(activity, "微信绑定失败");
                        break;
                    case 10003: // 验证码错误
                        // Clears only the code field and leaves the phone number, so the user can
                        // retype the code and press next again.
                        activity.mVerificationCodeInputField.setText(null);
                        ToastUtils.showShort(activity, "验证码错误,请重新输入");
                        break;
                    case 10011: // 第三方平台用户已经绑定
                        ToastUtils.showShort(activity, "第三方平台用户已绑定");
                        break;
                    case 10012: // 用户已绑定微信平台账号
                        ToastUtils.showShort(activity, "用户已绑定微信平台账号");
                        break;
                    case 11001: // 微信登录失败
                        ToastUtils.show(activity, "微信登录失败");
                        activity.cleanUserInfo();
                        break;
                    case 11002: // 用户未注册
                        Intent intent2 = new Intent(activity, UnRegisterActivity.class);
                        // Opens UnRegisterActivity with the WeChat login type as its LOGIN_TYPE
                        // extra.
                        intent2.putExtra(LoginOptionActivity.LOGIN_TYPE, LoginOptionActivity.WX_LOGIN_TYPE);
                        activity.startActivity(intent2);
                        break;
                    case 11003: // 请求第三方平台接口失败
                        Log.e(TAG, "请求第三方平台接口失败");
                        ToastUtils.show(activity, "微信登录失败");
                        activity.cleanUserInfo();
                        break;
                    case 99999:
                        ToastUtils.showShort(activity, "操作失败");
                        activity.cleanUserInfo();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

    }
}
