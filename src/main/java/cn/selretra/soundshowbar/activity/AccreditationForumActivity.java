/*
 * Asks the user to confirm forum authorization. The confirm button posts the saved token to the
 * auth endpoint, and IncomingHandler acts on the returned code. Code 0 opens MainActivity and
 * closes the screens tracked by ExitActivity. Code 1000 clears the saved login and local database
 * and goes to login. The other handled codes show a toast. Leaving by the back arrow or the back
 * key first removes the saved user id and token.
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
import android.view.View;
import android.widget.Button;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.entity.BaseEntity;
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

import org.apache.http.Header;

public class AccreditationForumActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AccreditationForumActivity";
	public static final int AUTH_BBS_FINISH = 1;
	private static final String ACTION_BAR_TITLE = "论坛授权";

	private Context mContext;
	private Handler mHandler;
	private Button mConfirmLoginbtn;
	private Dialog mDealDialog;
	private MemberBiz memberBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accreditation_forum);
		initVar();
		initView();

	}

	private void initVar() {
		// Pushed into ExitActivity's list so that exit(), called by goHome and on code 1000, can
		// reach this screen too.
		ExitActivity.getInstance().pushActivityInListActivtiy(this);
		mContext = this;
		mHandler = new IncomingHandler(this);
		memberBiz = new MemberBiz(mContext);
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {

		mConfirmLoginbtn = (Button) findViewById(R.id.confirm_login_btn);
		mConfirmLoginbtn.setOnClickListener(this);

		initActionBarForLeftImageOptionAndTitle(ACTION_BAR_TITLE,
				R.drawable.back_icon, R.drawable.action_bar_back_selector,
				new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						cleanUserInfo();
						finish();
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
		case R.id.confirm_login_btn: {
			onAccreditationDs();
			break;
		}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The saved login is removed and the screen finished before the default back handling in
		// super runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cleanUserInfo();
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns with a toast when offline. Otherwise it sends only the token, and every outcome,
	 * including network failure and a non-200 status, becomes a handler message, so the dialog is
	 * always closed by the handler.
	 */
	private void onAccreditationDs() {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
			return;
		}
		try {
			mDealDialog.show();
			String token = PreferencesUtils.getToken(mContext);
			AsyncHttpClient mHttpClient = HttpUtils.getAsyncHttpClient(mContext);
			RequestParams params = new RequestParams();
			params.put("token", token);

			mHttpClient.post("https://app.host.example/api/user/auth.do",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								try {
									BaseEntity baseEntity = memberBiz
											.getResponseBaseEntityDS(new String(
													responseBody));
									// The server code becomes message.what unchanged; 0 means
									// success. Codes with no case only close the dialog.
									mHandler.obtainMessage(
											baseEntity.getCode()).sendToTarget();
								} catch (BusinessException e) {
									e.printStackTrace();
									mHandler.obtainMessage(
											1004)
											.sendToTarget();
								} catch (ReLoginException e) {
									e.printStackTrace();
									mHandler.obtainMessage(
											1000)
											.sendToTarget();
								}
							} else {
								mHandler.obtainMessage(
										1004)
										.sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mHandler.obtainMessage(
									1004)
									.sendToTarget();
						}
					});

			if (!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		} catch (ReLoginException e) {
			mHandler.obtainMessage(1004)
					.sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * MainActivity is started before exit() runs, and exit() also reaches this screen because
	 * initVar registered it.
	 */
	private void goHome() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		ExitActivity.getInstance().exit();
	}

	static class IncomingHandler extends Handler {

		private WeakReference<AccreditationForumActivity> activity;

		public IncomingHandler(AccreditationForumActivity act) {
			activity = new WeakReference<AccreditationForumActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AccreditationForumActivity theActivity = activity.get();
			if (theActivity == null) {
				return;
			}

			// Every message closes the progress dialog before its code is handled.
			if (theActivity.mDealDialog.isShowing()) {
				theActivity.mDealDialog.dismiss();
			}

			switch (msg.what) {
			case 0:
				theActivity.goHome();
				break;
			// Clears the saved login keys and the local database, starts LoginOptionActivity, then
			// closes the tracked activities.
			case 1000:
				ToastUtils.showShort(theActivity, "授权失败，请重新登录");
				theActivity.cleanUserInfo();

				DatabaseHelper.deleteDataBase(theActivity,
						PreferencesUtils.getLastLoginUid(theActivity));
				PreferencesUtils.removeKey(theActivity,
						"last_login_user_id");
				PreferencesUtils.removeKey(theActivity,
						"last_login_user_token");

				Intent login = new Intent(theActivity, LoginOptionActivity.class);
				theActivity.startActivity(login);
				ExitActivity.getInstance().exit();

				break;
			case 1004:
				ToastUtils.showShort(theActivity, "授权失败，请重试");
				break;
			// 10001 and 10002 ask the user to log in again but, unlike 1000, keep the saved data
			// and stay on this screen.
			case 10001:
				Log.e(TAG, "缺少请求参数");
				ToastUtils.showShort(theActivity, "授权失败，请重新登录");
				break;
			case 10002:
				Log.e(TAG, "token 错误或失效");
				ToastUtils.showShort(theActivity, "授权失败，请重新登录");
				break;
			}
		}
	}

	/**
	 * Removes only the two saved login keys; the local database is kept.
	 */
	private void cleanUserInfo() {
		PreferencesUtils
				.removeKey(mContext, "last_login_user_id");
		PreferencesUtils.removeKey(mContext,
				"last_login_user_token");
	}

}
