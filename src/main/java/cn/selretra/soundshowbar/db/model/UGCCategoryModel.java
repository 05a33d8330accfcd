/*
 * Maps rows of the ugc_category table to objects and back. The table has three integer columns and
 * no primary key. toContentValues writes all three fields, and parse fills them from the cursor's
 * current row by column name. With no key or unique constraint, inserting the same three values
 * twice stores two identical rows.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UGCCategoryModel extends AbstractModel<UGCCategoryModel> {

	
	public static final String TABLE_NAME = "ugc_category";

	public static final String UGC_CATEGORY_UID = "uid";
	public static final String UGC_CATEGORY_UGC_ID = "ugcid";
	public static final String UGC_CATEGORY_TYPE = "type";
	
    /**
     * Covers every column of the table, so a query that projects this array gives parse all three
     * fields.
     */
    public static final String COLUMNS[] = {UGC_CATEGORY_UID, UGC_CATEGORY_UGC_ID, UGC_CATEGORY_TYPE};;
	
	
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "   ( " 
			+ UGC_CATEGORY_UID + "   BIGINT, "
			+ UGC_CATEGORY_UGC_ID + "   BIGINT, "
			+ UGC_CATEGORY_TYPE + "   TINYINT" 
			+ "); ";

	private long uid;
	private long ugcid;
	private int type;
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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
	
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UGC_CATEGORY_UID,uid);
		values.put(UGC_CATEGORY_UGC_ID, ugcid);
		values.put(UGC_CATEGORY_TYPE, type);
		return values;
	}

	/**
	 * Returns null for a null cursor; otherwise it returns a new object built from the current
	 * row. Any of the three columns missing from the result set leaves its field at 0.
	 */
	public static final UGCCategoryModel parse(Cursor cursor) {
		UGCCategoryModel ugcCategory = null;
		if (cursor == null) {
			return ugcCategory;
		}
		ugcCategory = new UGCCategoryModel();
		int idx = 0;
		idx = cursor.getColumnIndex(UGC_CATEGORY_UID);
		if (idx != -1)
			ugcCategory.setUid(cursor.getLong(idx));
		
		idx = cursor.getColumnIndex(UGC_CATEGORY_UGC_ID);
		if (idx != -1)
			ugcCategory.setUgcid(cursor.getLong(idx));

		idx = cursor.getColumnIndex(UGC_CATEGORY_TYPE);
		if (idx != -1)
			ugcCategory.setType(cursor.getInt(idx));
		
		
		return ugcCategory;
	}

}
