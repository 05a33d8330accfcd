/*
 * Maps one row of the msg_private table to and from an object, with column constants shared by
 * CREATE_TABLE, toContentValues and parse. Some field names differ from their columns: uid is
 * stored in otheruid, and msgOriention in oriention. A column rename therefore goes in the
 * constant, not the field. SQLite assigns _id on insert; parse reads it back, but toContentValues
 * never writes it.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PrivateMsgModel extends AbstractModel<PrivateMsgModel>{

	public static final String TABLE_NAME = "msg_private";
	
	public static final String PRIVATE_MSG_BASE_ID = "_id";

	public static final String PRIVATE_MSG_ID = "msgid";

	public static final String PRIVATE_MSG_OTHER_UID = "otheruid";

	/**
	 * This is the only NOT NULL column besides the key. msgOriention is an int, so it always
	 * supplies a value, 0 if never set.
	 */
	public static final String PRIVATE_MSG_ORIENTION = "oriention";

	public static final String PRIVATE_MSG_TYPE = "type";

	public static final String PRIVATE_MSG_THUMB = "thumb";

	public static final String PRIVATE_MSG_PICURL = "picurl";

	public static final String PRIVATE_MSG_TEXT = "text";

	public static final String PRIVATE_MSG_TIME = "time";

	public static final String PRIVATE_MSG_STATE = "state";

	public static final String PRIVATE_MSG_NET_READ_FLAG = "net_read_flag";

	public static final String PRIVATE_MSG_LOCAL_READ_FLAG = "local_read_flag";

	/**
	 * Twelve columns including _id, the full set that parse can read.
	 */
	public static final String[] COLUMNS = { PRIVATE_MSG_BASE_ID,
			PRIVATE_MSG_ID, PRIVATE_MSG_OTHER_UID, PRIVATE_MSG_ORIENTION,
			PRIVATE_MSG_TYPE, PRIVATE_MSG_THUMB, PRIVATE_MSG_PICURL,
			PRIVATE_MSG_TEXT, PRIVATE_MSG_TIME, PRIVATE_MSG_STATE,
			PRIVATE_MSG_NET_READ_FLAG, PRIVATE_MSG_LOCAL_READ_FLAG };

	/**
	 * 创建表sql
	 */
	public static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_NAME + "  ( " + PRIVATE_MSG_BASE_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "  + PRIVATE_MSG_ID + "  BIGINT, "
			+ PRIVATE_MSG_OTHER_UID + "  BIGINT, " + PRIVATE_MSG_ORIENTION
			+ "  SMALLINT NOT NULL, " + PRIVATE_MSG_TYPE + "  SMALLINT, "
			+ PRIVATE_MSG_THUMB + "  NVARCHAR, " + PRIVATE_MSG_PICURL
			+ "  NVARCHAR, " + PRIVATE_MSG_TEXT + "  NVARCHAR, "
			+ PRIVATE_MSG_TIME + "  BIGINT, " + PRIVATE_MSG_STATE
			+ "  SMALLINT, " + PRIVATE_MSG_NET_READ_FLAG + "  SMALLINT, "
			+ PRIVATE_MSG_LOCAL_READ_FLAG + "  SMALLINT);";

	// msg base ID
	private int _id;

	// msg ID
	private long msgid;

	// 用户的uid
	private long uid;

	// 用于该消息的用户名和头像
	private String avatar;

	/**
	 * Like avatar, uname has no column: toContentValues skips it and parse never sets it.
	 */
	private String uname;

	/**
	 * Stored in the oriention column; its value is passed through unchanged, with no range check.
	 */
	private int msgOriention;

	private int type;

	private String thumb;

	private String picurl;

	private String text;

	/**
	 * Defaults to 0, unlike the Long.MIN_VALUE default of the time field in PersonMsgModel, so an
	 * unset time here is written as 0.
	 */
	private long time;

	private int state;

	/**
	 * The two read flags, net and local, each have their own SMALLINT column. Setting one never
	 * changes the other.
	 */
	private int msg_net_read_flag;

	private int msg_local_read_flag;

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getUname() {
		return uname;
	}

	public final void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Returns the generated _id, which is filled only by setId or by parse when the cursor
	 * includes _id.
	 */
	public final int getId() {
		return _id;
	}

	public final void setId(int _id) {
		this._id = _id;
	}

	public final long getMsgid() {
		return msgid;
	}

	public final void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public final long getUid() {
		return uid;
	}

	public final void setUid(long uid) {
		this.uid = uid;
	}

	public final int getMsgOriention() {
		return msgOriention;
	}

	public final void setMsgOriention(int msgOriention) {
		this.msgOriention = msgOriention;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getThumb() {
		return thumb;
	}

	public final void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public final String getPicurl() {
		return picurl;
	}

	public final void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final int getMsgnetreadflag() {
		return msg_net_read_flag;
	}

	public final void setMsgnetreadflag(int msg_net_read_flag) {
		this.msg_net_read_flag = msg_net_read_flag;
	}

	public final int getMsglocalreadflag() {
		return msg_local_read_flag;
	}

	public final void setMsglocalreadflag(int msg_local_read_flag) {
		this.msg_local_read_flag = msg_local_read_flag;
	}

	/**
	 * Writes eleven columns, everything but _id. Inserting the same model twice therefore creates
	 * two rows with different keys, since nothing here checks msgid for duplicates.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(PRIVATE_MSG_ID, msgid);
		values.put(PRIVATE_MSG_OTHER_UID, uid);
		values.put(PRIVATE_MSG_ORIENTION, msgOriention);
		values.put(PRIVATE_MSG_TYPE, type);
		values.put(PRIVATE_MSG_THUMB, thumb);
		values.put(PRIVATE_MSG_PICURL, picurl);
		values.put(PRIVATE_MSG_TEXT, text);
		values.put(PRIVATE_MSG_TIME, time);
		values.put(PRIVATE_MSG_STATE, state);
		values.put(PRIVATE_MSG_NET_READ_FLAG, msg_net_read_flag);
		values.put(PRIVATE_MSG_LOCAL_READ_FLAG, msg_local_read_flag);
		return values;
	}

	/**
	 * 解析成PrivateMsgModel
	 */
	public static final PrivateMsgModel parse(Cursor cursor) {
		// Works on the cursor's current row without moving or closing it. A null cursor returns
		// null, and a column absent from the projection leaves its field at 0 or null.
		PrivateMsgModel model = null;
		int columnIndex;
		if (cursor == null) {
			model = null;
		} else {
			model = new PrivateMsgModel();
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_BASE_ID);
			if (columnIndex != -1) {
				model.setId(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_ID);
			if (columnIndex != -1) {
				model.setMsgid(cursor.getLong(columnIndex));
			}
			// The otheruid column fills uid, mirroring toContentValues, which writes uid into
			// otheruid.
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_OTHER_UID);
			if (columnIndex != -1) {
				model.setUid(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_ORIENTION);
			if (columnIndex != -1) {
				model.setMsgOriention(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_TYPE);
			if (columnIndex != -1) {
				model.setType(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_THUMB);
			if (columnIndex != -1) {
				model.setThumb(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_PICURL);
			if (columnIndex != -1) {
				model.setPicurl(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_TEXT);
			if (columnIndex != -1) {
				model.setText(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_TIME);
			if (columnIndex != -1) {
				model.setTime(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_STATE);
			if (columnIndex != -1) {
				model.setState(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_NET_READ_FLAG);
			if (columnIndex != -1) {
				model.setMsgnetreadflag(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PRIVATE_MSG_LOCAL_READ_FLAG);
			if (columnIndex != -1) {
				model.setMsglocalreadflag(cursor.getInt(columnIndex));
			}
		}
		return model;
	}

}
