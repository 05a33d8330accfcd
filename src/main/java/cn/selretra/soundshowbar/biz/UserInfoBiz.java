/*
 * Turns JSON replies from user-related server calls into result entities, caches parts of them in
 * two local tables, and reads those tables back. Every parse method takes the same path: reject
 * empty text, parse with Gson, require a non-null "code", treat 0 as success and read "data", and
 * otherwise copy "msg" and pass code and message to the inherited filterBizCodes. One DAO holds
 * user rows and the other holds relation rows that link an owner uid to a related rid. The list
 * readers page relation rows first and then load each related user. The last logged-in user id
 * from preferences decides which rows are the current user's own.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.db.dao.UserInfoCategoryDao;
import cn.selretra.soundshowbar.db.dao.UserInfoDao;
import cn.selretra.soundshowbar.db.model.UserInfoCategoryModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.SetUserImageEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.entity.UserRelationListEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Business layer over user data. It uses BaseBiz's context field for the preferences lookup and
 * BaseBiz's filterBizCodes for nonzero business codes.
 */
public class UserInfoBiz extends BaseBiz {

	/**
	 * User-row DAO. getUserInfoDS, setUserInfoDS, setUserImageDS and three list parsers write to
	 * it; the DB getters read from it.
	 */
	private UserInfoDao mUserInfoDao;
	
	/**
	 * Relation-row DAO. Each row holds an owner uid, a related rid and a relation type; it stores
	 * and pages the follow and fan lists.
	 */
	private UserInfoCategoryDao mUserInfoCategoryDao;
	
