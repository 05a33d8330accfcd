/*
 * Maps a report_reason row, a numeric reason id and its text, to and from an object, with column
 * constants shared by CREATE_TABLE, toContentValues and parse.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ReportResonModel  extends AbstractModel<ReportResonModel>{

	public static final String TABLE_NAME = "report_reason";

	public static final String REPORT_REASON_ID = "reason_id";

	public static final String REPORT_REASON_CONTENT = "reason";

	public static final String[] COLUMNS = { REPORT_REASON_ID,
			REPORT_REASON_CONTENT };
	
	/**
	 * Stored in reason_id. The table has no separate generated key, so this value is written
	 * exactly as given.
	 */
	private long id;
	
	private String reason;
	
	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getReason() {
		return reason;
	}

	public final void setReason(String reason) {
		this.reason = reason;
	}

	public static final String CREATE_TABLE = "\tCREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "  ( "
			+ REPORT_REASON_ID + "  BIGINT,  " 
			+ REPORT_REASON_CONTENT
			+ "  NVARCHAR);";
	
	
	/**
	 * Writes both columns; a null reason is stored as SQL NULL.
	 */
	@Override
	public ContentValues toContentValues() {
		
		ContentValues values = new ContentValues();
		values.put(REPORT_REASON_ID, id);
		values.put(REPORT_REASON_CONTENT, reason);

		return values;
	}
	
	/**
	 * parse方法
	 * 
	 */
	public static final ReportResonModel parse(Cursor cursor) {
		// Reads only the current row. A null cursor gives null, and missing columns leave id at 0
		// and reason null.
		ReportResonModel model = null;
		if (cursor == null) {
			model = null;
		} else {
			int columnIndex;
			model = new ReportResonModel();
			columnIndex = cursor.getColumnIndex(REPORT_REASON_ID);
			if (columnIndex != -1) {
				model.setId(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(REPORT_REASON_CONTENT);
			if (columnIndex != -1) {
				model.setReason(cursor.getString(columnIndex));
			}
		}
		return model;
	}

}
