/*
 * Parses WeChat's OAuth access-token reply into a WeChatEntity and stores the tokens in shared
 * preferences. Unlike the other biz classes, WeChat signals failure through an "errcode" field
 * instead of "code". Any parse problem is turned into a BusinessException with code -1, so Gson
 * exceptions never reach the caller.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.entity.WeChatEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class WechatBiz extends BaseBiz {
    private static final String TAG = "WechatBiz";
    /**
     * WeChat OAuth access-token endpoint. The REQUEST_ constants below name its query parameters.
     */
    public static final String WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    //上行常量
    public static final String REQUEST_APPID = "appid";
    public static final String REQUEST_SECRET = "secret";
    public static final String REQUEST_CODE = "code";
    public static final String REQUEST_GRANT_TYPE = "grant_type";
    //下行常量
    private static final String RESPONSE_ERROR_CODE = "errcode";
    public static final String RESPONSE_ACCESS_TOKEN = "access_token";
    private static final String RESPONSE_REFRESH_TOKEN = "refresh_token";
    public static final String RESPONSE_OPEN_ID = "openid";
    private static final String RESPONSE_UNION_ID = "unionid";

    public WechatBiz(Context context)
    {
        super(context);
    }

    public WeChatEntity getAccessTokenToWxServer(String strResponse)
            throws BusinessException {
        if (TextUtils.isEmpty(strResponse)) {
            // An empty reply throws with code -1, the same code used for unparseable replies.
            throw new BusinessException(-1, "服务器错误, 微信服务器无响应");
        }
        WeChatEntity weChatEntity = new WeChatEntity();

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject;
        // Malformed JSON (JsonParseException) and a non-object reply (IllegalStateException) both
        // become the same BusinessException.
        try {
            JsonElement jsonElement = jsonParser.parse(strResponse);
            jsonObject = jsonElement.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new BusinessException(-1, "服务器错误, 微信服务器响应格式错误");
        }
        // The presence of a non-null "errcode" alone marks failure. Its value is copied into the
        // entity and no tokens are read or saved.
        if (jsonObject.has(RESPONSE_ERROR_CODE) && !jsonObject.get(RESPONSE_ERROR_CODE).isJsonNull()) {
            //存在错误码
            int errcode = jsonObject.get(RESPONSE_ERROR_CODE).getAsInt();
            weChatEntity.setCode(errcode);
        }

        else {
            //没有错误码时，表明微信账号登陆成功，则记入相关信息
            weChatEntity.setCode(0);
            if (jsonObject.has(RESPONSE_ACCESS_TOKEN) && !jsonObject.get(RESPONSE_ACCESS_TOKEN).isJsonNull()) {
                String access_token = jsonObject.get(RESPONSE_ACCESS_TOKEN).getAsString();
                weChatEntity.setAccess_token(access_token);
                // Each token is saved as it is read. Later code reads them under these preference
                // keys.
                PreferencesUtils.putString(context, "access_token", access_token);
            }
            if(jsonObject.has(RESPONSE_REFRESH_TOKEN) && !jsonObject.get(RESPONSE_REFRESH_TOKEN).isJsonNull()){
                String refresh_token = jsonObject.get(RESPONSE_REFRESH_TOKEN).getAsString();
                weChatEntity.setRefresh_token(refresh_token);
                PreferencesUtils.putString(context, "refresh_token", refresh_token);
            }
            if(jsonObject.has(RESPONSE_OPEN_ID) && !jsonObject.get(RESPONSE_OPEN_ID).isJsonNull()){
                String openId = jsonObject.get(RESPONSE_OPEN_ID).getAsString();
                weChatEntity.setOpenid(openId);
                // The preference key is "open_id", which differs from the reply field "openid".
                PreferencesUtils.putString(context, "open_id", openId);
            }
            if(jsonObject.has(RESPONSE_UNION_ID) && !jsonObject.get(RESPONSE_UNION_ID).isJsonNull()){
                String unionId = jsonObject.get(RESPONSE_UNION_ID).getAsString();
                // The union id is set only on the entity and is not written to preferences.
                weChatEntity.setUnionid(unionId);
            }
        }
        return weChatEntity;

    }
}
