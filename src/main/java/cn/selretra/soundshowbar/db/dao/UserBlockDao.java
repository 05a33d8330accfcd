package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UserBlackListModel;

import java.util.List;

/**
 * DAO over user_black_list, with rows matched by block_id.
 */
public class UserBlockDao extends BaseDao {
    public UserBlockDao(Context context) {
        super(context);
    }

    /**
     * Get user black list by user id.
     *
     * @param blockid The user id.
     * @return The User black list model.
     */
    public UserBlackListModel get(long blockid) {
        String selection = "block_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(blockid)
        };

        Cursor cursor = mDb.query("user_black_list", UserBlackListModel.COLUMNS, selection, selectionArgs, null, null, null);
        UserBlackListModel retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = UserBlackListModel.parse(cursor);
            }
            cursor.close();
        }
        return retValue;
    }

    /**
     * Save a user black list.
     *
     * @param model The user black list model.
     * @return True if success, or failed.
     */
    public boolean save(UserBlackListModel model) {
        // Plain insert with no lookup. A repeated block_id fails only if the schema forbids it.
        return mDb.insert("user_black_list", null, model.toContentValues()) != -1;
    }

    /**
     * Save user black list models.
     *
     * @param modelList User black list models.
     * @return True if success, or failed.
     */
    public boolean save(List<UserBlackListModel> modelList) {
        try {
            // One transaction: a failed insert stops the loop and rolls back every earlier insert.
            // An empty list returns true.
            mDb.beginTransaction();
            boolean isSuccess = true;
            for (UserBlackListModel item : modelList) {
                isSuccess = save(item);
                if (!isSuccess) break;
            }

            if (isSuccess) {
                mDb.setTransactionSuccessful();
            }

            return isSuccess;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Delete all user black list entries.
     */
    public void clear() {
        // A where clause of "1" matches every row.
        mDb.delete("user_black_list", "1", null);
    }

    /**
     * clear user black list model by user id.
     *
     * @param uid The user id.
     * @return The flag of success or failure.
     */
    public boolean clear(long uid) {
        String selection = "block_id = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)
        };

        // True only if at least one row was removed; an unknown uid gives false.
        return mDb.delete("user_black_list", selection, selectionArgs) != 0;
    }

    /**
     * A user counts as blocked when a user_black_list row has block_id equal to uid.
     */
    public boolean isBlackUser(long uid) {
        UserBlackListModel model = get(uid);
        return model != null;
    }
}
