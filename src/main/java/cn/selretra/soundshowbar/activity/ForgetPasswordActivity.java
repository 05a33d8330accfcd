/*
 * Runs a two-step password reset screen. The user requests an SMS code for a phone number and
 * submits it; on success the screen slides to a second panel where a new password is posted along
 * with the random code the server returned. Each request shows a blocking progress dialog and
 * posts a delayed message so IncomingHandler dismisses it. Server result codes become toasts
 * either directly or through IncomingHandler as message codes, and mRegisterState records the
 * active panel for the back button and screen touches. A WeChat path is also offered: wxHandler's
 * messages can load the user profile and open the guide, home, profile-completion or
 * unregistered-user screen.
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
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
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

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * Implements View.OnClickListener itself, so the four clickable views registered in the init
 * methods share the single onClick switch.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ForgetPasswordActivity";
    private static final String ACTION_BAR_TITLE = "找回密码";
    private static final String ACTION_SET_PASSWORD_BAR_TITLE = "设置密码";
    /**
     * Message sent with a delay by each request. IncomingHandler has no case for it, so its only
     * effect is the dialog dismissal done before the switch. That bounds how long the progress
     * dialog stays up: 4000 ms for a code request and 1000 ms for check and set.
     */
    private static final int REQUEST_VERICODE_FINISH = 0x09;

    private Context mContext;
    /**
     * mHandler receives result and relogin messages. mCountdownhandler only schedules the resend
     * countdown runnable, so removing its callbacks never touches pending result messages.
     */
    private Handler mHandler, mCountdownhandler;
    private Resources mRes;
    /**
     * Shared progress dialog for every request on this screen. It cannot be cancelled by back or
     * an outside touch, so it closes only through a handler message, a response branch, the
     * countdown reaching zero or onDestroy.
     */
    private Dialog mDealDialog;
    /**
     * Filled by CheckVeriCodeDS from the check response; setPassWordDs reads its random code
     * later, so it must be set before the second panel submits.
     */
    private VeriCodeEntity veriCodeEntity;
    private Button mSetPassWordNextBtn, mRequestCodeNextBtn, mRequestBtn;
    private InputField mVerificationCodeInputField, mPhoneInputField, mPasswordInputField,
            mPassWordAgInputField;
    private MemberBiz mMemberBiz;
    private UserInfoModel mUserInfoModel;

    private View mSetPassWordView, mRequestVericodeView;
    private Animation mAnimLeftOut, mAnimRightIn, mAnimLeftIn, mAnimRightOut;
    /**
     * Trimmed phone number from the last code request or check. It is kept here because
     * onVericodeSuccess clears the input field while setPassWordDs still needs the number.
     */
    private String phone;

    private InputMethodManager manager;
    /**
     * Seconds left before another code can be requested. It drops by one per countdown tick and is
     * reset to 60 both at zero and when returning to the first panel.
     */
    private int mCountdown = 60;
    /**
     * Starts in the code-check state and is switched by onVericodeSuccess and onRequestCodeView;
     * the back button and onTouchEvent branch on it.
     */
    private RegisterState mRegisterState;
    private Handler wxHandler;
    private ImageView mWechatLogin;
    private WechatBiz wechatBiz;
    private ThridPartyAction thridPartyAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initVar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String code = PreferencesUtils.getString(mContext, "code");

        // Only a value that is neither null nor empty is consumed. The key is removed from
        // preferences before the value is passed to ThridPartyAction with true.
        if (!StringUtils.isNull(code) && !TextUtils.isEmpty(code)) {
            PreferencesUtils.removeKey(mContext, "code");
            // 只执行一次
            thridPartyAction.getAccessTokenToWxServer(code, true);
        }
    }

    private void initVar() {
        // Registers this activity in ExitActivity's list, the same registry whose exit() is called
        // on relogin and in goHome.
        ExitActivity.getInstance().pushActivityInListActivtiy(this);
        mContext = this;
        mRes = getResources();
        mMemberBiz = new MemberBiz(mContext);
        mCountdownhandler = new Handler();
        // IncomingHandler keeps only a weak reference, so a late message after the activity is
        // gone is dropped instead of keeping the activity reachable.
        mHandler = new IncomingHandler(this);
        mDealDialog = new CustomProgressDialog(mContext);
        mDealDialog.setCancelable(false);
        mDealDialog.setCanceledOnTouchOutside(false);
        mAnimLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        mRegisterState = RegisterState.REGISTER_CHECK_VERICODE_STATE;
        wxHandler = new WxHandler(this);
        wechatBiz = new WechatBiz(mContext);
        // ThridPartyAction receives this screen's dialog and wxHandler along with the two business
        // objects; WxHandler's cases cover the WeChat result codes.
        thridPartyAction = new ThridPartyAction(mContext, mDealDialog, wechatBiz, wxHandler,
                mMemberBiz);

    }

    private void initView() {
        initRequestCodePartView();
        initSetPasswordPartView();
        initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE, R.drawable.back_icon,
                R.drawable.action_bar_back_selector, new OnLeftOptionClickListener() {
                    @Override
                    public void onClick() {
                        // On the password panel, back returns to the code panel instead of
                        // closing. The countdown is stopped first, and onRequestCodeView then
                        // resets the resend button. On the code panel, back finishes with the
                        // reverse slide transition.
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

    private void initRequestCodePartView() {
        mRequestVericodeView = (View) findViewById(R.id.register_request_vericode_part);
        mPhoneInputField = (InputField) findViewById(R.id.include_request_code_phone_num_et);
        mVerificationCodeInputField = (InputField) findViewById(R.id.include_request_code_vericode_et);
        mRequestCodeNextBtn = (Button) findViewById(R.id.include_request_code_next_btn);
        mRequestBtn = (Button) findViewById(R.id.request_check_code_btn);
        mWechatLogin = (ImageView) findViewById(R.id.register_option_wechat_login_iv);
        // Both buttons of the first panel and the WeChat icon route to this class's onClick.
        mRequestCodeNextBtn.setOnClickListener(this);
        mRequestBtn.setOnClickListener(this);
        mWechatLogin.setOnClickListener(this);
    }

    private void initSetPasswordPartView() {
        mSetPassWordView = (View) findViewById(R.id.register_set_password_part);
        mPasswordInputField = (InputField) findViewById(R.id.include_set_password_et);
        mPassWordAgInputField = (InputField) findViewById(R.id.include_set_password_agin_et);
        mSetPassWordNextBtn = (Button) findViewById(R.id.include_set_password_next_btn);
        mSetPassWordNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.include_request_code_next_btn:
                CheckVeriCodeDS(); // 验证验证码
                break;
            case R.id.request_check_code_btn:
                GetCodeDS(); // 获取验证码
                break;
            case R.id.register_option_wechat_login_iv:
                onWxLoginClick();
                break;
            case R.id.include_set_password_next_btn:
                setPassWordDs(); // 设置密码
                break;
        }
    }

    public void onWxLoginClick() {
        // WeChat must be installed before WxUtils.wxLogin is called. A false result from either
        // call shows a toast, and nothing more happens in this method.
        boolean wxInstalled = WxUtils.isWXAppInstalled(mContext);
        if (!wxInstalled) {
            ToastUtils.showShort(mContext, "请先安装微信");
            return;
        }
        boolean flag = WxUtils.wxLogin(mContext);
        if (!flag) {
            ToastUtils.showShort(mContext, "微信登录失败");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the fields of the visible panel are checked: the phone and code fields in the
        // code-check state, otherwise the two password fields. So a touch on empty screen area
        // hides the keyboard only when one of those has focus.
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

    private void GetCodeDS() {
        hideSoftInputView();
        // Checks run in order: a non-blank phone, then StringUtils.isPhoneNum, then network. Each
        // failed check shows one toast and sends nothing.
        phone = mPhoneInputField.getText().toString().trim();
        if (StringUtils.isNull(phone)) {
            ToastUtils.showShort(mContext, "请输入手机号码");
        } else if (!StringUtils.isPhoneNum(phone)) {
            ToastUtils.showShort(mContext, "当前手机号格式不正确");
        } else {
            if (!HttpUtils.isNetworkAvailable(mContext)) {
                ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
            } else {
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
                RequestParams params = new RequestParams();
                params.put("action", "chpwd");
                params.put("phone", phone);
                // Posted before the request starts, so even without any response the dialog is
                // closed after 4 seconds by IncomingHandler's general dismissal.
                mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 4000);
                client.post("https://app.host.example/api/user/getvericode.do", params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    byte[] responseBody) {
                                // An onSuccess call with a status other than 200 gets the same
                                // failure toast as onFailure.
                                if (statusCode == 200) {
                                    Log.v(TAG, new String(responseBody));
                                    try {
                                        BaseEntity baseEntity = mMemberBiz
                                                .getResponseBaseEntityDS(new String(responseBody));
                                        // Code 0 disables the resend button and starts the
                                        // countdown at once by posting the runnable. Code 99999
                                        // closes the dialog and shows the server's own message.
                                        // Any other code goes to showViewByCode.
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
                                            showViewByCode(baseEntity.getCode());
                                        }
                                    } catch (BusinessException e) {
                                        ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                                        e.printStackTrace();
                                    } catch (ReLoginException e) {
                                        e.printStackTrace();
                                        if (!isDestroyed()) {
                                            if (flag == 0) {
                                                flag = 1;
                                                mHandler.obtainMessage(1000)
                                                        .sendToTarget();
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    byte[] responseBody, Throwable error) {
                                ToastUtils.showShort(mContext, "发送手机验证码失败,请稍后再试");
                            }
                        });

                // The dialog is shown after the request has been queued; both the response
                // branches and the delayed message can dismiss it.
                if (mDealDialog != null) {
                    if (!mDealDialog.isShowing()) {
                        mDealDialog.show();
                    }
                }

            }
        }
    }

    /**
     * Closes the progress dialog and turns a server error code into a toast, also logging 10001.
     * Codes other than the four listed only close the dialog and show nothing.
     */
    private void showViewByCode(int code) {
        if (mDealDialog != null) {
            if (mDealDialog.isShowing()) {
                mDealDialog.dismiss();
            }
        }
        switch (code) {
            case 10001:
                Log.e(TAG, "缺少请求参数");
                ToastUtils.showShort(mContext, "操作失败");
                break;

            case 10004:
                ToastUtils.showShort(mContext, "无效的手机号码");
                break;
            case 10005:
                ToastUtils.showShort(mContext, "手机号已注册");
                break;
            case 10010:
                ToastUtils.showShort(mContext, "手机号码未注册");
                break;

        }

    }

    /**
     * Validates in order: phone not blank and well formed, code not blank and exactly 6 characters
     * after trimming, then network. Example: " 12345 " trims to 5 characters and is rejected with
     * the format toast.
     */
    private void CheckVeriCodeDS() {
        hideSoftInputView();
        phone = mPhoneInputField.getText().toString().trim();
        if (StringUtils.isNull(phone)) {
            ToastUtils.showShort(mContext, "请输入手机号码");
        } else if (!StringUtils.isPhoneNum(phone)) {
            ToastUtils.showShort(mContext, "当前手机号格式不正确");
        } else {
            String vericode = mVerificationCodeInputField.getText().toString().trim();
            if (StringUtils.isNull(vericode)) {
                ToastUtils.showShort(mContext, "请输入验证码");
            } else if (vericode.length() != 6) {
                ToastUtils.showShort(mContext, "验证码格式不正确");
            } else {
                if (!HttpUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showShort(mContext, getResources()
                            .getString(R.string.network_invalid));
                } else {
                    AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
                    RequestParams params = new RequestParams();
                    params.put("account", phone);
                    params.put("vericode", vericode);
                    // Here the dismissal message fires after 1 second, shorter than the 4 seconds
                    // used when requesting a code.
                    mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1000);
                    client.post("https://app.host.example/api/user/checkvericode.do", params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (statusCode == 200) {
                                try {
                                    // Stored in the field rather than a local because
                                    // setPassWordDs needs its random code after the panel switch.
                                    veriCodeEntity = mMemberBiz
                                            .checkVeriCodeDs(new String(responseBody));
                                    if (veriCodeEntity != null) {
                                        // The server code is forwarded as the message's what
                                        // value, so IncomingHandler decides the outcome. 0 opens
                                        // the password panel, 10003 clears the code input, 10001
                                        // logs, and any other code only closes the dialog.
                                        mHandler.obtainMessage(veriCodeEntity.getCode())
                                                .sendToTarget();
                                    } else {
                                        ToastUtils.showShort(mContext, "验证失败,请稍后再试");
                                    }
                                } catch (BusinessException e) {
                                    ToastUtils.showShort(mContext, "验证失败,请稍后再试");
                                    e.printStackTrace();
                                } catch (ReLoginException e) {
                                    if (!isDestroyed()) {
                                        if (flag == 0) {
                                            flag = 1;
                                            mHandler.obtainMessage(1000)
                                                    .sendToTarget();
                                        }
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showShort(mContext, "验证失败,请稍后再试");
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {
                            ToastUtils.showShort(mContext, "验证失败,请稍后再试");

                        }
                    });
                    if (!mDealDialog.isShowing()) {
                        mDealDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Handles codes forwarded from the check response, the relogin message 1000 and the delayed
     * dismissal messages. Every message first closes the dialog, then runs its case if one
     * matches.
     */
    static class IncomingHandler extends Handler {
        private WeakReference<ForgetPasswordActivity> mActivity;

        public IncomingHandler(ForgetPasswordActivity mActivity) {
            this.mActivity = new WeakReference<ForgetPasswordActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message mMessage) {
            // A cleared reference means the activity is gone, and the message is dropped without
            // any action.
            ForgetPasswordActivity curActivity = mActivity.get();
            if (curActivity != null) {
                if (curActivity.mDealDialog != null && curActivity.mDealDialog.isShowing()) {
                    curActivity.mDealDialog.dismiss();
                }
                switch (mMessage.what) {
                    case 10001:
                        Log.e(TAG, "缺少请求参数");
                        ToastUtils.showShort(curActivity, "操作失败");
                        break;

                    case 1000:
                        if (!curActivity.isDestroyed()) {
                            // The database is deleted for the uid returned by getLastLoginUid, and
                            // only after that are the stored id and token keys removed.
                            DatabaseHelper.deleteDataBase(curActivity,
                                    PreferencesUtils.getLastLoginUid(curActivity));
                            PreferencesUtils.removeKey(curActivity, "last_login_user_id");
                            PreferencesUtils.removeKey(curActivity, "last_login_user_token");
                            // After ExitActivity.exit(), the login option screen is started only
                            // when ExitActivity has no entry under "LoginOptionActivity".
                            ExitActivity.getInstance().exit();

                            if (ExitActivity.getInstance()
                                    .getMapActivtiy("LoginOptionActivity") == null) {
                                Intent intent = new Intent(curActivity, LoginOptionActivity.class);
                                curActivity.startActivity(intent);
                                curActivity.overridePendingTransition(R.anim.slide_left_in,
                                        R.anim.slide_right_out);
                            }

                        }
                        break;
                    case 0:
                        curActivity.onVericodeSuccess();
                        break;
                    case 10003:
                        curActivity.mVerificationCodeInputField.setText(null);
                        ToastUtils.showShort(curActivity, "验证码错误,请重新输入");
                        break;
                }
                super.handleMessage(mMessage);
            }
        }
    }

    /**
     * Switches to the password panel. That panel is made visible first so it can slide in while
     * the code panel slides out, and the code panel is set GONE only when the slide-in ends. The
     * countdown is stopped and both inputs are cleared, while the phone field still holds the
     * number for the set request.
     */
    public void onVericodeSuccess() {
        mSetPassWordView.setVisibility(View.VISIBLE);
        mAnimRightIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mRequestVericodeView.setVisibility(View.GONE);
            }
        });
        mRequestVericodeView.startAnimation(mAnimLeftOut);
        mSetPassWordView.startAnimation(mAnimRightIn);
        setHeaderTitle(ACTION_SET_PASSWORD_BAR_TITLE);
        mCountdownhandler.removeCallbacks(mCountdownRunnable);
        mPhoneInputField.setText(null);
        mVerificationCodeInputField.setText(null);
        mRegisterState = RegisterState.REGISTER_SET_PASSWORD_STATE;
    }

    /**
     * Reverse of onVericodeSuccess. Both animations are loaded again on each call, so the end
     * listener sits on fresh instances and hides the password panel when the slide-in ends. The
     * resend button is also restored to enabled, a count of 60 and its default label, since the
     * countdown was stopped before reaching zero.
     */
    public void onRequestCodeView() {
        mRequestVericodeView.setVisibility(View.VISIBLE);
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        mAnimLeftIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mSetPassWordView.setVisibility(View.GONE);
            }
        });
        mRequestVericodeView.startAnimation(mAnimLeftIn);
        mSetPassWordView.startAnimation(mAnimRightOut);
        setHeaderTitle(ACTION_BAR_TITLE);
        mRegisterState = RegisterState.REGISTER_CHECK_VERICODE_STATE;
        mRequestBtn.setEnabled(true);
        mCountdown = 60;
        mRequestBtn.setText(R.string.check_verson_code_strs);
    }

    private void setPassWordDs() {
        hideSoftInputView();
        String firstPassWord = mPasswordInputField.getText();
        // Checks run in order: first password present and at least 6 characters, confirmation
        // present and at least 6 characters, both equal, then network. Example: "abc123" and
        // "abc124" pass the length checks and fail the equality check.
        if (firstPassWord == null || firstPassWord.length() < 1) {
            ToastUtils.showShort(mContext, "请输入密码");
        } else if (firstPassWord.length() < 6) {
            ToastUtils.showShort(mContext, "请输入6位以上的密码");
        } else {
            String secondPassWord = mPassWordAgInputField.getText();
            if (secondPassWord == null || secondPassWord.length() < 1) {
                ToastUtils.showShort(mContext, "请输入确认密码");
            } else if (secondPassWord.length() < 6) {
                ToastUtils.showShort(mContext, "请输入6位以上的确认密码");
            } else if (!secondPassWord.equals(firstPassWord)) {
                ToastUtils.showShort(mContext, "密码与确认密码不一致");
            } else {
                if (!HttpUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showShort(mContext, "请检查你的网络连接情况！");
                } else {
                    AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
                    RequestParams params = new RequestParams();
                    // The random code comes from veriCodeEntity, filled by the successful check.
                    // The phone comes from the field saved then, not from the cleared input. The
                    // confirmed password goes through SecurityUtils.encrypt before sending.
                    params.put("randcode", veriCodeEntity.getRandCode());
                    params.put("password", SecurityUtils.encrypt(secondPassWord));
                    params.put("phone", phone);
                    mHandler.sendEmptyMessageDelayed(REQUEST_VERICODE_FINISH, 1000);
                    client.post("https://app.host.example/api/user/setuserpasswd.do", params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (statusCode == 200) {
                                try {
                                    BaseEntity baseEntity = mMemberBiz
                                            .getResponseBaseEntityDS(new String(responseBody));
                                    // Only codes 10001, 10011 and 0 are acted on, and code 0
                                    // closes the screen. Other codes show nothing; the dialog is
                                    // closed by the delayed message after 1 second.
                                    if (baseEntity.getCode() == 10001) {
                                        Log.e(TAG, "缺少请求参数");
                                        ToastUtils.showShort(mContext, "注册失败,请重试");
                                    } else if (baseEntity.getCode() == 10011) {
                                        Log.e(TAG, "随机码错误");
                                        ToastUtils.showShort(mContext, "设置失败,请重试");
                                    } else if (baseEntity.getCode() == 0) {
                                        finish();
                                    }
                                } catch (BusinessException e) {
                                    ToastUtils.showShort(mContext, "设置失败,请重试");
                                    e.printStackTrace();
                                } catch (ReLoginException e) {
                                    if (!isDestroyed()) {
                                        if (flag == 0) {
                                            flag = 1;
                                            mHandler.obtainMessage(1000)
                                                    .sendToTarget();
                                        }
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showShort(mContext, "设置失败,请重试");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {
                            ToastUtils.showShort(mContext, "设置失败,请重试");
                        }
                    });
                    if (!mDealDialog.isShowing()) {
                        mDealDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Loads the user profile with the stored token and is called from WxHandler on message 98. A
     * null entity closes the dialog and shows a toast. A non-zero code, a parse or relogin error,
     * a non-200 status or an HTTP failure all call loginFailed. On success, a blank username leads
     * to CompletePersonalInfoActivity and anything else to goHome.
     */
    private void getUserInfoDS() {
        if (!HttpUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
        } else {
            try {
                // getToken may throw ReLoginException. It is caught at the end of this method,
                // which only closes the dialog, so no request is sent.
                String token = PreferencesUtils.getToken(mContext);
                AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
                RequestParams params = new RequestParams();
                params.put("token", token);
                // IncomingHandler has no case for this value, so after 500 ms it only closes the
                // dialog.
                mHandler.sendEmptyMessageDelayed(39253, 500L);
                client.post("https://app.host.example/api/user/getuserinfo.do", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (statusCode == 200) {
                            UserInfoBiz mUserInfoBiz = new UserInfoBiz(mContext);
                            try {
                                UserInfoEntity userInfoEntity = mUserInfoBiz
                                        .getUserInfoDS(new String(responseBody));
                                if (userInfoEntity == null) {
                                    if (mDealDialog != null && mDealDialog.isShowing()) {
                                        mDealDialog.dismiss();
                                    }
                                    ToastUtils.showShort(mContext, "登录失败");
                                } else {
                                    if (userInfoEntity.getCode() != 0) {
                                        loginFailed();
                                    } else {// 若获取用户信息成功，则跳转
                                        mUserInfoModel = userInfoEntity.getUserInfoModel();
                                        if (StringUtils.isNull(mUserInfoModel.getUsername())) {
                                            Intent intent = new Intent(mContext,
                                                    CompletePersonalInfoActivity.class);
                                            mContext.startActivity(intent);
                                            overridePendingTransition(R.anim.slide_right_in,
                                                    R.anim.slide_left_out);
                                        } else {
                                            goHome();
                                        }
                                    }
                                }
                            } catch (BusinessException e) {
                                loginFailed();
                                e.printStackTrace();
                            } catch (ReLoginException e) {
                                loginFailed();
                                e.printStackTrace();
                            }
                        } else {
                            loginFailed();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        loginFailed();
                    }
                });
                if (mDealDialog != null) {
                    if (!mDealDialog.isShowing()) {
                        mDealDialog.show();
                    }
                }

            } catch (ReLoginException e) {
                if (mDealDialog != null) {
                    if (mDealDialog.isShowing()) {
                        mDealDialog.dismiss();
                    }
                }
                e.printStackTrace();
            }

        }

    }

    /**
     * The first-launch key joins "isFirstIn" with the app version name, so each version name has
     * its own flag. While nothing is stored under it, the default true opens the guide screen.
     * Otherwise MainActivity is started and then ExitActivity.exit() is called; the guide branch
     * does not call exit.
     */
    public void goHome() {
        SharedPreferences preferences = getSharedPreferences("configs_pref", Context.MODE_PRIVATE);
        String IS_FIRST_IN = "isFirstIn" + SystemInfoUtils.getAppVersionName(mContext);
        boolean isFirstIn = preferences.getBoolean(IS_FIRST_IN, true);
        if (isFirstIn) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            ExitActivity.getInstance().exit();

        }
    }

    /**
     * Removes the stored last login id and token, logs, and shows a retry toast. The progress
     * dialog is not touched here.
     */
    private void loginFailed() {
        PreferencesUtils.removeKey(mContext, "last_login_user_id");
        PreferencesUtils.removeKey(mContext, "last_login_user_token");
        Log.e(TAG, "获取用户资料失败");
        ToastUtils.showShort(mContext, "登录失败,请重试");
    }

    /**
     * Shared by the three request handlers so the relogin message is sent at most once. Nothing in
     * this class sets it back to 0.
     */
    protected int flag = 0;
    /**
     * run schedules itself one second later before calling update, so the removeCallbacks in
     * update at zero cancels that pending post and ends the chain. Trace: the first tick shows 60
     * and leaves 59. The sixtieth tick shows 1 and leaves 0. The next tick, about 60 seconds after
     * the first, resets to 60, restores the label and re-enables the button.
     */
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            mCountdownhandler.postDelayed(this, 1000);
            update();
        }

        public void update() {
            if (mCountdown > 0) {
                mRequestBtn.setEnabled(false);
                mRequestBtn.setText(mCountdown + "s" + "后获取验证码");
                mCountdown--;
            } else {
                mCountdownhandler.removeCallbacks(mCountdownRunnable);
                mCountdown = 60;
                mRequestBtn.setText("获取验证码");
                // At zero the progress dialog is closed as well.
                mDealDialog.dismiss();
                mRequestBtn.setEnabled(true);
            }
        }
    };

    @Override
    public void hideSoftInputView() {
        if (manager == null) {
            manager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        }
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button, removes pending dismissal
        // messages, and closes the dialog if it is still showing.
        super.onDestroy();
        mCountdownhandler.removeCallbacks(mCountdownRunnable);
        mHandler.removeMessages(REQUEST_VERICODE_FINISH);
        if (mDealDialog != null && mDealDialog.isShowing()) {
            mDealDialog.dismiss();
        }
    }

    /**
     * Handles result codes posted to wxHandler and keeps the activity through a weak reference.
     * Being an inner class, it also reaches the outer activity directly, which case 98 uses. Every
     * message first closes the dialog.
     */
    private class WxHandler extends Handler {
        private WeakReference<ForgetPasswordActivity> activity;// 弱引用,防止内存泄露

        public WxHandler(ForgetPasswordActivity activity) {
            this.activity = new WeakReference<ForgetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ForgetPasswordActivity curActivity = activity.get();
            if (curActivity != null) {
                if (curActivity.mDealDialog.isShowing()) {
                    curActivity.mDealDialog.dismiss();
                }
                // 98 starts loading the user profile and 11002 opens UnRegisterActivity tagged
                // with the WeChat login type. 10002, 11001 and 11003 show a WeChat failure toast,
                // 10011 and 10012 report an existing binding, and 10001 is only logged.
                switch (msg.what) {
                    case 10001:
                        Log.e(TAG, "缺少请求参数");
                        break;
                    case 10002:
                        Log.e(TAG, "token 错误或失效");
                        ToastUtils.show(curActivity, "微信绑定失败");
                        break;
                    case 10011:
                        ToastUtils.showShort(curActivity, "第三方平台用户已绑定");
                        break;
                    case 10012:
                        ToastUtils.showShort(curActivity, "用户已绑定微信平台账号");
                        break;
                    case 98:
                        ForgetPasswordActivity.this.getUserInfoDS();
                        break;
                    case 11001:
                        ToastUtils.show(curActivity, "微信登录失败");
                        break;
                    case 11002:
                        Intent intent2 = new Intent(curActivity, UnRegisterActivity.class);
                        intent2.putExtra(LoginOptionActivity.LOGIN_TYPE, LoginOptionActivity.WX_LOGIN_TYPE);
                        curActivity.startActivity(intent2);
                        break;

                    case 11003:
                        Log.e(TAG, "请求第三方平台接口失败");
                        ToastUtils.show(curActivity, "微信登录失败");
                        break;
                }
            }
        }
    }
}
