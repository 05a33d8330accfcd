/*
 * Stores blocked user ids, one per row, in user_black_list. toContentValues turns a model into a
 * row to insert, and parse reads the cursor's current row back into a model.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

public class UserBlackListModel extends AbstractModel<UserBlackListModel> {
	public static final String TABLE_NAME = "user_black_list";

	public final static String BLACK_LIST_BASE_ID = BaseColumns._ID;

	/** 屏蔽的UID */
	public final static String BLACK_LIST_BLOCK_UID = "block_id";

	/**
	 * block_id is not UNIQUE, so blocking the same uid twice stores two rows.
	 */
	public final static String CREATE_TABLE = " CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " ( " + BLACK_LIST_BASE_ID
			+ "   INTEGER PRIMARY KEY AUTOINCREMENT, " + BLACK_LIST_BLOCK_UID
			+ "   BIGINT NOT NULL );";

	public final static String[] COLUMNS = new String[] { BLACK_LIST_BLOCK_UID };

	private long blockeduid;

	public final long getBlockeduid() {
		return blockeduid;
	}

	public final void setBlockeduid(long blockeduid) {
		this.blockeduid = blockeduid;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(BLACK_LIST_BLOCK_UID, this.blockeduid);
		return values;
	}

	/**
	 * Returns null only for a null cursor. If block_id is not among the cursor's columns,
	 * blockeduid stays 0.
	 */
	public final static UserBlackListModel parse(Cursor cursor) {
		final UserBlackListModel model;
		if (cursor == null) {
			return null;
		} else {
			model = new UserBlackListModel();
			int columnIndex = -1;

			columnIndex = cursor.getColumnIndex(BLACK_LIST_BLOCK_UID);
			if (columnIndex != -1) {
				model.setBlockeduid(cursor
						.getLong(columnIndex));
			}
		}
		return model;
	}

}
