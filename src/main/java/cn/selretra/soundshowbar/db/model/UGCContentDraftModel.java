/*
 * Maps rows of the ugc_content_draft table to objects and back. Each row carries a path, position,
 * size, sequence, duration, state and background settings. toContentValues writes every column, id
 * included, and parse reads each one back by name from the cursor's current row. id is a plain
 * INTEGER column with no primary key or AUTOINCREMENT, so the caller must assign it before an
 * insert, and nothing stops two rows sharing it. The bgid field is stored in the bg_online_id
 * column.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UGCContentDraftModel  extends AbstractModel<UGCContentDraftModel>{

	public static final String TABLE_NAME = "ugc_content_draft";
	
	public static final String UGC_CONTENT_DRAFT_ID = "id";
	public static final String UGC_CONTENT_DRAFT_UID = "ugcid";
	public static final String UGC_CONTENT_DRAFT_TYPE = "type";
	public static final String UGC_CONTENT_DRAFT_PATH = "path";
	public static final String UGC_CONTENT_DRAFT_SEQUENCE = "sequence";
	public static final String UGC_CONTENT_DRAFT_POINTX = "pointx";
	public static final String UGC_CONTENT_DRAFT_POINTY = "pointy";
	public static final String UGC_CONTENT_DRAFT_WIDTH = "width";
	public static final String UGC_CONTENT_DRAFT_HEIGHT = "height";
	public static final String UGC_CONTENT_DRAFT_DURATION="duration";
	public static final String UGC_CONTENT_DRAFT_STATE = "state";
	public static final String UGC_CONTENT_DRAFT_BG_TYPE = "bg_type";
	public static final String UGC_CONTENT_DRAFT_BG_ONLINE_ID="bg_online_id";
	
	/**
	 * Includes id, because the table has no auto-assigned key. The array lists state before the
	 * two background columns, while CREATE_TABLE puts state last. parse finds each column by name,
	 * so the order makes no difference to reading.
	 */
	public static final String COLUMNS[] = { UGC_CONTENT_DRAFT_ID,
		UGC_CONTENT_DRAFT_UID, 
		UGC_CONTENT_DRAFT_TYPE,
		UGC_CONTENT_DRAFT_PATH, 
		UGC_CONTENT_DRAFT_SEQUENCE, 
		UGC_CONTENT_DRAFT_POINTX, 
		UGC_CONTENT_DRAFT_POINTY, 
		UGC_CONTENT_DRAFT_WIDTH, 
		UGC_CONTENT_DRAFT_HEIGHT, 
		UGC_CONTENT_DRAFT_DURATION, 
		UGC_CONTENT_DRAFT_STATE,
		UGC_CONTENT_DRAFT_BG_TYPE,
		UGC_CONTENT_DRAFT_BG_ONLINE_ID};

	/**
	 * The leading tab is plain whitespace to SQLite. TINYINT, INTEGER and BIGINT all get integer
	 * affinity and NVARCHAR gets text affinity, so the declared sizes are not enforced; a sequence
	 * or state above 255 is stored exactly as given.
	 */
	public static final String CREATE_TABLE = "	" + "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "  ( "
			+ UGC_CONTENT_DRAFT_ID + "  INTEGER, " 
			+ UGC_CONTENT_DRAFT_UID + "  BIGINT, " 
			+ UGC_CONTENT_DRAFT_TYPE + "  TINYINT, " 
			+ UGC_CONTENT_DRAFT_PATH + "  NVARCHAR,"
			+ UGC_CONTENT_DRAFT_SEQUENCE + "  TINYINT, " 
			+ UGC_CONTENT_DRAFT_POINTX + "  INTEGER, " 
			+ UGC_CONTENT_DRAFT_POINTY + "  INTEGER, "
			+ UGC_CONTENT_DRAFT_WIDTH + "  INTEGER, " 
			+ UGC_CONTENT_DRAFT_HEIGHT + "  INTEGER, " 
			+ UGC_CONTENT_DRAFT_DURATION + "  INTEGER, " 
			+ UGC_CONTENT_DRAFT_BG_TYPE + " TINYINT, "
			+ UGC_CONTENT_DRAFT_BG_ONLINE_ID + " INTEGER, "
			+ UGC_CONTENT_DRAFT_STATE + "  TINYINT" + ");";
	
	/**
	 * Held as a long although the column is declared INTEGER; SQLite integers are 64-bit, so the
	 * whole long range fits.
	 */
	private long id;

	private long ugcid;

	private int type;

	private String path;

	private int sequence;

	private int pointx;

	private int pointy;

	private int width;

	private int height;

	private int duration;

	private int state;
	
	/**
	 * Written to and read from bg_online_id as an int, so it round-trips only within int range.
	 */
	private int bgid;
	
	private int bgType;


	public final long getId() {
		return id;
	}

	public final void setId(long id) {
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

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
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

	public final int getDuration() {
		return duration;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}
	
	public void setBgid(int bgid) {
		this.bgid = bgid;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgType(int bgType) {
		this.bgType = bgType;
	}

	public int getBgType() {
		return bgType;
	}


	/**
	 * Puts all thirteen columns. An update with these values therefore overwrites every column of
	 * the matched rows, id included. An unset numeric field is written as 0, and a null path as
	 * SQL NULL.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_CONTENT_DRAFT_ID, id);
		values.put(UGC_CONTENT_DRAFT_UID, ugcid);
		values.put(UGC_CONTENT_DRAFT_TYPE, type);
		values.put(UGC_CONTENT_DRAFT_PATH, path);
		values.put(UGC_CONTENT_DRAFT_SEQUENCE, sequence);
		values.put(UGC_CONTENT_DRAFT_POINTX, pointx);
		values.put(UGC_CONTENT_DRAFT_POINTY, pointy);
		values.put(UGC_CONTENT_DRAFT_WIDTH, width);
		values.put(UGC_CONTENT_DRAFT_HEIGHT, height);
		values.put(UGC_CONTENT_DRAFT_DURATION, duration);
		values.put(UGC_CONTENT_DRAFT_STATE, state);
		values.put(UGC_CONTENT_DRAFT_BG_TYPE, bgType);
		values.put(UGC_CONTENT_DRAFT_BG_ONLINE_ID, bgid);
		return values;
	}

	/**
	 * Returns null only for a null cursor. It reads the cursor's current row, so the caller must
	 * position the cursor first. A column missing from the result set leaves that field at 0 or
	 * null; for example, a query projecting only id and path gives width, height and bgid of 0.
	 */
	public static final UGCContentDraftModel parse(Cursor cursor) {
		UGCContentDraftModel ugcContent = null;
		if (cursor == null) {
			return ugcContent;
		}
		ugcContent = new UGCContentDraftModel();
		int idx = 0;
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_ID);
		if (idx != -1)
			ugcContent.setId(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_UID);
		if (idx != -1)
			ugcContent.setUgcid(cursor.getLong(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_TYPE);
		if (idx != -1)
			ugcContent.setType(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_PATH);
		if (idx != -1)
			ugcContent.setPath(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_SEQUENCE);
		if (idx != -1)
			ugcContent.setSequence(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_POINTX);
		if (idx != -1)
			ugcContent.setPointx(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_POINTY);
		if (idx != -1)
			ugcContent.setPointy(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_WIDTH);
		if (idx != -1)
			ugcContent.setWidth(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_HEIGHT);
		if (idx != -1)
			ugcContent.setHeight(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_DURATION);
		if (idx != -1)
			ugcContent.setDuration(cursor.getInt(idx));

		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_STATE);
		if (idx != -1)
			ugcContent.setState(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_BG_TYPE);
		if (idx != -1)
			ugcContent.setBgType(cursor.getInt(idx));

		// The bg_online_id column lands in bgid; this is the only column whose name differs from
		// the field it fills.
		idx = cursor.getColumnIndex(UGC_CONTENT_DRAFT_BG_ONLINE_ID);
		if (idx != -1)
			ugcContent.setBgid(cursor.getInt(idx));

		return ugcContent;
	}
	
	
}
