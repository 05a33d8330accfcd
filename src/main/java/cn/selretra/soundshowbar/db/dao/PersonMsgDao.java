/*
 * Caches personal messages in msg_person, keyed by msgid and type. Saves upsert by that pair,
 * either singly or in one transaction. Reads return lists newest first by msgid: all rows, a
 * capped count, or a page below a given msgid. Two flag updates move read state: setMsgNetReadFlag
 * sets net_read_flag to 1 up to a msgid, and setMsgReadFlag turns any row with either flag at 1
 * into 2 for both flags.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.PersonMsgModel;

import java.util.ArrayList;
import java.util.List;

public class PersonMsgDao extends BaseDao {

	public PersonMsgDao(Context context) {
		super(context);
	}

	/**
	 * Returns the first row matching both msgid and type, or null.
	 */
	public PersonMsgModel get(long msgid, int type) {
		PersonMsgModel msg = null;
		String selection = "msgid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(msgid), String.valueOf(type) };
		Cursor cursor = mDb.query("msg_person", PersonMsgModel.COLUMNS, selection, selectionArgs, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msg = PersonMsgModel.parser(cursor);
			}
			cursor.close();
		}
		return msg;
	}

	public boolean save(PersonMsgModel msg) {
		long insertOrUpdateId;
		// If a row for the pair already exists it is updated in place; otherwise a new row is
		// inserted.
		PersonMsgModel old = get(msg.getMsgid(), msg.getType());
		if (old == null) {
			insertOrUpdateId = mDb.insert("msg_person", null, msg.toContentValues());
		} else {
			String whereClause = "msgid = ? AND type = ? ";
			String[] whereArgs = { String.valueOf(msg.getMsgid()), String.valueOf(msg.getType()) };
			insertOrUpdateId = mDb.update("msg_person", msg.toContentValues(), whereClause, whereArgs);
		}
		return insertOrUpdateId != -1;
	}

	public boolean save(List<PersonMsgModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			// The first failure ends the loop and leaves the transaction unmarked, so
			// endTransaction rolls back every earlier write. An empty list returns true.
			for (PersonMsgModel msg : mlist) {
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

	public List<PersonMsgModel> get() {
		String orderBy = "msgid DESC ";
		// Always returns a list, which is empty when there are no rows.
		List<PersonMsgModel> msgs = new ArrayList<PersonMsgModel>();
		Cursor cursor = mDb.query("msg_person", PersonMsgModel.COLUMNS, null, null, null, null, orderBy, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PersonMsgModel msg = PersonMsgModel.parser(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}

	public List<PersonMsgModel> get(int size) {
		String orderBy = "msgid DESC ";
		String limit = String.valueOf(size);
		List<PersonMsgModel> msgs = new ArrayList<PersonMsgModel>();
		// For example, size 20 returns the 20 highest msgids, highest first.
		Cursor cursor = mDb.query("msg_person", PersonMsgModel.COLUMNS, null, null, null, null, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PersonMsgModel msg = PersonMsgModel.parser(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}

	/**
	 * Pages through older messages: pass the smallest msgid already shown as maxid. With maxid 100
	 * and size 20, up to 20 rows with msgid 99 and below come back, highest first.
	 */
	public List<PersonMsgModel> getPersonMsgModels(long maxid, int size) {
		String selection = "msgid < ?";
		String[] selectionArgs = { String.valueOf(maxid) };
		String orderBy = "msgid DESC ";
		String limit = String.valueOf(size);
		List<PersonMsgModel> msgs = new ArrayList<PersonMsgModel>();
		Cursor cursor = mDb.query("msg_person", PersonMsgModel.COLUMNS, selection, selectionArgs, null, null,
				orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PersonMsgModel msg = PersonMsgModel.parser(cursor);
				msgs.add(msg);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return msgs;
	}
	
	public boolean setMsgNetReadFlag(long maxid){
		// The bound is inclusive, so the row with msgid equal to maxid is marked too.
		String whereClause = "msgid <= ? ";
		String[] whereArgs = { String.valueOf(maxid) };
		ContentValues values = new ContentValues();
		values.put("net_read_flag", String.valueOf(1));
		long result =  mDb.update("msg_person", values, whereClause, whereArgs);
		return result > -1;
	}
	public boolean setMsgReadFlag() {
		// Rows with either flag at 1 have both flags set to 2. Rows where neither flag is 1 are
		// left untouched.
		String whereClause = "net_read_flag = ? OR local_read_flag = ?";
		String[] whereArgs = { String.valueOf(1), String.valueOf(1) };
		ContentValues values = new ContentValues();
		values.put("local_read_flag", String.valueOf(2));
		values.put("net_read_flag", String.valueOf(2));
		long result = mDb.update("msg_person", values, whereClause, whereArgs);
		return result > -1;
	}
}