	/**
	 * Both DAOs are built from the same Context that is handed to BaseBiz, once per instance, so
	 * every method of one instance shares them.
	 */
	public UserInfoBiz(Context mContext) {
		super(mContext);
		mUserInfoDao = new UserInfoDao(mContext);
		mUserInfoCategoryDao = new UserInfoCategoryDao(mContext);
	}
	
	
	/**
	 * 获取用户信息
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserInfoEntity getUserInfoDS(String response) throws BusinessException,ReLoginException {
		
		// TextUtils.isEmpty is true for both null and "", so a missing reply becomes a
		// BusinessException instead of a Gson failure further down.
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		UserInfoEntity entity = new UserInfoEntity();
		
		JsonParser jsonParser = new JsonParser();
		// Gson throws an unchecked JsonSyntaxException on malformed text. getAsJsonObject throws
		// IllegalStateException if the top level is an array or a primitive. Neither is caught
		// here, so both reach the caller outside the declared exceptions.
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		// A missing or JSON-null "code" falls to the final else and throws. A code that is present
		// but not numeric makes getAsInt throw NumberFormatException instead.
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			// Only 0 counts as success; any other value, positive or negative, takes the failure
			// branch below.
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				// The message is fixed to "success" on this branch; any "msg" the server sends
				// with code 0 is ignored.
				entity.setMsg("success");
				
				// When "data" is absent or null, the entity still carries code 0 and "success" but
				// no model, so a caller must null-check the model before use.
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
					//data存在
					UserInfoModel model = new UserInfoModel();
					JsonObject jsonObjData = jsonObject.get("data").getAsJsonObject();
					// Every field uses the same guard: the key is present and not JSON null. A
					// field that fails it leaves the model's own default in place, so a partial
					// reply yields a partially filled model.
					if(jsonObjData.has("uid") && !jsonObjData.get("uid").isJsonNull()) {
						long uid = jsonObjData.get("uid").getAsLong();
						model.setUid(uid);
					}
                    if(jsonObjData.has("birthday") && !jsonObjData.get("birthday").isJsonNull()) {
                        String birthday = jsonObjData.get("birthday").getAsString();

                        model.setBirthday(birthday);
                    }

                    if(jsonObjData.has("likecount") && !jsonObjData.get("likecount").isJsonNull()) {
						long likecount = jsonObjData.get("likecount").getAsLong();
						model.setLikeCount(likecount);
					}
					if(jsonObjData.has("phone") && !jsonObjData.get("phone").isJsonNull()) {
						// The phone is read with getAsLong, so it must be a JSON number or a
						// string of digits; any other text throws NumberFormatException.
						long phone = jsonObjData.get("phone").getAsLong();
						model.setPhone(phone);
					}
					if(jsonObjData.has("thirdpart") && !jsonObjData.get("thirdpart").isJsonNull()) {
						//第三方信息
						JsonArray thirdpartArray = jsonObjData.get("thirdpart").getAsJsonArray();
						Gson gson = new Gson();
						model.setThirdPart(gson.toJson(thirdpartArray));
					}
					if(jsonObjData.has("did") && !jsonObjData.get("did").isJsonNull()) {
						String did = jsonObjData.get("did").getAsString();
						model.setDid(did);
					}
					if(jsonObjData.has("avatar") && !jsonObjData.get("avatar").isJsonNull()) {
						String avatar = jsonObjData.get("avatar").getAsString();
						model.setAvatar(avatar);
					}
					if(jsonObjData.has("username") && !jsonObjData.get("username").isJsonNull()) {
						String username = jsonObjData.get("username").getAsString();
						model.setUsername(username);
					}
					if(jsonObjData.has("followcount") && !jsonObjData.get("followcount").isJsonNull()) {
						long followcount = jsonObjData.get("followcount").getAsLong();
						model.setFollowCount(followcount);
					}
					if(jsonObjData.has("bgimg") && !jsonObjData.get("bgimg").isJsonNull()) {
						String bgimg = jsonObjData.get("bgimg").getAsString();
						model.setBgimg(bgimg);
					}
					if(jsonObjData.has("fanscount") && !jsonObjData.get("fanscount").isJsonNull()) {
						long fanscount = jsonObjData.get("fanscount").getAsLong();
						model.setFansCount(fanscount);
					}
					if(jsonObjData.has("email") && !jsonObjData.get("email").isJsonNull()) {
						String email = jsonObjData.get("email").getAsString();
						model.setEmail(email);
					}
					if (jsonObjData.has("ugccount")
							&& !jsonObjData.get("ugccount").isJsonNull()) {
						long ugccount = jsonObjData.get("ugccount").getAsLong();
						model.setUgcCount(ugccount);
					}
					if (jsonObjData.has("gender")
							&& !jsonObjData.get("gender").isJsonNull()) {
						int gender = jsonObjData.get("gender").getAsInt();
						model.setGender(gender);
					}
					if (jsonObjData.has("coolid")
							&& !jsonObjData.get("coolid").isJsonNull()) {
						long coolid = jsonObjData.get("coolid").getAsLong();
						// The coolid is read as a number and stored as its decimal text, for
						// example 10086 becomes "10086". The list parsers further down read coolid
						// directly as a string.
						model.setCoolid(coolid+"");
					}
					if (jsonObjData.has("status")
							&& !jsonObjData.get("status").isJsonNull()) {
						// Read as an int, so a fractional or out-of-range status fails in Gson
						// rather than being truncated here.
						int stauts = jsonObjData.get("status").getAsInt();
						model.setStatus(stauts);
					}
					
					// Unlike the other fields, isfollowing and isfans default to 0 when missing,
					// so the model always gets an explicit value for both flags.
					int isFollowing = 0;
					if (jsonObjData.has("isfollowing")
							&& !jsonObjData.get("isfollowing").isJsonNull()) {
						isFollowing = jsonObjData.get("isfollowing").getAsInt();
					}
					
					int isFans = 0;
					if (jsonObjData.has("isfans")
							&& !jsonObjData.get("isfans").isJsonNull()) {
						isFans = jsonObjData.get("isfans").getAsInt();
					}
					
					// Both flags are set after parsing, whatever the reply contains, so a reply
					// that omits them still writes 0 into the model.
					model.setIsFollowing(isFollowing);
					model.setIsFans(isFans);
					
					entity.setUserInfoModel(model);

					// The same model is attached to the entity and then saved, so later reads by
					// uid through this DAO can return it from the local table.
					mUserInfoDao.save(model);
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				// On failure "msg" is read as a string and stored on the entity before
				// filterBizCodes sees the same code and text.
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		// Every normal return has a code set on the entity; a caller tells success from failure by
		// comparing that code with 0.
		return entity;
	}
	
	
	/**
	 * 修改用户信息
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity setUserInfoDS(String response, Map<String, Object> infoMap)
			throws BusinessException,ReLoginException {
		
		// infoMap holds the values the caller sent to the server. They are copied into the local
		// row only after the server answers with code 0, so a failed update leaves the cache
		// unchanged.
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		BaseEntity entity = new BaseEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				// The row updated is the last logged-in user's, read from preferences, not a uid
				// taken from the reply.
				long uid = PreferencesUtils.getLastLoginUserId(context);
				
				// Keys are paired with selector codes: gender with 1, birthday with 2, username
				// with 3. Absent keys leave their column alone, and any other key in the map is
				// ignored. Values are passed on as plain Object; converting them is up to the DAO.
				if (infoMap.containsKey("gender")) {
					mUserInfoDao.updateSelfUserInfo(uid, 1, infoMap.get("gender"));
				}
				if (infoMap.containsKey("birthday")) {
					mUserInfoDao.updateSelfUserInfo(uid, 2, infoMap.get("birthday"));
				}
				if (infoMap.containsKey("username")) {
					mUserInfoDao.updateSelfUserInfo(uid, 3, infoMap.get("username"));
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 修改用户头像相关信息
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public SetUserImageEntity setUserImageDS(String response, int type)
			throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		// The entity carries the new image URL, set only when the reply has a non-empty picurl.
		SetUserImageEntity entity = new SetUserImageEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				// "data" must be a JSON object. An array such as [] is skipped here instead of
				// making getAsJsonObject throw, and the entity then keeps code 0 with no URL.
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull() && !jsonObject.get("data").isJsonArray()) {

					JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
					String picurl = null;
					if (dataObject.has("picurl")
							&& !dataObject.get("picurl").isJsonNull()) {
						picurl = dataObject.get("picurl").getAsString();
					}
					
					// A missing, null or empty picurl leaves the entity's URL unset and writes
					// nothing to the local table.
					if (!TextUtils.isEmpty(picurl)) {
						entity.setImgurl(picurl);
						long uid = PreferencesUtils.getLastLoginUserId(context);
						// The type chooses the selector code: type 1 uses 4 and type 2 uses 5. Any
						// other type still sets the URL on the entity but updates no local column.
						if (type == 1) {
							mUserInfoDao.updateSelfUserInfo(uid, 4, picurl);
						}else if (type == 2) {
							mUserInfoDao.updateSelfUserInfo(uid, 5, picurl);
						}
					}

				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 获取用户信息 --- 关注列表 / 粉丝列表
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserRelationListEntity getUserRelationShipDS(String response, long uid, int oType, int rType) throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		// uid is the owner whose list was requested. oType and rType are only compared below:
		// rType is also stored on each relation row, and oType gates the cache write.
		UserRelationListEntity entity = new UserRelationListEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
					
					// Only an array "data" is parsed. An object or primitive is skipped, so the
					// entity has code 0 and no list.
					if (jsonObject.get("data").isJsonArray()) {
						//是数组
						
						JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
						List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
                        List<UserInfoCategoryModel> userInfoCategoryModels = new ArrayList<UserInfoCategoryModel>();

						// The two lists grow in step, one user model and one relation model per
						// array element. A relation model's uid, rid and type are filled only when
						// the element has a uid.
						for (int i = 0; i < dataArray.size(); i++) {
							JsonObject itemJsonObject = dataArray.get(i).getAsJsonObject();
							UserInfoModel userInfoModel = new UserInfoModel();
						    UserInfoCategoryModel userInfoCategoryModel = new UserInfoCategoryModel();

							if(itemJsonObject.has("uid") && !itemJsonObject.get("uid").isJsonNull()) {
								long rid = itemJsonObject.get("uid").getAsLong();
								userInfoModel.setUid(rid);

                                // The relation row stores the requested owner as uid, the listed
                                // user as rid and the caller's rType as the relation type. For
                                // example, owner 7 following user 42 with rType 1 gives uid 7, rid
                                // 42, type 1.
                                userInfoCategoryModel.setUid(uid);
                                userInfoCategoryModel.setRid(rid);
                                userInfoCategoryModel.setRelationType(rType);
							}
							if(itemJsonObject.has("username") && !itemJsonObject.get("username").isJsonNull()) {
								String username = itemJsonObject.get("username").getAsString();
								userInfoModel.setUsername(username);
							}
							if(itemJsonObject.has("gender") && !itemJsonObject.get("gender").isJsonNull()) {
								int gender = itemJsonObject.get("gender").getAsInt();
								userInfoModel.setGender(gender);
							}
							if(itemJsonObject.has("status") && !itemJsonObject.get("status").isJsonNull()) {
								int status = itemJsonObject.get("status").getAsInt();
								userInfoModel.setStatus(status);
							}
							if(itemJsonObject.has("followcount") && !itemJsonObject.get("followcount").isJsonNull()) {
								// The counts are read as int here, while getUserInfoDS reads them
								// as long; the int widens when passed to the same setters.
								int followcount = itemJsonObject.get("followcount").getAsInt();
								userInfoModel.setFollowCount(followcount);
							}
							if(itemJsonObject.has("fanscount") && !itemJsonObject.get("fanscount").isJsonNull()) {
								int fanscount = itemJsonObject.get("fanscount").getAsInt();
								userInfoModel.setFansCount(fanscount);
							}
							int isfollowing = 0;
							if (itemJsonObject.has("isfollowing")
									&& !itemJsonObject.get("isfollowing").isJsonNull()) {
								isfollowing = itemJsonObject.get("isfollowing")
										.getAsInt();
							}
							
							int isfans = 0;
							if (itemJsonObject.has("isfans")
									&& !itemJsonObject.get("isfans").isJsonNull()) {
								isfans = itemJsonObject.get("isfans")
										.getAsInt();
							}
							// As in getUserInfoDS, both flags are always written, defaulting to 0
							// when absent.
							userInfoModel.setIsFollowing(isfollowing);
							userInfoModel.setIsFans(isfans);
							if(itemJsonObject.has("ugccount") && !itemJsonObject.get("ugccount").isJsonNull()) {
								int ugccount = itemJsonObject.get("ugccount").getAsInt();
								userInfoModel.setUgcCount(ugccount);
							}
							if(itemJsonObject.has("avatar") && !itemJsonObject.get("avatar").isJsonNull()) {
								String avatar = itemJsonObject.get("avatar").getAsString();
								userInfoModel.setAvatar(avatar);
							}
							if(itemJsonObject.has("coolid") && !itemJsonObject.get("coolid").isJsonNull()) {
								// coolid is read with getAsString, so a numeric JSON coolid
								// becomes its text, for example 10086 becomes "10086".
								String coolid = itemJsonObject.get("coolid").getAsString();
								userInfoModel.setCoolid(coolid);
							}
                            userInfoCategoryModels.add(userInfoCategoryModel);
							userInfoModels.add(userInfoModel);
						}
						
						// The parsed list is attached to the entity before any caching, so the
						// caller receives it whether or not the local tables change.
						entity.setUserInfoModels(userInfoModels);

						// The lists are cached only when the owner is the current user and oType
						// is 1. Lists of other users, or other oType values, are returned without
						// touching either table.
						long sid = PreferencesUtils.getLastLoginUserId(context);
						if (sid == uid && oType == 1) {

                            // Old rows of the same relation type are cleared before saving, so the
                            // stored list is replaced rather than merged. An rType other than 1 or
                            // 2 clears nothing but still saves the new rows.
                            if (rType == 1) {
                                mUserInfoCategoryDao.clearUserFollowID(uid);
                            }else if (rType == 2) {
                                mUserInfoCategoryDao.clearUserFansID(uid);
                            }
                            mUserInfoCategoryDao.save(userInfoCategoryModels);

                            // The user rows are saved after the relation rows, with the value 5
                            // passed through to the DAO as given.
                            mUserInfoDao.save(userInfoModels, 5);
                        }

					}
					
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 获取@好友列表
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserRelationListEntity getAtUserListDS(String response) throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		UserRelationListEntity entity = new UserRelationListEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
					
					if (jsonObject.get("data").isJsonArray()) {
						//是数组
						
						JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
						List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
						
						// Each element must be a JSON object, or getAsJsonObject throws. The
						// fields read match the relationship parser, but no relation rows are
						// built.
						for (int i = 0; i < dataArray.size(); i++) {
							JsonObject itemJsonObject = dataArray.get(i).getAsJsonObject();
							UserInfoModel userInfoModel = new UserInfoModel();
							if(itemJsonObject.has("uid") && !itemJsonObject.get("uid").isJsonNull()) {
								long uid = itemJsonObject.get("uid").getAsLong();
								userInfoModel.setUid(uid);
							}
							if(itemJsonObject.has("username") && !itemJsonObject.get("username").isJsonNull()) {
								String username = itemJsonObject.get("username").getAsString();
								userInfoModel.setUsername(username);
							}
							if(itemJsonObject.has("gender") && !itemJsonObject.get("gender").isJsonNull()) {
								int gender = itemJsonObject.get("gender").getAsInt();
								userInfoModel.setGender(gender);
							}
							if(itemJsonObject.has("status") && !itemJsonObject.get("status").isJsonNull()) {
								int status = itemJsonObject.get("status").getAsInt();
								userInfoModel.setStatus(status);
							}
							if(itemJsonObject.has("followcount") && !itemJsonObject.get("followcount").isJsonNull()) {
								int followcount = itemJsonObject.get("followcount").getAsInt();
								userInfoModel.setFollowCount(followcount);
							}
							if(itemJsonObject.has("fanscount") && !itemJsonObject.get("fanscount").isJsonNull()) {
								int fanscount = itemJsonObject.get("fanscount").getAsInt();
								userInfoModel.setFansCount(fanscount);
							}
							int isfollowing = 0;
							if (itemJsonObject.has("isfollowing")
									&& !itemJsonObject.get("isfollowing").isJsonNull()) {
								isfollowing = itemJsonObject.get("isfollowing")
										.getAsInt();
							}
							
							int isfans = 0;
							if (itemJsonObject.has("isfans")
									&& !itemJsonObject.get("isfans").isJsonNull()) {
								isfans = itemJsonObject.get("isfans")
										.getAsInt();
							}
							// Both flags are set on every element, defaulting to 0, before the
							// remaining fields are read.
							userInfoModel.setIsFans(isfans);
							userInfoModel.setIsFollowing(isfollowing);
							if(itemJsonObject.has("ugccount") && !itemJsonObject.get("ugccount").isJsonNull()) {
								int ugccount = itemJsonObject.get("ugccount").getAsInt();
								userInfoModel.setUgcCount(ugccount);
							}
							if(itemJsonObject.has("avatar") && !itemJsonObject.get("avatar").isJsonNull()) {
								String avatar = itemJsonObject.get("avatar").getAsString();
								userInfoModel.setAvatar(avatar);
							}
							if(itemJsonObject.has("coolid") && !itemJsonObject.get("coolid").isJsonNull()) {
								String coolid = itemJsonObject.get("coolid").getAsString();
								userInfoModel.setCoolid(coolid);
							}
							userInfoModels.add(userInfoModel);
						}
						
						entity.setUserInfoModels(userInfoModels);

						// Unlike the relationship parser, this list is saved with no check of the
						// current user or any type.
						mUserInfoDao.save(userInfoModels, 5);
						
					}
					
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}

	
	/**
	 * 获取有过录音赞的用户列表
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserRelationListEntity getUgcLikeListDS(String response) throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		UserRelationListEntity entity = new UserRelationListEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
					
					if (jsonObject.get("data").isJsonArray()) {
						//是数组
						
						JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
						List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
						
						// Same per-element parsing as the @ list, with each element required to be
						// a JSON object.
						for (int i = 0; i < dataArray.size(); i++) {
							JsonObject itemJsonObject = dataArray.get(i).getAsJsonObject();
							UserInfoModel userInfoModel = new UserInfoModel();
							if(itemJsonObject.has("uid") && !itemJsonObject.get("uid").isJsonNull()) {
								long uid = itemJsonObject.get("uid").getAsLong();
								userInfoModel.setUid(uid);
							}
							if(itemJsonObject.has("username") && !itemJsonObject.get("username").isJsonNull()) {
								String username = itemJsonObject.get("username").getAsString();
								userInfoModel.setUsername(username);
							}
							if(itemJsonObject.has("gender") && !itemJsonObject.get("gender").isJsonNull()) {
								int gender = itemJsonObject.get("gender").getAsInt();
								userInfoModel.setGender(gender);
							}
							if(itemJsonObject.has("status") && !itemJsonObject.get("status").isJsonNull()) {
								int status = itemJsonObject.get("status").getAsInt();
								userInfoModel.setStatus(status);
							}
							if(itemJsonObject.has("followcount") && !itemJsonObject.get("followcount").isJsonNull()) {
								int followcount = itemJsonObject.get("followcount").getAsInt();
								userInfoModel.setFollowCount(followcount);
							}
							if(itemJsonObject.has("fanscount") && !itemJsonObject.get("fanscount").isJsonNull()) {
								int fanscount = itemJsonObject.get("fanscount").getAsInt();
								userInfoModel.setFansCount(fanscount);
							}
							int isfollowing = 0;
							if (itemJsonObject.has("isfollowing")
									&& !itemJsonObject.get("isfollowing").isJsonNull()) {
								isfollowing = itemJsonObject.get("isfollowing")
										.getAsInt();
							}
							
							int isfans = 0;
							if (itemJsonObject.has("isfans")
									&& !itemJsonObject.get("isfans").isJsonNull()) {
								isfans = itemJsonObject.get("isfans")
										.getAsInt();
							}
							userInfoModel.setIsFollowing(isfollowing);
							userInfoModel.setIsFans(isfans);
							if(itemJsonObject.has("ugccount") && !itemJsonObject.get("ugccount").isJsonNull()) {
								int ugccount = itemJsonObject.get("ugccount").getAsInt();
								userInfoModel.setUgcCount(ugccount);
							}
							if(itemJsonObject.has("avatar") && !itemJsonObject.get("avatar").isJsonNull()) {
								String avatar = itemJsonObject.get("avatar").getAsString();
								userInfoModel.setAvatar(avatar);
							}
							if(itemJsonObject.has("coolid") && !itemJsonObject.get("coolid").isJsonNull()) {
								String coolid = itemJsonObject.get("coolid").getAsString();
								userInfoModel.setCoolid(coolid);
							}
							userInfoModels.add(userInfoModel);
						}
						
						// This list is only returned on the entity; nothing from the reply is
						// written to either table.
						entity.setUserInfoModels(userInfoModels);

					}
					
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 获系统可复制@列表
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserRelationListEntity getEnableATUserListDS(String response) throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}
		
		UserRelationListEntity entity = new UserRelationListEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
				if(jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
					
					if (jsonObject.get("data").isJsonArray()) {
						//是数组
						
						JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
						List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
						
						// Only uid, username and avatar are read, so the other fields of each
						// model stay at their defaults.
						for (int i = 0; i < dataArray.size(); i++) {
							JsonObject itemJsonObject = dataArray.get(i).getAsJsonObject();
							UserInfoModel userInfoModel = new UserInfoModel();
							if(itemJsonObject.has("uid") && !itemJsonObject.get("uid").isJsonNull()) {
								long uid = itemJsonObject.get("uid").getAsLong();
								userInfoModel.setUid(uid);
							}
							if(itemJsonObject.has("username") && !itemJsonObject.get("username").isJsonNull()) {
								String username = itemJsonObject.get("username").getAsString();
								userInfoModel.setUsername(username);
							}
							if(itemJsonObject.has("avatar") && !itemJsonObject.get("avatar").isJsonNull()) {
								String avatar = itemJsonObject.get("avatar").getAsString();
								userInfoModel.setAvatar(avatar);
							}
							userInfoModels.add(userInfoModel);
						}
						
						entity.setUserInfoModels(userInfoModels);

						// Saved with the value 5, as in the other list parsers, with no check on
						// the current user.
						mUserInfoDao.save(userInfoModels, 5);
						
					}
					
				}
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 设置用户关注
	 * @param response
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity setUserFollowActionDS(String response) throws BusinessException,ReLoginException {
		
		if(TextUtils.isEmpty(response)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}
		
		BaseEntity entity = new BaseEntity();
		
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonElement = jsonParser.parse(response);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		
		if(jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
			//业务码存在" 
			
			int iBizCode = jsonObject.get("code").getAsInt();
			// On success only the code and message are set; "data" is never read, and no local
			// relation state changes here. updateUserInfoRelationShipDB is the separate method
			// that writes a relation to a cached user row.
			if(0 == iBizCode) {
				//如果成功获取到相关的业务码
				entity.setCode(iBizCode);
				entity.setMsg("success");
				
			}else{
				//业务失败
				entity.setCode(iBizCode);
				String msg = jsonObject.get("msg").getAsString();
				entity.setMsg(msg);
				
				//判断是否需要 小退自己
				filterBizCodes(iBizCode, msg);
			}
			
		}else{
			//服务端返回的json数据里面没有业务码, 是错误的网络协议
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}
		
		return entity;
	}
	
	
	/**
	 * 获取用户信息 --- 根据UID
	 * @param uid
	 * @return
	 */
	public UserInfoModel getUserInfoModelDB(long uid) {
		// Only these five columns are requested, so the model's other fields stay at their
		// defaults even when the row has values for them.
		String[] columns = {"isfollowing","isfans","username","uid","avatar"};
		return mUserInfoDao.get(uid,columns);
	}
	
