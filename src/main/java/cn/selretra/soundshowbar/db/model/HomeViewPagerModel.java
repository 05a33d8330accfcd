/*
 * Maps one row of the home_view_pager table to and from an object, with column constants shared by
 * CREATE_TABLE, toContentValues and parser. Both vid and type are NOT NULL in the schema. The int
 * fields satisfy this because they default to 0 when never set.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class HomeViewPagerModel extends AbstractModel<HomeViewPagerModel>{
	
	public static final String TABLE_NAME = "home_view_pager";
	
	/**
	 * This autoincrement key, filled by SQLite on insert, appears only in the schema. It is absent
	 * from COLUMNS, toContentValues and parser, so callers identify rows by vid.
	 */
	public static final String VIEW_PAGER_BASE_ID = "_id";
	
	public static final String VIEW_PAGER_ID = "vid";

	public static final String VIEW_PAGER_TITLE = "title";

	public static final String VIEW_PAGER_TEXT = "text";

	public static final String VIEW_PAGER_IMAGE_URL = "imageurl";

	public static final String VIEW_PAGER_URL = "url";
	
	public static final String VIEW_PAGER_TYPE = "type";

	/**
	 * Six columns without _id, matching exactly what toContentValues writes and parser reads.
	 */
	public static final String[] COLUMNS = { VIEW_PAGER_ID, VIEW_PAGER_TITLE,
			VIEW_PAGER_TEXT, VIEW_PAGER_IMAGE_URL,
			VIEW_PAGER_URL,VIEW_PAGER_TYPE};

	// ID
	private int vid;
	public final int getVid() {
		return vid;
	}

	public final void setVid(int vid) {
		this.vid = vid;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getImgurl() {
		return imgurl;
	}

	public final void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	private String title;

	private String text;

	private String imgurl;

	private String url;

	private int type;

	public static final String CREATE_TABLE = "\tCREATE TABLE IF NOT EXISTS " + TABLE_NAME + "  ( " + VIEW_PAGER_BASE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ VIEW_PAGER_ID + "  INTEGER NOT NULL, " + VIEW_PAGER_TITLE
			+ "  NVARCHAR, " + VIEW_PAGER_TEXT + " NVARCHAR, "
			+ VIEW_PAGER_IMAGE_URL + "  NVARCHAR, " + VIEW_PAGER_URL + "  NVARCHAR, "
			+ VIEW_PAGER_TYPE + "  SMALLINT NOT NULL );";
	/**
	 * Writes every column except _id, so each insert gets a fresh key. Inserting the same vid
	 * twice produces two rows, because nothing in the schema makes vid unique.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(VIEW_PAGER_ID, vid);
		values.put(VIEW_PAGER_TITLE, title);
		values.put(VIEW_PAGER_TEXT, text);
		values.put(VIEW_PAGER_IMAGE_URL, imgurl);
		values.put(VIEW_PAGER_URL, url);
		values.put(VIEW_PAGER_TYPE, type);
		return values;
	}

	/**
	 * Converts the cursor's current row without moving or closing the cursor. It returns null for
	 * a null cursor, and any column missing from the projection leaves its field at 0 or null.
	 */
	public static final HomeViewPagerModel parser(Cursor cursor) {
		HomeViewPagerModel model = null;
		int columnIndex;
		if (cursor == null) {
			model = null;
		} else {
			model = new HomeViewPagerModel();
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_ID);
			if (columnIndex != -1) {
				model.setVid(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_TITLE);
			if (columnIndex != -1) {
				model.setTitle(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_TEXT);
			if (columnIndex != -1) {
				model.setText(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_IMAGE_URL);
			if (columnIndex != -1) {
				model.setImgurl(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_URL);
			if (columnIndex != -1) {
				model.setUrl(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(VIEW_PAGER_TYPE);
			if (columnIndex != -1) {
				model.setType(cursor.getInt(columnIndex));
			}

		}
		return model;
	}
}
