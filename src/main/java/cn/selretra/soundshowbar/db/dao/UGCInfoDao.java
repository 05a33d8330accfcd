/*
 * Stores and reads user-generated content (UGC) in three tables through the database handle
 * inherited from BaseDao: published items in "ugc_info", drafts in "ugc_info_draft" and
 * per-channel listings in "channel_ugc_list". The single-item saves for the first two tables first
 * look the ugcid up. They insert when it is absent and otherwise update the rows matched by ugcid,
 * so repeated saves of one ugcid rewrite rather than add. The list saves call a single save per
 * item inside one transaction, which is committed only when every item succeeded. Readers turn
 * cursor rows into models through the model's parse methods and close the cursor before returning.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.UGCInfoDraftModel;
import cn.selretra.soundshowbar.db.model.UGCInfoModel;

import java.util.ArrayList;
import java.util.List;

public class UGCInfoDao extends BaseDao {
    public UGCInfoDao(Context context) {
        super(context);
    }

    /**
     * Get a UGC info by its id.
     *
     * @param ugcid The UGC id.
     * @return The UGC info, or null if not found.
     */
    public UGCInfoModel get(long ugcid) {
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };

        // Only the first matching row is parsed. Null comes back both when the cursor is null and
        // when no row has this ugcid, so callers cannot tell those two cases apart.
        Cursor cursor = mDb.query("ugc_info", UGCInfoModel.COLUMNS, selection, selectionArgs, null, null, null);
        UGCInfoModel retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = UGCInfoModel.parse(cursor);
            }
            cursor.close();
        }
        return retValue;
    }

    /**
     * Save a UGC info.
     *
     * @param config The UGC info.
     * @param way    How an existing row is updated.
     * @return True if success, or failed.
     */
    public boolean save(UGCInfoModel config, int way) {
        // This lookup decides between insert and update. It also supplies the stored comment and
        // like id values that some update ways carry over in place of the incoming ones.
        UGCInfoModel queryModel = get(config.getUgcid());

        long iRowid = 0;
        if (queryModel == null) {
            iRowid = mDb.insert("ugc_info", null, config.toContentValues());
        } else {
            String selection = "ugcid = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(config.getUgcid())
            };

            if (way == 1) {        // keep the stored comment and like ids
                ContentValues values = config.toContentValues();
                values.put("cids", queryModel.getCommentids());
                values.put("cuids", queryModel.getCommentcids());
                values.put("likeuids", queryModel.getLikeids());
                iRowid = mDb.update("ugc_info", values, selection, selectionArgs);
            } else if (way == 2) {
                ContentValues values = config.toContentValues();
                values.put("cids", queryModel.getCommentids());
                values.put("cuids", queryModel.getCommentcids());
                iRowid = mDb.update("ugc_info", values, selection, selectionArgs);
            } else if (way == 3) {
                // Way 3, like any way not listed, overwrites every column with config's values,
                // including the stored comment and like id lists.
                iRowid = mDb.update("ugc_info", config.toContentValues(), selection, selectionArgs);
            } else if (way == 4) {
                ContentValues values = config.toContentValues();
                values.put("cids", queryModel.getCommentids());
                values.put("cuids", queryModel.getCommentcids());
                values.put("likeuids", queryModel.getLikeids());
                iRowid = mDb.update("ugc_info", values, selection, selectionArgs);
            } else if (way == 5) {
                ContentValues values = config.toContentValues();
                values.put("cids", queryModel.getCommentids());
                values.put("cuids", queryModel.getCommentcids());
                iRowid = mDb.update("ugc_info", values, selection, selectionArgs);
            } else {
                iRowid = mDb.update("ugc_info", config.toContentValues(), selection, selectionArgs);
            }
        }

        // Both the insert result and the update result go through the same -1 test to produce the
        // boolean.
        return iRowid == -1 ? false : true;
    }

    /**
     * Save the UGC infos in one transaction.
     *
     * @param infoModels The UGC info list.
     * @return True if success, or failed.
     */
    public boolean save(List<UGCInfoModel> infoModels, int way) {
        try {
            // A failure on, say, the third of five items stops the loop. Because
            // setTransactionSuccessful is then skipped, ending the transaction in finally discards
            // the first two writes as well. An empty list commits nothing and returns true.
            mDb.beginTransaction();
            boolean isSuccess = true;
            for (UGCInfoModel item : infoModels) {
                isSuccess = save(item, way);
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
     * Writes only the islike column of rows matching this ugcid; every other column keeps its
     * stored value. An absent ugcid matches nothing and no row is created, which also holds for
     * the comment count and privacy setters below.
     */
    public void updateUGCLike(long ugcid, int isLike) {
        ContentValues values = new ContentValues();
        values.put("islike", isLike);
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)

        };

        mDb.update("ugc_info", values, selection, selectionArgs);
    }

    public void updateUGCCommentCount(long ugcid, long commentcount) {
        ContentValues values = new ContentValues();
        values.put("commentcount", commentcount);
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };

        mDb.update("ugc_info", values, selection, selectionArgs);
    }

    public void updateUGCPrivacyAction(long ugcid, int action) {
        ContentValues values = new ContentValues();
        values.put("privacy", action);
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };

        mDb.update("ugc_info", values, selection, selectionArgs);
    }

    public void deleteUGCAction(long ugcid) {
        ContentValues values = new ContentValues();
        values.put("status", 3);
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)

        };

        // Removes every ugc_info row with this ugcid.
        mDb.delete("ugc_info", selection, selectionArgs);
    }

    /**
     * Get the newest UGC infos of a user.
     *
     * @return The UGC infos, newest first.
     */
    public List<UGCInfoModel> get(long uid, int limit) {
        String selection = "uid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(uid)

        };

        // Newest first by ugcid, capped at limit rows. A null cursor gives null, while a user with
        // no rows gives an empty list.
        String strOrderby = "ugcid"
                + " DESC ";
        String strLimit = String.valueOf(limit);
        Cursor cursor = mDb.query("ugc_info", UGCInfoModel.COLUMNS, selection, selectionArgs, null, null, strOrderby, strLimit);
        List<UGCInfoModel> retValue = null;
        if (cursor != null) {
            retValue = new ArrayList<UGCInfoModel>();
            if (cursor.moveToFirst()) {
                do {
                    UGCInfoModel config = UGCInfoModel.parse(cursor);
                    retValue.add(config);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return retValue;
    }

    public List<UGCInfoModel> get(long uid, long ugcid, int limit) {
        String selection = "uid = ? AND "
                + "ugcid < ?";
        String[] selectionArgs = new String[]{
                String.valueOf(uid),
                String.valueOf(ugcid)
        };

        String strOrderby = "ugcid DESC ";
        String strLimit = String.valueOf(limit);
        Cursor cursor = mDb.query("ugc_info", UGCInfoModel.COLUMNS, selection, selectionArgs, null, null, strOrderby, strLimit);
        if (cursor == null) return null;

        List<UGCInfoModel> retValue = new ArrayList<UGCInfoModel>();
        if (cursor.moveToFirst()) {
            do {
                UGCInfoModel config = UGCInfoModel.parse(cursor);
                retValue.add(config);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return retValue;
    }

    public UGCInfoDraftModel getDraft(long ugcid) {
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };

        Cursor cursor = mDb.query("ugc_info_draft", UGCInfoDraftModel.COLUMNS, selection, selectionArgs, null, null, null);
        UGCInfoDraftModel retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = UGCInfoDraftModel.parse(cursor);
            }
            cursor.close();
        }
        return retValue;
    }


    public boolean save(UGCInfoDraftModel config) {
        // Same existence check as the ugc_info save, but the whole draft is always overwritten; no
        // stored columns are carried over.
        UGCInfoDraftModel queryModel = getDraft(config.getUgcid());

        long iRowid = 0;
        if (queryModel == null) {
            iRowid = mDb.insert("ugc_info_draft", null, config.toContentValues());
        } else {
            String selection = "ugcid = ? ";
            String[] selectionArgs = new String[]{
                    String.valueOf(config.getUgcid())
            };
            iRowid = mDb.update("ugc_info_draft", config.toContentValues(), selection, selectionArgs);
        }

        return iRowid == -1 ? false : true;
    }

    public int deleteUGCInfoDraftModel(long ugcid) {
        String strWhere = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };
        // Returns the number of draft rows removed, 0 when no draft has this ugcid.
        return mDb.delete("ugc_info_draft", strWhere, selectionArgs);
    }

    public long minUGCDraftUGCId() {
        String orderBy = "ugcid ASC ";
        // Sorting ascending puts the smallest draft ugcid in the first row. An empty table or a
        // null cursor returns 0, so 0 also stands for "no drafts".
        Cursor cursor = mDb.query("ugc_info_draft", UGCInfoDraftModel.COLUMNS, null, null, null, null, orderBy);
        if (cursor == null) return 0;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        UGCInfoDraftModel draftModel = UGCInfoDraftModel.parse(cursor);
        cursor.close();
        return draftModel.getUgcid();
    }

    public List<UGCInfoDraftModel> getUGCInfoDraftModels() {
        // Selects drafts whose type column holds 1 or 4. setUGCInfoDraftState writes that same
        // column, so giving a draft any other state drops it from this list.
        String selection = "type = ? OR  type = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(4)
        };

        Cursor cursor = mDb.query("ugc_info_draft", UGCInfoDraftModel.COLUMNS, selection, selectionArgs, null, null, null);
        List<UGCInfoDraftModel> retValue = null;
        if (cursor != null) {
            retValue = new ArrayList<UGCInfoDraftModel>();
            if (cursor.moveToFirst()) {
                do {
                    UGCInfoDraftModel config = UGCInfoDraftModel.parse(cursor);
                    retValue.add(config);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return retValue;
    }

    public void setUGCInfoDraftState(long ugcid, int state) {
        String selection = "ugcid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(ugcid)
        };
        ContentValues values = new ContentValues();
        values.put("type", state);

        mDb.update("ugc_info_draft", values, selection, selectionArgs);

    }

    public List<UGCInfoModel> getChannelUgcs(long channelid) {
        String selection = "channelid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(channelid)
        };
        // Unlike the per-user lists, this returns null rather than an empty list when the channel
        // has no rows, because the list is created only after moveToFirst succeeds.
        Cursor cursor = mDb.query("channel_ugc_list", UGCInfoModel.CHANNEL_COLUMNS, selection, selectionArgs, null, null, null);
        List<UGCInfoModel> retValue = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retValue = new ArrayList<UGCInfoModel>();
                do {
                    retValue.add(UGCInfoModel.parseChannelUgc(cursor));
                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        return retValue;
    }

    public boolean save(List<UGCInfoModel> infoModels) {
        try {
            mDb.beginTransaction();
            boolean isSuccess = true;
            for (UGCInfoModel item : infoModels) {
                // Calls the one-argument save, which inserts into channel_ugc_list, not the
                // ugc_info save that takes a way. All items are committed together, or none is.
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

    public boolean save(UGCInfoModel config) {
            // Insert only, with no existence check, so saving the same item twice adds a second
            // row unless a table constraint rejects it.
            long iRowid = mDb.insert("channel_ugc_list", null, config.toChannelUgcContentValues());

        return iRowid == -1 ? false : true;
    }

    public void cleanChannelUgcData(long channelid) {
        String selection = "channelid = ? ";
        String[] selectionArgs = new String[]{
                String.valueOf(channelid)
        };
        // Deletes every listing row for the channel; cleanChannelUgcData is the only method here
        // that removes channel rows.
        mDb.delete("channel_ugc_list", selection, selectionArgs);
    }
}