	/**
	 * 获取用户昵称 --- 根据UID
	 * @param uid
	 * @return
	 */
	public String getUserNameDB(long uid) {
		// Only the username column is loaded.
		String[] columns = {"username"};
		UserInfoModel model = mUserInfoDao.get(uid,columns);
		// A null model from the DAO gives a null name, so callers must handle null.
		if (model != null) {
			return model.getUsername();
		}
		
		return null;
	}
	
	/**
	 * 获取自己的信息
	 * @return
	 */
	public UserInfoModel getSelfInfoModelDB() {
		
		// The current user is the last logged-in id from preferences. This lookup calls get
		// without a column list, unlike the other getters.
		long uid = PreferencesUtils.getLastLoginUserId(context);
		return mUserInfoDao.get(uid);
	}
	
	/**
	 * 根据页码获取,用户关注列表
	 * @param uid
	 * @param index
	 * @return
	 */
	public List<UserInfoModel> getFollowUserInfoListDB(long uid, int index, int limit) {
		// The result stays null, not empty, when the page has no relation rows, so callers must
		// check for null.
		List<UserInfoModel> userInfoModels = null;

		// index and limit go straight to the relation DAO, which decides the paging; this method
		// only turns the relation rows it returns into users.
		List<UserInfoCategoryModel> userInfoCategoryModels = mUserInfoCategoryDao.getUserFollowID(uid, index, limit);
		if (userInfoCategoryModels!=null && userInfoCategoryModels.size() !=0) {
			userInfoModels = new ArrayList<UserInfoModel>();
			for (int i = 0; i < userInfoCategoryModels.size(); i++) {
				String[] columns = {"uid","avatar","username","fanscount","ugccount","isfollowing","isfans"};
				// Each related rid is looked up one at a time with a fixed column set. Users with
				// no cached row are skipped, so a page can be shorter than its relation rows: for
				// example, 10 relation rows with 2 users missing give 8 models.
				UserInfoModel userInfoModel = mUserInfoDao.get(userInfoCategoryModels.get(i).getRid(), columns);
				if (userInfoModel != null) {
					userInfoModels.add(userInfoModel);
				}
			}
		}

		return userInfoModels;
	}
	
