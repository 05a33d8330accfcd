/*
 * Caches system messages in msg_system, keyed by msgid and type. save upserts on that pair, and
 * the list save wraps those upserts in one transaction. Three getSystemMsgModels overloads list
 * rows newest first by msgid: all rows, a capped count, or a page below a given msgid.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.SystemMsgModel;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgDao extends BaseDao {

	public SystemMsgDao(Context context) {
		super(context);
	}

	/**
	 * Returns the first row matching both msgid and type, or null.
	 */
	public SystemMsgModel get(long msgid, int type) {
		SystemMsgModel msg = null;
		String selection = "msgid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(msgid), String.valueOf(type) };
		Cursor cursor = mDb.query("msg_system", SystemMsgModel.COLUMNS, selection, selectionArgs, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msg = SystemMsgModel.parse(cursor);
			}
			cursor.close();
		}
		return msg ;
	}

	public boolean save(SystemMsgModel msg) {
		long insertOrUpdateId;
		// A stored row for the pair is updated in place; otherwise a new row is inserted.
		SystemMsgModel old = get(msg.getMsgid(), msg.getType());
		if (old == null) {
			insertOrUpdateId = mDb.insert("msg_system", null, msg.toContentValues());
		} else {
			String whereClause = "msgid = ? AND type = ? ";
			String[] whereArgs = { String.valueOf(msg.getMsgid()), String.valueOf(msg.getType()) };
			insertOrUpdateId = mDb.update("msg_system", msg.toContentValues(), whereClause, whereArgs);
		}
		return insertOrUpdateId != -1 ;
	}

	public boolean save(List<SystemMsgModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			// Stops at the first failed save. The finally block then ends the transaction
			// uncommitted, rolling back earlier rows. An empty list returns true.
			for (SystemMsgModel msg : mlist) {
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
		return result ;
	}

	public List<SystemMsgModel> getSystemMsgModels() {
		String orderBy = "msgid DESC ";
		// Returns an empty list, not null, when nothing is stored.
		List<SystemMsgModel> msgs = new ArrayList<SystemMsgModel>();
		Cursor cursor = mDb.query("msg_system", SystemMsgModel.COLUMNS, null, null, null, null,
				orderBy, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SystemMsgModel msg = SystemMsgModel.parse(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}
	
	public List<SystemMsgModel> getSystemMsgModels(int size) {
		String orderBy = "msgid DESC ";
		// Example: size 10 returns the ten largest msgids.
		String limit = String.valueOf(size);
		List<SystemMsgModel> msgs = new ArrayList<SystemMsgModel>();
		Cursor cursor = mDb.query("msg_system", SystemMsgModel.COLUMNS, null, null,	null, null, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SystemMsgModel msg = SystemMsgModel.parse(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}
	
	/**
	 * Pass the smallest msgid already loaded as maxid. The bound is strict, so that row is not
	 * repeated. With maxid 50 and size 10, up to ten rows from msgid 49 downward come back.
	 */
	public List<SystemMsgModel> getSystemMsgModels(long maxid, int size) {
		String selection = "msgid < ?";
		String[] selectionArgs = { String.valueOf(maxid) };
		String orderBy = "msgid DESC ";
		String limit = String.valueOf(size);
		List<SystemMsgModel> msgs = new ArrayList<SystemMsgModel>();
		Cursor cursor = mDb.query("msg_system", SystemMsgModel.COLUMNS, selection, selectionArgs, null, null,
				orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SystemMsgModel msg = SystemMsgModel.parse(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}

}
