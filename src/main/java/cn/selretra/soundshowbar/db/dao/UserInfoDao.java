/*
 * Reads and writes user profiles in "user_info", looking rows up by the uid column. The saves
 * check whether the uid is stored, insert when it is not and otherwise update. The typed save and
 * updateSelfUserInfo start from the stored row's values and overlay only chosen fields, so columns
 * not named keep their stored contents. The list save applies one update type to all items inside
 * a single transaction, committed only when every item succeeds. The relationship updater writes
 * one column directly.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UserInfoModel;

import java.util.List;

public class UserInfoDao extends BaseDao {
    public UserInfoDao(Context context) {
        super(context);
    }

    /**
     * Get a user info by user id.
     *
     * @param uid The user id.
     * @return The user info model.
     */
    public UserInfoModel get(long uid) {
        String strSelection = "uid = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)
        };

        // Reads every column and parses only the first match; null when the uid is absent or the
        // cursor is null.
        Cursor cursor = mDb.query("user_info", UserInfoModel.COLUMNS, strSelection, selectionArgs, null, null, null);
        UserInfoModel retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = UserInfoModel.parse(cursor);
            }
            cursor.close();
        }
        return retValue;
    }


    public UserInfoModel get(long uid, int type) {
        String strSelection = "uid = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)
        };

        Cursor cursor;
        // Types 1 and 2 fetch only uid and avatar, type 3 only uid and username, and any other
        // type reads every column. The model is parsed from whichever columns were fetched.
        if (type == 1 || type == 2) {
            String[] columns = new String[]{"uid", "avatar"};
            cursor = mDb.query("user_info", columns, strSelection, selectionArgs, null, null, null);
        } else if (type == 3) {
            String[] columns = new String[]{"uid", "username"};
            cursor = mDb.query("user_info", columns, strSelection, selectionArgs, null, null, null);
        } else {
            cursor = mDb.query("user_info", UserInfoModel.COLUMNS, strSelection, selectionArgs, null, null, null);
        }

        if (cursor == null) return null;

        UserInfoModel retValue = null;
        if (cursor.moveToFirst()) {
            retValue = UserInfoModel.parse(cursor);
        }
        cursor.close();

        return retValue;
    }


    public UserInfoModel get(long uid, String[] columns) {
        String selection = "uid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)
        };

        // The caller chooses the columns, so the cursor handed to parse holds only those.
        Cursor cursor = mDb.query("user_info", columns, selection, selectionArgs, null, null, null);
        UserInfoModel retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = UserInfoModel.parse(cursor);
            }
            cursor.close();
        }
        return retValue;
    }

    /**
     * Save user info model.
     *
     * @param infoModel The user info model.
     * @param type      How an existing row is updated.
     * @return True if success, or failed.
     */
    public boolean save(UserInfoModel infoModel, int type) {
        // The stored row both decides insert versus update and supplies the base values for the
        // typed updates.
        UserInfoModel queryModel = get(infoModel.getUid());
        long iRowid = 0;
        if (queryModel == null) {
            iRowid = mDb.insert("user_info", null, infoModel.toContentValues());
        } else {
            String strSelection = "uid = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(infoModel.getUid())
            };

            if (type == 1) {
                // Starting from the stored row's values writes each stored column back unchanged,
                // so only the keys overwritten below actually change. For example, a type 3 save
                // with a new username and avatar leaves gender, the counts and coolid as stored.
                ContentValues values = queryModel.toContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());
                values.put("gender", infoModel.getGender());
                values.put("followcount", infoModel.getFollowCount());
                values.put("fanscount", infoModel.getFansCount());
                values.put("isfans", infoModel.getIsFans());
                values.put("isfollowing", infoModel.getIsFollowing());
                values.put("ugccount", infoModel.getUgcCount());
                values.put("avatar", infoModel.getAvatar());
                values.put("coolid", infoModel.getCoolid());

                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else if (type == 2) {
                // Types 2 and 4 overlay the same six fields: uid, username, gender, avatar, isfans
                // and isfollowing.
                ContentValues values = queryModel.toContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());
                values.put("gender", infoModel.getGender());
                values.put("avatar", infoModel.getAvatar());
                values.put("isfans", infoModel.getIsFans());
                values.put("isfollowing", infoModel.getIsFollowing());
                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else if (type == 3) {
                ContentValues values = queryModel.toContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());
                values.put("avatar", infoModel.getAvatar());
                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else if (type == 4) {
                ContentValues values = queryModel.toContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());
                values.put("gender", infoModel.getGender());
                values.put("avatar", infoModel.getAvatar());
                values.put("isfans", infoModel.getIsFans());
                values.put("isfollowing", infoModel.getIsFollowing());
                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else if (type == 5) {
                // Type 5 overlays the type 1 fields and also puts the model's status value.
                ContentValues values = queryModel.toContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());
                values.put("gender", infoModel.getGender());
                values.put("followcount", infoModel.getFollowCount());
                values.put("fanscount", infoModel.getFansCount());
                values.put("isfans", infoModel.getIsFans());
                values.put("isfollowing", infoModel.getIsFollowing());
                values.put("ugccount", infoModel.getUgcCount());
                values.put("avatar", infoModel.getAvatar());
                values.put("coolid", infoModel.getCoolid());
                values.put("stauts", infoModel.getStatus());

                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else if (type == 6) {  // only uid and username are written
                // A fresh ContentValues, rather than the stored row's values, means no other
                // column appears in this update at all.
                ContentValues values = new ContentValues();
                values.put("uid", infoModel.getUid());
                values.put("username", infoModel.getUsername());

                iRowid = mDb.update("user_info", values, strSelection, selectionArgs);
            } else {
                // Any type not listed overwrites the row with every value from the incoming model,
                // as the one-argument save does.
                iRowid = mDb.update("user_info", infoModel.toContentValues(), strSelection, selectionArgs);
            }
        }

        return iRowid == -1 ? false : true;
    }

    public boolean save(UserInfoModel infoModel) {
        // Insert or full overwrite: an existing row takes every value from infoModel, and no
        // stored field is kept.
        if (get(infoModel.getUid()) == null) {
            long iRowid = mDb.insert("user_info", null, infoModel.toContentValues());
            return iRowid == -1 ? false : true;
        } else {
            String strSelection = "uid = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(infoModel.getUid())
            };
            int iRowid = mDb.update("user_info", infoModel.toContentValues(), strSelection, selectionArgs);
            return iRowid == -1 ? false : true;
        }
    }

    /**
     * Save user info model.
     *
     * @param modelList User info model lists.
     * @return True if success, or failed.
     */
    public boolean save(List<UserInfoModel> modelList, int type) {
        try {
            // If one item fails, the loop stops and the transaction is ended without being marked
            // successful, which discards the earlier items' writes. An empty list returns true.
            mDb.beginTransaction();
            boolean isSuccess = true;
            for (UserInfoModel item : modelList) {
                isSuccess = save(item, type);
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
     * Update one field of a stored user info.
     * @param info_func(功能码) 1~gender 2~birthday 3~username 4~avatar 5~bg
     */

    public void updateSelfUserInfo(long uid, int info_func, Object value) {
        // When no row exists for uid, nothing is written. Otherwise every stored value is written
        // back with at most one replaced, and a code outside 1 to 5 rewrites the row unchanged.
        UserInfoModel model = get(uid);
        if (model != null) {
            String selection = "uid = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(uid)
            };

            ContentValues values = model.toContentValues();
            if (info_func == 1) {
                // Code 1 casts value to Integer, so a value of another type throws
                // ClassCastException. The other codes accept any object and store its
                // String.valueOf text.
                values.put("gender", (Integer) value);
            } else if (info_func == 2) {
                values.put("birthday", String.valueOf(value));
            } else if (info_func == 3) {
                values.put("username", String.valueOf(value));
            } else if (info_func == 4) {
                values.put("avatar", String.valueOf(value));
            } else if (info_func == 5) {
                values.put("bgimg", String.valueOf(value));
            }

            mDb.update("user_info", values, selection, selectionArgs);
        }
    }

    public void updateUserRelationShip(long uid, int isFollow) {
        String selection = "uid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)
        };
        ContentValues values = new ContentValues();
        values.put("isfollowing", isFollow);

        // Writes only isfollowing; a uid that is not stored matches no row, so nothing changes.
        mDb.update("user_info", values, selection, selectionArgs);
    }
}