	/**
	 * 根据页码获取,用户粉丝列表
	 * @param uid
	 * @param index
	 * @return
	 */
	public List<UserInfoModel> getFansUserInfoListDB(long uid, int index, int limit) {
        List<UserInfoModel> userInfoModels = null;

        // Same paging and lookup as the follow list, but over fan relation rows.
        List<UserInfoCategoryModel> userInfoCategoryModels = mUserInfoCategoryDao.getUserFansID(uid, index, limit);
        if (userInfoCategoryModels != null && userInfoCategoryModels.size() != 0) {
            userInfoModels = new ArrayList<UserInfoModel>();
            for (int i = 0; i < userInfoCategoryModels.size(); i++) {
                String[] columns = {"uid", "avatar", "username", "fanscount", "ugccount", "isfollowing", "isfans"};
                // Fans with no cached user row are dropped, so the list length can be below the
                // page size while still being non-null.
                UserInfoModel userInfoModel = mUserInfoDao.get(userInfoCategoryModels.get(i).getRid(), columns);
                if (userInfoModel != null) {
                    userInfoModels.add(userInfoModel);
                }
            }
        }

        return userInfoModels;
	}
	
	
	/**
	 * 更新
	 * @param uid 被操作的用户UID
	 * @param relation 关系
	 */
	public void updateUserInfoRelationShipDB(long uid,int relation) {
		// The relation value is passed through unchanged; only the DAO gives it meaning for the
		// row with this uid.
		mUserInfoDao.updateUserRelationShip(uid,relation);
	}

}
