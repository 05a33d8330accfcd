/*
 * Offers a user who signed in through a third-party account two choices: bind an existing account,
 * or register directly. The bind button opens LoginActivity with a request code and the login
 * type. The register button posts the stored access token and open id for that login type to the
 * third-party register endpoint. The server's result code, or 11001 for any failure, goes to
 * IncomingHandler as the message code. The handler closes the dialog and then goes home on 0 or
 * shows a login-failed toast on 10001 and 11001.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.entity.WeChatEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class UnRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "UnRegisterActivity";
	/**
	 * Sent to LoginActivity as an extra under REQUEST_CODE, together with logintype.
	 */
	public static final int UNREGISTER_REQUEST_CODE = 32;
	public static final String REQUEST_CODE = "request_code";
	public static final int AUTH_BBS_FINISH = 1;

	private static final String ACTION_BAR_TITLE = "";
	private Context mContext;
	private Dialog mDealDialog;
	private Button mBindAccountBtn;
	private Button mEnterAudioBtn;
	private Handler mHandler;
	private MemberBiz memberBiz;
	/**
	 * Read from the starting intent's logintype extra; it stays 0 when that extra is absent.
	 */
	private int logintype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unregister_wechat);
		initVar();
		initView();
	}

	private void initVar() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("logintype")) {
				logintype = getIntent().getExtras().getInt("logintype");
			}
		}
		// Pushed into ExitActivity's list, which goHome's exit() call works on.
		ExitActivity.getInstance().pushActivityInListActivtiy(this);
		mContext = this;
		mHandler = new IncomingHandler(UnRegisterActivity.this);
		memberBiz = new MemberBiz(mContext);
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mBindAccountBtn = (Button) findViewById(R.id.enter_bind_account_btn);
		mBindAccountBtn.setOnClickListener(this);
		mEnterAudioBtn = (Button) findViewById(R.id.enter_audio_visual_btn);
		mEnterAudioBtn.setOnClickListener(this);
		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE,
				R.drawable.back_icon, R.drawable.action_bar_back_selector,
				new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						UnRegisterActivity.this.finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});
		setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
		setHeaderTitleColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_bind_account_btn:
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra(REQUEST_CODE, UNREGISTER_REQUEST_CODE);
			intent.putExtra("logintype", logintype);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.enter_audio_visual_btn:
			onThirdpartregisterDs();
			break;
		}
	}

	private void onThirdpartregisterDs() {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext,
					getResources().getString(R.string.network_invalid));
		} else {
			// These stay null when logintype matches none of the three known types. In that case
			// only logintype is sent.
			String access_token = null;
			String openid = null;

			if (logintype == LoginOptionActivity.WX_LOGIN_TYPE) {
				access_token = PreferencesUtils.getString(mContext,
						"access_token");
				openid = PreferencesUtils.getString(mContext,
						"open_id");
			} else if (logintype == LoginOptionActivity.TENCENT_LOGIN_TYPE) {
				access_token = PreferencesUtils.getString(mContext,
						"tencent_access_token");
				openid = PreferencesUtils.getString(mContext,
						"tencent_open_id");
			} else if (logintype == LoginOptionActivity.SINA_LOGIN_YTPE) {
				access_token = PreferencesUtils.getString(mContext,
						"weibo_access_token");
				openid = PreferencesUtils.getString(mContext,
						"weibo_uid");
			}
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
			RequestParams params = new RequestParams();
			// Both values must be present for either to be sent. If one is missing, the request
			// carries only logintype.
			if (access_token != null && openid != null) {
				params.put("access_token", access_token);
				params.put("openid", openid);
			}
			params.put("logintype", String.valueOf(logintype));

			client.post("https://app.sample-host.example/api/user/thirdpartregister.do", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] responseBody) {
							if (statusCode == 200) {
								try {
									WeChatEntity chatEntity = memberBiz
											.thirdPartLoginDs(new String(
													responseBody));
									if (chatEntity != null) {
										// The server's result code becomes the message code. 0
										// leads home, 10001 and 11001 show a login-failed toast,
										// and any other code only closes the dialog.
										mHandler.obtainMessage(
												chatEntity.getCode())
												.sendToTarget();
									} else {
										// A null parse result, a parse error, a non-200 status and
										// a transport failure all map to 11001.
										mHandler.obtainMessage(
												11001).sendToTarget();
									}
								} catch (BusinessException e) {
									e.printStackTrace();
									mHandler.obtainMessage(11001)
											.sendToTarget();
								}
							}else{
								mHandler.obtainMessage(11001).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							mHandler.obtainMessage(11001).sendToTarget();
						}
					});

			// Shown after the post is queued. Every response posts a message, and the handler
			// dismisses the dialog on that message.
			if (!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		}
	}

	/**
	 * Starts MainActivity first and then calls ExitActivity's exit().
	 */
	public void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		ExitActivity.getInstance().exit();
	}

	static class IncomingHandler extends Handler {

		private WeakReference<UnRegisterActivity> activity;

		public IncomingHandler(UnRegisterActivity activity) {
			this.activity = new WeakReference<UnRegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// If the activity has already been collected, the message is ignored.
			final UnRegisterActivity aty = activity.get();

			if (aty != null) {
				if (aty.mDealDialog.isShowing()) {
					aty.mDealDialog.dismiss();
				}

				switch (msg.what) {
				case 0:// 成功
					aty.goHome();
					break;
				case 10001:
					ToastUtils.showShort(aty, "登录失败,请重新登录");
					// Logs under TAG in addition to the toast.
					Log.e(TAG, "缺少请求参数");
					break;

				case 11001:
					Log.e(TAG, "无效的第三方通信 access_token");
					ToastUtils.showShort(aty, "登录失败,请重新登录");
					break;
				}
			}
		}

	}
}
