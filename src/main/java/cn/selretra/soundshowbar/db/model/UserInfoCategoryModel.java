/*
 * Maps rows of user_category, each linking a uid to an rid with a relation type, to and from model
 * objects. toContentValues yields all three columns for an insert, and parse reads them back by
 * name from the cursor's current row.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UserInfoCategoryModel extends AbstractModel<UserInfoCategoryModel> {
	public static final String TABLE_NAME = "user_category";

	public static final String USER_CATEGORY_UID = "uid";
	public static final String USER_CATEGORY_RID = "rid";
	/**
	 * The column is named type while the field is relationType; toContentValues and parse map
	 * between them.
	 */
	public static final String USER_CATEGORY_RTYPE = "type";

	/**
	 * There is no primary key or UNIQUE constraint, so the same uid, rid and type can be stored
	 * repeatedly.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "  " + " ( " + USER_CATEGORY_UID + "   BIGINT, "
			+ USER_CATEGORY_RID + "   BIGINT, " + USER_CATEGORY_RTYPE
			+ "   TINYINT); ";

	public static final String[] COLUMNS = new String[] { USER_CATEGORY_UID,
			USER_CATEGORY_RID, USER_CATEGORY_RTYPE };

	/**
	 * Package-private, like rid and relationType, so classes in this package can set it without
	 * the setter.
	 */
	long uid;

	long rid;

	/** 关系类型 */
	int relationType;

	public final long getUid() {
		return uid;
	}

	public final void setUid(long uid) {
		this.uid = uid;
	}

	public final long getRid() {
		return rid;
	}

	public final void setRid(long rid) {
		this.rid = rid;
	}

	public final int getRelationType() {
		return relationType;
	}

	public final void setRelationType(int type) {
		this.relationType = type;
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(USER_CATEGORY_UID, this.uid);
		values.put(USER_CATEGORY_RID, this.rid);
		values.put(USER_CATEGORY_RTYPE, this.relationType);
		return values;
	}

	/**
	 * Returns null only for a null cursor. Any of the three columns missing from the cursor leaves
	 * its field at 0.
	 */
	public final static UserInfoCategoryModel parse(Cursor cursor) {
		UserInfoCategoryModel mUserInfoCategoryModel = null;
		if (cursor == null) {
			return null;
		} else {

			mUserInfoCategoryModel = new UserInfoCategoryModel();
			int columnIndex = -1;

			columnIndex = cursor.getColumnIndex(USER_CATEGORY_UID);
			if (columnIndex != -1)
				mUserInfoCategoryModel.setUid(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(USER_CATEGORY_RID);
			if (columnIndex != -1)
				mUserInfoCategoryModel.setRid(cursor.getLong(columnIndex));

			columnIndex = cursor.getColumnIndex(USER_CATEGORY_RTYPE);
			if (columnIndex != -1)
				mUserInfoCategoryModel.setRelationType(cursor
						.getInt(columnIndex));
		}
		return mUserInfoCategoryModel;
	}

}
