/*
 * Stores channel rows in channel_category. Rows are added with plain inserts, a limited number can
 * be read back, and the table can be wiped. The list save wraps the single inserts in one
 * transaction.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.Cursor;

import cn.selretra.soundshowbar.db.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelDao extends BaseDao {

	public ChannelDao(Context context) {
		super(context);
	}

	/**
	 * Commits only if every insert succeeds. The first failure stops the loop, and endTransaction
	 * then rolls back all earlier inserts. An empty list commits nothing and returns true.
	 */
	public boolean save(List<ChannelModel> mlist) {
		boolean result = false;
		try {
			mDb.beginTransaction();
			result = true;
			for (ChannelModel channel : mlist) {
				result = save(channel);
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

	public boolean save(ChannelModel channel) {
		// There is no duplicate check, so each call adds a row. insert returns -1 when it fails.
		return mDb.insert("channel_category", null, channel.toContentValues()) != -1;
	}

	public List<ChannelModel> get(int size) {
		String limit = String.valueOf(size);
		List<ChannelModel> clist = null;
		Cursor cursor = null;
		try {
			cursor = mDb.query("channel_category", ChannelModel.COLUMNS, null, null, null, null, null, limit);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The list is created only once a row exists, so an empty table gives null
					// rather than an empty list.
					clist = new ArrayList<ChannelModel>();
					do {
						ChannelModel channel = ChannelModel.parse(cursor);
						clist.add(channel);
					} while (cursor.moveToNext());
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return clist;
	}

	public void cleanChannelData() {
		// A null where clause removes all rows.
		mDb.delete("channel_category", null, null);
	}
}
