/*
 * Runs sign-in through WeChat, QQ and Weibo and sharing to them, reporting each outcome to a
 * Handler as an integer message. Each sign-in ends either in thirdPartLogin, which posts the
 * platform token and id to the app server, or, when not signing in, in message 104 alone; WeChat
 * first trades its authorization code for a token. The first constructor supplies the dialog,
 * business objects and handler that sign-in uses; the second supplies the WeChat API object used
 * by shareToWx. QQ share results go to the handler when one is set, otherwise to the int
 * preference "code". shareReport posts a share to the server.
 */
package cn.selretra.soundshowbar.wxapi;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import cn.selretra.soundshowbar.activity.LoginOptionActivity;
import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.biz.UGCDataBiz;
import cn.selretra.soundshowbar.biz.WechatBiz;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.WeChatEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 第三方登录（微信、QQ、微博）与分享
 */
public class ThridPartyAction {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/**
	 * In the first constructor this is cast to Activity, so it must be one there.
	 */
	private Context ctx;
	private Activity activity;
	/**
	 * Shown while requests run; in this class only the cancel callbacks dismiss it.
	 */
	private Dialog dealDialog;
	private WechatBiz wechatBiz;
	private MemberBiz memberBiz;
	private Handler handler;
	private IWXAPI api;
	private SsoHandler mSsoHandler;
	/** true: 第三方登录；false: 绑定当前账号 */
	private boolean isLogin;

	/**
	 * Leaves api null, so shareToWx needs an object made by the second constructor; that one
	 * leaves the dialog, business objects and handler null until set.
	 */
	public ThridPartyAction(Context ctx, Dialog dealDialog, WechatBiz wechatBiz, Handler handler, MemberBiz memberBiz) {
		this.ctx = ctx;
		this.activity = (Activity) ctx;
		this.dealDialog = dealDialog;
		this.wechatBiz = wechatBiz;
		this.handler = handler;
		this.memberBiz = memberBiz;
	}

