/*
 * Keeps per-user id lists in the "user_category" table and tells two lists apart by the type
 * column. Rows with type 1 are read and cleared by the follow methods, and rows with type 2 by the
 * fans methods. Rows are only inserted, one at a time or in a single all-or-nothing transaction,
 * and are read back a page at a time.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UserInfoCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class UserInfoCategoryDao extends BaseDao {

    public UserInfoCategoryDao(Context context) {
        super(context);
    }

    public boolean save(UserInfoCategoryModel model) {
        // A plain insert without an existence check, so the same entry saved twice is stored twice
        // unless the table rejects it.
        return mDb.insert("user_category", null, model.toContentValues()) != -1;
    }

    public boolean save(List<UserInfoCategoryModel> infoModels) {
        try {
            // If one insert fails, the loop stops and setTransactionSuccessful is skipped. Ending
            // the transaction then discards the inserts already made, and an empty list returns
            // true.
            mDb.beginTransaction();
            boolean isSuccess = true;
            for (UserInfoCategoryModel item : infoModels) {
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

    public List<UserInfoCategoryModel> getUserFollowID(long uid,int offset,int limit) {
        String selection = "uid = ? AND "
                + "type = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid),
                String.valueOf(1)
        };

        // SQLite reads "offset, count" as the limit clause: offset 20 and limit 10 give "20, 10",
        // which skips 20 rows and returns up to 10. No ORDER BY is requested, so pages follow
        // whatever row order the database returns.
        String strLimit = String.valueOf(offset) + ", " + String.valueOf(limit);
        Cursor cursor = mDb.query("user_category", UserInfoCategoryModel.COLUMNS, selection, selectionArgs, null, null, null, strLimit);
        // Null only when the cursor is null; a user with no type 1 rows gets an empty list.
        if (cursor == null) return null;
        List<UserInfoCategoryModel> retValue = new ArrayList<UserInfoCategoryModel>();
        if (cursor.moveToFirst()) {
            do {
                UserInfoCategoryModel model = UserInfoCategoryModel.parse(cursor);
                retValue.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retValue;
    }

    public void clearUserFollowID(long uid){
        String selection = "uid = ? AND "
                + " type = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid),
                String.valueOf(1)
        };

        // Removes all of this user's type 1 rows and leaves the type 2 rows in place.
        mDb.delete("user_category", selection, selectionArgs);
    }

    public List<UserInfoCategoryModel> getUserFansID(long uid,int offset,int limit) {
        String selection = "uid = ? AND "
                + "type = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid),
                String.valueOf(2)
        };

        String strLimit = String.valueOf(offset) + ", " + String.valueOf(limit);
        // Same offset paging as the follow list, restricted to type 2 rows.
        Cursor cursor = mDb.query("user_category", UserInfoCategoryModel.COLUMNS, selection, selectionArgs, null, null, null, strLimit);
        if (cursor == null) return null;
        List<UserInfoCategoryModel> retValue = new ArrayList<UserInfoCategoryModel>();
        if (cursor.moveToFirst()) {
            do {
                UserInfoCategoryModel model = UserInfoCategoryModel.parse(cursor);
                retValue.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return retValue;
    }

    public void clearUserFansID(long uid){
        String selection = "uid = ? AND "
                + " type = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid),
                String.valueOf(2)
        };

        // Removes only this user's type 2 rows.
        mDb.delete("user_category", selection, selectionArgs);
    }
}
