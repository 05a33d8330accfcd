// Stand-in for the QQ SDK's Tencent (not the real SDK): login and shareToQQ start "QQ" for result (11101 / 10103) and keep the listener; a test playing QQ answers with an Intent holding EXTRA_RESULT (JSON text) or EXTRA_ERROR_CODE, which onActivityResultData hands to the listener.
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.SHARE_TO_QQ";
	public static final String EXTRA_RESULT = "qq_result";
	public static final String EXTRA_ERROR_CODE = "qq_error_code";
	public static final String EXTRA_ERROR_MESSAGE = "qq_error_message";

	public IUiListener listener;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		this.listener = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN), 11101);
		return 0;
	}

	public void logout(Context context) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		this.listener = listener;
		activity.startActivityForResult(new Intent(ACTION_SHARE_TO_QQ).putExtras(params), 10103);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (listener == null) {
			return false;
		}
		if (data != null && data.hasExtra(EXTRA_RESULT)) {
			try {
				listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESULT)));
			} catch (JSONException e) {
				listener.onError(new UiError(-1, e.getMessage(), null));
			}
		} else if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
			listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
					data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
		} else {
			listener.onCancel();
		}
		return true;
	}
}
