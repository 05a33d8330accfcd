/*
 * Starts an SDK login by sending a SendAuth request, and checks whether the client app is
 * installed, both through an IWXAPI created for APP_ID.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxUtils {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	public static boolean wxLogin(Context mContext){
		//生成wxapi接口
		IWXAPI api = WXAPIFactory.createWXAPI(mContext,APP_ID);
    	//将应用ID注册到微信
    	api.registerApp(APP_ID);
    	SendAuth.Req req = new SendAuth.Req();
    	// sendReq reports only whether the request was handed off, not whether login succeeded.
    	req.scope = "snsapi_userinfo";
		//发起微信登录
        return api.sendReq(req);
	}
	
	public static boolean isWXAppInstalled (Context context)
	{
		// A null context is logged and read as not installed instead of being passed to
		// createWXAPI.
		if (context == null) {
			LogUtils.e(context, "参数context不能为空", null);
			return false;
		}

		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		return api.isWXAppInstalled();

	}
}
