/*
 * Sends the user's push device token and location to the server, and reads the server's reply to a
 * personal-info update. The two network methods post a form to the server through HttpUtils using
 * the context held by BaseBiz, and send the session token read from PreferencesUtils as the
 * "token" field. All three methods handle the JSON reply the same way. An empty reply throws, and
 * so does a reply with no "code". A "code" of 0 is returned as is. Any other code is passed with
 * the reply's "msg" to the inherited filterBizCodes, and that method's return value becomes the
 * result.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.NetworkException;
import cn.selretra.soundshowbar.exception.NetworkTimeoutException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.exception.ServerNotResponseException;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalInfoBiz extends BaseBiz {
    //上行常量
    public static final String REQUEST_DEVICE_TOKEN = "device_token";
    public static final String REQUEST_TYPE = "type";
    public static final String REQUEST_LONGTITUDE = "longitude";
    public static final String REQUEST_LATITUDE = "latitude";
    public static final String REQUEST_NATION = "nation";
    public static final String REQUEST_PROVINCE = "province";
    public static final String REQUEST_CITY = "city";
    public static final String REQUEST_GENDER = "gender";
    public static final String REQUEST_USER_NAME = "username";
    public static final String REQUEST_BIRTHDAY = "birthday";
    //下行常量
    private static final String RESPONSE_FANSCOUNT = "fanscount";
    private static final String RESPONSE_FOCUSCOUNT = "followcount";
    private static final String RESPONSE_UGCCOUNT = "ugccount";
    private static final String RESPONSE_LIKECOUNT = "likecount";
    private static final String RESPONSE_DID = "did";
    private static final String RESPONSE_GENDER = "gender";
    private static final String RESPONSE_BGIMG = "bgimg";
    private static final String RESPONSE_AVATAR = "avatar";
    private static final String RESPONSE_COOLID = "coolid";
    private static final String RESPONSE_BIRTHDAY = "birthday";
    private static final String RESPONSE_PHONE = "phone";
    private static final String RESPONSE_EMAIL = "email";
    private static final String RESPONSE_UID = "uid";
    private static final String RESPONSE_USERNAME = "username";
    private static final String RESPONSE_THIRDPART = "thirdpart";

    public PersonalInfoBiz(Context mContext) {
        super(mContext);
    }

    /**
     * Registers a push device token for the logged-in user and returns 0 on success or the
     * filterBizCodes result. JsonSyntaxException comes from Gson when the reply is not valid JSON.
     */
    public int setPushDeviceDS(String device_token) throws BusinessException, ReLoginException, NetworkTimeoutException, NetworkException, ServerNotResponseException, JsonSyntaxException {
        // The check runs before any preference or network access, so a missing token never reaches
        // the server.
        if (StringUtils.isNull(device_token)) {
            throw new BusinessException("本地错误, 参数device_token不能为空");
        }

        String token = PreferencesUtils.getToken(context);

        List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
        listNameValuePairs.add(new BasicNameValuePair("token", token));
        listNameValuePairs.add(new BasicNameValuePair(REQUEST_DEVICE_TOKEN, device_token));
        // The device type is always sent as the fixed string "2".
        listNameValuePairs.add(new BasicNameValuePair(REQUEST_TYPE, String.valueOf(2)));

        String strResponse = HttpUtils.postFormForString(context, "https://server.example/api/user/setpushdevice.do", listNameValuePairs);

        // A null or empty reply is raised as a BusinessException instead of being passed to the
        // JSON parser.
        if (StringUtils.isNull(strResponse)) {
            throw new BusinessException("服务器错误, 服务器无响应");
        }
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // A reply that lacks "code", or has it set to JSON null, counts as a protocol mismatch. It
        // throws instead of defaulting to 0.
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull())
            iBizCode = jsonObject.get("code").getAsInt();
        else {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 未收到服务器返回的业务码");
        }

        // For a non-zero code, "msg" is read and both values go to filterBizCodes. The method
        // returns whatever that call returns, not the raw server code.
        if (iBizCode != 0) {
            String strMsg = jsonObject.get("msg").getAsString();


            iBizCode = filterBizCodes(iBizCode, strMsg);
        }
        return iBizCode;
    }

    /**
     * Posts a location report. Coordinates are turned into strings with String.valueOf, so 116.4f
     * is sent as "116.4". Each entry of hashMap is appended as an extra form field after the token
     * and coordinates, in HashMap iteration order. A null or empty map adds nothing.
     */
    public int lbsDS(float longtitude, float latitude, HashMap<String, String> hashMap) throws ReLoginException, NetworkTimeoutException, NetworkException, ServerNotResponseException, BusinessException, JsonSyntaxException {

        String token = PreferencesUtils.getToken(context);

        List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
        listNameValuePairs.add(new BasicNameValuePair("token", token));
        listNameValuePairs.add(new BasicNameValuePair(REQUEST_LONGTITUDE, String.valueOf(longtitude)));
        listNameValuePairs.add(new BasicNameValuePair(REQUEST_LATITUDE, String.valueOf(latitude)));
        if (hashMap != null && hashMap.size() > 0) {
            Set<String> keySets = hashMap.keySet();
            for (String key : keySets) {
                listNameValuePairs.add(new BasicNameValuePair(key, hashMap.get(key)));
            }

        }
        String strResponse = HttpUtils.postFormForString(context, "https://server.example/api/user/lbs.do", listNameValuePairs);

        if (StringUtils.isNull(strResponse)) {
            throw new BusinessException("服务器错误, 服务器无响应");
        }
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull())
            iBizCode = jsonObject.get("code").getAsInt();
        else {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 未收到服务器的响应码");
        }

        // Same code handling as setPushDeviceDS: a non-zero code is replaced by the result of
        // filterBizCodes.
        if (iBizCode != 0) {
            String strMsg = jsonObject.get("msg").getAsString();


            iBizCode = filterBizCodes(iBizCode, strMsg);
        }
        return iBizCode;
    }

    /**
     * 更新个人信息
     *
     * @throws ReLoginException
     * @throws BusinessException
     * @throws JsonSyntaxException       服务器发送过来的不是json格式的数据
     */
    public int updatePersonalInfoDS(String strResponse) throws BusinessException, ReLoginException {
        // No network call happens here. The caller passes the raw reply text, and
        // TextUtils.isEmpty rejects both null and "". Malformed JSON still escapes as Gson's
        // JsonSyntaxException.
        if (TextUtils.isEmpty(strResponse)) {
            throw new BusinessException("服务器无响应, 服务器无返回结果");
        }
        int iBizCode = 0;
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(strResponse);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull())
            iBizCode = jsonObject.get("code").getAsInt();
        else {
            throw new BusinessException("服务器与客户端的网络协议不兼容，未收到业务状态码");
        }

        // A zero code is returned directly. Any other code goes through filterBizCodes, which may
        // replace it.
        if (iBizCode != 0) {
            String strMsg = jsonObject.get("msg").getAsString();


            iBizCode = filterBizCodes(iBizCode, strMsg);
        }

        return iBizCode;
    }

}
