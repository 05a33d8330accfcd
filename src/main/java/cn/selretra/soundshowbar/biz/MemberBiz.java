/*
 * Parses the account responses for login, verification code check, password setup and third-party
 * login. The login, password and third-party parsers write the received token and user id into
 * preferences through PreferencesUtils, passing the token through StringUtils.reversal first, so
 * later requests can read them back. The returned entities carry only the code and message, plus,
 * depending on the call, the user name, avatar or random code. Failure codes go through the
 * inherited filterBizCodes, except in the third-party parser, which only records the code.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.entity.LoginEntity;
import cn.selretra.soundshowbar.entity.RegisterEntity;
import cn.selretra.soundshowbar.entity.VeriCodeEntity;
import cn.selretra.soundshowbar.entity.WeChatEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class MemberBiz extends BaseBiz {

	private static final String REQUEST_ACTION = "action";
	private static final String REQUEST_PHONE = "phone";
	private static final String REQUEST_ACCOUNT = "account";
	private static final String REQUEST_VERICODE = "vericode";
	private static final String REQUEST_UID = "uid";

	public static final String RESPONSE_TOKEN = "token";
	public static final String RESPONSE_USER_ID = "uid";
	public static final String RESPONSE_USER_NAME = "username";
	public static final String RESPONSE_AVATAR = "avatar";
	public static final String RESPONSE_RANDCODE = "randcode";
	public static final String RESPONSE_AUTHINFO = "authinfo";
	public static final String RESPONSE_AUTHDATA = "authdata";

	public MemberBiz(Context context) {
		super(context);
	}

	/**
	 * Codes 0 and 10009 both count as success and get the message "success"; the server message is
	 * then ignored.
	 */
	public LoginEntity loginDS(String response) throws BusinessException, ReLoginException {

        if(TextUtils.isEmpty(response))
        {
            throw new BusinessException("服务器无响应 , 响应内容为空");
        }

		LoginEntity entity = new LoginEntity();

        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(response);
        JsonObject jsonObject = element.getAsJsonObject();
        if(jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull())
        {
            int iBizCode = jsonObject.get(RESPONSE_CODE).getAsInt();
            if(iBizCode == 0 || iBizCode==10009) //登陆成功
            {
				entity.setCode(iBizCode);
				entity.setMsg("success");
                if(jsonObject.has(RESPONSE_DATA) && !jsonObject.get(RESPONSE_DATA).isJsonNull())
                {
                    JsonObject dataObject = jsonObject.get(RESPONSE_DATA).getAsJsonObject();
                    // Preferences are written as each key is found, so a body carrying a token but
                    // no uid updates only the token and keeps the previously stored user id.
                    if(dataObject.has(RESPONSE_TOKEN) && !dataObject.get(RESPONSE_TOKEN).isJsonNull())
                    {
                        String token = dataObject.get(RESPONSE_TOKEN).getAsString();
						token = StringUtils.reversal(token);
						PreferencesUtils.setLastLoginToken(context, token);
                    }
					if(dataObject.has(RESPONSE_USER_ID) && !dataObject.get(RESPONSE_USER_ID).isJsonNull())
					{
						long userId = dataObject.get(RESPONSE_USER_ID).getAsLong();
						PreferencesUtils.setLastLoginUserId(context, userId);
					}

					// User name and avatar come from the nested authinfo object and go only to the
					// returned entity, not to preferences.
					if(dataObject.has(RESPONSE_AUTHINFO) && !dataObject.get(RESPONSE_AUTHINFO).isJsonNull())
					{
						JsonObject authInfoObject = dataObject.get(RESPONSE_AUTHINFO).getAsJsonObject();
						if(authInfoObject.has(RESPONSE_USER_NAME) && !authInfoObject.get(RESPONSE_USER_NAME).isJsonNull())
						{
							String userName = authInfoObject.get(RESPONSE_USER_NAME).getAsString();
							entity.setUserName(userName);
						}

						if(authInfoObject.has(RESPONSE_AVATAR) && !authInfoObject.get(RESPONSE_AVATAR).isJsonNull())
						{
							String avatar = authInfoObject.get(RESPONSE_AVATAR).getAsString();
							entity.setAvatar(avatar);
						}

						if(authInfoObject.has(RESPONSE_AUTHDATA) && !authInfoObject.get(RESPONSE_AUTHDATA).isJsonNull())
						{

						}
					}
                }
            }
            else
            {
				// For codes that filterBizCodes returns, for example 10005, the entity carries the
				// code and the server message back to the caller.
				entity.setCode(iBizCode);
				String msg = jsonObject.get(RESPONSE_MSG).getAsString();
				entity.setMsg(msg);
				filterBizCodes(iBizCode, msg);
            }
        }
        else
        {
            throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
        }

        return entity;

	}

	/**
	 * Returns the random code from data.randcode on code 0. A code-0 body whose data object lacks
	 * randcode throws BusinessException, while one with no data at all returns without a random
	 * code.
	 */
	public VeriCodeEntity checkVeriCodeDs(String response) throws BusinessException, ReLoginException {
		if(StringUtils.isNull(response))
		{
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		VeriCodeEntity entity = null;
		if(entity==null)
		{
			entity = new VeriCodeEntity();
		}

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject jsonObject = element.getAsJsonObject();
		// Without a code key, the method skips every branch and returns the entity with nothing
		// set, unlike loginDS, which throws.
		if(jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull())
		{
			int iBizCode = jsonObject.get(RESPONSE_CODE).getAsInt();
			// The code is recorded before branching, so every entity returned after this point
			// carries it.
			entity.setCode(iBizCode);
			if(iBizCode == 0) //成功
			{

				if(jsonObject.has(RESPONSE_MSG) && !jsonObject.get(RESPONSE_MSG)
						.isJsonNull())
				{
					entity.setMsg(jsonObject.get(RESPONSE_MSG).getAsString());
				}

				if(jsonObject.has(RESPONSE_DATA) && !jsonObject.get(RESPONSE_DATA)
						.isJsonNull())
				{
					 JsonObject dataObject = jsonObject.get(RESPONSE_DATA).getAsJsonObject();

					if(dataObject.has(RESPONSE_RANDCODE) && !dataObject.get(RESPONSE_RANDCODE)
							.isJsonNull())
					{
						String randCode = dataObject.get(RESPONSE_RANDCODE).getAsString();
						entity.setRandCode(randCode);
					}
					else
					{
						throw new BusinessException("没有获得随机码");
					}

				}
			}
			else if (iBizCode == 99999)
			{
				// Code 99999 is returned with its message instead of being passed to
				// filterBizCodes, which would throw for it.
				entity.setCode(iBizCode);
				String msg = jsonObject.get(RESPONSE_MSG).getAsString();
				entity.setMsg(msg);
			}
			else
			{
				// msg stays null when the key is absent; string concatenation in filterBizCodes
				// then puts the text null into the exception message.
				String msg = null;
				if(jsonObject.has(RESPONSE_MSG) && !jsonObject.get(RESPONSE_MSG)
						.isJsonNull())
				{
					msg = jsonObject.get(RESPONSE_MSG).getAsString();
					entity.setMsg(msg);
				}

				filterBizCodes(iBizCode, msg);

			}
		}

		return entity;
	}

	/**
	 * On code 0, stores the returned token and user id as loginDS does. Any other code, 99999
	 * included, goes to filterBizCodes.
	 */
	public RegisterEntity setPassWordDs(String response) throws BusinessException, ReLoginException {
		if(StringUtils.isNull(response))
		{
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		RegisterEntity entity = new RegisterEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject jsonObject = element.getAsJsonObject();
		if(jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull())
		{
			int iBizCode = jsonObject.get(RESPONSE_CODE).getAsInt();
			entity.setCode(iBizCode);
			if(iBizCode == 0) //成功
			{

				if(jsonObject.has(RESPONSE_MSG) && !jsonObject.get(RESPONSE_MSG)
						.isJsonNull())
				{
					entity.setMsg(jsonObject.get(RESPONSE_MSG).getAsString());
				}

				if(jsonObject.has(RESPONSE_DATA) && !jsonObject.get(RESPONSE_DATA)
						.isJsonNull())
				{
					JsonObject jsonObj =  jsonObject.get(RESPONSE_DATA).getAsJsonObject();

					if(jsonObj.has(RESPONSE_TOKEN) && !jsonObj.get(RESPONSE_TOKEN)
							.isJsonNull())
					{
						String token = jsonObj.get(RESPONSE_TOKEN).getAsString();
						PreferencesUtils.setLastLoginToken(context, StringUtils.reversal(token));
					}
					if(jsonObj.has(RESPONSE_USER_ID) && !jsonObj.get(RESPONSE_USER_ID).isJsonNull())
					{
						PreferencesUtils.setLastLoginUserId(context, jsonObj.get(RESPONSE_USER_ID)
							.getAsLong());
					}
				}
			}
			else
			{
				String msg = null;
				if(jsonObject.has(RESPONSE_MSG) && !jsonObject.get(RESPONSE_MSG)
						.isJsonNull())
				{
					msg = jsonObject.get(RESPONSE_MSG).getAsString();
					entity.setMsg(msg);
				}

				filterBizCodes(iBizCode, msg);
			}
		}

		return entity;
	}

	/**
	 * 第三方登陆Ds
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public WeChatEntity thirdPartLoginDs(String response) throws BusinessException {
		// Declares only BusinessException. Parse failures and non-object bodies are caught and
		// rewrapped, and no code is passed to filterBizCodes, so a token error does not raise
		// ReLoginException here.
		if(StringUtils.isNull(response))
		{
			throw new BusinessException("服务器错误, 服务器无响应");
		}

		WeChatEntity weChatEntity = new WeChatEntity();

		JsonParser parser = new JsonParser();
		JsonObject jsonObject;
		try
		{
			JsonElement element = parser.parse(response);
			jsonObject = element.getAsJsonObject();
		}
		catch (JsonParseException | IllegalStateException e)
		{
			throw new BusinessException("服务器错误, 服务器响应格式错误");
		}
		// A missing code leaves the entity at its default code. The token and user id are stored
		// whenever data holds them, whatever the code value.
		if(jsonObject.has(RESPONSE_CODE) && !jsonObject.get(RESPONSE_CODE).isJsonNull())
		{
			int code = jsonObject.get(RESPONSE_CODE).getAsInt();
			weChatEntity.setCode(code);

			if(jsonObject.has(RESPONSE_DATA) && !jsonObject.get(RESPONSE_DATA).isJsonNull())
			{
				JsonObject jsonDataObj = jsonObject.get(RESPONSE_DATA).getAsJsonObject();

				// The token goes through StringUtils.reversal before storage, matching loginDS and
				// setPassWordDs, so all three store it in the same form.
				if(jsonDataObj.has(RESPONSE_TOKEN) && !jsonDataObj.get(RESPONSE_TOKEN).isJsonNull())
				{
					String token = jsonDataObj.get(RESPONSE_TOKEN).getAsString();
					token = StringUtils.reversal(token);
					PreferencesUtils.setLastLoginToken(context, token);
				}
				if(jsonDataObj.has(RESPONSE_USER_ID) && !jsonDataObj.get(RESPONSE_USER_ID).isJsonNull())
				{
					long userId = jsonDataObj.get(RESPONSE_USER_ID).getAsLong();
					PreferencesUtils.setLastLoginUserId(context, userId);
				}
			}
		}

		return weChatEntity;
	}
}
