// Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK): sendReq keeps each request in SENT_REQUESTS, where a test playing WeChat reads it; handleIntent turns the extras of the Intent that starts WXEntryActivity (ConstantsAPI.EXTRA_*) into the answer.
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final List<BaseReq> SENT_REQUESTS = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT_REQUESTS.add(req);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ConstantsAPI.EXTRA_COMMAND_TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp authResp = new SendAuth.Resp();
					authResp.code = intent.getStringExtra(ConstantsAPI.EXTRA_AUTH_CODE);
					resp = authResp;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(ConstantsAPI.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
