/*
 * Base for the response parsers: it holds the Android Context that subclasses pass to their
 * storage helpers, and it defines the JSON key names that every response shares. It also turns a
 * server business code into either an exception or a returned value. Subclasses parse a body, read
 * "code", and hand non-success codes to filterBizCodes, so failure and token handling stay in one
 * place.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BaseBiz {
    protected Context context;

    protected static final String REQUEST_TOKEN = "token";
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_MSG = "msg";
    public static final String RESPONSE_DATA = "data";

	public BaseBiz(Context context) {
		this.context = context;
	}

	/**
	 * Filter error message from http response.
	 *
	 * @param iBizCode
	 *		code
	 * @param strMsg
	 *		message
	 * @return msgCode
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	protected int filterBizCodes(int iBizCode, String strMsg) throws BusinessException, ReLoginException {
		// Codes 10001 and 99999 become BusinessException, and 10002 becomes ReLoginException. Any
		// other code, for example 10005, is returned unchanged so the caller keeps its entity.
		if (iBizCode == 10001 || iBizCode == 99999) {
			throw new BusinessException("服务器业务失败，详细描述：" + strMsg);
		} else if (iBizCode == 10002) {
			throw new ReLoginException("通信凭证Token异常，详细描述：" + strMsg, ReLoginException.TOKEN_ERROR_TYPE);
		}

		return iBizCode;
	}

	/**
	 * get base response entity.
	 *
	 * @param response
	 * @return entity
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity getResponseBaseEntityDS(String response) throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		BaseEntity entity = new BaseEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject jsonObject = element.getAsJsonObject();
		// A missing or JSON-null code means the body is not in the expected protocol, so the final
		// else throws. A body that is not a JSON object fails earlier, in getAsJsonObject, with
		// IllegalStateException.
		if (jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull()) {
			int iBizCode = jsonObject.get(RESPONSE_CODE).getAsInt();
			if (iBizCode == 0) // success
			{
				entity.setCode(iBizCode);
				entity.setMsg("success");
			} else if (iBizCode == 99999) {
				entity.setCode(iBizCode);
				String msg = jsonObject.get(RESPONSE_MSG).getAsString();
				entity.setMsg(msg);
			} else {
				entity.setCode(iBizCode);
				String msg = jsonObject.get(RESPONSE_MSG).getAsString();
				entity.setMsg(msg);
				filterBizCodes(iBizCode, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
}
