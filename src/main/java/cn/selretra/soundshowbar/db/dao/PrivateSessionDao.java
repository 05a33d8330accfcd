/*
 * Keeps one conversation row per other user in msg_private_session, keyed by the otherid column.
 * save looks up the user and then inserts or updates, and the list save runs these in one
 * transaction. Reads list all sessions by msgid descending, or a window of rows by offset. delete
 * removes one user's session.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.PrivateSessionModel;

import java.util.ArrayList;
import java.util.List;

public class PrivateSessionDao extends BaseDao {

	public PrivateSessionDao(Context context) {
		super(context);
	}

	/**
	 * Returns the session for this other user id, or null if there is none.
	 */
	public PrivateSessionModel get(long uid) {
		PrivateSessionModel msg = null;
		String selection = "otherid  =  ? ";
		String[] selectionArgs = { String.valueOf(uid) };
		Cursor cursor = mDb.query("msg_private_session", PrivateSessionModel.COLUMNS, selection, selectionArgs,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msg = PrivateSessionModel.parse(cursor);
			}
			cursor.close();
		}
		return msg;
	}

	public boolean save(PrivateSessionModel msg) {
		long insertOrUpdateId;
		// msg.getUid() is the value matched against the otherid column, here and in the update's
		// where clause.
		PrivateSessionModel old = get(msg.getUid());
		if (old == null) {
			insertOrUpdateId = mDb.insert("msg_private_session", null, msg.toContentValues());
		} else {
			String whereClause = "otherid  =  ? ";
			String[] whereArgs = { String.valueOf(msg.getUid()) };
			insertOrUpdateId = mDb.update("msg_private_session", msg.toContentValues(), whereClause, whereArgs);
		}
		return insertOrUpdateId != -1;
	}

	public boolean save(List<PrivateSessionModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			// The first failed save ends the loop, and the transaction then rolls back. An empty
			// list returns true.
			for (PrivateSessionModel msg : mlist) {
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

	public List<PrivateSessionModel> get() {
		List<PrivateSessionModel> sessions = new ArrayList<PrivateSessionModel>();

		// Sessions with the highest msgid come first.
		String orderBy = "msgid DESC ";
		Cursor cursor = mDb.query("msg_private_session", PrivateSessionModel.COLUMNS, null, null, null, null,
				orderBy, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PrivateSessionModel msg = PrivateSessionModel.parse(cursor);
				sessions.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return sessions;
	}

	public List<PrivateSessionModel> get(int startId, int size) {
		// SQLite "offset,count" limit
		StringBuilder limit = new StringBuilder();
		// Example: startId 20 and size 10 give "20,10", which skips 20 rows and returns up to 10.
		// No ORDER BY is given here, unlike get().
		limit.append(startId).append(",").append(size);
		List<PrivateSessionModel> sessions = new ArrayList<PrivateSessionModel>();
		Cursor cursor = mDb.query("msg_private_session", PrivateSessionModel.COLUMNS, null, null, null, null, null,
				limit.toString());
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PrivateSessionModel msg = PrivateSessionModel.parse(cursor);
				sessions.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return sessions;
	}

	public void delete(long otheruid) {
		String whereclause = "otherid = ? ";
		String[] whereArgs = { String.valueOf(otheruid) };
		// Removes only the session row; msg_private rows are not touched here.
		mDb.delete("msg_private_session", whereclause, whereArgs);
	}
}
