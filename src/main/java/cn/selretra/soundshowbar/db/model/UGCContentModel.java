/*
 * Maps rows of the ugc_content table to Serializable objects and back. toContentValues writes all
 * twelve columns, id included, and parse rebuilds every field by name from the cursor's current
 * row. id is a plain INTEGER column with no key or AUTOINCREMENT, so the value the caller sets is
 * the one stored, and duplicates are allowed. Compared with the draft table, it holds a url
 * instead of a path, adds time and supporttype, and has no state or background columns.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class UGCContentModel extends AbstractModel<UGCContentModel> implements Serializable{

	public static final String TABLE_NAME = "ugc_content";
	
	public static final String UGC_CONTENT_ID = "id";
	public static final String UGC_CONTENT_UID = "ugcid";
	public static final String UGC_CONTENT_TYPE = "type";
	public static final String UGC_CONTENT_URL = "url";
	public static final String UGC_CONTENT_SEQUENCE = "sequence";
	public static final String UGC_CONTENT_POINTX = "pointx";
	public static final String UGC_CONTENT_POINTY = "pointy";
	public static final String UGC_CONTENT_WIDTH = "width";
	public static final String UGC_CONTENT_HEIGHT = "height";
	public static final String UGC_CONTENT_TIME = "time";
	public static final String UGC_CONTENT_DURATION = "duration";
	public static final String UGC_CONTENT_SUPPORTTYPE = "supporttype";
	
	/**
	 * Covers all twelve columns in schema order, so projecting this array gives parse every field.
	 */
	public static final String COLUMNS[] = { UGC_CONTENT_ID,
		UGC_CONTENT_UID, 
		UGC_CONTENT_TYPE,
		UGC_CONTENT_URL, 
		UGC_CONTENT_SEQUENCE, 
		UGC_CONTENT_POINTX, 
		UGC_CONTENT_POINTY, 
		UGC_CONTENT_WIDTH, 
		UGC_CONTENT_HEIGHT, 
		UGC_CONTENT_TIME, 
		UGC_CONTENT_DURATION,
		UGC_CONTENT_SUPPORTTYPE};

	/**
	 * SQLite ignores the leading tab. Every declared type gives integer affinity except url and
	 * supporttype, which get text affinity; supporttype is therefore read and written as a String,
	 * not a number.
	 */
	public static final String CREATE_TABLE = "	" + "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "  ( "
			+ UGC_CONTENT_ID + "  INTEGER, " 
			+ UGC_CONTENT_UID + "  BIGINT, " 
			+ UGC_CONTENT_TYPE + "  TINYINT, " 
			+ UGC_CONTENT_URL + "  NVARCHAR,"
			+ UGC_CONTENT_SEQUENCE + "  TINYINT, " 
			+ UGC_CONTENT_POINTX + "  INTEGER, " 
			+ UGC_CONTENT_POINTY + "  INTEGER, "
			+ UGC_CONTENT_WIDTH + "  INTEGER, " 
			+ UGC_CONTENT_HEIGHT + "  INTEGER, " 
			+ UGC_CONTENT_TIME + "  BIGINT, "
			+ UGC_CONTENT_DURATION + "  INTEGER, " 
			+ UGC_CONTENT_SUPPORTTYPE + "  NVARCHAR" + ");";
	
	/**
	 * Held as a long to match the 64-bit integers SQLite stores in the INTEGER column.
	 */
	private long id;

	private long ugcid;

	private int type;

	private String url;

	private int sequence;

	private int pointx;

	private int pointy;

	private int width;

	private int height;

	/**
	 * The one BIGINT data column; it is written with the long overload of put and read back with
	 * getLong, so the full long range is kept.
	 */
	private long time;

	private int duration;

	/**
	 * Kept as text with no format imposed by this class; a null value is written as SQL NULL and
	 * read back as null.
	 */
	private String supporttype;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public final long getUgcid() {
		return ugcid;
	}

	public final void setUgcid(long ugcid) {
		this.ugcid = ugcid;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final int getPointx() {
		return pointx;
	}

	public final void setPointx(int pointx) {
		this.pointx = pointx;
	}

	public final int getPointy() {
		return pointy;
	}

	public final void setPointy(int pointy) {
		this.pointy = pointy;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSupporttype(String supporttype) {
		this.supporttype = supporttype;
	}

	public String getSupporttype() {
		return supporttype;
	}

	/**
	 * Puts every field. An update with these values therefore overwrites all columns of the
	 * matched rows, id included, and fields left unset go in as 0 or NULL.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_CONTENT_ID, id);
		values.put(UGC_CONTENT_UID, ugcid);
		values.put(UGC_CONTENT_TYPE, type);
		values.put(UGC_CONTENT_URL, url);
		values.put(UGC_CONTENT_SEQUENCE, sequence);
		values.put(UGC_CONTENT_POINTX, pointx);
		values.put(UGC_CONTENT_POINTY, pointy);
		values.put(UGC_CONTENT_WIDTH, width);
		values.put(UGC_CONTENT_HEIGHT, height);
		values.put(UGC_CONTENT_TIME, time);
		values.put(UGC_CONTENT_DURATION, duration);
		values.put(UGC_CONTENT_SUPPORTTYPE, supporttype);
		return values;
	}

	/**
	 * Returns null only for a null cursor; otherwise it returns a new object from the current row,
	 * which the caller must have moved the cursor onto. A column absent from the result set is
	 * skipped; for example, a query without supporttype leaves getSupporttype() returning null.
	 */
	public static final UGCContentModel parse(Cursor cursor) {
		UGCContentModel ugcContent = null;
		if (cursor == null) {
			return ugcContent;
		}
		ugcContent = new UGCContentModel();
		int idx = 0;
		idx = cursor.getColumnIndex(UGC_CONTENT_ID);
		if (idx != -1)
			ugcContent.setId(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_UID);
		if (idx != -1)
			ugcContent.setUgcid(cursor.getLong(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_TYPE);
		if (idx != -1)
			ugcContent.setType(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_URL);
		if (idx != -1)
			ugcContent.setUrl(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_SEQUENCE);
		if (idx != -1)
			ugcContent.setSequence(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_POINTX);
		if (idx != -1)
			ugcContent.setPointx(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_POINTY);
		if (idx != -1)
			ugcContent.setPointy(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_WIDTH);
		if (idx != -1)
			ugcContent.setWidth(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_HEIGHT);
		if (idx != -1)
			ugcContent.setHeight(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_TIME);
		if (idx != -1)
			ugcContent.setTime(cursor.getLong(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DURATION);
		if (idx != -1)
			ugcContent.setDuration(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_SUPPORTTYPE);
		if (idx != -1)
			ugcContent.setSupporttype(cursor.getString(idx));
		
		return ugcContent;
	}
	
	
}
