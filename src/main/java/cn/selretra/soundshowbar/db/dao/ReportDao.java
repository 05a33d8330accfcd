/*
 * Caches report reasons in report_reason. The list save inserts them in one transaction, get reads
 * them ordered by reason_id ascending, and clear empties the table.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.ReportResonModel;

import java.util.ArrayList;
import java.util.List;

public class ReportDao extends BaseDao {

	public ReportDao(Context context) {
		super(context);
	}

	/**
	 * Being private, it is reached only through the list save. Each call adds a row with no
	 * duplicate check.
	 */
	private boolean save(ReportResonModel reportReson) {
		return mDb.insert("report_reason", null, reportReson.toContentValues()) != -1;
	}

	public boolean save(List<ReportResonModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			for (ReportResonModel msg : mlist) {
				// The first failed insert stops the loop, and all earlier inserts roll back. An
				// empty list returns true.
				result = save(msg);
				if (!result) {
					break;
				}
			}
			if (result) {
				mDb.setTransactionSuccessful();
			}
		} finally {
			mDb.endTransaction();
		}
		return result;
	}

	public List<ReportResonModel> get() {
		String orderBy = "reason_id ASC ";
		List<ReportResonModel> resons = null;
		Cursor cursor = mDb.query("report_reason", ReportResonModel.COLUMNS, null, null, null, null, orderBy);
		if (cursor != null) {
			// An empty table gives an empty list; null comes only from a null cursor.
			resons = new ArrayList<ReportResonModel>();
			if (cursor.moveToFirst()) {
				do {
					ReportResonModel reson = ReportResonModel.parse(cursor);
					resons.add(reson);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return resons;
	}

	public void clear() {
		// The where clause "1" matches every row.
		mDb.delete("report_reason", "1", null);
	}
}
