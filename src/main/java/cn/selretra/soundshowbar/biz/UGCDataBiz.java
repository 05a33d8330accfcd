/*
 * Parses the server's JSON replies for SoundShow feeds, details, comments, uploads and lists into
 * entity objects, and mirrors much of that data into five local DAOs so the matching *DB readers
 * can rebuild it offline. Every *DS parser follows one envelope: an empty response or a missing
 * "code" throws BusinessException, code 0 fills the entity and often writes models, and any other
 * code copies code and msg into the entity and hands them to the inherited filterBizCodes. Feed
 * parsers also write page-order category rows tagged with a per-feed type number (find 1, focus 2,
 * hot 3, user-like 4), replacing the old rows only when methodType is 1. The *DB readers walk
 * those rows back, load each info row, and refill publisher, cover image, liker and comment data
 * from the other DAOs, splitting the comma-joined id strings the parsers stored. The remaining
 * methods are thin pass-throughs to the DAOs for drafts, likes, privacy, deletion and channels.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;
import android.text.TextUtils;

import cn.selretra.soundshowbar.db.dao.UGCCategoryDao;
import cn.selretra.soundshowbar.db.dao.UGCCommentDao;
import cn.selretra.soundshowbar.db.dao.UGCContentDao;
import cn.selretra.soundshowbar.db.dao.UGCInfoDao;
import cn.selretra.soundshowbar.db.dao.UserInfoDao;
import cn.selretra.soundshowbar.db.model.UGCCategoryModel;
import cn.selretra.soundshowbar.db.model.UGCCommentModel;
import cn.selretra.soundshowbar.db.model.UGCContentDraftModel;
import cn.selretra.soundshowbar.db.model.UGCContentModel;
import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.CommitCommentEntity;
import cn.selretra.soundshowbar.entity.KeywordsEntity;
import cn.selretra.soundshowbar.entity.UGCBgMusicEntity;
import cn.selretra.soundshowbar.entity.UGCCommentEntity;
import cn.selretra.soundshowbar.entity.UGCConentUploadEntity;
import cn.selretra.soundshowbar.entity.UGCDataEntity;
import cn.selretra.soundshowbar.entity.UGCDetailEntity;
import cn.selretra.soundshowbar.entity.UGCInfoUpLoadEntity;
import cn.selretra.soundshowbar.entity.UGCTagEntity;
import cn.selretra.soundshowbar.entity.UserUgcAllEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.support.BgMusicModel;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UGCDataBiz extends BaseBiz {

	/**
	 * One DAO per local table family; all are built in the constructor from the same Context and
	 * shared by every parser and reader below, so parsers write through the same objects the *DB
	 * methods later read from.
	 */
	UserInfoDao userInfoDao;
	UGCInfoDao ugcInfoDao;
	UGCContentDao ugcContentDao;
	UGCCommentDao ugcCommentDao;
	UGCCategoryDao ugcCategoryDao;

	/**
	 * Creates the five DAOs eagerly; the inherited context field set by super(ctx) is what the
	 * parsers later pass to PreferencesUtils to find the logged-in user.
	 */
	public UGCDataBiz(Context ctx) {
		super(ctx);
		userInfoDao = new UserInfoDao(ctx);
		ugcInfoDao = new UGCInfoDao(ctx);
		ugcContentDao = new UGCContentDao(ctx);
		ugcCommentDao = new UGCCommentDao(ctx);
		ugcCategoryDao = new UGCCategoryDao(ctx);
	}

	/**
	 * 处理发现页提交数据源解析和数据操作
	 * 
	 * @param responses
	 * @param methodType
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getFindUGCDataDS(String responses, int methodType)
			throws BusinessException, ReLoginException {
		// TextUtils.isEmpty treats both null and "" as empty, so neither reaches the JSON parser;
		// the caller gets a BusinessException instead of a parse failure.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		// Malformed JSON, or a root that is an array or primitive rather than an object, surfaces
		// here as Gson's unchecked exceptions, not as BusinessException, so callers that only
		// catch the declared exceptions will not see those cases.
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		// The "code" field must be present and not JSON null; otherwise control falls to the outer
		// else and a BusinessException is thrown. A code of 0 is the only value treated as
		// success.
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				// If "data" is missing, null or not an array, the entity is still returned with
				// code 0 and "success" but carries no model list, and nothing is written to any
				// DAO.
				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.getAsJsonArray("data")
							.getAsJsonArray();

					// These four lists grow in lockstep, one entry per array element, so index i
					// of each list describes the same feed item; the DAO saves below depend on
					// that pairing only through the shared ugcid and uid values set on each model.
					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					List<UGCContentModel> ugcImgContentModels = new ArrayList<UGCContentModel>();
					List<UGCCategoryModel> ugcCategoryModels = new ArrayList<UGCCategoryModel>();
					
					List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject itemDataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();
						UGCContentModel ugcImgContentModel = new UGCContentModel();
						UserInfoModel ugcPublisherUserInfo = new UserInfoModel();
						UGCCategoryModel ugcCategoryModel = new UGCCategoryModel();
						
						// The category row is owned by the last logged-in user, read from
						// preferences on every item; it is set before the id check so it is
						// present even for an item without an id.
						ugcCategoryModel.setUid(PreferencesUtils.getLastLoginUserId(context));

						// The item id is copied into the info, image-content and category models.
						// The category type 1 is assigned only inside this block, so an item with
						// no id still produces a category row, but one with neither ugcid nor type
						// set.
						if (itemDataObject.has("id")
								&& !itemDataObject.get("id").isJsonNull()) {
							long ugcID = itemDataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
							ugcImgContentModel.setUgcid(ugcID);
							ugcCategoryModel.setUgcid(ugcID);
							ugcCategoryModel.setType(1);
						}

						if (itemDataObject.has("title")
								&& !itemDataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(itemDataObject.get("title")
									.getAsString());
						}

						if (itemDataObject.has("text")
								&& !itemDataObject.get("text").isJsonNull()) {
							ugcInfoModel.setText(itemDataObject.get("text")
									.getAsString());
						}

						// The tags array is not parsed into fields; Gson turns it back into JSON
						// text for storage, so an incoming array of two strings is stored as the
						// bracketed text of that same array.
						if (itemDataObject.has("tags")
								&& !itemDataObject.get("tags").isJsonNull()) {
							JsonArray tagArray = itemDataObject
									.get("tags")
									.getAsJsonArray();
							Gson gson = new Gson();
							ugcInfoModel.setTags(gson.toJson(tagArray));
						}

						// The server time is multiplied by 1000 for both the info and the
						// image-content model, so a value of 1400 is stored as 1400000; readers of
						// these models work with the scaled value.
						if (itemDataObject.has("time")
								&& !itemDataObject.get("time").isJsonNull()) {
							long time = itemDataObject.get("time").getAsLong();
							ugcInfoModel.setTime(time * 1000);
							ugcImgContentModel.setTime(time * 1000);
						}

						if (itemDataObject.has("location")
								&& !itemDataObject.get("location").isJsonNull()) {
							ugcInfoModel
									.setLocation(itemDataObject.get("location")
											.getAsString());
						}
						
						if (itemDataObject.has("nation")
								&& !itemDataObject.get("nation").isJsonNull()) {
							ugcInfoModel
									.setNation(itemDataObject.get("nation")
											.getAsString());
						}
						
						if (itemDataObject.has("province")
								&& !itemDataObject.get("province").isJsonNull()) {
							ugcInfoModel
									.setProvince(itemDataObject.get("province")
											.getAsString());
						}
						
						if (itemDataObject.has("city")
								&& !itemDataObject.get("city").isJsonNull()) {
							ugcInfoModel
									.setCity(itemDataObject.get("city")
											.getAsString());
						}
						
						if (itemDataObject.has("area")
								&& !itemDataObject.get("area").isJsonNull()) {
							ugcInfoModel
									.setArea(itemDataObject.get("area")
											.getAsString());
						}

						if (itemDataObject.has("longitude")
								&& !itemDataObject.get("longitude").isJsonNull()) {
							ugcInfoModel.setLng(itemDataObject.get("longitude")
									.getAsLong());
						}

						if (itemDataObject.has("latitude")
								&& !itemDataObject.get("latitude").isJsonNull()) {
							ugcInfoModel.setLat(itemDataObject.get("latitude")
									.getAsLong());
						}

						// The item uid is written to the info model and to the publisher record,
						// tying the cached post to a user row that the *DB readers later look up
						// by this uid.
						if (itemDataObject.has("uid")
								&& !itemDataObject.get("uid").isJsonNull()) {
							long uid = itemDataObject.get("uid").getAsLong();
							ugcInfoModel.setUid(uid);
							ugcPublisherUserInfo.setUid(uid);
						}

						if (itemDataObject.has("likecount")
								&& !itemDataObject.get("likecount").isJsonNull()) {
							ugcInfoModel.setLikecount(itemDataObject.get(
									"likecount").getAsLong());
						}

						if (itemDataObject.has("commentcount")
								&& !itemDataObject.get("commentcount")
										.isJsonNull()) {
							ugcInfoModel.setCommentcount(itemDataObject.get(
									"commentcount").getAsLong());
						}

						if (itemDataObject.has("sharecount")
								&& !itemDataObject.get("sharecount")
										.isJsonNull()) {
							ugcInfoModel.setSharecount(itemDataObject.get(
									"sharecount").getAsLong());
						}

						// The name is duplicated into the info model and the publisher record so
						// the feed can show it directly while the user table also keeps it for
						// later merges.
						if (itemDataObject.has("username")
								&& !itemDataObject.get("username").isJsonNull()) {
							String username = itemDataObject.get("username")
									.getAsString();
							ugcInfoModel.setUsername(username);
							ugcPublisherUserInfo.setUsername(username);
						}

						if (itemDataObject.has("gender")
								&& !itemDataObject.get("gender").isJsonNull()) {
							ugcPublisherUserInfo.setGender(itemDataObject.get(
									"gender").getAsInt());
						}
						
						if (itemDataObject.has("coolid")
								&& !itemDataObject.get("coolid").isJsonNull()) {
							ugcPublisherUserInfo.setCoolid(itemDataObject.get(
									"coolid").getAsString());
						}

						// The server key is spelled "islikeing"; it is read as stated and stored
						// through setIsLiking.
						if (itemDataObject.has("islikeing")
								&& !itemDataObject.get("islikeing").isJsonNull()) {
							ugcInfoModel.setIsLiking(itemDataObject.get(
									"islikeing").getAsInt());
						}

						// isFollowing defaults to 0. The info model receives it only when the key
						// is present, but the publisher record always gets both follow flags,
						// falling back to 0 when the server omits them.
						int isFollowing = 0;
						if (itemDataObject.has("isfollowing")
								&& !itemDataObject.get("isfollowing").isJsonNull()) {
							isFollowing = itemDataObject
									.get("isfollowing").getAsInt();
							ugcInfoModel.setIsFollowing(isFollowing);
						}

						int isFans = 0;
						if (itemDataObject.has("isfans")
								&& !itemDataObject.get("isfans").isJsonNull()) {
							isFans = itemDataObject
									.get("isfans").getAsInt();
						}
						ugcPublisherUserInfo.setIsFans(isFans);
						ugcPublisherUserInfo.setIsFollowing(isFollowing);

						// The avatar goes to both models; getFindUGCDB later overwrites the info
						// model's avatar with the stored user row's value.
						if (itemDataObject.has("avatar")
								&& !itemDataObject.get("avatar").isJsonNull()) {
							String avatar = itemDataObject.get("avatar")
									.getAsString();
							ugcPublisherUserInfo.setAvatar(avatar);
							ugcInfoModel.setAvatar(avatar);
						}

						// Only when imgurl is present does the content model get a url and type 1;
						// without it the model still holds ugcid and time and is still added and
						// saved.
						if (itemDataObject.has("imgurl")
								&& !itemDataObject.get("imgurl").isJsonNull()) {
							String imgurl = itemDataObject.get("imgurl")
									.getAsString();
							ugcImgContentModel.setUrl(imgurl);
							ugcImgContentModel.setType(1);
							ugcInfoModel.setImgurl(imgurl);
						}

						if (itemDataObject.has("snsshareurl")
								&& !itemDataObject.get("snsshareurl").isJsonNull()) {
							String shareurl = itemDataObject.get("snsshareurl")
									.getAsString();
							ugcInfoModel.setShareUrl(shareurl);
						}

						// Each item is appended to all four lists even if most fields were absent,
						// keeping the lists the same length as the data array.
						ugcInfoModels.add(ugcInfoModel);
						ugcImgContentModels.add(ugcImgContentModel);
						ugcCategoryModels.add(ugcCategoryModel);
						
						userInfoModels.add(ugcPublisherUserInfo);
					}
					// The entity receives its list before any DAO write. Info rows (mode 1), image
					// contents (mode 1) and publisher users (mode 2) are written on every
					// successful call, whatever methodType is.
					entity.setUgcInfoModels(ugcInfoModels);
					ugcInfoDao.save(ugcInfoModels, 1);
					ugcContentDao.save(ugcImgContentModels, 1);
					userInfoDao.save(userInfoModels, 2);
					
					// Only methodType 1 clears the stored find-page id rows and writes the new
					// ones, so getFindUGCDB then returns exactly this response's items in this
					// order; any other value leaves the previous rows untouched.
					if(methodType == 1) {
						ugcCategoryDao.clearFindUGCID();
						ugcCategoryDao.save(ugcCategoryModels);
					}
				}
			} else {
				// On a nonzero code the code and server message are copied into the entity before
				// filterBizCodes runs, so they are already set whatever that inherited call does;
				// the "msg" field is read with no presence check.
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			// Reached when the reply has no usable "code" field.
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}

	/**
	 * 处理热门页提交数据源解析和数据操作
	 * 
	 * @param responses
	 * @param methodType
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getHotUGCDataDS(String responses, int methodType)
			throws BusinessException, ReLoginException {
		// Same envelope rules as getFindUGCDataDS: empty input throws, missing code throws,
		// nonzero code is passed to filterBizCodes.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					List<UGCContentModel> ugcImgContentModels = new ArrayList<UGCContentModel>();
					List<UGCCategoryModel> ugcCategoryModels = new ArrayList<UGCCategoryModel>();
					
					List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();
						UGCContentModel ugcImgContentModel = new UGCContentModel();
						UserInfoModel ugcPublisherUserInfo = new UserInfoModel();
						UGCCategoryModel ugcCategoryModel = new UGCCategoryModel();
						
						// As in the find parser, the category row's owner is the last logged-in
						// user from preferences.
						ugcCategoryModel.setUid(PreferencesUtils.getLastLoginUserId(context));

						// Hot items are tagged with category type 3; as before, the type is set
						// only when an id is present.
						if (dataObject.has("id")
								&& !dataObject.get("id").isJsonNull()) {
							long ugcID = dataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
							ugcImgContentModel.setUgcid(ugcID);
							ugcCategoryModel.setUgcid(ugcID);
							ugcCategoryModel.setType(3);
						}

						if (dataObject.has("title")
								&& !dataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(dataObject.get("title")
									.getAsString());
						}

						if (dataObject.has("text")
								&& !dataObject.get("text").isJsonNull()) {
							ugcInfoModel.setText(dataObject.get("text")
									.getAsString());
						}

						if (dataObject.has("tags")
								&& !dataObject.get("tags").isJsonNull()) {
							JsonArray tagArray = dataObject
									.get("tags")
									.getAsJsonArray();
							Gson gson = new Gson();
							ugcInfoModel.setTags(gson.toJson(tagArray));
						}

						if (dataObject.has("time")
								&& !dataObject.get("time").isJsonNull()) {
							long time = dataObject.get("time").getAsLong();
							ugcInfoModel.setTime(time * 1000);
							ugcImgContentModel.setTime(time * 1000);
						}

						if (dataObject.has("location")
								&& !dataObject.get("location").isJsonNull()) {
							ugcInfoModel
									.setLocation(dataObject.get("location")
											.getAsString());
						}
						
						if (dataObject.has("nation")
								&& !dataObject.get("nation").isJsonNull()) {
							ugcInfoModel
									.setNation(dataObject.get("nation")
											.getAsString());
						}
						
						if (dataObject.has("province")
								&& !dataObject.get("province").isJsonNull()) {
							ugcInfoModel
									.setProvince(dataObject.get("province")
											.getAsString());
						}
						
						if (dataObject.has("city")
								&& !dataObject.get("city").isJsonNull()) {
							ugcInfoModel
									.setCity(dataObject.get("city")
											.getAsString());
						}
						
						if (dataObject.has("area")
								&& !dataObject.get("area").isJsonNull()) {
							ugcInfoModel
									.setArea(dataObject.get("area")
											.getAsString());
						}

						if (dataObject.has("longitude")
								&& !dataObject.get("longitude").isJsonNull()) {
							long lng = dataObject.get("longitude")
									.getAsLong();
							ugcInfoModel.setLng(lng);
						}

						if (dataObject.has("latitude")
								&& !dataObject.get("latitude").isJsonNull()) {
							ugcInfoModel.setLat(dataObject.get("latitude")
									.getAsLong());
						}

						if (dataObject.has("uid")
								&& !dataObject.get("uid").isJsonNull()) {
							long uid = dataObject.get("uid").getAsLong();
							ugcInfoModel.setUid(uid);
							ugcPublisherUserInfo.setUid(uid);
						}

						if (dataObject.has("likecount")
								&& !dataObject.get("likecount").isJsonNull()) {
							ugcInfoModel.setLikecount(dataObject.get("likecount")
									.getAsLong());
						}

						if (dataObject.has("commentcount")
								&& !dataObject.get("commentcount")
										.isJsonNull()) {
							ugcInfoModel.setCommentcount(dataObject.get("commentcount")
									.getAsLong());
						}

						if (dataObject.has("sharecount")
								&& !dataObject.get("sharecount")
										.isJsonNull()) {
							ugcInfoModel.setSharecount(dataObject.get("sharecount")
									.getAsLong());
						}

						if (dataObject.has("username")
								&& !dataObject.get("username").isJsonNull()) {
							String username = dataObject.get("username")
									.getAsString();
							ugcInfoModel.setUsername(username);
							ugcPublisherUserInfo.setUsername(username);
						}

						// Status and privacy are read here, unlike in getFindUGCDataDS, and are
						// stored on the info model only.
						if (dataObject.has("status")
								&& !dataObject.get("status").isJsonNull()) {
							ugcInfoModel.setStatus(dataObject.get("status")
									.getAsInt());
						}

						if (dataObject.has("privacy")
								&& !dataObject.get("privacy").isJsonNull()) {
							ugcInfoModel.setPrivacy(dataObject.get("privacy")
									.getAsInt());
						}

						if (dataObject.has("coolid")
								&& !dataObject.get("coolid").isJsonNull()) {
							ugcPublisherUserInfo.setCoolid(dataObject.get("coolid")
									.getAsString());
						}

						if (dataObject.has("gender")
								&& !dataObject.get("gender").isJsonNull()) {
							ugcPublisherUserInfo.setGender(dataObject.get(
									"gender").getAsInt());
						}

						if (dataObject.has("islikeing")
								&& !dataObject.get("islikeing").isJsonNull()) {
							ugcInfoModel.setIsLiking(dataObject.get(
									"islikeing").getAsInt());
						}

						// The follow flag defaults to 0 and reaches the info model only when sent,
						// while the publisher record always gets both flags.
						int followint = 0;
						if (dataObject.has("isfollowing")
								&& !dataObject.get("isfollowing").isJsonNull()) {
							followint = dataObject
									.get("isfollowing").getAsInt();
							ugcInfoModel.setIsFollowing(followint);
						}

						int fansint = 0;
						if (dataObject.has("isfans")
								&& !dataObject.get("isfans").isJsonNull()) {
							fansint = dataObject.get("isfans").getAsInt();
						}
						ugcPublisherUserInfo.setIsFans(fansint);
						ugcPublisherUserInfo.setIsFollowing(followint);

						// Each liker becomes its own UserInfoModel, and the liker uids are
						// collected into a comma-joined string stored on the post so the hot cache
						// reader can later fetch those users by id.
						if (dataObject.has("likeusers")
								&& !dataObject.get("likeusers").isJsonNull()
								&& dataObject.get("likeusers").isJsonArray()) {
							String likeuids = "";
							JsonArray likeUserArray = dataObject
									.get("likeusers")
									.getAsJsonArray();

							List<UserInfoModel> likeUserInfoLists = new ArrayList<UserInfoModel>();

							for (int j = 0; j < likeUserArray.size(); j++) {
								UserInfoModel likeUserInfoModel = new UserInfoModel();
								JsonObject likeUserJsonObject = likeUserArray
										.get(j).getAsJsonObject();

								// The uid is appended to likeuids with a trailing comma only when
								// present, so a liker without uid still yields a user model but no
								// id entry.
								if (likeUserJsonObject.has("uid")
										&& !likeUserJsonObject.get(
												"uid").isJsonNull()) {
									long likeUserId = likeUserJsonObject.get(
											"uid").getAsLong();
									likeuids += likeUserId + ",";
									likeUserInfoModel.setUid(likeUserJsonObject
											.get("uid").getAsLong());
								}

								if (likeUserJsonObject.has("username")
										&& !likeUserJsonObject.get(
												"username").isJsonNull()) {
									likeUserInfoModel
											.setUsername(likeUserJsonObject.get(
													"username").getAsString());
								}

								if (likeUserJsonObject.has("gender")
										&& !likeUserJsonObject.get("gender")
												.isJsonNull()) {
									likeUserInfoModel
											.setGender(likeUserJsonObject.get(
													"gender").getAsInt());
								}

								if (likeUserJsonObject.has("followcount")
										&& !likeUserJsonObject.get(
												"followcount").isJsonNull()) {
									likeUserInfoModel
											.setFollowCount(likeUserJsonObject
													.get("followcount")
													.getAsLong());
								}

								if (likeUserJsonObject.has("fanscount")
										&& !likeUserJsonObject.get(
												"fanscount").isJsonNull()) {
									likeUserInfoModel
											.setFansCount(likeUserJsonObject.get(
													"fanscount").getAsLong());
								}

								// likeFansint takes the "isfollowing" value and likeIsFollowing
								// takes the "isfans" value; each is passed to the setter that
								// matches the JSON key, not the variable name.
								int likeFansint = 0;
								if (likeUserJsonObject.has("isfollowing")
										&& !likeUserJsonObject.get(
												"isfollowing").isJsonNull()) {
									likeFansint = likeUserJsonObject.get(
											"isfollowing").getAsInt();
								}

								int likeIsFollowing = 0;
								if (likeUserJsonObject.has("isfans")
										&& !likeUserJsonObject.get("isfans")
												.isJsonNull()) {
									likeIsFollowing = likeUserJsonObject.get(
											"isfans").getAsInt();
								}
								likeUserInfoModel.setIsFans(likeIsFollowing);
								likeUserInfoModel.setIsFollowing(likeFansint);

								if (likeUserJsonObject.has("ugccount")
										&& !likeUserJsonObject.get("ugccount")
												.isJsonNull()) {
									likeUserInfoModel
											.setUgcCount(likeUserJsonObject.get(
													"ugccount").getAsLong());
								}

								if (likeUserJsonObject.has("avatar")
										&& !likeUserJsonObject.get("avatar")
												.isJsonNull()) {
									likeUserInfoModel.setAvatar(likeUserJsonObject
											.get("avatar").getAsString());
								}
								
								if (likeUserJsonObject.has("coolid")
										&& !likeUserJsonObject.get("coolid")
												.isJsonNull()) {
									likeUserInfoModel.setCoolid(likeUserJsonObject
											.get("coolid").getAsString());
								}
								likeUserInfoLists.add(likeUserInfoModel);
							}
							// An empty likeusers array leaves likeids unset and saves no likers.
							// Otherwise the trailing comma is dropped, e.g. uids 7 and 9 build
							// "7,9," and store "7,9"; likers are saved with mode 1 per post,
							// inside the loop and regardless of methodType.
							if (likeUserArray.size() > 0) {
								ugcInfoModel.setLikeids(likeuids.substring(0,
										likeuids.length() - 1));
								ugcInfoModel
										.setLikeUserInfoModels(likeUserInfoLists);
								userInfoDao.save(likeUserInfoLists, 1);
							}
						}
						
						if (dataObject.has("snsshareurl")
								&& !dataObject.get("snsshareurl").isJsonNull()) {
							String snsshareurl = dataObject.get("snsshareurl")
									.getAsString();
							ugcInfoModel.setShareUrl(snsshareurl);
						}

						if (dataObject.has("avatar")
								&& !dataObject.get("avatar").isJsonNull()) {
							String avatar = dataObject.get("avatar")
									.getAsString();
							ugcPublisherUserInfo.setAvatar(avatar);
							ugcInfoModel.setAvatar(avatar);
						}

						if (dataObject.has("imgurl")
								&& !dataObject.get("imgurl").isJsonNull()) {
							String imgurl = dataObject.get("imgurl")
									.getAsString();
							ugcImgContentModel.setUrl(imgurl);
							ugcImgContentModel.setType(1);
							ugcInfoModel.setImgurl(imgurl);
						}

						ugcInfoModels.add(ugcInfoModel);
						ugcCategoryModels.add(ugcCategoryModel);
						ugcImgContentModels.add(ugcImgContentModel);
						
						userInfoModels.add(ugcPublisherUserInfo);
						
					}
					// Unlike the find parser, all category, info (mode 2), user (mode 2) and
					// content (mode 1) writes here happen only when methodType is 1; with any
					// other value only the liker rows above reach the DAOs.
					entity.setUgcInfoModels(ugcInfoModels);
					
					if(methodType == 1) {
						ugcCategoryDao.clearHotUGCID();
						ugcCategoryDao.save(ugcCategoryModels);
						
						ugcInfoDao.save(ugcInfoModels, 2);
						userInfoDao.save(userInfoModels, 2);
						ugcContentDao.save(ugcImgContentModels, 1);
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}

	/**
	 * 处理我发布的SoundShow提交数据源解析和数据操作
	 * 
	 * @param responses
	 * @param requestUID
	 * @param methodType
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getPublishUGCDataDS(String responses,
			long requestUID, int methodType) throws BusinessException,
			ReLoginException {
		// Envelope checks as in the other feed parsers.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.getAsJsonArray("data")
							.getAsJsonArray();

					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					List<UGCContentModel> ugcImgContentModels = new ArrayList<UGCContentModel>();
					List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();
						UGCContentModel ugcImgContentModel = new UGCContentModel();
						// This feed keeps no category rows: the publish cache is read back by uid
						// through ugcInfoDao rather than through page-order rows.
						UserInfoModel ugcPublisherUserInfo = new UserInfoModel();

						if (dataObject.has("id")
								&& !dataObject.get("id").isJsonNull()) {
							long ugcID = dataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
							ugcImgContentModel.setUgcid(ugcID);
						}

						if (dataObject.has("title")
								&& !dataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(dataObject.get("title")
									.getAsString());
						}

						if (dataObject.has("text")
								&& !dataObject.get("text").isJsonNull()) {
							ugcInfoModel.setText(dataObject.get("text")
									.getAsString());
						}

						if (dataObject.has("tags")
								&& !dataObject.get("tags").isJsonNull()) {
							JsonArray tagArray = dataObject
									.get("tags")
									.getAsJsonArray();
							Gson gson = new Gson();
							ugcInfoModel.setTags(gson.toJson(tagArray));
						}

						if (dataObject.has("time")
								&& !dataObject.get("time").isJsonNull()) {
							long time = dataObject.get("time").getAsLong();
							ugcInfoModel.setTime(time * 1000);
							ugcImgContentModel.setTime(time * 1000);
						}

						if (dataObject.has("location")
								&& !dataObject.get("location").isJsonNull()) {
							ugcInfoModel
									.setLocation(dataObject.get("location")
											.getAsString());
						}
						
						if (dataObject.has("nation")
								&& !dataObject.get("nation").isJsonNull()) {
							ugcInfoModel
									.setNation(dataObject.get("nation")
											.getAsString());
						}
						
						if (dataObject.has("province")
								&& !dataObject.get("province").isJsonNull()) {
							ugcInfoModel
									.setProvince(dataObject.get("province")
											.getAsString());
						}
						
						if (dataObject.has("city")
								&& !dataObject.get("city").isJsonNull()) {
							ugcInfoModel
									.setCity(dataObject.get("city")
											.getAsString());
						}
						
						if (dataObject.has("area")
								&& !dataObject.get("area").isJsonNull()) {
							ugcInfoModel
									.setArea(dataObject.get("area")
											.getAsString());
						}

						if (dataObject.has("longitude")
								&& !dataObject.get("longitude").isJsonNull()) {
							long lng = dataObject.get("longitude")
									.getAsLong();
							ugcInfoModel.setLng(lng);
						}

						if (dataObject.has("latitude")
								&& !dataObject.get("latitude").isJsonNull()) {
							ugcInfoModel.setLat(dataObject.get("latitude")
									.getAsLong());
						}

						if (dataObject.has("uid")
								&& !dataObject.get("uid").isJsonNull()) {
							long uid = dataObject.get("uid").getAsLong();
							ugcInfoModel.setUid(uid);
							ugcPublisherUserInfo.setUid(uid);
						}

						if (dataObject.has("likecount")
								&& !dataObject.get("likecount").isJsonNull()) {
							ugcInfoModel.setLikecount(dataObject.get("likecount")
									.getAsLong());
						}

						if (dataObject.has("commentcount")
								&& !dataObject.get("commentcount")
										.isJsonNull()) {
							ugcInfoModel.setCommentcount(dataObject.get("commentcount")
									.getAsLong());
						}

						if (dataObject.has("sharecount")
								&& !dataObject.get("sharecount")
										.isJsonNull()) {
							ugcInfoModel.setSharecount(dataObject.get("sharecount")
									.getAsLong());
						}

						if (dataObject.has("username")
								&& !dataObject.get("username").isJsonNull()) {
							String username = dataObject.get("username")
									.getAsString();
							ugcInfoModel.setUsername(username);
							ugcPublisherUserInfo.setUsername(username);
						}

						if (dataObject.has("status")
								&& !dataObject.get("status").isJsonNull()) {
							ugcInfoModel.setStatus(dataObject.get("status")
									.getAsInt());
						}

						if (dataObject.has("privacy")
								&& !dataObject.get("privacy").isJsonNull()) {
							ugcInfoModel.setPrivacy(dataObject.get("privacy")
									.getAsInt());
						}

						if (dataObject.has("coolid")
								&& !dataObject.get("coolid").isJsonNull()) {
							ugcPublisherUserInfo.setCoolid(dataObject.get("coolid")
									.getAsString());
						}

						if (dataObject.has("gender")
								&& !dataObject.get("gender").isJsonNull()) {
							ugcPublisherUserInfo.setGender(dataObject.get(
									"gender").getAsInt());
						}

						if (dataObject.has("islikeing")
								&& !dataObject.get("islikeing").isJsonNull()) {
							ugcInfoModel.setIsLiking(dataObject.get(
									"islikeing").getAsInt());
						}

						int followint = 0;
						if (dataObject.has("isfollowing")
								&& !dataObject.get("isfollowing").isJsonNull()) {
							followint = dataObject
									.get("isfollowing").getAsInt();
							ugcInfoModel.setIsFollowing(followint);
						}

						int fansint = 0;
						if (dataObject.has("isfans")
								&& !dataObject.get("isfans").isJsonNull()) {
							fansint = dataObject.get("isfans").getAsInt();
						}
						ugcPublisherUserInfo.setIsFans(fansint);
						ugcPublisherUserInfo.setIsFollowing(followint);

						if (dataObject.has("snsshareurl")
								&& !dataObject.get("snsshareurl").isJsonNull()) {
							String snsshareurl = dataObject.get("snsshareurl")
									.getAsString();
							ugcInfoModel.setShareUrl(snsshareurl);
						}

						if (dataObject.has("avatar")
								&& !dataObject.get("avatar").isJsonNull()) {
							String avatar = dataObject.get("avatar")
									.getAsString();
							ugcPublisherUserInfo.setAvatar(avatar);
							ugcInfoModel.setAvatar(avatar);
						}

						if (dataObject.has("imgurl")
								&& !dataObject.get("imgurl").isJsonNull()) {
							String imgurl = dataObject.get("imgurl")
									.getAsString();
							ugcImgContentModel.setUrl(imgurl);
							ugcImgContentModel.setType(1);
							ugcInfoModel.setImgurl(imgurl);
						}

						ugcInfoModels.add(ugcInfoModel);
						ugcImgContentModels.add(ugcImgContentModel);
						
						userInfoModels.add(ugcPublisherUserInfo);
					}
					entity.setUgcInfoModels(ugcInfoModels);
					
					// Writes happen only when requestUID equals the value from
					// PreferencesUtils.getLastLoginUid and methodType is 1; viewing another user's
					// list returns the parsed models without caching them. Note that this getter
					// differs from getLastLoginUserId used elsewhere in this class.
					if(requestUID == PreferencesUtils.getLastLoginUid(context)) {
						//如果请求的是当前登陆用户的数据, 保存到数据库
						if(methodType == 1) {
							ugcInfoDao.save(ugcInfoModels, 4);
							userInfoDao.save(userInfoModels, 4);
							ugcContentDao.save(ugcImgContentModels, 1);
						}
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}

	/**
	 * 处理我关注处理结果提交数据源解析和数据操作
	 * 
	 * @param responses
	 * @param methodType
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getFocusUGCDS(String responses, int methodType)
			throws BusinessException, ReLoginException {
		// Unlike most parsers here, the empty-response exception carries a numeric code as well as
		// the message.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException(152, "服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					List<UGCContentModel> ugcImgContentModels = new ArrayList<UGCContentModel>();
					List<UGCCategoryModel> ugcCategoryModels = new ArrayList<UGCCategoryModel>();
					
					List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();
						UGCContentModel ugcImgContentModel = new UGCContentModel();
						UserInfoModel ugcPublisherUserInfo = new UserInfoModel();
						UGCCategoryModel ugcCategoryModel = new UGCCategoryModel();
						// Long.MIN_VALUE marks "no id yet"; it is kept in a local so the comment
						// models built later in this item can be stamped with it, which means
						// comments of an item without id receive Long.MIN_VALUE as their ugcid.
						long ugcID = Long.MIN_VALUE;
						ugcCategoryModel.setUid(PreferencesUtils.getLastLoginUserId(context));

						if (dataObject.has("id")
								&& !dataObject.get("id").isJsonNull()) {
							ugcID = dataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
							ugcImgContentModel.setUgcid(ugcID);
							ugcCategoryModel.setUgcid(ugcID);
							// Focus items are tagged with category type 2.
							ugcCategoryModel.setType(2);
						}

						if (dataObject.has("title")
								&& !dataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(dataObject.get("title")
									.getAsString());
						}

						if (dataObject.has("text")
								&& !dataObject.get("text").isJsonNull()) {
							ugcInfoModel.setText(dataObject.get("text")
									.getAsString());
						}

						if (dataObject.has("tags")
								&& !dataObject.get("tags").isJsonNull()) {
							JsonArray tagArray = dataObject
									.get("tags")
									.getAsJsonArray();
							Gson gson = new Gson();
							ugcInfoModel.setTags(gson.toJson(tagArray));
						}

						if (dataObject.has("time")
								&& !dataObject.get("time").isJsonNull()) {
							long time = dataObject.get("time").getAsLong();
							ugcInfoModel.setTime(time * 1000);
							ugcImgContentModel.setTime(time * 1000);
						}

						if (dataObject.has("location")
								&& !dataObject.get("location").isJsonNull()) {
							ugcInfoModel
									.setLocation(dataObject.get("location")
											.getAsString());
						}
						
						if (dataObject.has("nation")
								&& !dataObject.get("nation").isJsonNull()) {
							ugcInfoModel
									.setNation(dataObject.get("nation")
											.getAsString());
						}
						
						if (dataObject.has("province")
								&& !dataObject.get("province").isJsonNull()) {
							ugcInfoModel
									.setProvince(dataObject.get("province")
											.getAsString());
						}
						
						if (dataObject.has("city")
								&& !dataObject.get("city").isJsonNull()) {
							ugcInfoModel
									.setCity(dataObject.get("city")
											.getAsString());
						}
						
						if (dataObject.has("area")
								&& !dataObject.get("area").isJsonNull()) {
							ugcInfoModel
									.setArea(dataObject.get("area")
											.getAsString());
						}

						if (dataObject.has("longitude")
								&& !dataObject.get("longitude").isJsonNull()) {
							ugcInfoModel.setLng(dataObject.get("longitude")
									.getAsLong());
						}

						if (dataObject.has("latitude")
								&& !dataObject.get("latitude").isJsonNull()) {
							ugcInfoModel.setLat(dataObject.get("latitude")
									.getAsLong());
						}

						if (dataObject.has("uid")
								&& !dataObject.get("uid").isJsonNull()) {
							long uid = dataObject.get("uid").getAsLong();
							ugcInfoModel.setUid(uid);
							ugcPublisherUserInfo.setUid(uid);
						}

						if (dataObject.has("likecount")
								&& !dataObject.get("likecount").isJsonNull()) {
							ugcInfoModel.setLikecount(dataObject.get(
									"likecount").getAsLong());
						}

						if (dataObject.has("commentcount")
								&& !dataObject.get("commentcount")
										.isJsonNull()) {
							ugcInfoModel.setCommentcount(dataObject.get(
									"commentcount").getAsLong());
						}

						if (dataObject.has("sharecount")
								&& !dataObject.get("sharecount")
										.isJsonNull()) {
							ugcInfoModel.setSharecount(dataObject.get(
									"sharecount").getAsLong());
						}

						if (dataObject.has("username")
								&& !dataObject.get("username").isJsonNull()) {
							String username = dataObject.get("username")
									.getAsString();
							ugcInfoModel.setUsername(username);
							ugcPublisherUserInfo.setUsername(username);
						}

						if (dataObject.has("status")
								&& !dataObject.get("status").isJsonNull()) {
							ugcInfoModel.setStatus(dataObject.get("status")
									.getAsInt());
						}

						if (dataObject.has("privacy")
								&& !dataObject.get("privacy").isJsonNull()) {
							ugcInfoModel.setPrivacy(dataObject.get("privacy")
									.getAsInt());
						}

						if (dataObject.has("gender")
								&& !dataObject.get("gender").isJsonNull()) {
							ugcPublisherUserInfo.setGender(dataObject.get(
									"gender").getAsInt());
						}

						if (dataObject.has("islikeing")
								&& !dataObject.get("islikeing").isJsonNull()) {
							ugcInfoModel.setIsLiking(dataObject.get(
									"islikeing").getAsInt());
						}

						int followint = 0;
						if (dataObject.has("isfollowing")
								&& !dataObject.get("isfollowing").isJsonNull()) {
							followint = dataObject
									.get("isfollowing").getAsInt();
							ugcInfoModel.setIsFollowing(followint);
						}

						int fansint = 0;
						if (dataObject.has("isfans")
								&& !dataObject.get("isfans").isJsonNull()) {
							fansint = dataObject.get("isfans").getAsInt();
						}
						ugcPublisherUserInfo.setIsFans(fansint);
						ugcPublisherUserInfo.setIsFollowing(followint);

						// Liker handling matches getHotUGCDataDS, except that the liker save sits
						// outside the size check below, so it is also called with an empty list.
						if (dataObject.has("likeusers")
								&& !dataObject.get("likeusers").isJsonNull()
								&& dataObject.get("likeusers").isJsonArray()) {
							String likeuids = "";
							JsonArray likeUserArray = dataObject
									.get("likeusers")
									.getAsJsonArray();

							List<UserInfoModel> likeUserInfoLists = new ArrayList<UserInfoModel>();

							for (int j = 0; j < likeUserArray.size(); j++) {
								UserInfoModel likeUserInfoModel = new UserInfoModel();
								JsonObject likeUserJsonObject = likeUserArray
										.get(j).getAsJsonObject();

								if (likeUserJsonObject.has("uid")
										&& !likeUserJsonObject.get(
												"uid").isJsonNull()) {
									long likeUserId = likeUserJsonObject.get(
											"uid").getAsLong();
									likeuids += likeUserId + ",";
									likeUserInfoModel.setUid(likeUserJsonObject
											.get("uid").getAsLong());
								}

								if (likeUserJsonObject.has("username")
										&& !likeUserJsonObject.get(
												"username").isJsonNull()) {
									likeUserInfoModel
											.setUsername(likeUserJsonObject.get(
													"username").getAsString());
								}

								if (likeUserJsonObject.has("gender")
										&& !likeUserJsonObject.get("gender")
												.isJsonNull()) {
									likeUserInfoModel
											.setGender(likeUserJsonObject.get(
													"gender").getAsInt());
								}

								if (likeUserJsonObject.has("followcount")
										&& !likeUserJsonObject.get(
												"followcount").isJsonNull()) {
									likeUserInfoModel
											.setFollowCount(likeUserJsonObject
													.get("followcount")
													.getAsLong());
								}

								if (likeUserJsonObject.has("fanscount")
										&& !likeUserJsonObject.get(
												"fanscount").isJsonNull()) {
									likeUserInfoModel
											.setFansCount(likeUserJsonObject.get(
													"fanscount").getAsLong());
								}

								// As in the hot parser, likeFansint holds "isfollowing" and
								// likeIsFollowing holds "isfans", and each is passed to the setter
								// named for its JSON key.
								int likeFansint = 0;
								if (likeUserJsonObject.has("isfollowing")
										&& !likeUserJsonObject.get(
												"isfollowing").isJsonNull()) {
									likeFansint = likeUserJsonObject.get(
											"isfollowing").getAsInt();
								}

								int likeIsFollowing = 0;
								if (likeUserJsonObject.has("isfans")
										&& !likeUserJsonObject.get("isfans")
												.isJsonNull()) {
									likeIsFollowing = likeUserJsonObject.get(
											"isfans").getAsInt();
								}
								likeUserInfoModel.setIsFans(likeIsFollowing);
								likeUserInfoModel.setIsFollowing(likeFansint);

								if (likeUserJsonObject.has("ugccount")
										&& !likeUserJsonObject.get("ugccount")
												.isJsonNull()) {
									likeUserInfoModel
											.setUgcCount(likeUserJsonObject.get(
													"ugccount").getAsLong());
								}

								if (likeUserJsonObject.has("avatar")
										&& !likeUserJsonObject.get("avatar")
												.isJsonNull()) {
									likeUserInfoModel.setAvatar(likeUserJsonObject
											.get("avatar").getAsString());
								}
								
								if (likeUserJsonObject.has("coolid")
										&& !likeUserJsonObject.get("coolid")
												.isJsonNull()) {
									likeUserInfoModel.setCoolid(likeUserJsonObject
											.get("coolid").getAsString());
								}
								likeUserInfoLists.add(likeUserInfoModel);
							}
							// For a non-empty array the trailing comma is cut, e.g. "3,4," becomes
							// "3,4", and the liker models are attached to the post for immediate
							// display.
							if (likeUserArray.size() > 0) {
								ugcInfoModel.setLikeids(likeuids.substring(0,
										likeuids.length() - 1));
								ugcInfoModel
										.setLikeUserInfoModels(likeUserInfoLists);
							}
							userInfoDao.save(likeUserInfoLists, 1);
						}

						// Each embedded comment yields a comment model and a commenter user model;
						// the two lists stay parallel, and both are attached to the post and
						// cached so getFollowUGCDB can rebuild them.
						if (dataObject.has("comments")
								&& !dataObject.get("comments").isJsonNull()
								&& dataObject.get("comments").isJsonArray()) {

							String commentuids = "";
							String commentcids = "";
							JsonArray commentArray = dataObject
									.get("comments")
									.getAsJsonArray();

							List<UserInfoModel> commentUserInfoLists = new ArrayList<UserInfoModel>();
							List<UGCCommentModel> commentInfoLists = new ArrayList<UGCCommentModel>();

							for (int j = 0; j < commentArray.size(); j++) {
								UserInfoModel commentUserInfoModel = new UserInfoModel();
								UGCCommentModel commentInfoModel = new UGCCommentModel();
								JsonObject commentJsonObject = commentArray
										.get(j).getAsJsonObject();

								// The comment is bound to the enclosing item's id (or the
								// Long.MIN_VALUE marker) because the comment entries are not read
								// for an id of their post.
								commentInfoModel.setUgcid(ugcID);

								if (commentJsonObject.has("comment")
										&& !commentJsonObject.get(
												"comment").isJsonNull()) {
									String comment = commentJsonObject
											.get("comment").getAsString();
									commentInfoModel.setComment(comment);
								}

								if (commentJsonObject.has("time")
										&& !commentJsonObject.get("time")
												.isJsonNull()) {
									// As in getUGCCommentListDS, the comment time is converted
									// from seconds to milliseconds.
									commentInfoModel
											.setTime(commentJsonObject.get(
													"time").getAsLong() * 1000);
								}

								// The commenter uid goes to the comment, the user model and the
								// commentuids string; a user who commented twice appears twice in
								// that string.
								if (commentJsonObject.has("uid")
										&& !commentJsonObject.get("uid")
												.isJsonNull()) {
									long uid = commentJsonObject.get("uid")
											.getAsLong();
									commentInfoModel.setUid(uid);
									commentUserInfoModel.setUid(uid);
									commentuids += uid + ",";
								}

								if (commentJsonObject.has("username")
										&& !commentJsonObject
												.get("username").isJsonNull()) {
									commentUserInfoModel
											.setUsername(commentJsonObject
													.get("username")
													.getAsString());
								}

								if (commentJsonObject.has("avatar")
										&& !commentJsonObject.get("avatar")
												.isJsonNull()) {
									commentUserInfoModel
											.setAvatar(commentJsonObject.get(
													"avatar").getAsString());
								}

								if (commentJsonObject.has("gender")
										&& !commentJsonObject.get("gender")
												.isJsonNull()) {
									commentUserInfoModel
											.setGender(commentJsonObject.get(
													"gender").getAsInt());
								}

								if (commentJsonObject.has("touid")
										&& !commentJsonObject.get("touid")
												.isJsonNull()) {
									commentInfoModel
											.setTouid(commentJsonObject.get(
													"touid").getAsLong());
								}

								if (commentJsonObject.has("tousername")
										&& !commentJsonObject.get(
												"tousername").isJsonNull()) {
									commentInfoModel
											.setTousername(commentJsonObject
													.get("tousername")
													.getAsString());
								}

								// The comment id is appended to commentcids only when present, so
								// commentuids and commentcids each list only the comments that
								// carried their own field and need not have equal lengths.
								if (commentJsonObject.has("id")
										&& !commentJsonObject.get("id")
												.isJsonNull()) {
									long cid = commentJsonObject.get(
											"id").getAsLong();
									commentInfoModel.setCId(cid);
									commentcids += cid + ",";
								}

								commentUserInfoLists.add(commentUserInfoModel);
								commentInfoLists.add(commentInfoModel);
							}
							// For a non-empty array both strings lose their trailing comma, e.g.
							// uids 5 and 8 with comment ids 101 and 102 give "5,8" and "101,102";
							// comments are saved, then commenters with mode 2, every call
							// regardless of methodType.
							if (commentArray.size() > 0) {
								ugcInfoModel
										.setCommentids(commentuids.substring(0,
												commentuids.length() - 1));
								ugcInfoModel
										.setCommentcids(commentcids.substring(0,
												commentcids.length() - 1));
								ugcInfoModel
										.setUgcCommentModels(commentInfoLists);
								ugcInfoModel
										.setCommentUserInfoModels(commentUserInfoLists);
								ugcCommentDao.save(commentInfoLists);

								userInfoDao.save(commentUserInfoLists, 2);
							}
						}

						if (dataObject.has("snsshareurl")
								&& !dataObject.get("snsshareurl").isJsonNull()) {
							String snsshareurl = dataObject.get("snsshareurl")
									.getAsString();
							ugcInfoModel.setShareUrl(snsshareurl);
						}

						if (dataObject.has("avatar")
								&& !dataObject.get("avatar").isJsonNull()) {
							String avatar = dataObject.get("avatar")
									.getAsString();
							ugcInfoModel.setAvatar(avatar);
							ugcPublisherUserInfo.setAvatar(avatar);
						}

						if (dataObject.has("imgurl")
								&& !dataObject.get("imgurl").isJsonNull()) {
							String imgurl = dataObject.get("imgurl")
									.getAsString();
							ugcInfoModel.setImgurl(imgurl);
							ugcImgContentModel.setUrl(imgurl);
							ugcImgContentModel.setType(1);
						}

						ugcInfoModels.add(ugcInfoModel);
						ugcImgContentModels.add(ugcImgContentModel);
						userInfoModels.add(ugcPublisherUserInfo);
						ugcCategoryModels.add(ugcCategoryModel);
						
					}
					entity.setUgcInfoModels(ugcInfoModels);
					
					// Info (mode 3), image contents (mode 1) and publishers (mode 2) are written
					// on every successful call, while the focus category rows are cleared and
					// rewritten only when methodType is 1.
					ugcInfoDao.save(ugcInfoModels, 3);
					ugcContentDao.save(ugcImgContentModels, 1);
					userInfoDao.save(userInfoModels, 2);
					
					if(methodType == 1) {
						ugcCategoryDao.clearFollowUGCID();
						ugcCategoryDao.save(ugcCategoryModels);
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 处理用户喜欢SoundShow提交数据源解析和数据操作
	 * 
	 * @param responses
	 * @param requestUID
	 * @param methodType
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getUserLikeUGCDataDS(String responses,
			long requestUID, long methodType) throws BusinessException,
			ReLoginException {
		// Envelope checks as in the other feed parsers; methodType is a long here but is compared
		// with 1 the same way.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					List<UGCContentModel> ugcImgContentModels = new ArrayList<UGCContentModel>();
					List<UGCCategoryModel> ugcCategoryModels = new ArrayList<UGCCategoryModel>();
					
					List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();
						UGCContentModel ugcImgContentModel = new UGCContentModel();
						UserInfoModel ugcPublisherUserInfo = new UserInfoModel();
						UGCCategoryModel ugcCategoryModel = new UGCCategoryModel();
						// The category row is owned by requestUID, the user whose likes were
						// requested, not by the logged-in user as in the other feed parsers; items
						// are tagged with type 4 when they have an id.
						ugcCategoryModel.setUid(requestUID);

						if (dataObject.has("id")
								&& !dataObject.get("id").isJsonNull()) {
							long ugcID = dataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
							ugcImgContentModel.setUgcid(ugcID);
							ugcCategoryModel.setUgcid(ugcID);
							ugcCategoryModel.setType(4);
						}

						if (dataObject.has("title")
								&& !dataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(dataObject.get("title")
									.getAsString());
						}

						if (dataObject.has("text")
								&& !dataObject.get("text").isJsonNull()) {
							ugcInfoModel.setText(dataObject.get("text")
									.getAsString());
						}

						if (dataObject.has("tags")
								&& !dataObject.get("tags").isJsonNull()) {
							JsonArray tagArray = dataObject
									.get("tags")
									.getAsJsonArray();
							Gson gson = new Gson();
							ugcInfoModel.setTags(gson.toJson(tagArray));
						}

						if (dataObject.has("time")
								&& !dataObject.get("time").isJsonNull()) {
							long time = dataObject.get("time").getAsLong();
							ugcInfoModel.setTime(time * 1000);
							ugcImgContentModel.setTime(time * 1000);
						}

						if (dataObject.has("location")
								&& !dataObject.get("location").isJsonNull()) {
							ugcInfoModel
									.setLocation(dataObject.get("location")
											.getAsString());
						}
						
						if (dataObject.has("nation")
								&& !dataObject.get("nation").isJsonNull()) {
							ugcInfoModel
									.setNation(dataObject.get("nation")
											.getAsString());
						}
						
						if (dataObject.has("province")
								&& !dataObject.get("province").isJsonNull()) {
							ugcInfoModel
									.setProvince(dataObject.get("province")
											.getAsString());
						}
						
						if (dataObject.has("city")
								&& !dataObject.get("city").isJsonNull()) {
							ugcInfoModel
									.setCity(dataObject.get("city")
											.getAsString());
						}
						
						if (dataObject.has("area")
								&& !dataObject.get("area").isJsonNull()) {
							ugcInfoModel
									.setArea(dataObject.get("area")
											.getAsString());
						}

						if (dataObject.has("longitude")
								&& !dataObject.get("longitude").isJsonNull()) {
							ugcInfoModel.setLng(dataObject.get("longitude")
									.getAsLong());
						}

						if (dataObject.has("latitude")
								&& !dataObject.get("latitude").isJsonNull()) {
							ugcInfoModel.setLat(dataObject.get("latitude")
									.getAsLong());
						}

						if (dataObject.has("uid")
								&& !dataObject.get("uid").isJsonNull()) {
							long uid = dataObject.get("uid").getAsLong();
							ugcInfoModel.setUid(uid);
							ugcPublisherUserInfo.setUid(uid);
						}

						if (dataObject.has("likecount")
								&& !dataObject.get("likecount").isJsonNull()) {
							ugcInfoModel
									.setLikecount(dataObject.get("likecount")
											.getAsLong());
						}

						if (dataObject.has("commentcount")
								&& !dataObject.get("commentcount")
										.isJsonNull()) {
							ugcInfoModel.setCommentcount(dataObject.get(
									"commentcount").getAsLong());
						}

						if (dataObject.has("sharecount")
								&& !dataObject.get("sharecount")
										.isJsonNull()) {
							ugcInfoModel.setSharecount(dataObject.get(
									"sharecount").getAsLong());
						}

						if (dataObject.has("username")
								&& !dataObject.get("username").isJsonNull()) {
							String username = dataObject.get("username")
									.getAsString();
							ugcInfoModel.setUsername(username);
							ugcPublisherUserInfo.setUsername(username);
						}

						if (dataObject.has("status")
								&& !dataObject.get("status").isJsonNull()) {
							ugcInfoModel.setStatus(dataObject.get("status")
									.getAsInt());
						}

						if (dataObject.has("privacy")
								&& !dataObject.get("privacy").isJsonNull()) {
							ugcInfoModel.setPrivacy(dataObject.get("privacy")
									.getAsInt());
						}

						if (dataObject.has("gender")
								&& !dataObject.get("gender").isJsonNull()) {
							ugcPublisherUserInfo.setGender(dataObject.get(
									"gender").getAsInt());
						}

						if (dataObject.has("islikeing")
								&& !dataObject.get("islikeing").isJsonNull()) {
							ugcInfoModel.setIsLiking(dataObject.get(
									"islikeing").getAsInt());
						}

						int followint = 0;
						if (dataObject.has("isfollowing")
								&& !dataObject.get("isfollowing").isJsonNull()) {
							followint = dataObject
									.get("isfollowing").getAsInt();
							ugcInfoModel.setIsFollowing(followint);
						}

						int fansint = 0;
						if (dataObject.has("isfans")
								&& !dataObject.get("isfans").isJsonNull()) {
							fansint = dataObject.get("isfans").getAsInt();
						}
						ugcPublisherUserInfo.setIsFans(fansint);
						ugcPublisherUserInfo.setIsFollowing(followint);

						if (dataObject.has("snsshareurl")
								&& !dataObject.get("snsshareurl").isJsonNull()) {
							String snsshareurl = dataObject.get("snsshareurl")
									.getAsString();
							ugcInfoModel.setShareUrl(snsshareurl);
						}

						if (dataObject.has("avatar")
								&& !dataObject.get("avatar").isJsonNull()) {
							String avatar = dataObject.get("avatar")
									.getAsString();
							ugcInfoModel.setAvatar(avatar);
							ugcPublisherUserInfo.setAvatar(avatar);
						}

						if (dataObject.has("imgurl")
								&& !dataObject.get("imgurl").isJsonNull()) {
							String imgurl = dataObject.get("imgurl")
									.getAsString();
							ugcInfoModel.setImgurl(imgurl);
							ugcImgContentModel.setUrl(imgurl);
							ugcImgContentModel.setType(1);
						}

						ugcInfoModels.add(ugcInfoModel);
						ugcImgContentModels.add(ugcImgContentModel);
						
						userInfoModels.add(ugcPublisherUserInfo);
						
						ugcCategoryModels.add(ugcCategoryModel);
					}
					entity.setUgcInfoModels(ugcInfoModels);
					
					// Caching needs both conditions: the request is for the logged-in user
					// (getLastLoginUserId) and methodType is 1. Info and user rows use mode 4 and
					// contents mode 1.
					if(requestUID == PreferencesUtils.getLastLoginUserId(context) && methodType == 1) {
						ugcInfoDao.save(ugcInfoModels, 4);
						ugcContentDao.save(ugcImgContentModels, 1);
						userInfoDao.save(userInfoModels, 4);
					}
					
					// The same two conditions, written in the other order, guard the category
					// refresh; clearUserLikeUGCID is scoped by requestUID so only that user's
					// liked-item rows are replaced.
					if (methodType == 1 && requestUID == PreferencesUtils.getLastLoginUserId(context)) {
						ugcCategoryDao.clearUserLikeUGCID(requestUID);
						ugcCategoryDao.save(ugcCategoryModels);
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 处理获取推荐关键词数据源解析和数据操作
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public KeywordsEntity getKeywordsDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应 , 响应内容为空");
		}

		KeywordsEntity entity = new KeywordsEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					// Entries without "keyword", with a JSON null one, or with an empty string are
					// skipped, so a data array of "a", "" and null keywords yields a one-element
					// list holding "a".
					List<String> keywoldList = new ArrayList<String>();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();

						if (dataObject.has("keyword")
								&& !dataObject.get("keyword").isJsonNull()) {
							String keyword = dataObject.get("keyword")
									.getAsString();
							if (!TextUtils.isEmpty(keyword)) {
								keywoldList.add(keyword);
							}
						}
					}
					// The list is set even when every entry was skipped, leaving an empty rather
					// than absent list.
					entity.setKeywordList(keywoldList);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 设置SoundShow喜欢的结果处理
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity setUgcLikeActionDS(String responses)
			throws BusinessException, ReLoginException {
		// Only the envelope is checked; the like result carries no data, and the local cache is
		// changed separately through updateUGCLikeAction.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		BaseEntity entity = new BaseEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取SoundShow详情页面的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDetailEntity getUGCDetailDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			// This empty-response exception carries its own numeric code as well as the message.
			throw new BusinessException(39321, "服务器无响应, 响应内容为空");
		}

		UGCDetailEntity entity = new UGCDetailEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				// Here "data" is one object describing a single post, not an array; it is read
				// without an isJsonObject check, so a non-object value makes getAsJsonObject throw
				// Gson's IllegalStateException.
				if (jobj.has("data") && !jobj.get("data").isJsonNull()) {
					JsonObject dataObject = jobj.get("data").getAsJsonObject();

					UGCInfoModel ugcInfoModel = new UGCInfoModel();
					UserInfoModel ugcPublisherUserInfo = new UserInfoModel();

					// Long.MIN_VALUE marks an absent id so the content loop below stamps ugcid
					// only when the server actually sent one.
					long ugcID = Long.MIN_VALUE;
					if (dataObject.has("id")
							&& !dataObject.get("id").isJsonNull()) {
						ugcID = dataObject.get("id").getAsLong();
						ugcInfoModel.setUgcid(ugcID);
					}

					if (dataObject.has("title")
							&& !dataObject.get("title").isJsonNull()) {
						ugcInfoModel.setTitle(dataObject.get("title")
								.getAsString());
					}

					if (dataObject.has("text")
							&& !dataObject.get("text").isJsonNull()) {
						ugcInfoModel.setText(dataObject.get("text")
								.getAsString());
					}

					if (dataObject.has("tags")
							&& !dataObject.get("tags").isJsonNull()) {
						JsonArray tagArray = dataObject
								.get("tags")
								.getAsJsonArray();
						Gson gson = new Gson();
						ugcInfoModel.setTags(gson.toJson(tagArray));
					}

					// The raw time is kept unscaled in this local, with Long.MIN_VALUE marking
					// absence; the info model gets the scaled value now and each content row is
					// scaled from the same raw value later.
					long time = Long.MIN_VALUE;
					if (dataObject.has("time")
							&& !dataObject.get("time").isJsonNull()) {
						time = dataObject.get("time").getAsLong();
						ugcInfoModel.setTime(time * 1000);
					}

					if (dataObject.has("location")
							&& !dataObject.get("location").isJsonNull()) {
						ugcInfoModel.setLocation(dataObject.get("location")
								.getAsString());
					}
					
					if (dataObject.has("nation")
							&& !dataObject.get("nation").isJsonNull()) {
						ugcInfoModel.setNation(dataObject.get("nation")
								.getAsString());
					}
					
					if (dataObject.has("province")
							&& !dataObject.get("province").isJsonNull()) {
						ugcInfoModel.setProvince(dataObject.get("province")
								.getAsString());
					}
					
					if (dataObject.has("city")
							&& !dataObject.get("city").isJsonNull()) {
						ugcInfoModel.setCity(dataObject.get("city")
								.getAsString());
					}
					
					if (dataObject.has("area")
							&& !dataObject.get("area").isJsonNull()) {
						ugcInfoModel.setArea(dataObject.get("area")
								.getAsString());
					}

					if (dataObject.has("longitude")
							&& !dataObject.get("longitude").isJsonNull()) {
						long lng = dataObject.get("longitude").getAsLong();
						ugcInfoModel.setLng(lng);
					}

					if (dataObject.has("latitude")
							&& !dataObject.get("latitude").isJsonNull()) {
						ugcInfoModel.setLat(dataObject.get("latitude")
								.getAsLong());
					}

					if (dataObject.has("uid")
							&& !dataObject.get("uid").isJsonNull()) {
						long uid = dataObject.get("uid").getAsLong();
						ugcInfoModel.setUid(uid);
						ugcPublisherUserInfo.setUid(uid);
					}

					if (dataObject.has("likecount")
							&& !dataObject.get("likecount").isJsonNull()) {
						ugcInfoModel.setLikecount(dataObject.get("likecount")
								.getAsLong());
					}

					if (dataObject.has("commentcount")
							&& !dataObject.get("commentcount").isJsonNull()) {
						ugcInfoModel.setCommentcount(dataObject.get(
								"commentcount").getAsLong());
					}

					if (dataObject.has("sharecount")
							&& !dataObject.get("sharecount").isJsonNull()) {
						ugcInfoModel.setSharecount(dataObject
								.get("sharecount").getAsLong());
					}

					if (dataObject.has("username")
							&& !dataObject.get("username").isJsonNull()) {
						String username = dataObject.get("username")
								.getAsString();
						ugcInfoModel.setUsername(username);
						ugcPublisherUserInfo.setUsername(username);
					}

					if (dataObject.has("status")
							&& !dataObject.get("status").isJsonNull()) {
						ugcInfoModel.setStatus(dataObject.get("status")
								.getAsInt());
					}

					if (dataObject.has("privacy")
							&& !dataObject.get("privacy").isJsonNull()) {
						ugcInfoModel.setPrivacy(dataObject.get("privacy")
								.getAsInt());
					}

					if (dataObject.has("gender")
							&& !dataObject.get("gender").isJsonNull()) {
						ugcPublisherUserInfo.setGender(dataObject.get("gender")
								.getAsInt());
					}

					if (dataObject.has("islikeing")
							&& !dataObject.get("islikeing").isJsonNull()) {
						ugcInfoModel.setIsLiking(dataObject
								.get("islikeing").getAsInt());
					}

					int isFollowing = 0;
					if (dataObject.has("isfollowing")
							&& !dataObject.get("isfollowing").isJsonNull()) {
						isFollowing = dataObject.get("isfollowing").getAsInt();
						ugcInfoModel.setIsFollowing(isFollowing);
					}

					int isFans = 0;
					if (dataObject.has("isfans")
							&& !dataObject.get("isfans").isJsonNull()) {
						isFans = dataObject.get("isfans").getAsInt();
					}
					ugcPublisherUserInfo.setIsFans(isFans);
					ugcPublisherUserInfo.setIsFollowing(isFollowing);

					// Contents are split by type into the cover image, the background track and
					// the ordinary ordered parts, which are collected into ugcContentModels.
					if (dataObject.has("contents")
							&& !dataObject.get("contents").isJsonNull()
							&& dataObject.get("contents").isJsonArray()) {
						JsonArray ugcContentArray = dataObject
								.get("contents")
								.getAsJsonArray();

						List<UGCContentModel> ugcContentModels = new ArrayList<UGCContentModel>();

						for (int i = 0; i < ugcContentArray.size(); i++) {
							UGCContentModel ugcContentModel = new UGCContentModel();
							JsonObject contentObject = ugcContentArray.get(i)
									.getAsJsonObject();

							if (contentObject.has("id")
									&& !contentObject.get("id").isJsonNull()) {
								ugcContentModel.setId(contentObject.get("id")
										.getAsLong());
							}
							if (contentObject.has("type")
									&& !contentObject.get("type").isJsonNull()) {
								ugcContentModel.setType(contentObject.get("type")
										.getAsInt());
								
								// A type of 2 also sets haveBgVoice on the post as soon as the
								// type is read, before the routing below.
								if(contentObject
										.get("type").getAsInt() == 2){
									ugcInfoModel.setHaveBgVoice(true);
								}
							}

							if (contentObject.has("url")
									&& !contentObject.get("url").isJsonNull()) {
								ugcContentModel.setUrl(contentObject.get("url")
										.getAsString());
							}

							if (contentObject.has("order")
									&& !contentObject.get("order").isJsonNull()) {
								ugcContentModel.setSequence(contentObject.get(
										"order").getAsInt());
							}

							if (contentObject.has("pointx")
									&& !contentObject.get("pointx").isJsonNull()) {
								ugcContentModel.setPointx(contentObject.get(
										"pointx").getAsInt());
							}

							if (contentObject.has("pointy")
									&& !contentObject.get("pointy").isJsonNull()) {
								ugcContentModel.setPointy(contentObject.get(
										"pointy").getAsInt());
							}

							if (contentObject.has("width")
									&& !contentObject.get("width").isJsonNull()) {
								ugcContentModel.setWidth(contentObject.get(
										"width").getAsInt());
							}

							if (contentObject.has("height")
									&& !contentObject.get("height").isJsonNull()) {
								ugcContentModel.setHeight(contentObject.get(
										"height").getAsInt());
							}

							if (contentObject.has("duration")
									&& !contentObject.get("duration").isJsonNull()) {
								ugcContentModel.setDuration(contentObject.get(
										"duration").getAsInt());
							}

							// The supporttype array is stored as Gson-produced JSON text, as done
							// for tags.
							if (contentObject.has("supporttype")
									&& !contentObject.get("supporttype").isJsonNull()) {
								JsonArray supporttype = contentObject
										.get("supporttype")
										.getAsJsonArray();
								Gson gson = new Gson();
								ugcContentModel
										.setSupporttype(gson.toJson(supporttype));
							}
							
							// Content rows inherit the post's id and scaled time only when those
							// were present, e.g. a raw time of 5 gives 5000 on each row.
							if(ugcID != Long.MIN_VALUE) {
								ugcContentModel.setUgcid(ugcID);
							}
							if(time != Long.MIN_VALUE) {
								ugcContentModel.setTime(time*1000);
							}
							
							// 1: 封面图片, 2: 背景音乐, 3: 普通内容
							if(ugcContentModel.getType() == 1) {
								ugcInfoModel.setImgContentModel(ugcContentModel);
							} else if (ugcContentModel.getType() == 2){
								ugcInfoModel.setBgContentModel(ugcContentModel);
							} else if(ugcContentModel.getType() == 3) {
								ugcContentModels.add(ugcContentModel);
							}
						}
						// Ordinary contents are saved in server order, then the background and
						// cover rows, each with mode 2; the sort below happens after these saves
						// and only affects the in-memory list.
						ugcContentDao.save(ugcContentModels, 2);
						if(ugcInfoModel.getBgContentModel() != null) {
							ugcContentDao.save(ugcInfoModel.getBgContentModel(), 2);
						}
						if(ugcInfoModel.getImgContentModel() != null) {
							ugcContentDao.save(ugcInfoModel.getImgContentModel(), 2);
						}
						
						// Sorts ordinary parts ascending by their "order" value with an explicit
						// three-way comparison that cannot overflow; Collections.sort is stable,
						// so equal sequences keep server order, e.g. sequences 3, 1, 2 become 1,
						// 2, 3.
						Collections.sort(ugcContentModels, new Comparator<UGCContentModel>(){   
							  
						    @Override  
						    public int compare(UGCContentModel arg0, UGCContentModel arg1) {   
						    	return (arg0.getSequence() < arg1.getSequence()) ? -1  : (arg0.getSequence() > arg1.getSequence() ? 1  : 0);
						    }   
						});

						ugcInfoModel.setUgcContentModels(ugcContentModels);
					}

					// Liker parsing matches the feed parsers; a non-empty array is joined into
					// likeids and saved with mode 1.
					if (dataObject.has("likeusers")
							&& !dataObject.get("likeusers").isJsonNull()
							&& dataObject.get("likeusers").isJsonArray()) {
						String likeuids = "";
						JsonArray likeUserArray = dataObject
								.get("likeusers")
								.getAsJsonArray();

						List<UserInfoModel> likeUserInfoLists = new ArrayList<UserInfoModel>();

						for (int j = 0; j < likeUserArray.size(); j++) {
							UserInfoModel likeUserInfoModel = new UserInfoModel();
							JsonObject likeUserJsonObject = likeUserArray.get(j)
									.getAsJsonObject();

							if (likeUserJsonObject.has("uid")
									&& !likeUserJsonObject.get("uid")
											.isJsonNull()) {
								long likeUserId = likeUserJsonObject.get("uid")
										.getAsLong();
								likeuids += likeUserId + ",";
								likeUserInfoModel.setUid(likeUserJsonObject
										.get("uid").getAsLong());
							}

							if (likeUserJsonObject.has("username")
									&& !likeUserJsonObject.get("username")
											.isJsonNull()) {
								likeUserInfoModel.setUsername(likeUserJsonObject
										.get("username").getAsString());
							}

							if (likeUserJsonObject.has("gender")
									&& !likeUserJsonObject.get("gender")
											.isJsonNull()) {
								likeUserInfoModel.setGender(likeUserJsonObject.get(
										"gender").getAsInt());
							}

							if (likeUserJsonObject.has("followcount")
									&& !likeUserJsonObject.get("followcount")
											.isJsonNull()) {
								likeUserInfoModel
										.setFollowCount(likeUserJsonObject.get(
												"followcount").getAsLong());
							}

							if (likeUserJsonObject.has("fanscount")
									&& !likeUserJsonObject.get("fanscount")
											.isJsonNull()) {
								likeUserInfoModel.setFansCount(likeUserJsonObject
										.get("fanscount").getAsLong());
							}

							// likeFansint holds "isfollowing" and likeIsFollowing holds "isfans",
							// passed to the setters matching those keys.
							int likeFansint = 0;
							if (likeUserJsonObject.has("isfollowing")
									&& !likeUserJsonObject.get("isfollowing")
											.isJsonNull()) {
								likeFansint = likeUserJsonObject.get("isfollowing")
										.getAsInt();
							}

							int likeIsFollowing = 0;
							if (likeUserJsonObject.has("isfans")
									&& !likeUserJsonObject.get("isfans")
											.isJsonNull()) {
								likeIsFollowing = likeUserJsonObject.get("isfans")
										.getAsInt();
							}
							likeUserInfoModel.setIsFans(likeIsFollowing);
							likeUserInfoModel.setIsFollowing(likeFansint);

							if (likeUserJsonObject.has("ugccount")
									&& !likeUserJsonObject.get("ugccount")
											.isJsonNull()) {
								likeUserInfoModel.setUgcCount(likeUserJsonObject
										.get("ugccount").getAsLong());
							}

							if (likeUserJsonObject.has("avatar")
									&& !likeUserJsonObject.get("avatar")
											.isJsonNull()) {
								likeUserInfoModel.setAvatar(likeUserJsonObject.get(
										"avatar").getAsString());
							}
							
							if (likeUserJsonObject.has("coolid")
									&& !likeUserJsonObject.get("coolid")
											.isJsonNull()) {
								likeUserInfoModel.setCoolid(likeUserJsonObject.get(
										"coolid").getAsString());
							}
							likeUserInfoLists.add(likeUserInfoModel);
						}
						if (likeUserArray.size() > 0) {
							ugcInfoModel.setLikeids(likeuids.substring(0,
									likeuids.length() - 1));
							ugcInfoModel.setLikeUserInfoModels(likeUserInfoLists);
							userInfoDao.save(likeUserInfoLists, 1);
						}
					}

					if (dataObject.has("snsshareurl")
							&& !dataObject.get("snsshareurl").isJsonNull()) {
						String snsshareurl = dataObject.get("snsshareurl")
								.getAsString();
						ugcInfoModel.setShareUrl(snsshareurl);
					}

					if (dataObject.has("avatar")
							&& !dataObject.get("avatar").isJsonNull()) {
						String avatar = dataObject.get("avatar").getAsString();
						ugcPublisherUserInfo.setAvatar(avatar);
						ugcInfoModel.setAvatar(avatar);
					}

					// The image URL is kept on the info model only; unlike the feed parsers, no
					// content row is made from it because the cover comes from the contents array.
					if (dataObject.has("imgurl")
							&& !dataObject.get("imgurl").isJsonNull()) {
						String imgurl = dataObject.get("imgurl").getAsString();
						ugcInfoModel.setImgurl(imgurl);
					}

					// The post is cached with mode 5 and its publisher with mode 4 whenever data
					// was present; getUGCDetailDB reads these rows back together with the content
					// rows saved above.
					ugcInfoDao.save(ugcInfoModel, 5);
					userInfoDao.save(ugcPublisherUserInfo, 4);
					
					entity.setUgcInfoModel(ugcInfoModel);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取SoundShow评论列表的处理结果
	 * 
	 * @param responses
	 * @param ugcid
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCCommentEntity getUGCCommentListDS(String responses, long ugcid)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UGCCommentEntity entity = new UGCCommentEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					List<UGCCommentModel> ugcCommentModels = new ArrayList<UGCCommentModel>();
					List<UserInfoModel> commentUserInfoModels = new ArrayList<UserInfoModel>();

					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject itemObject = dataArray.get(i)
								.getAsJsonObject();

						UGCCommentModel ugcCommentModel = new UGCCommentModel();
						UserInfoModel userInfoModel = new UserInfoModel();

						// The post id comes from the caller because it is not read from the
						// comment entries.
						ugcCommentModel.setUgcid(ugcid);
						
						if (itemObject.has("comment")
								&& !itemObject.get("comment").isJsonNull()) {
							ugcCommentModel.setComment(itemObject.get("comment")
									.getAsString());
						}

						if (itemObject.has("time")
								&& !itemObject.get("time").isJsonNull()) {
							ugcCommentModel
									.setTime(itemObject.get("time").getAsLong()*1000);
						}

						// The commenter uid, name and avatar go to both the comment and its user
						// model, so the list can be shown straight from the comments while the
						// users are cached too.
						if (itemObject.has("uid")
								&& !itemObject.get("uid").isJsonNull()) {
							ugcCommentModel.setUid(itemObject.get("uid")
									.getAsLong());
							userInfoModel.setUid(itemObject.get("uid")
								.getAsLong());
						}

						if (itemObject.has("username")
								&& !itemObject.get("username").isJsonNull()) {
							ugcCommentModel.setUsername(itemObject.get("username")
									.getAsString());
							userInfoModel.setUsername(itemObject.get("username")
									.getAsString());
						}

						if (itemObject.has("avatar")
								&& !itemObject.get("avatar").isJsonNull()) {
							ugcCommentModel.setAvatar(itemObject.get("avatar")
									.getAsString());
							userInfoModel.setAvatar(itemObject.get("avatar")
								.getAsString());
						}
						
						if (itemObject.has("id")
								&& !itemObject.get("id").isJsonNull()) {
							ugcCommentModel.setCId(itemObject.get("id")
									.getAsLong());
						}
						
						// The reply target is built separately; Long.MIN_VALUE means "no touid",
						// and only a present touid causes a save with mode 6, made once per
						// comment inside the loop.
						UserInfoModel toUserInfoModel = new UserInfoModel();
						long touid = Long.MIN_VALUE;
						if (itemObject.has("touid")
								&& !itemObject.get("touid").isJsonNull()) {
							touid = itemObject
									.get("touid").getAsLong();
							ugcCommentModel
									.setTouid(touid);
							toUserInfoModel.setUid(touid);
						}

						if (itemObject.has("tousername")
								&& !itemObject.get("tousername").isJsonNull()) {
							ugcCommentModel
									.setTousername(itemObject.get("tousername")
											.getAsString());
							toUserInfoModel.setUsername(itemObject.get("tousername")
									.getAsString());
						}
						
						if(touid != Long.MIN_VALUE) {
							userInfoDao.save(toUserInfoModel, 6);
						}

						ugcCommentModels.add(ugcCommentModel);
						commentUserInfoModels.add(userInfoModel);
					}
					// After the loop the commenter users are saved with mode 2, then the comments;
					// both lists are in server order and of equal length.
					entity.setUgcCommentModels(ugcCommentModels);
					userInfoDao.save(commentUserInfoModels, 2);
					ugcCommentDao.save(ugcCommentModels);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 提交评论的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public CommitCommentEntity commitUGCCommentDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		CommitCommentEntity entity = new CommitCommentEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				// "data" is read as an object; the new comment id becomes cid and the time is
				// scaled by 1000, so 1200 becomes 1200000.
				if (jobj.has("data") && !jobj.get("data").isJsonNull()) {
					JsonObject dataObject = jobj.getAsJsonObject("data")
							.getAsJsonObject();
					if(dataObject.has("commentid") && !dataObject.get("commentid").isJsonNull()) {
						entity.setCid(dataObject.get("commentid").getAsLong());
					}
					if(dataObject.has("time") && !dataObject.get("time").isJsonNull()) {
						entity.setTime(dataObject.get("time").getAsLong()*1000);
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 删除评论的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity deleteCommentDS(String responses)
			throws BusinessException, ReLoginException {
		// Only the envelope is checked; removing the cached comment is done separately through
		// deleteComment.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		BaseEntity entity = new BaseEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 删除SoundShow的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity deleteUGCDS(String responses)
			throws BusinessException, ReLoginException {
		// Only the envelope is checked; the cached post is removed separately through deleteUGCDB.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		BaseEntity entity = new BaseEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * SoundShow属性设置公开/私有的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public BaseEntity setUGCPrivacyDS(String responses)
			throws BusinessException, ReLoginException {
		// Only the envelope is checked; the cached privacy value is changed separately through
		// updateUGCPrivacyDB.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		BaseEntity entity = new BaseEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取用户所有SoundShow数据
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UserUgcAllEntity getUserUGCAllDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UserUgcAllEntity entity = new UserUgcAllEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();
					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
					// The array is walked from its last element to its first, so data A, B, C
					// yields models C, B, A; each model holds only id and image URL and nothing is
					// cached.
					for(int i = dataArray.size() - 1; i >= 0; i--) {
						JsonObject itemObject = dataArray.get(i).getAsJsonObject();
						
						UGCInfoModel model = new UGCInfoModel();
						if (itemObject.has("id")
								&& !itemObject.get("id").isJsonNull()) {
							model.setUgcid(itemObject.get("id").getAsLong());
						}
						if (itemObject.has("imgurl")
								&& !itemObject.get("imgurl").isJsonNull()) {
							model.setImgurl(itemObject.get("imgurl").getAsString());
						}
						ugcInfoModels.add(model);
					}
					
					entity.setUgcInfoModels(ugcInfoModels);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			// The message here differs from the feed parsers but the case is the same: no usable
			// "code" field.
			throw new BusinessException("服务器无响应, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取背景音乐列表
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCBgMusicEntity getUGCBgMusicDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UGCBgMusicEntity entity = new UGCBgMusicEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray jsonArray = jobj.get("data").getAsJsonArray();
					List<BgMusicModel> models = new ArrayList<BgMusicModel>();
					
                    for (int i = 0; i < jsonArray.size(); i++) {
                    	JsonObject itemObject = jsonArray.get(i).getAsJsonObject();
                    	
                    	BgMusicModel model = new BgMusicModel();
                    	// Every music entry is marked type 1 before its fields are read, whether
                    	// or not any field is present.
                    	model.setType(1);
                    	
                    	// The music id is read as an int, while post and comment ids in this class
                    	// are longs.
                    	if (itemObject.has("musicid")
								&& !itemObject.get("musicid").isJsonNull()) {
                    		model.setMusicId(itemObject.get("musicid").getAsInt());
						}
                    	
                    	if (itemObject.has("name")
								&& !itemObject.get("name").isJsonNull()) {
                    		model.setName(itemObject.get("name").getAsString());
						}
                    	
                    	if (itemObject.has("singer")
								&& !itemObject.get("singer").isJsonNull()) {
                    		model.setSinger(itemObject.get("singer").getAsString());
						}
                    	
                    	if (itemObject.has("duration")
								&& !itemObject.get("duration").isJsonNull()) {
                    		model.setDuration(itemObject.get("duration").getAsInt());
						}
                    	
                    	if (itemObject.has("url")
								&& !itemObject.get("url").isJsonNull()) {
                    		model.setUrl(itemObject.get("url").getAsString());
						}
                    	models.add(model);
                    }
					
                    entity.setBgMusicModels(models);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器无响应, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取在线标签列表
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCTagEntity getUGCTagDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UGCTagEntity entity = new UGCTagEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray jsonArray = jobj.get("data").getAsJsonArray();
					List<String> models = new ArrayList<String>();
					
                    for (int i = 0; i < jsonArray.size(); i++) {
                    	JsonObject itemObject = jsonArray.get(i).getAsJsonObject();
                    	
                    	// Unlike getKeywordsDS, an empty-string keyword is kept; only missing or
                    	// null ones are skipped.
                    	if (itemObject.has("keyword")
								&& !itemObject.get("keyword").isJsonNull()) {
                    		models.add(itemObject.get("keyword").getAsString());
						}
                    }
					
                    entity.setOnLineTags(models);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器无响应, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 上传SoundShow内容后的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCConentUploadEntity uploadUGCContentDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UGCConentUploadEntity entity = new UGCConentUploadEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()) {
					JsonObject dataObject = jobj.get("data").getAsJsonObject();
					
					UGCContentModel model = new UGCContentModel();
					
					// The server's "cntid" becomes the model id and "order" becomes its sequence,
					// matching the fields the detail parser fills for content entries.
					if (dataObject.has("cntid") && !dataObject.get("cntid").isJsonNull()) {
						model.setId(dataObject.get("cntid").getAsLong());
					}
					
					if (dataObject.has("type") && !dataObject.get("type").isJsonNull()) {
						model.setType(dataObject.get("type").getAsInt());
					}
					
					if (dataObject.has("url") && !dataObject.get("url").isJsonNull()) {
						model.setUrl(dataObject.get("url").getAsString());
					}
					
					if (dataObject.has("order") && !dataObject.get("order").isJsonNull()) {
						model.setSequence(dataObject.get("order").getAsInt());
					}
					
					if (dataObject.has("pointx") && !dataObject.get("pointx").isJsonNull()) {
						model.setPointx(dataObject.get("pointx").getAsInt());
					}
					
					if (dataObject.has("pointy") && !dataObject.get("pointy").isJsonNull()) {
						model.setPointy(dataObject.get("pointy").getAsInt());
					}
					
					if (dataObject.has("width") && !dataObject.get("width").isJsonNull()) {
						model.setWidth(dataObject.get("width").getAsInt());
					}
					
					if (dataObject.has("height") && !dataObject.get("height").isJsonNull()) {
						model.setHeight(dataObject.get("height").getAsInt());
					}
					
					// The model is attached even if every field was absent, so callers get a
					// non-null model whenever "data" was present.
					entity.setUploadContentModel(model);
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器无响应, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 上传SoundShow基本信息后的处理结果
	 * 
	 * @param responses
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCInfoUpLoadEntity uploadUGCInfoDS(String responses)
			throws BusinessException, ReLoginException {
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException("服务器无响应, 响应内容为空");
		}

		UGCInfoUpLoadEntity entity = new UGCInfoUpLoadEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()) {
					JsonObject dataObject = jobj.get("data").getAsJsonObject();
					
					// Only the new post id is read; the entity keeps it so later content uploads
					// can refer to the post.
					if (dataObject.has("id") && !dataObject.get("id").isJsonNull()) {
						entity.setUgcid(dataObject.get("id").getAsLong());
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器无响应, 无业务码返回");
		}

		return entity;
	}
	
	//----------------------Database-----------------------
	
	/**
	 * 获取热门页面SoundShow缓存数据
	 * 
	 * @param index
	 * @param count
	 * @return
	 */
	public List<UGCInfoModel> getHotUGCDB(int index, int count) {
		// Reads one page of hot-feed category rows, in the order written by getHotUGCDataDS, and
		// turns each into a full info model.
		List<UGCCategoryModel> ugcCategoryModels = ugcCategoryDao
				.getHotUGCID(index, count);

		// No rows, or a null result, returns null rather than an empty list; callers must handle
		// both null and an empty list, since every lookup below may fail.
		if (ugcCategoryModels != null && ugcCategoryModels.size() != 0) {
			List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();

			for (int i = 0; i < ugcCategoryModels.size(); i++) {
				UGCInfoModel ugcInfoModel = ugcInfoDao
						.get(ugcCategoryModels.get(i).getUgcid());

				// Category rows whose info row is gone are skipped, so the result can be shorter
				// than the page.
				if (ugcInfoModel != null) {

					// Only avatar, username and follow flag are read from the publisher row; these
					// replace the values stored on the info row.
					String[] columns = { "avatar", "username", "isfollowing" };

					UserInfoModel userInfoModel = userInfoDao.get(
							ugcInfoModel.getUid(), columns);
					if (userInfoModel != null) {
						ugcInfoModel.setAvatar(userInfoModel.getAvatar());
						ugcInfoModel.setUsername(userInfoModel.getUsername());
						ugcInfoModel.setIsFollowing(userInfoModel
								.getIsFollowing());
					}

					// The cover URL is taken from the content table, overwriting whatever the info
					// row held; it may be null when no image content was cached.
					String ugcImgurl = ugcContentDao.getImgUrl(ugcInfoModel
							.getUgcid());
					ugcInfoModel.setImgurl(ugcImgurl);

					// likeids is the comma-joined string saved by the parsers, e.g. "7,9"; each id
					// is parsed and looked up with mode 1, and users not found are skipped.
					String likeuids = ugcInfoModel.getLikeids();
					if (!TextUtils.isEmpty(likeuids)) {
						List<UserInfoModel> likeUserInfoModels = new ArrayList<UserInfoModel>();
						String[] ids = likeuids.split(",");
						for (int j = 0; j < ids.length; j++) {
							UserInfoModel likeUserInfoModel = userInfoDao.get(
									Long.parseLong(ids[j]), 1);
							if (likeUserInfoModel != null) {
								likeUserInfoModels.add(likeUserInfoModel);
							}
						}
						ugcInfoModel.setLikeUserInfoModels(likeUserInfoModels);
					}
					
					ugcInfoModels.add(ugcInfoModel);
				}
			}

			return ugcInfoModels;
		} else {
			return null;
		}

	}
	
	/**
	 * 获取关注的页面SoundShow缓存的数据
	 * 
	 * @return
	 */
	public List<UGCInfoModel> getFollowUGCDB() {
		// Unlike the hot reader, all focus rows are read at once with no paging.
		List<UGCCategoryModel> ugcCategoryModels = ugcCategoryDao.getFollowUGCID();

		if (ugcCategoryModels != null && ugcCategoryModels.size() != 0) {
			List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();

			for (int i = 0; i < ugcCategoryModels.size(); i++) {
				UGCInfoModel ugcInfoModel = ugcInfoDao
						.get(ugcCategoryModels.get(i).getUgcid());

				if (ugcInfoModel != null) {
					String[] columns = { "avatar", "username", "isfollowing" };

					UserInfoModel userInfoModel = userInfoDao.get(
							ugcInfoModel.getUid(), columns);
					if (userInfoModel != null) {
						ugcInfoModel.setAvatar(userInfoModel.getAvatar());
						ugcInfoModel.setUsername(userInfoModel.getUsername());
						ugcInfoModel.setIsFollowing(userInfoModel
								.getIsFollowing());
					}

					String ugcImgurl = ugcContentDao.getImgUrl(ugcInfoModel
							.getUgcid());
					ugcInfoModel.setImgurl(ugcImgurl);

					String likeuids = ugcInfoModel.getLikeids();
					if (!TextUtils.isEmpty(likeuids)) {
						List<UserInfoModel> likeUserInfoModels = new ArrayList<UserInfoModel>();
						String[] ids = likeuids.split(",");
						for (int j = 0; j < ids.length; j++) {
							UserInfoModel likeUserInfoModel = userInfoDao.get(
									Long.parseLong(ids[j]), 1);
							if (likeUserInfoModel != null) {
								likeUserInfoModels.add(likeUserInfoModel);
							}
						}
						ugcInfoModel.setLikeUserInfoModels(likeUserInfoModels);
					}

					// Commenter ids, e.g. "5,8", are looked up with mode 3; a commenter listed
					// twice is loaded twice, matching how the parser recorded them.
					String commentuids = ugcInfoModel.getCommentids();
					if (!TextUtils.isEmpty(commentuids)) {
						List<UserInfoModel> commentUserInfoModels = new ArrayList<UserInfoModel>();
						String[] ids = commentuids.split(",");
						for (int j = 0; j < ids.length; j++) {
							UserInfoModel commentUserInfoModel = userInfoDao.get(
									Long.parseLong(ids[j]), 3);
							if (commentUserInfoModel != null) {
								commentUserInfoModels.add(commentUserInfoModel);
							}
						}
						ugcInfoModel.setCommentUserInfoModels(commentUserInfoModels);
					}

					// Each cached comment is fetched by post id and comment id; ids not found are
					// skipped, so this list can be shorter than the commenter list.
					String commentcids = ugcInfoModel.getCommentcids();
					if (!TextUtils.isEmpty(commentcids)) {
						List<UGCCommentModel> ugcCommentModels = new ArrayList<UGCCommentModel>();
						String[] ids = commentcids.split(",");
						for (int j = 0; j < ids.length; j++) {
							UGCCommentModel commentInfoModel = ugcCommentDao
									.get(ugcInfoModel.getUgcid(),
											Long.parseLong(ids[j]));
							if (commentInfoModel != null) {
								ugcCommentModels.add(commentInfoModel);
							}
						}
						ugcInfoModel.setUgcCommentModels(ugcCommentModels);
					}
					
					ugcInfoModels.add(ugcInfoModel);
				}
			}

			return ugcInfoModels;
		} else {
			return null;
		}

	}
	
	/**
	 * 获取发现页面缓存的SoundShow数据
	 * 
	 * @return
	 */
	public List<UGCInfoModel> getFindUGCDB() {
		// The find reader restores publisher fields and cover only; likers and comments are not
		// loaded for this feed.
		List<UGCCategoryModel> ugcCategoryModels = ugcCategoryDao.getFindUGCID();

		if (ugcCategoryModels != null && ugcCategoryModels.size() != 0) {
			List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();

			for (int i = 0; i < ugcCategoryModels.size(); i++) {
				UGCInfoModel ugcInfoModel = ugcInfoDao
						.get(ugcCategoryModels.get(i).getUgcid());

				if (ugcInfoModel != null) {
					String[] columns = { "avatar", "username", "isfollowing" };

					UserInfoModel userInfoModel = userInfoDao.get(
							ugcInfoModel.getUid(), columns);
					if (userInfoModel != null) {
						ugcInfoModel.setAvatar(userInfoModel.getAvatar());
						ugcInfoModel.setUsername(userInfoModel.getUsername());
						ugcInfoModel.setIsFollowing(userInfoModel
								.getIsFollowing());
					}

					String ugcImgurl = ugcContentDao.getImgUrl(ugcInfoModel
							.getUgcid());
					ugcInfoModel.setImgurl(ugcImgurl);
					
					ugcInfoModels.add(ugcInfoModel);
				}
			}

			return ugcInfoModels;
		} else {
			return null;
		}

	}
	
	/**
	 * 获取SoundShow详情缓存数据
	 * 
	 * @param ugcid
	 * @return
	 */
	public UGCInfoModel getUGCDetailDB(long ugcid) {
		// ------------------Get UGCInfo------------------
		UGCInfoModel ugcInfoModel = ugcInfoDao.get(ugcid);

		// Rebuilds the detail view from cache: cover URL, content parts, background flag and the
		// separate background and cover content rows.
		if (ugcInfoModel != null) {

			String ugcImgurl = ugcContentDao.getImgUrl(ugcid);
			ugcInfoModel.setImgurl(ugcImgurl);
			
			//------Get UGCContent
			List<UGCContentModel> contentModels = ugcContentDao.get(ugcid);
			
			// Content models are attached only when at least one exists, leaving the field as the
			// model had it otherwise.
			if(contentModels != null && contentModels.size() > 0) {
				ugcInfoModel.setUgcContentModels(contentModels);
			}
			
			ugcInfoModel.setHaveBgVoice(ugcContentDao.haveBGVoice(ugcid));
			// Type 2 and type 1 select the background and cover rows, the same numbers the detail
			// parser used to route them.
			ugcInfoModel.setBgContentModel(ugcContentDao.get(ugcid, 2));
			ugcInfoModel.setImgContentModel(ugcContentDao.get(ugcid, 1));

			
			// Likers are rebuilt from the stored comma-joined uids, as in the feed readers.
			String likeuids = ugcInfoModel.getLikeids();
			if (!TextUtils.isEmpty(likeuids)) {
				List<UserInfoModel> likeUserInfoModels = new ArrayList<UserInfoModel>();
				String[] ids = likeuids.split(",");
				for (int j = 0; j < ids.length; j++) {
					UserInfoModel likeUserInfoModel = userInfoDao.get(
							Long.parseLong(ids[j]), 1);
					if (likeUserInfoModel != null) {
						likeUserInfoModels.add(likeUserInfoModel);
					}
				}
				ugcInfoModel.setLikeUserInfoModels(likeUserInfoModels);
			}
			
			return ugcInfoModel;
		} else {
			// Both branches return the same variable, so a missing post yields null.
			return ugcInfoModel;
		}
	}
	
	/**
	 * 获取专题页面SoundShow数据
	 * 
	 * @param responses
	 * @param methodType
	 * @param channelID
	 * @return
	 * @throws BusinessException
	 * @throws ReLoginException
	 */
	public UGCDataEntity getChannelUGCDS(String responses, int methodType,long channelID)
			throws BusinessException, ReLoginException {
		// The empty-response exception carries a numeric code, as in getFocusUGCDS.
		if (TextUtils.isEmpty(responses)) {
			throw new BusinessException(152, "服务器无响应 , 响应内容为空");
		}

		UGCDataEntity entity = new UGCDataEntity();

		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(responses);
		JsonObject jobj = element.getAsJsonObject();
		if (jobj.has("code") && !jobj.get("code").isJsonNull()) {
			int code = jobj.get("code").getAsInt();
			if (code == 0) {
				entity.setCode(code);
				entity.setMsg("success");

				if (jobj.has("data") && !jobj.get("data").isJsonNull()
						&& jobj.get("data").isJsonArray()) {
					JsonArray dataArray = jobj.get("data").getAsJsonArray();

					List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();
			
					for (int i = 0; i < dataArray.size(); i++) {
						JsonObject dataObject = dataArray.get(i)
								.getAsJsonObject();
						UGCInfoModel ugcInfoModel = new UGCInfoModel();

						if (dataObject.has("id")
								&& !dataObject.get("id").isJsonNull()) {
							long ugcID = dataObject.get("id").getAsLong();
							ugcInfoModel.setUgcid(ugcID);
						}

						if (dataObject.has("title")
								&& !dataObject.get("title").isJsonNull()) {
							ugcInfoModel.setTitle(dataObject.get("title")
									.getAsString());
						}
						
						if (dataObject.has("likecount")
								&& !dataObject.get("likecount").isJsonNull()) {
							ugcInfoModel.setLikecount(dataObject.get("likecount")
									.getAsLong());
						}
						
						if (dataObject.has("imgurl")
								&& !dataObject.get("imgurl").isJsonNull()) {
							String imgurl = dataObject.get("imgurl")
									.getAsString();
							ugcInfoModel.setImgurl(imgurl);
						}
						
						// Every item is stamped with the requested channel id so the channel cache
						// can be cleared and read by it.
						ugcInfoModel.setChannelid(channelID);

						ugcInfoModels.add(ugcInfoModel);
					}
					entity.setUgcInfoModels(ugcInfoModels);
					
					// With methodType 1 the channel's cached posts are removed and this list is
					// saved through the one-argument save; other values leave the cache unchanged.
					if(methodType == 1) {
						ugcInfoDao.cleanChannelUgcData(channelID);
						ugcInfoDao.save(entity.getUgcInfoModels());
					}
				}
			} else {
				entity.setCode(code);
				String msg = jobj.get("msg").getAsString();
				entity.setMsg(msg);
				filterBizCodes(code, msg);
			}
		} else {
			throw new BusinessException("服务器与客户端的网络协议不兼容, 无业务码返回");
		}

		return entity;
	}
	
	/**
	 * 获取SoundShow中Image地址
	 * 
	 * @param ugcid
	 * @return
	 */
	public String getUGCImageDB(long ugcid) {
		// Returns whatever cover URL the content table holds for this post, possibly null.
		return ugcContentDao.getImgUrl(ugcid);
	}
	
	/**
	 * 更改用户SoundShow喜欢的缓存
	 * 
	 * @param ugcid
	 * @param actioncode
	 */
	public void updateUGCLikeAction(long ugcid, int actioncode) {
		// Passes the action code straight to the info DAO; this class does not interpret it.
		ugcInfoDao.updateUGCLike(ugcid, actioncode);
	}
	
	/**
	 * 获取用户我发布的SoundShow数据
	 * 
	 * @param uid
	 * @param count
	 * @return
	 */
	public List<UGCInfoModel> getPublishUGCDB(long uid, int count) {
		// A null result from the DAO is returned as null; otherwise each model's image URL is
		// replaced by the one from the content table.
		List<UGCInfoModel> ugcInfoModels = ugcInfoDao.get(uid, count);
		if (ugcInfoModels == null) {
			return null;
		} else {
			for (int i = 0; i < ugcInfoModels.size(); i++) {
				String ugcImg = ugcContentDao.getImgUrl(ugcInfoModels.get(i)
						.getUgcid());
				ugcInfoModels.get(i).setImgurl(ugcImg);
			}
		}
		
		return ugcInfoModels;
	}
	
	/**
	 * 获取用户我发布的SoundShow数据
	 * 
	 * @param uid
	 * @param ugcid
	 * @param count
	 * @return
	 */
	public List<UGCInfoModel> getPublishUGCDB(long uid, long ugcid, int count) {
		// Same as the two-argument reader, but the DAO query also takes a ugcid; the image URL is
		// refilled from the content table for each returned model.
		List<UGCInfoModel> ugcInfoModels = ugcInfoDao.get(uid, ugcid, count);
		if (ugcInfoModels == null) {
			return null;
		} else {
			for (int i = 0; i < ugcInfoModels.size(); i++) {
				String ugcImg = ugcContentDao.getImgUrl(ugcInfoModels.get(i)
						.getUgcid());
				ugcInfoModels.get(i).setImgurl(ugcImg);
			}
		}
		
		return ugcInfoModels;
	}
	
	/**
	 * 获取用户喜欢的SoundShow数据
	 * 
	 * @param uid
	 * @param index
	 * @param count
	 * @return
	 */
	public List<UGCInfoModel> getUserLikeUGCDB(long uid, int index, int count) {
		// Reads liked-item rows for this uid in the page given by index and count, in the order
		// saved by getUserLikeUGCDataDS.
		List<UGCCategoryModel> ugcCategoryModels = ugcCategoryDao
				.getUserLikeUGCID(uid, index, count);

		if (ugcCategoryModels != null && ugcCategoryModels.size() != 0) {
			List<UGCInfoModel> ugcInfoModels = new ArrayList<UGCInfoModel>();

			for (int i = 0; i < ugcCategoryModels.size(); i++) {
				UGCInfoModel ugcInfoModel = ugcInfoDao
						.get(ugcCategoryModels.get(i).getUgcid());

				if (ugcInfoModel != null) {
					// Only the username is merged from the publisher row; avatar and follow flags
					// are not refreshed here.
					String[] columns = { "username" };

					UserInfoModel userInfoModel = userInfoDao.get(
							ugcInfoModel.getUid(), columns);
					if (userInfoModel != null) {
						ugcInfoModel.setUsername(userInfoModel.getUsername());
					}

					String ugcImgurl = ugcContentDao.getImgUrl(ugcInfoModel
							.getUgcid());
					ugcInfoModel.setImgurl(ugcImgurl);
					
					ugcInfoModels.add(ugcInfoModel);
				}
			}

			return ugcInfoModels;
		} else {
			return null;
		}

	}
	
	/**
	 * 获取SoundShow评论列表
	 * 
	 * @param ugcid
	 * @param count
	 * @return
	 */
	public List<UGCCommentModel> getUgcCommentListDB(long ugcid, int count){
		// A null or empty DAO result is returned unchanged, so callers may see either.
		List<UGCCommentModel> ugcCommentModels = ugcCommentDao.getComments(ugcid, count);
		if(ugcCommentModels == null || ugcCommentModels.size() == 0) {
			return ugcCommentModels;
		}
		
		for(UGCCommentModel model : ugcCommentModels) {
			long uid = model.getUid();
			// For each comment the commenter's name and avatar are refreshed from the user table
			// when a row exists.
			String[] columns = { "uid", "username", "avatar" };
			UserInfoModel userInfoModel = userInfoDao.get(uid, columns);
			if(userInfoModel != null){
				model.setUsername(userInfoModel.getUsername());
				model.setAvatar(userInfoModel.getAvatar());
			}
			
			// A touid of 0 is treated as "not a reply"; otherwise the target user's name is filled
			// in.
			if(model.getTouid() != 0) {
				UserInfoModel toUserInfoModel = userInfoDao.get(model.getTouid(), columns);
				if(toUserInfoModel != null){
					model.setTousername(toUserInfoModel.getUsername());
				}
			}
		}
		
		return ugcCommentModels;
	}
	
	/**
	 * 获取SoundShow评论列表
	 * 
	 * @param ugcid
	 * @param cid
	 * @param count
	 * @return
	 */
	public List<UGCCommentModel> getUgcCommentListDB(long ugcid, long cid, int count){
		// Same as the two-argument reader, but the query also takes a cid and only names are
		// refreshed, since avatar is not in the column list.
		List<UGCCommentModel> ugcCommentModels = ugcCommentDao.getComments(ugcid, cid, count);
		if(ugcCommentModels == null || ugcCommentModels.size() == 0) {
			return ugcCommentModels;
		}
		
		for(UGCCommentModel model : ugcCommentModels) {
			long uid = model.getUid();
			String[] columns = { "uid", "username" };
			UserInfoModel userInfoModel = userInfoDao.get(uid, columns);
			if(userInfoModel != null){
				model.setUsername(userInfoModel.getUsername());
			}
			
			if(model.getTouid() != 0) {
				UserInfoModel toUserInfoModel = userInfoDao.get(model.getTouid(), columns);
				if(toUserInfoModel != null){
					model.setTousername(toUserInfoModel.getUsername());
				}
			}
		}
		
		return ugcCommentModels;
	}
	
	/**
	 * 保存评论
	 * 
	 * @param ugcCommentModel
	 */
	public void save(UGCCommentModel ugcCommentModel) {
		// Caches one comment, for example right after commitUGCCommentDS reports the new id.
		ugcCommentDao.save(ugcCommentModel);
	}
	
	/**
	 * 删除某条评论
	 * 
	 * @param ugcid, cid
	 */
	public void deleteComment(long ugcid, long cid){
		// Removes one cached comment by post id and comment id.
		ugcCommentDao.delete(ugcid, cid);
	}
	
	/**
	 * 更新UGC的评论数
	 * 
	 * @param ugcid, count
	 */
	public void updateUGCCommentCountDB(long ugcid, long count){
		// Writes the given count as the post's comment count in the cache.
		ugcInfoDao.updateUGCCommentCount(ugcid, count);
	}
	
	/**
	 * 设置SoundShow的私有公开
	 * 
	 * @param ugcid, action
	 */
	public void updateUGCPrivacyDB(long ugcid, int action){
		// Passes the privacy action to the info DAO unchanged.
		ugcInfoDao.updateUGCPrivacyAction(ugcid, action);
	}
	
	/**
	 * 删除SoundShow
	 * 
	 * @param ugcid
	 */
	public void deleteUGCDB(long ugcid){
		// Removes the cached post through the info DAO.
		ugcInfoDao.deleteUGCAction(ugcid);
	}
	
	/**
	 * 保存SoundShow草稿数据
	 * 
	 * @param ugcInfoModel
	 */
	public void saveUGCInfoDraftDB(UGCInfoDraftModel ugcInfoModel) {
		// Stores the draft's info part; its content parts go through saveDraftDB.
		ugcInfoDao.save(ugcInfoModel);
	}
	
	/**
	 * 保存SoundShow草稿数据
	 * 
	 * @param ugcContentDraftModels
	 */
	public void saveDraftDB(List<UGCContentDraftModel> ugcContentDraftModels){
		// Stores the draft's content parts in one call.
		ugcContentDao.save(ugcContentDraftModels);
	}
	
	/**
	 * 获取草稿中最小的ugcid
	 * 
	 * @return
	 */
	public long getMinDraftID(){
		// Returns the smallest ugcid among stored drafts as reported by the info DAO.
		return ugcInfoDao.minUGCDraftUGCId();
	}
	
	/**
	 * The draft accessors from here on are direct pass-throughs to the two DAOs, keyed by ugcid;
	 * no merging, ordering or null handling happens in this class.
	 */
	public UGCInfoDraftModel getUgcInfoDraftModel(long ugcid){
		return ugcInfoDao.getDraft(ugcid);
	}
	
	public List<UGCContentDraftModel> getUgcContentDraftModels(long ugcid){
		return ugcContentDao.getDraftModels(ugcid);
	}
	
	public List<UGCContentDraftModel> getUgcRecordContentDraftModels(long ugcid){
		return ugcContentDao.getRecordContentModels(ugcid);
	}
	
	public UGCContentDraftModel getUgcBgContentDraftModel(long ugcid){
		return ugcContentDao.getBgMusicContentModels(ugcid);
	}
	
	public void deleteUgcInfoDraftModel(long ugcid){
		ugcInfoDao.deleteUGCInfoDraftModel(ugcid);
	}
	
	public void deleteUgcContentDraftModels(long ugcid){
		ugcContentDao.deleteUgcContentDraftModels(ugcid);
	}
	
	public String getUgcDraftInfoImagePath(long ugcid){
		return ugcContentDao.getUgcDraftImagePath(ugcid);
	}
	
	public List<UGCInfoDraftModel> getUGCInfoDraftModelDB(){
		return ugcInfoDao.getUGCInfoDraftModels();
	}
	
	/**
	 * 更新草稿状态
	 * 
	 * @param ugcid, state
	 */
	public void setUgcInfoDraftStateDB(long ugcid, int state){
		// Writes the given state value for the draft unchanged.
		ugcInfoDao.setUGCInfoDraftState(ugcid, state);
	}
	
	/**
	 * 删除背景音乐
	 * 
	 * @param ugcid
	 */
	public void deleteUGCBgMusicDB(long ugcid){
		// Removes the background music content stored for this post id.
		ugcContentDao.deleteUGCBgMusic(ugcid);
	}
	
	/**
	 * 获取某专题下SoundShow
	 * 
	 * @param channelid
	 * @return
	 */
	public List<UGCInfoModel> getChannelUgcs(long channelid){
		// Returns the posts cached for a channel by getChannelUGCDS.
		return ugcInfoDao.getChannelUgcs(channelid);
	}
}
