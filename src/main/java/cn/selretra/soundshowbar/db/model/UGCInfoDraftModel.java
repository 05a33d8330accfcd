/*
 * Converts a draft between a database row and an object. toContentValues writes all thirteen names
 * in COLUMNS. parse reads whichever of those columns the cursor holds and leaves field defaults
 * for the rest. selected and ugcImagePath are never written or read by either, so they are lost on
 * a round trip.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of ugc_info_draft: a post's text, tags, place and @ users kept until it is sent.
 * type is the draft's state: 1 saved, 2 sending, 4 failed. longtitude and latitude are degrees
 * times 1E8, -1 when no place is chosen.
 */
public class UGCInfoDraftModel extends AbstractModel<UGCInfoDraftModel> {

	/**
	 * parse looks columns up by name, so it does not rely on this order.
	 */
	public static final String COLUMNS[] = { "ugcid", "title", "text", "tags", "location", "nation", "province", "city", "area", "longtitude", "latitude", "atids", "type" };

	private long ugcid;
	private String title;
	private String text;
	private String tags;
	private String location;
	private String nation;
	private String province;
	private String city;
	private String area;
	/**
	 * Starting at -1 means a draft with no place keeps -1 and not 0, which would be a real
	 * coordinate. The values need a long: 116.39 degrees becomes 11639000000, beyond the int
	 * range.
	 */
	private long longtitude = -1;
	private long latitude = -1;
	private String atids;
	private int type;

	/** Kept in memory only. */
	private boolean selected;
	/**
	 * Not in COLUMNS.
	 */
	private String ugcImagePath;

	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("ugcid", ugcid);
		values.put("title", title);
		values.put("text", text);
		values.put("tags", tags);
		values.put("location", location);
		values.put("nation", nation);
		values.put("province", province);
		values.put("city", city);
		values.put("area", area);
		values.put("longtitude", longtitude);
		values.put("latitude", latitude);
		values.put("atids", atids);
		values.put("type", type);
		return values;
	}

	/**
	 * Reads only the cursor's current row, so the caller must have moved the cursor onto a row. A
	 * null cursor gives null.
	 */
	public static final UGCInfoDraftModel parse(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UGCInfoDraftModel model = new UGCInfoDraftModel();
		int idx;
		idx = cursor.getColumnIndex("ugcid");
		// getColumnIndex gives -1 for a column absent from the projection. A partial query is
		// therefore allowed, and a missing longtitude or latitude stays -1.
		if (idx != -1)
			model.setUgcid(cursor.getLong(idx));
		idx = cursor.getColumnIndex("title");
		if (idx != -1)
			model.setTitle(cursor.getString(idx));
		idx = cursor.getColumnIndex("text");
		if (idx != -1)
			model.setText(cursor.getString(idx));
		idx = cursor.getColumnIndex("tags");
		if (idx != -1)
			model.setTags(cursor.getString(idx));
		idx = cursor.getColumnIndex("location");
		if (idx != -1)
			model.setLocation(cursor.getString(idx));
		idx = cursor.getColumnIndex("nation");
		if (idx != -1)
			model.setNation(cursor.getString(idx));
		idx = cursor.getColumnIndex("province");
		if (idx != -1)
			model.setProvince(cursor.getString(idx));
		idx = cursor.getColumnIndex("city");
		if (idx != -1)
			model.setCity(cursor.getString(idx));
		idx = cursor.getColumnIndex("area");
		if (idx != -1)
			model.setArea(cursor.getString(idx));
		idx = cursor.getColumnIndex("longtitude");
		if (idx != -1)
			model.setLongtitude(cursor.getLong(idx));
		idx = cursor.getColumnIndex("latitude");
		if (idx != -1)
			model.setLatitude(cursor.getLong(idx));
		idx = cursor.getColumnIndex("atids");
		if (idx != -1)
			model.setAtids(cursor.getString(idx));
		idx = cursor.getColumnIndex("type");
		if (idx != -1)
			model.setType(cursor.getInt(idx));
		return model;
	}

	public long getUgcid() {
		return ugcid;
	}

	public void setUgcid(long ugcid) {
		this.ugcid = ugcid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public long getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(long longtitude) {
		this.longtitude = longtitude;
	}

	public long getLatitude() {
		return latitude;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}

	public String getAtids() {
		return atids;
	}

	public void setAtids(String atids) {
		this.atids = atids;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Not stored; parse always leaves it false.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getUgcImagePath() {
		return ugcImagePath;
	}

	public void setUgcImagePath(String ugcImagePath) {
		this.ugcImagePath = ugcImagePath;
	}
}
