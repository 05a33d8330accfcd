/*
 * Gives every DAO subclass the SQLite database of the last logged-in user, kept in mDb.
 */
package cn.selretra.soundshowbar.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.selretra.soundshowbar.db.DatabaseHelper;
import cn.selretra.soundshowbar.utils.PreferencesUtils;

public class BaseDao {

	protected SQLiteDatabase mDb;

	public BaseDao(Context context){
		long uid = PreferencesUtils.getLastLoginUserId(context);
		// The database name is "u" followed by the user id, so user id 42 opens "u42".
		mDb = DatabaseHelper.getDatabase(context, "u" + uid);
	}
}
