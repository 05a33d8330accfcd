/*
 * Maps one row of the channel_category table to and from an object. The column constants feed
 * CREATE_TABLE, toContentValues and parse, so renaming a column means editing only its constant.
 * Implementing Serializable lets an instance go through Java serialization.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class ChannelModel extends AbstractModel<ChannelModel> implements Serializable{
	
	public static final String TABLE_NAME = "channel_category";

	public static final String CHANNEL_ID = "channelid";

	public static final String CHANNEL_NAME = "name";

	public static final String CHANNEL_DES = "description";

	public static final String CHANNEL_UGCCOUNT = "ugccount";
	
	public static final String CHANNEL_ACCESSCOUNT = "accesscount";

	public static final String CHANNEL_IMGURL = "imgurl";

	/**
	 * These are the same six columns, in schema order, that toContentValues writes and parse
	 * reads, so a query using this projection fills every field of the model.
	 */
	public static final String[] COLUMNS = { CHANNEL_ID, CHANNEL_NAME,
			CHANNEL_DES, CHANNEL_UGCCOUNT,CHANNEL_ACCESSCOUNT, CHANNEL_IMGURL };
	
	// ID
	private long channelid;
	public long getChannelid() {
		return channelid;
	}

	public void setChannelid(long channelid) {
		this.channelid = channelid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Counts are kept as strings to match the NVARCHAR columns, so a caller has to convert them
	 * before doing arithmetic.
	 */
	public String getUgccount() {
		return ugccount;
	}

	public void setUgccount(String ugccount) {
		this.ugccount = ugccount;
	}

	public String getAccesscount() {
		return accesscount;
	}

	public void setAccesscount(String accesscount) {
		this.accesscount = accesscount;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	// 名字
	private String name;

	// 描述
	private String description;

	// ugc数量
	private String ugccount;

	// 访问数量
	private String accesscount;
	
	// 图片地址
	private String imgurl;

	/**
	 * 建表sql
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "   (" + " " + CHANNEL_ID + "   BIGINT, " + CHANNEL_NAME + "  NVARCHAR, "
			+ CHANNEL_DES + " NVARCHAR, " + CHANNEL_UGCCOUNT + 
			" NVARCHAR, " + CHANNEL_ACCESSCOUNT + " NVARCHAR, " +CHANNEL_IMGURL + "   NVARCHAR); ";
	
	/**
	 * Puts all six fields, including channelid, because the table has no autoincrement key. A
	 * String field that is still null is stored as SQL NULL.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(CHANNEL_ID, channelid);
		values.put(CHANNEL_NAME, name);
		values.put(CHANNEL_DES, description);
		values.put(CHANNEL_UGCCOUNT, ugccount);
		values.put(CHANNEL_ACCESSCOUNT, accesscount);
		values.put(CHANNEL_IMGURL, imgurl);
		return values;
	}
	/**
	 * 解析成ChannelModel
	 */
	public static final ChannelModel parse(Cursor cursor) {
		// Reads only the row the cursor is on, so the caller must move the cursor onto a row
		// first. The cursor is neither advanced nor closed here. A null cursor yields null, not an
		// empty model.
		ChannelModel model = null;
		int columnIndex;
		if (cursor == null) {
			model = null;
		} else {
			model = new ChannelModel();
			// getColumnIndex returns -1 when the column is not in the cursor's projection, and
			// that field then keeps its default. For example, a query projecting only name gives a
			// model with channelid 0 and every other string null.
			columnIndex = cursor.getColumnIndex(CHANNEL_ID);
			if (columnIndex != -1) {
				model.setChannelid(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(CHANNEL_NAME);
			if (columnIndex != -1) {
				model.setName(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(CHANNEL_DES);
			if (columnIndex != -1) {
				model.setDescription(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(CHANNEL_UGCCOUNT);
			if (columnIndex != -1) {
				model.setUgccount(cursor.getString(columnIndex));
			}
			
			columnIndex = cursor.getColumnIndex(CHANNEL_ACCESSCOUNT);
			if (columnIndex != -1) {
				model.setAccesscount(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(CHANNEL_IMGURL);
			if (columnIndex != -1) {
				model.setImgurl(cursor.getString(columnIndex));
			}
			
		}
		return model;
	}
	
}
