/*
 * Hands each intent WeChat delivers to the IWXAPI, which calls back onReq or onResp here, and
 * closes once the answer has been recorded; every path ends in finish(), so the activity never
 * stays on screen.
 */
package cn.selretra.soundshowbar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：授权码以String存入"code"（登录界面读取），分享结果以int存入"code"（分享界面读取）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// handleIntent returns false when the intent is not a WeChat callback; nothing will call
		// back, so the activity closes here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// A failed or declined login (for example errCode -4) stores nothing, so the login
			// screen finds no new String under "code".
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				PreferencesUtils.putString(this, "code", ((SendAuth.Resp) resp).code);
			}
		} else {
			PreferencesUtils.putInt(this, "code", resp.errCode);
		}
		finish();
	}
}
