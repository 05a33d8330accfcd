/*
 * Receives the Weibo share result: the share API reads the launching or a new intent and calls
 * onResponse, which stores the error code, shows a toast for codes 0, 1 and 2, and finishes.
 */
package cn.selretra.soundshowbar.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 处理微博回调界面
 */
public class SinaResultActivity extends BaseActivity implements IWeiboHandler.Response{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){
			MyApplication.getWeiboShareAPI().handleWeiboResponse(intent, this);
			// setIntent makes getIntent return the latest callback intent.
			setIntent(intent);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Stored before the switch, so codes other than 0, 1 and 2 are saved too, just with no
		// toast.
		PreferencesUtils.putInt(this, "code", baseResp.errCode);
		switch(baseResp.errCode){
		case 0: // 成功
			ToastUtils.showShort(SinaResultActivity.this, "微博分享成功");
			break;
		case 1: // 取消
			ToastUtils.showShort(SinaResultActivity.this, "取消分享");
			break;
		case 2: // 失败
			ToastUtils.showShort(SinaResultActivity.this, "微博分享失败");
			break;
		}
		finish();
	}
}
