/*
 * Contract for a model that copies its fields into a ContentValues row.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;

public interface BaseModel<T> {

	/**
	 * 转换成ContentValues
	 */
	public ContentValues toContentValues();
}
