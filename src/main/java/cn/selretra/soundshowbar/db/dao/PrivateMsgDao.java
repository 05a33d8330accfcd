/*
 * Stores private chat messages in msg_private, keyed by msgid, otheruid and type. save upserts on
 * that triple, and the list save wraps those upserts in one transaction. saveSendPrivateMsg
 * inserts without a lookup, and updatePrivateMsg rewrites the msgid, time and state of a stored
 * row. Conversation reads select rows by otheruid, take the newest by _id and reverse them to
 * oldest first; paging moves down from a given _id. setPrivateMsgReadFlag and maxMsgId each work
 * on a single conversation.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.PrivateMsgModel;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgDao extends BaseDao {

    public PrivateMsgDao(Context context) {
        super(context);
    }

    /**
     * The other user's id is matched against the otheruid column. Returns the first match, or
     * null.
     */
    public PrivateMsgModel get(long msgid, long otherid, int type) {
        PrivateMsgModel msg = null;
        String selection = "msgid = ? AND otheruid = ? AND type = ? ";
        String[] selectionArgs = {
                String.valueOf(msgid), String.valueOf(otherid), String.valueOf(type)
        };
        Cursor cursor = mDb.query("msg_private", PrivateMsgModel.COLUMNS, selection, selectionArgs, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                msg = PrivateMsgModel.parse(cursor);
            }
            cursor.close();
        }
        return msg;
    }

    /**
     * Uses the caller's column array as the projection and does not match on type. Any row with
     * this msgid and otheruid can therefore come back.
     */
    public PrivateMsgModel get(long msgid, long otherid, String[] column) {
        PrivateMsgModel msg = null;
        String selection = "msgid = ? AND otheruid = ? ";
        String[] selectionArgs = {
                String.valueOf(msgid), String.valueOf(otherid)
        };
        Cursor cursor = mDb.query("msg_private", column, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                msg = PrivateMsgModel.parse(cursor);
            }
            cursor.close();
        }
        return msg;
    }

    public boolean save(PrivateMsgModel msg) {
        long insertOrUpdateId;
        // msg.getUid() fills the otheruid slot of the key, both in this lookup and in the update's
        // where clause.
        PrivateMsgModel old = get(msg.getMsgid(), msg.getUid(), msg.getType());
        if (old == null) {
            insertOrUpdateId = mDb.insert("msg_private", null, msg.toContentValues());
        } else {
            String whereClause = "msgid = ? AND otheruid = ? AND type = ? ";
            String[] whereArgs = {
                    String.valueOf(msg.getMsgid()), String.valueOf(msg.getUid()), String.valueOf(msg.getType())
            };
            insertOrUpdateId = mDb.update("msg_private", msg.toContentValues(), whereClause, whereArgs);
        }
        return insertOrUpdateId != -1;
    }

    public long saveSendPrivateMsg(PrivateMsgModel msg) {
        // Plain insert with no existence check. Returns the new row id, or -1 when the insert
        // fails.
        return mDb.insert("msg_private", null, msg.toContentValues());
    }

    public boolean updatePrivateMsg(PrivateMsgModel msg, long newmsgid, long newtime, int newstate) {
        boolean result = false;
        // Does nothing and returns false when no row matches the current msgid, otheruid and type.
        PrivateMsgModel old = get(msg.getMsgid(), msg.getUid(), msg.getType());
        if (old != null) {
            // The key is built from msg, not old, so changing old's msgid below does not change
            // which row is matched. Only msgid, time and state are changed on the loaded row
            // before it is written back.
            String whereClause = "msgid = ? AND otheruid = ? AND type = ? ";
            String[] whereArgs = {
                    String.valueOf(msg.getMsgid()), String.valueOf(msg.getUid()), String.valueOf(msg.getType())
            };
            old.setMsgid(newmsgid);
            old.setTime(newtime);
            old.setState(newstate);
            result = mDb.update("msg_private", old.toContentValues(), whereClause, whereArgs) != -1;
        }
        return result;
    }

    public boolean save(List<PrivateMsgModel> mlist) {
        boolean result = false;
        try {
            mDb.beginTransaction();
            result = true;
            // Stops at the first failed save. Without setTransactionSuccessful, the finally block
            // rolls back every earlier write. An empty list returns true.
            for (PrivateMsgModel msg : mlist) {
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

    public List<PrivateMsgModel> getPrivateMsgModels(long otherid, int pagesize) {
        List<PrivateMsgModel> msgs = new ArrayList<PrivateMsgModel>();
        // Types 0 and 1 are both included here, unlike the paged overload, which takes type 0
        // only.
        String selection = "otheruid = ? AND ( type = ? OR type = ? )";
        String[] selectionArgs = {
                String.valueOf(otherid), String.valueOf(0),
                String.valueOf(1)
        };
        String orderBy = "_id DESC";
        // Example: with _ids 1 to 10 and pagesize 3, the query reads 10, 9, 8, and the method
        // returns the list 8, 9, 10.
        String limit = String.valueOf(pagesize);
        Cursor cursor = mDb.query("msg_private", PrivateMsgModel.COLUMNS, selection, selectionArgs, null,
                null, orderBy, limit);
        // rows come newest first; walk backwards so the list is oldest first
        if (cursor != null && cursor.moveToLast()) {
            do {
                PrivateMsgModel msg = PrivateMsgModel.parse(cursor);
                msgs.add(msg);
            } while (cursor.moveToPrevious());
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgs;
    }

    /**
     * Loads the page before startid: pass the smallest _id currently shown. With startid 8 and
     * pagesize 3, _ids 7, 6, 5 are read and returned as 5, 6, 7.
     */
    public List<PrivateMsgModel> getPrivateMsgModels(long otherid, int startid, int pagesize) {
        List<PrivateMsgModel> msgs = new ArrayList<PrivateMsgModel>();
        String selection = "otheruid = ? AND _id < ? AND type = ? ";
        String[] selectionArgs = {
                String.valueOf(otherid), String.valueOf(startid), String.valueOf(0)
        };
        String orderBy = "_id DESC";
        String limit = String.valueOf(pagesize);
        Cursor cursor = mDb.query("msg_private", PrivateMsgModel.COLUMNS, selection, selectionArgs, null,
                null, orderBy, limit);
        if (cursor != null && cursor.moveToLast()) {
            do {
                PrivateMsgModel msg = PrivateMsgModel.parse(cursor);
                msgs.add(msg);
            } while (cursor.moveToPrevious());
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgs;
    }

    public boolean setPrivateMsgReadFlag(long otherid) {
        // Only this conversation's rows with either flag at 1 are changed; both flags become 2.
        String whereClause = "otheruid = ? AND ( local_read_flag = ? OR net_read_flag = ? )";
        String[] whereArgs = {
                String.valueOf(otherid), String.valueOf(1),
                String.valueOf(1)
        };
        ContentValues values = new ContentValues();
        values.put("local_read_flag", String.valueOf(2));
        values.put("net_read_flag", String.valueOf(2));
        long result = mDb.update("msg_private", values, whereClause, whereArgs);
        return result > -1;
    }

    /**
     * Returns the highest msgid stored for the conversation, or 0 when it has no rows or the
     * cursor is null.
     */
    public long maxMsgId(long otherid) {
        String whereClause = "otheruid = ? ";
        String[] whereArgs = {
                String.valueOf(otherid)
        };
        String orderByClause = "msgid DESC ";
        String[] columns = {
                "msgid"
        };
        // Only msgid is selected, ordered descending, so the first row holds the maximum.
        Cursor cursor = mDb.query("msg_private", columns, whereClause, whereArgs, null, null, orderByClause);
        long result = 0;
        if (cursor != null) {
            PrivateMsgModel msg = null;
            if (cursor.moveToFirst()) {
                msg = PrivateMsgModel.parse(cursor);
            }
            cursor.close();
            result = msg == null ? 0 : msg.getMsgid();
        }
        return result;
    }
}
