// Stand-in for the Weibo SDK's SsoHandler (not the real SDK): authorize starts "Weibo" for result (REQUEST_CODE) and keeps the listener; a test playing Weibo answers with an Intent holding "access_token" and "uid" (or "error"), which authorizeCallBack hands to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.AUTHORIZE";
	public static final int REQUEST_CODE = 7301;

	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			listener.onComplete(data.getExtras());
		} else if (data != null && data.hasExtra("error")) {
			listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			listener.onCancel();
		}
	}
}
