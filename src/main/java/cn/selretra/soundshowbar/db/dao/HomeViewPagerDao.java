/*
 * Keeps home_view_pager rows keyed by the vid and type pair. save looks up the pair with get and
 * then inserts or updates. The list save runs those upserts in one transaction that commits only
 * when each one succeeds. get() returns all rows, and clear empties the table.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.HomeViewPagerModel;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerDao extends BaseDao {

	public HomeViewPagerDao(Context context) {
		super(context);

	}

	/**
	 * Returns the first row matching both vid and type, or null when none match.
	 */
	public HomeViewPagerModel get(int vid, int type) {
		HomeViewPagerModel msg = null;
		String selection = "vid = ? AND type = ? ";
		String[] selectionArgs = { String.valueOf(vid), String.valueOf(type) };
		Cursor cursor = mDb.query("home_view_pager", HomeViewPagerModel.COLUMNS, selection, selectionArgs,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msg = HomeViewPagerModel.parser(cursor);
			}
			cursor.close();
		}
		return msg;
	}

	public List<HomeViewPagerModel> get() {
		Cursor cursor = mDb.query("home_view_pager", HomeViewPagerModel.COLUMNS, null, null, null, null, null,
				null);
		List<HomeViewPagerModel> hlist = null;
		if (cursor != null) {
			// Unlike ChannelDao.get, an empty table yields an empty list; null comes only from a
			// null cursor.
			hlist = new ArrayList<HomeViewPagerModel>();
			if (cursor.moveToFirst()) {
				do {
					HomeViewPagerModel msg = HomeViewPagerModel.parser(cursor);
					hlist.add(msg);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return hlist;
	}

	public boolean save(HomeViewPagerModel home) {
		long insertOrUpdateId;
		// The lookup and the write are two separate statements. They share one transaction only
		// when called from the list save.
		HomeViewPagerModel old = get(home.getVid(), home.getType());
		if (old == null) {
			insertOrUpdateId = mDb.insert("home_view_pager", null, home.toContentValues());
		} else {
			String whereClause = "vid = ? AND type = ? ";
			String[] whereArgs = { String.valueOf(home.getVid()), String.valueOf(home.getType()) };
			insertOrUpdateId = mDb.update("home_view_pager", home.toContentValues(), whereClause, whereArgs);
		}
		return insertOrUpdateId != -1;
	}

	public boolean save(List<HomeViewPagerModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			// Stops at the first failed save, and endTransaction then rolls back earlier writes.
			// An empty list returns true.
			for (HomeViewPagerModel msg : mlist) {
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

	public void clear() {
		// The where clause "1" is true for every row, so all rows are removed.
		mDb.delete("home_view_pager", "1", null);
	}
}