	public ThridPartyAction(IWXAPI api, Activity activity, Context context) {
		this.api = api;
		this.activity = activity;
		this.ctx = context;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Decides, for the QQ and Weibo flows, between a server sign-in and message 104; the WeChat
	 * flow uses its own parameter instead.
	 */
	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * 用微信授权码换取access_token，再登录或绑定
	 */
	public void getAccessTokenToWxServer(String wxAuthCode, final boolean isLogin) {
		// With no network, a toast is shown, nothing is sent and the handler gets no message.
		if (!HttpUtils.isNetworkAvailable(ctx)) {
			ToastUtils.showShort(ctx, ctx.getResources().getString(R.string.network_invalid));
			return;
		}
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(ctx);
		RequestParams params = new RequestParams();
		params.put(WechatBiz.REQUEST_APPID, WX_APP_ID);
		params.put(WechatBiz.REQUEST_SECRET, WX_APP_SECRET);
		params.put(WechatBiz.REQUEST_CODE, wxAuthCode);
		// The code is exchanged under the OAuth 2.0 authorization_code grant.
		params.put(WechatBiz.REQUEST_GRANT_TYPE, "authorization_code");
		client.get(WechatBiz.WX_ACCESS_TOKEN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					WeChatEntity entity = wechatBiz.getAccessTokenToWxServer(new String(responseBody));
					// A nonzero code in the parsed reply sends 11001; code 0 signs in with the
					// returned token and openid when isLogin is true, otherwise sends 104.
					if (entity.getCode() != 0) {
						handler.sendEmptyMessage(11001);
					} else if (isLogin) {
						thirdPartLogin(LoginOptionActivity.WX_LOGIN_TYPE, entity.getAccess_token(), entity.getOpenid());
					} else {
						handler.sendEmptyMessage(104);
					}
				} catch (BusinessException e) {
					e.printStackTrace();
					// A reply that fails to parse and a failed request both send 11003.
					handler.sendEmptyMessage(11003);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(11003);
			}
		});
		// The dialog is shown once the request is queued; the reply arrives later.
		if (!dealDialog.isShowing()) {
			dealDialog.show();
		}
	}

	/**
	 * 第三方账号登录，成功发送98，其余发送服务器返回码
	 */
	private void thirdPartLogin(int logintype, String accessToken, String openid) {
		AsyncHttpClient client = HttpUtils.getAsyncHttpClient(ctx);
		RequestParams params = new RequestParams();
		params.put("access_token", accessToken);
		params.put("openid", openid);
		params.put("logintype", String.valueOf(logintype));
		client.post("https://app.sample-host.example/api/user/thirdpartlogin.do", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						WeChatEntity entity = memberBiz.thirdPartLoginDs(new String(responseBody));
						// Server code 0 sends 98; any other server code is sent as the message
						// itself.
						handler.sendEmptyMessage(entity.getCode() == 0 ? 98 : entity.getCode());
					} catch (BusinessException e) {
						e.printStackTrace();
						// A parse failure, a non-200 status and a failed request all send 11001.
						handler.sendEmptyMessage(11001);
					}
				} else {
					handler.sendEmptyMessage(11001);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(11001);
			}
		});
		if (!dealDialog.isShowing()) {
			dealDialog.show();
		}
	}

	/**
	 * Gets the QQ sign-in result; the response is read as a JSON object with access_token and
	 * openid.
	 */
	private IUiListener tencentLoginListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				String accessToken = json.getString("access_token");
				String openid = json.getString("openid");
				// Token and openid are stored before the choice, so they are kept when binding as
				// well.
				PreferencesUtils.putString(ctx, "tencent_access_token", accessToken);
				PreferencesUtils.putString(ctx, "tencent_open_id", openid);
				if (isLogin) {
					thirdPartLogin(LoginOptionActivity.TENCENT_LOGIN_TYPE, accessToken, openid);
				} else {
					handler.sendEmptyMessage(104);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing field throws JSONException and sends 11001.
				handler.sendEmptyMessage(11001);
			}
		}

		@Override
		public void onError(UiError error) {
			handler.sendEmptyMessage(11001);
		}

		@Override
		public void onCancel() {
			// Cancel sends no message; it only closes the dialog if it is up.
			if (dealDialog.isShowing()) {
				dealDialog.dismiss();
			}
		}
	};

	public IUiListener getTencentLoginListener() {
		return tencentLoginListener;
	}

	/**
	 * 微博授权
	 */
	public void weiboLogin() {
		// Makes a new SsoHandler on each call; getSsoHandler returns null before the first one.
		mSsoHandler = new SsoHandler(activity, MyApplication.getAuthInfoInStance());
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
				if (accessToken.isSessionValid()) {
					PreferencesUtils.putString(ctx, "weibo_access_token", accessToken.getToken());
					PreferencesUtils.putString(ctx, "weibo_uid", accessToken.getUid());
					if (isLogin) {
						thirdPartLogin(LoginOptionActivity.SINA_LOGIN_YTPE, accessToken.getToken(), accessToken.getUid());
					} else {
						handler.sendEmptyMessage(104);
					}
				} else {
					// A bundle that gives no valid session sends 11001.
					handler.sendEmptyMessage(11001);
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(11001);
			}

			@Override
			public void onCancel() {
				if (dealDialog.isShowing()) {
					dealDialog.dismiss();
				}
			}
		});
	}

	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * 分享选择框：微信好友、微信朋友圈、QQ好友、新浪微博
	 */
	public void shareAppDialog(final String username, final String title, final String imgUrl, final Bitmap thumb,
			final String shareUrl) {
		View shareOptionView = LayoutInflater.from(activity).inflate(R.layout.dialog_list_option_layout, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		// show comes before setContentView because an AlertDialog installs its own layout when it
		// is first shown, which would replace a view set earlier.
		alertDialog.show();
		TextView dialog_option_1 = (TextView) shareOptionView.findViewById(R.id.btn_dialog_option1);
		TextView dialog_option_2 = (TextView) shareOptionView.findViewById(R.id.btn_dialog_option2);
		TextView dialog_option_3 = (TextView) shareOptionView.findViewById(R.id.btn_dialog_option3);
		TextView dialog_option_4 = (TextView) shareOptionView.findViewById(R.id.btn_dialog_option4);
		dialog_option_1.setText("微信好友");
		dialog_option_2.setText("微信朋友圈");
		dialog_option_3.setText("QQ好友");
		dialog_option_4.setText("新浪微博");
		dialog_option_4.setVisibility(View.VISIBLE);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(shareOptionView);

		// Full display width, pinned to the bottom with the menu animation.
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		Point outSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(outSize);
		lp.width = outSize.x;
		alertDialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);

		// WeChat and QQ get this summary; Weibo gets only the title and link.
		final String description = "来自" + username + "的分享";
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the chosen share starts.
				alertDialog.dismiss();
				switch (v.getId()) {
				case R.id.btn_dialog_option1:
					shareToWx(SendMessageToWX.Req.WXSceneSession, title, description, thumb, shareUrl);
					break;
				case R.id.btn_dialog_option2:
					shareToWx(SendMessageToWX.Req.WXSceneTimeline, title, description, thumb, shareUrl);
					break;
				case R.id.btn_dialog_option3:
					Bundle params = new Bundle();
					params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
					params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
					params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
					// QQ gets the image by URL, while WeChat gets the thumb bitmap.
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
					MyApplication.getTencentInStance().shareToQQ(activity, params, tencentShareListener);
					break;
				case R.id.btn_dialog_option4:
					TextObject textObject = new TextObject();
					// Weibo gets one line of text: the title, a space, then the link.
					textObject.text = title + " " + shareUrl;
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					weiboMessage.textObject = textObject;
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					// The current time in milliseconds tags the request, as it does in shareToWx.
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					MyApplication.getWeiboShareAPI().sendRequest(activity, request);
					break;
				}
			}
		};
		dialog_option_1.setOnClickListener(listener);
		dialog_option_2.setOnClickListener(listener);
		dialog_option_3.setOnClickListener(listener);
		dialog_option_4.setOnClickListener(listener);
	}

	/**
	 * 分享到微信，结果由WXEntryActivity写入"code"
	 */
	private void shareToWx(int scene, String title, String description, Bitmap thumb, String shareUrl) {
		// Without WeChat installed, only a toast is shown.
		if (!api.isWXAppInstalled()) {
			ToastUtils.showShort(ctx, "请先安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// A null thumb sends the page without one.
		if (thumb != null) {
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/** 无handler时（列表分享）QQ分享结果如微信一样以int存入"code" */
	private IUiListener tencentShareListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			// With a handler, success sends 66; without one, 0 is stored under "code".
			if (handler != null) {
				handler.sendEmptyMessage(66);
			} else {
				PreferencesUtils.putInt(ctx, "code", 0);
			}
		}

		@Override
		public void onError(UiError error) {
			// With a handler, failure sends 51; without one, the QQ error code is stored under
			// "code".
			if (handler != null) {
				handler.sendEmptyMessage(51);
			} else {
				PreferencesUtils.putInt(ctx, "code", error.errorCode);
			}
		}

		// Cancel records nothing.
		@Override
		public void onCancel() {
		}
	};

	public IUiListener getTencentShareListener() {
		return tencentShareListener;
	}

	/**
	 * 分享成功后上报，成功发送136，失败发送51
	 */
	public void shareReport(long ugcid, final Handler handler, Dialog dialog) {
		// Messages go to the handler parameter, not the field.
		if (!HttpUtils.isNetworkAvailable(ctx)) {
			ToastUtils.showShort(ctx, ctx.getResources().getString(R.string.network_invalid));
			return;
		}
		try {
			// getToken may throw ReLoginException, which sends 51 without making a request.
			String token = PreferencesUtils.getToken(ctx);
			AsyncHttpClient client = HttpUtils.getAsyncHttpClient(ctx);
			RequestParams params = new RequestParams();
			params.put("token", token);
			params.put("ugcid", String.valueOf(ugcid));
			client.post("https://api.service.example/api/ugc_share_report.do", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						BaseEntity entity = new UGCDataBiz(ctx).getResponseBaseEntityDS(new String(responseBody));
						// Server code 0 sends 136, anything else 51; parse and re-login errors
						// from the reply also send 51.
						handler.sendEmptyMessage(entity.getCode() == 0 ? 136 : 51);
					} catch (BusinessException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(51);
					} catch (ReLoginException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(51);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(51);
				}
			});
			// The dialog is optional here; null skips it.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (ReLoginException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(51);
		}
	}
}
