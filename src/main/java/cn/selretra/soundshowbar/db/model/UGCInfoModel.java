/*
 * Keeps a UGC record as a plain model and maps it to two SQLite tables. ugc_info holds the full
 * record, keyed by a unique ugcid. channel_ugc_list holds a slim copy tagged with a channel id.
 * The CREATE_TABLE strings define those tables. toContentValues and toChannelUgcContentValues turn
 * the model's fields into rows for each table, and parse and parseChannelUgc read the current row
 * of a cursor back, finding each column by name. Several fields, such as the content models and
 * the user and comment lists, are not written by either toContentValues method and live only in
 * memory.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AbstractModel parameterised with its own type and overrides its toContentValues. Because
 * it implements Serializable, the nested content models and lists are part of a serialized
 * instance along with the plain fields.
 */
public class UGCInfoModel extends AbstractModel<UGCInfoModel> implements
		Serializable {
	public static final String TABLE_NAME = "ugc_info";
	/**
	 * Second table: per-channel copies of a UGC holding only its id, title, like count, image url
	 * and channel id.
	 */
	public static final String TABLE_NAME_CHANNEL_UGC = "channel_ugc_list";

	/**
	 * Local autoincrement key for both tables. No toContentValues method writes it and no parse
	 * method reads it, so SQLite assigns it on insert and it stays separate from ugcid.
	 */
	public static final String UGC_INFO_BASE_ID = BaseColumns._ID;
	public static final String UGC_INFO_ID = "ugcid";
	public static final String UGC_INFO_UID = "uid";
	public static final String UGC_INFO_TITLE = "title";
	public static final String UGC_INFO_TEXT = "text";
	public static final String UGC_INFO_TAGS = "tags";
	public static final String UGC_INFO_TIME = "time";
	public static final String UGC_INFO_LNG = "longtitude";
	public static final String UGC_INFO_LAT = "latitude";
	/**
	 * Used only by the channel table. ugc_info has no imgurl column, so toContentValues does not
	 * store imgurl.
	 */
	public static final String UGC_INFO_IMGURL = "imgurl";
	public static final String UGC_INFO_LOC = "location";
	public static final String UGC_INFO_NATION = "nation";
	public static final String UGC_INFO_PROVINCE = "province";
	public static final String UGC_INFO_CITY = "city";
	public static final String UGC_INFO_AREA = "area";
	public static final String UGC_INFO_LIKECOUNT = "likecount";
	public static final String UGC_INFO_COMMENTCOUNT = "commentcount";
	public static final String UGC_INFO_SHARECOUNT = "sharecount";
	public static final String UGC_INFO_ISLIKING = "islike";
	public static final String UGC_INFO_SHAREURL = "shareurl";
	public static final String UGC_INFO_COMMENTIDS = "cids";
	/**
	 * This column is filled from the commentcids field, despite the different names.
	 */
	public static final String UGC_INFO_COMMENTUIDS = "cuids";
	public static final String UGC_INFO_LIKEIDS = "likeuids";

	public static final String UGC_INFO_STATUS = "status";
	public static final String UGC_INFO_PRIVACY = "privacy";

	/** 频道id */
	public static final String CHANNEL_ID = "channelid";

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getPrivacy() {
		return privacy;
	}

	public final void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	/** 图片内容 */
	private UGCContentModel imgContentModel;

	public void setImgContentModel(UGCContentModel imgContentModel) {
		this.imgContentModel = imgContentModel;
	}

	public UGCContentModel getImgContentModel() {
		return imgContentModel;
	}

	private UGCContentModel bgContentModel;

	public void setBgContentModel(UGCContentModel bgContentModel) {
		this.bgContentModel = bgContentModel;
	}

	public UGCContentModel getBgContentModel() {
		return bgContentModel;
	}

	/**
	 * Defaults to false and, like the content models around it, is not written to either table.
	 */
	private boolean isHaveBgVoice = false;

	public void setHaveBgVoice(boolean haveBgVoice) {
		this.isHaveBgVoice = haveBgVoice;
	}

	public boolean isHaveBgVoice() {
		return this.isHaveBgVoice;
	}

	/**
	 * Null until set. Unlike getLikeUserInfoModels, its getter does not create an empty list.
	 */
	private List<UGCContentModel> ugcContentModels;

	public List<UGCContentModel> getUgcContentModels() {
		return ugcContentModels;
	}

	public void setUgcContentModels(List<UGCContentModel> ugcContentModels) {
		this.ugcContentModels = ugcContentModels;
	}

	/**
	 * IF NOT EXISTS lets this run on every open without error, but a table that already exists
	 * keeps its old columns, so a column added here does not reach such a database. ugcid is
	 * UNIQUE NOT NULL, so a second row with the same ugcid breaks the constraint.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "  ( " + UGC_INFO_BASE_ID
			+ "  INTEGER PRIMARY KEY AUTOINCREMENT, " + UGC_INFO_ID
			+ "  BIGINT UNIQUE NOT NULL , " + UGC_INFO_UID
			+ "  BIGINT NOT NULL ," + UGC_INFO_TITLE + "  NVARCHAR, "
			+ UGC_INFO_TEXT + "  NVARCHAR, " + UGC_INFO_TAGS + "  NVARCHAR, "
			+ UGC_INFO_TIME + "  BIGINT, " + UGC_INFO_LNG + "  BIGINT, "
			+ UGC_INFO_LAT + "  BIGINT, " + UGC_INFO_LOC + "  NVARCHAR, "
			+ UGC_INFO_NATION + "  NVARCHAR, " + UGC_INFO_PROVINCE
			+ "  NVARCHAR, " + UGC_INFO_CITY + "  NVARCHAR, " + UGC_INFO_AREA
			+ "  NVARCHAR, " + UGC_INFO_LIKECOUNT + "  BIGINT, "
			+ UGC_INFO_SHARECOUNT + "  BIGINT, " + UGC_INFO_COMMENTCOUNT
			+ "  BIGINT, " + UGC_INFO_ISLIKING + "  TINYINT, "
			+ UGC_INFO_SHAREURL + "  NVARCHAR, " + UGC_INFO_COMMENTIDS
			+ "  NVARCHAR, " + UGC_INFO_COMMENTUIDS
			+ " NVARCHAR," + UGC_INFO_STATUS
			+ "  TINYINT, " + UGC_INFO_PRIVACY + "  TINYINT, "
			+ UGC_INFO_LIKEIDS + "  NVARCHAR);";

	/**
	 * Projection for ugc_info queries. Its order differs from the table's, which does not matter
	 * because parse finds each column by name.
	 */
	public static final String[] COLUMNS = new String[] { UGC_INFO_ID,
			UGC_INFO_UID, UGC_INFO_TITLE, UGC_INFO_TEXT, UGC_INFO_ID,
			UGC_INFO_TIME, UGC_INFO_LNG, UGC_INFO_LAT, UGC_INFO_LOC,
			UGC_INFO_NATION, UGC_INFO_PROVINCE, UGC_INFO_CITY, UGC_INFO_AREA,
			UGC_INFO_TAGS, UGC_INFO_LIKECOUNT, UGC_INFO_SHARECOUNT,
			UGC_INFO_COMMENTCOUNT, UGC_INFO_ISLIKING, UGC_INFO_SHAREURL,
			UGC_INFO_COMMENTIDS, UGC_INFO_COMMENTUIDS, UGC_INFO_LIKEIDS,
			UGC_INFO_STATUS, UGC_INFO_PRIVACY };

	/**
	 * Here ugcid is neither UNIQUE nor NOT NULL, so the same UGC can be stored under several
	 * channelid values or repeated under one.
	 */
	public static final String CREATE_TABLE_CHANNEL_UGC = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME_CHANNEL_UGC
			+ "  ( "
			+ UGC_INFO_BASE_ID
			+ "  INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UGC_INFO_ID
			+ "  BIGINT, "
			+ UGC_INFO_TITLE
			+ "  NVARCHAR,"
			+ UGC_INFO_LIKECOUNT
			+ "  BIGINT, "
			+ CHANNEL_ID
			+ "  BIGINT, "
			+ UGC_INFO_IMGURL + "  NVARCHAR);";

	/**
	 * Holds the four columns parseChannelUgc reads. channelid is not among them, so a model parsed
	 * through it keeps channelid 0.
	 */
	public static String[] CHANNEL_COLUMNS = new String[] { UGC_INFO_ID,
			UGC_INFO_TITLE, UGC_INFO_LIKECOUNT, UGC_INFO_IMGURL };

	/** 唯一UGCid */
	private long ugcid;

	/**
	 * Builds the ugc_info row from 23 fields and leaves _id out so SQLite assigns it. username,
	 * imgurl, avatar, isFollowing, channelid, the background voice flag and every nested model or
	 * list are not written. Each call returns a fresh ContentValues with the same 23 keys, and a
	 * null string field is put as null.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_INFO_ID, this.ugcid);
		values.put(UGC_INFO_UID, this.uid);
		values.put(UGC_INFO_TITLE, this.title);
		values.put(UGC_INFO_TEXT, this.text);
		values.put(UGC_INFO_TAGS, this.tags);
		values.put(UGC_INFO_TIME, this.time);
		values.put(UGC_INFO_LNG, this.lng);
		values.put(UGC_INFO_LAT, this.lat);
		values.put(UGC_INFO_LOC, this.location);
		values.put(UGC_INFO_NATION, this.nation);
		values.put(UGC_INFO_PROVINCE, this.province);
		values.put(UGC_INFO_CITY, this.city);
		values.put(UGC_INFO_AREA, this.area);
		values.put(UGC_INFO_LIKECOUNT, this.likecount);
		values.put(UGC_INFO_SHARECOUNT, this.sharecount);
		values.put(UGC_INFO_COMMENTCOUNT, this.commentcount);
		// isLiking, status and privacy go in as ints to TINYINT columns and come back through
		// getInt in parse.
		values.put(UGC_INFO_ISLIKING, this.isLiking);
		values.put(UGC_INFO_SHAREURL, this.shareUrl);
		values.put(UGC_INFO_COMMENTIDS, this.commentids);
		values.put(UGC_INFO_COMMENTUIDS, this.commentcids);
		values.put(UGC_INFO_LIKEIDS, this.likeids);
		values.put(UGC_INFO_STATUS, this.status);
		values.put(UGC_INFO_PRIVACY, this.privacy);
		return values;
	}

	/**
	 * Reads the cursor's current row, so the caller must first move the cursor onto a row; this
	 * method does not advance or close it. Returns null only for a null cursor. A column that is
	 * absent is skipped, leaving its field at the default. For example, a cursor queried with only
	 * ugcid and title yields a model whose uid is 0 and whose text is null.
	 */
	public static UGCInfoModel parse(Cursor cursor) {
		UGCInfoModel mUGCInfoModel = null;
		if (cursor == null) {
			return null;
		} else {
			mUGCInfoModel = new UGCInfoModel();
			// -1 is what Cursor.getColumnIndex returns for a name not in the result, so each check
			// below skips columns that were not selected.
			int columnIndex = -1;

			columnIndex = cursor.getColumnIndex(UGC_INFO_ID);
			if (columnIndex != -1)
				mUGCInfoModel.setUgcid(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_UID);
			if (columnIndex != -1)
				mUGCInfoModel.setUid(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_TITLE);
			if (columnIndex != -1)
				mUGCInfoModel.setTitle(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_TEXT);
			if (columnIndex != -1)
				mUGCInfoModel.setText(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_TAGS);
			if (columnIndex != -1)
				mUGCInfoModel.setTags(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_TIME);
			if (columnIndex != -1)
				mUGCInfoModel.setTime(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LNG);
			if (columnIndex != -1)
				mUGCInfoModel.setLng(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LAT);
			if (columnIndex != -1)
				mUGCInfoModel.setLat(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LOC);
			if (columnIndex != -1)
				mUGCInfoModel.setLocation(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_NATION);
			if (columnIndex != -1)
				mUGCInfoModel.setNation(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_PROVINCE);
			if (columnIndex != -1)
				mUGCInfoModel.setProvince(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_CITY);
			if (columnIndex != -1)
				mUGCInfoModel.setCity(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_AREA);
			if (columnIndex != -1)
				mUGCInfoModel.setArea(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LIKECOUNT);
			if (columnIndex != -1)
				mUGCInfoModel.setLikecount(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_SHARECOUNT);
			if (columnIndex != -1)
				mUGCInfoModel.setSharecount(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_COMMENTCOUNT);
			if (columnIndex != -1)
				mUGCInfoModel.setCommentcount(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_ISLIKING);
			if (columnIndex != -1)
				mUGCInfoModel.setIsLiking(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_SHAREURL);
			if (columnIndex != -1)
				mUGCInfoModel.setShareUrl(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_COMMENTIDS);
			if (columnIndex != -1)
				mUGCInfoModel.setCommentids(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_COMMENTUIDS);
			if (columnIndex != -1)
				mUGCInfoModel.setCommentcids(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LIKEIDS);
			if (columnIndex != -1)
				mUGCInfoModel.setLikeids(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_STATUS);
			if (columnIndex != -1)
				mUGCInfoModel.setStatus(cursor.getInt(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_PRIVACY);
			if (columnIndex != -1)
				mUGCInfoModel.setPrivacy(cursor.getInt(columnIndex));

		}
		return mUGCInfoModel;
	}

	/** 用户id */
	private long uid;
	/** 标题 */
	private String title;
	/** 内容 */
	private String text;

	/** 标签 */
	private String tags;
	/** 地理位置 */
	private long lng;
	/**
	 * Pairs with lng; both are long values kept in BIGINT columns, so only whole numbers
	 * round-trip.
	 */
	private long lat;
	/** 地理位置 */
	private String location;
	/** 国家标示 */
	private String nation;
	/** 省级编码 */
	private String province;
	/** 城市级编码 */
	private String city;
	/** 区域级编码 */
	private String area;
	/** 喜欢该UGC的用户ID */
	private String likeids;
	/** 用户名 */
	private String username;
	/** 图片路径 */
	private String imgurl;
	/** 头像路径 */
	private String avatar;
	/** 喜欢数 */
	private long likecount;
	/** 分享数 */
	private long sharecount;
	/** 评论数 */
	private long commentcount;
	/** 时间 */
	private long time;
	/** 我是否喜欢该UGC */
	private int isLiking;
	/** 我是否关注该UGC创建者 */
	private int isFollowing;
	private String shareUrl;

	/** 评论id */
	private String commentids;
	/** 评论用户id */
	private String commentcids;

	/** 喜欢该UGC的用户model */
	private List<UserInfoModel> likeUserInfoModels;
	/** 评论该UGC的用户model */
	private List<UserInfoModel> commentUserInfoModels;
	/** 该UGC的评论model */
	private List<UGCCommentModel> ugcCommentModels;

	/**
	 * Stored as ints in TINYINT columns; the meaning of each value is not defined in this class.
	 */
	private int status;
	private int privacy;
	/** 频道id */
	private long channelid;

	/**
	 * The only way to set channelid: there is no getter, and only toChannelUgcContentValues uses
	 * the value.
	 */
	public void setChannelid(long channelid) {
		this.channelid = channelid;
	}

	public final List<UserInfoModel> getCommentUserInfoModels() {
		return commentUserInfoModels;
	}

	public final void setCommentUserInfoModels(
			List<UserInfoModel> commentUserInfoModels) {
		this.commentUserInfoModels = commentUserInfoModels;
	}

	public final String getCommentcids() {
		return commentcids;
	}

	public final void setCommentcids(String commentuids) {
		this.commentcids = commentuids;
	}

	public final long getUgcid() {
		return ugcid;
	}

	public final void setUgcid(long id) {
		this.ugcid = id;
	}

	public final long getUid() {
		return uid;
	}

	public final void setUid(long uid) {
		this.uid = uid;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getTags() {
		return tags;
	}

	public final void setTags(String tags) {
		this.tags = tags;
	}

	public final long getLng() {
		return lng;
	}

	public final void setLng(long lng) {
		this.lng = lng;
	}

	public final long getLat() {
		return lat;
	}

	public final void setLat(long lat) {
		this.lat = lat;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public final long getLikecount() {
		return likecount;
	}

	public final void setLikecount(long likecount) {
		this.likecount = likecount;
	}

	public final long getSharecount() {
		return sharecount;
	}

	public final void setSharecount(long sharecount) {
		this.sharecount = sharecount;
	}

	public final long getCommentcount() {
		return commentcount;
	}

	public final void setCommentcount(long commentcount) {
		this.commentcount = commentcount;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final int getIsLiking() {
		return isLiking;
	}

	public final void setIsLiking(int isLiking) {
		this.isLiking = isLiking;
	}

	public final int getIsFollowing() {
		return isFollowing;
	}

	public final void setIsFollowing(int isFollowing) {
		this.isFollowing = isFollowing;
	}

	public final String getShareUrl() {
		return shareUrl;
	}

	public final void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public final String getCommentids() {
		return commentids;
	}

	public final void setCommentids(String commentids) {
		this.commentids = commentids;
	}

	public final String getLikeids() {
		return likeids;
	}

	public final void setLikeids(String likeids) {
		this.likeids = likeids;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getImgurl() {
		return imgurl;
	}

	public final void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Creates and keeps an empty list on the first call, so callers can add likers directly and
	 * never receive null. After setLikeUserInfoModels(null), the next call creates a fresh list.
	 * getCommentUserInfoModels and getUgcCommentModels have no such fallback and return null until
	 * set.
	 */
	public final List<UserInfoModel> getLikeUserInfoModels() {
		if (likeUserInfoModels == null) {
			likeUserInfoModels = new ArrayList<UserInfoModel>();
		}
		return likeUserInfoModels;
	}

	public final void setLikeUserInfoModels(
			List<UserInfoModel> likeUserInfoModels) {
		this.likeUserInfoModels = likeUserInfoModels;
	}

	public final List<UGCCommentModel> getUgcCommentModels() {
		return ugcCommentModels;
	}

	public final void setUgcCommentModels(
			List<UGCCommentModel> ugcCommentModel) {
		this.ugcCommentModels = ugcCommentModel;
	}

	/**
	 * Builds the channel_ugc_list row from five fields and leaves _id to SQLite. Call setChannelid
	 * first, because a model with no channel set writes channelid 0.
	 */
	public ContentValues toChannelUgcContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_INFO_ID, this.ugcid);
		values.put(UGC_INFO_TITLE, this.title);
		values.put(UGC_INFO_LIKECOUNT, this.likecount);
		values.put(UGC_INFO_IMGURL, this.imgurl);
		values.put(CHANNEL_ID, this.channelid);
		return values;
	}

	/**
	 * Channel counterpart of parse: reads ugcid, title, likecount and imgurl by name from the
	 * current row, and returns null only for a null cursor. channelid is not read, and every other
	 * field keeps its default.
	 */
	public static UGCInfoModel parseChannelUgc(Cursor cursor) {
		UGCInfoModel mUGCInfoModel = null;
		if (cursor == null) {
			return null;
		} else {
			mUGCInfoModel = new UGCInfoModel();
			int columnIndex = -1;

			columnIndex = cursor.getColumnIndex(UGC_INFO_ID);
			if (columnIndex != -1)
				mUGCInfoModel.setUgcid(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_TITLE);
			if (columnIndex != -1)
				mUGCInfoModel.setTitle(cursor.getString(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_LIKECOUNT);
			if (columnIndex != -1)
				mUGCInfoModel.setLikecount(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(UGC_INFO_IMGURL);
			if (columnIndex != -1)
				mUGCInfoModel.setImgurl(cursor.getString(columnIndex));
		}
		return mUGCInfoModel;
	}

}
