// Stand-in for the Weibo SDK's WeiboShareSDK (not the real SDK): sendRequest keeps each request in SENT_REQUESTS for a test playing Weibo; handleWeiboResponse builds a BaseResponse from the Intent's EXTRA_ERR_CODE, which that test delivers to the activity's onNewIntent.
package com.sina.weibo.sdk.api.share;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	public static final String EXTRA_ERR_CODE = "weibo_err_code";
	public static final List<SendMultiMessageToWeiboRequest> SENT_REQUESTS = new ArrayList<SendMultiMessageToWeiboRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				SENT_REQUESTS.add(request);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse baseResp = new BaseResponse();
				baseResp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				response.onResponse(baseResp);
				return true;
			}
		};
	}
}
