/*
 * Maps rows of the ugc_comment table to Serializable objects and back. toContentValues writes the
 * six stored columns, and parser rebuilds them by name from the cursor's current row. username,
 * avatar and tousername have no column, so they are never written to or read from the table. After
 * a round trip through SQLite they are null until the caller sets them again. Every field is a
 * primitive or a String, so Java serialization carries those three along with the stored columns.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class UGCCommentModel extends AbstractModel<UGCCommentModel>  implements Serializable{

	public static final String TABLE_NAME = "ugc_comment";

	public static final String BASE_ID = "_id";
	public static final String UGC_ID = "ugcid";
	public static final String COMMENT_ID = "cid";
	public static final String COMMENT = "comment";
	public static final String TIME = "time";
	public static final String UID = "uid";
	public static final String TOUID = "touid";

	
    /**
     * Lists the six data columns and leaves out _id; the model has no field for _id, so parser
     * would ignore it anyway.
     */
    public static final String COLUMN[] = {UGC_ID, COMMENT_ID, COMMENT, TIME, TOUID, UID};
	
    
	/**
	 * The table name is written out here rather than taken from TABLE_NAME, so changing TABLE_NAME
	 * alone would still create ugc_comment. ugcid and cid are NOT NULL, but toContentValues always
	 * puts them as longs, so an unset value goes in as 0 rather than failing the insert.
	 */
	public static final String CREATE_TABLE = " CREATE TABLE IF NOT EXISTS ugc_comment ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UGC_ID + " BIGINT NOT NULL, "
			+ COMMENT_ID + " BIGINT NOT NULL, "
			+ COMMENT + " NVARCHAR, "
			+ TIME + " BIGINT, "
			+ TOUID + " BIGINT, "
			+ UID + " BIGINT"
			+ ");";
	
	private long ugcid;
	private long cid;
	private String comment;
	private long time;
	/**
	 * Display data only: not part of COLUMN, CREATE_TABLE or toContentValues.
	 */
	private String username;
	private String avatar;
	private long uid;
	private String tousername;
	private long touid;
	
	
	
	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	
	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public String getTousername() {
		return tousername;
	}

	

	public final long getUgcid() {
		return ugcid;
	}

	public final void setUgcid(long ugcid) {
		this.ugcid = ugcid;
	}

	public final long getCId() {
		return cid;
	}

	public final void setCId(long cid) {
		this.cid = cid;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment(String comment) {
		this.comment = comment;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final long getUid() {
		return uid;
	}

	public final void setUid(long uid) {
		this.uid = uid;
	}

	public void setTouid(long touid) {
		this.touid = touid;
	}

	public long getTouid() {
		return touid;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_ID, ugcid);
		values.put(COMMENT_ID, cid);
		values.put(COMMENT, comment);
		values.put(TIME, time);
		values.put(UID, uid);
		values.put(TOUID, touid);
		return values;
	}

	/**
	 * Returns null only when the cursor is null; a column missing from the result set leaves its
	 * field at 0 or null. The method is named parser, not parse as in the sibling models, so
	 * callers must use this name.
	 */
	public static UGCCommentModel parser(Cursor cursor) {
		UGCCommentModel model = null;

		if (cursor == null)
			return model;

		model = new UGCCommentModel();

		int idx = 0;
		idx = cursor.getColumnIndex(UGC_ID);
		if (idx != -1)
			model.setUgcid(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(COMMENT_ID);
		if (idx != -1)
			model.setCId(cursor.getLong(idx));

		idx = cursor.getColumnIndex(COMMENT);
		if (idx != -1)
			model.setComment(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(TIME);
		if (idx != -1)
			model.setTime(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(UID);
		if (idx != -1)
			model.setUid(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(TOUID);
		if (idx != -1)
			model.setTouid(cursor.getLong(idx));
		
		return model;
	}

}
