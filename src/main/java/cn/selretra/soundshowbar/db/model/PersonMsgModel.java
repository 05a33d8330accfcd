/*
 * Maps one row of the msg_person table to and from an object, with column constants shared by
 * CREATE_TABLE, toContentValues and parser. The object also carries values that have no column,
 * such as msgSendId, avatar and username. These are reached only through their accessors and are
 * lost on a round trip through the database. SQLite generates the _id key on insert; parser reads
 * it back, but toContentValues never writes it.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PersonMsgModel extends AbstractModel<PersonMsgModel>{

	public static final String  TABLE_NAME = "msg_person";
	
    public static final String PERSON_MSG_BASE_ID = "_id";
    
	public static final String PERSON_MSG_ID="msgid";

	public static final String PERSON_MSG_SEND_ID="sendid";

	public static final String PERSON_MSG_TYPE="type";

	public static final String PERSON_MSG_UGC_ID="ugcid";
	
	public static final String PERSON_MSG_UGC_IMG="ugcimg";

	public static final String PERSON_MSG_TEXT="text";

	public static final String PERSON_MSG_TIME="time";

	public static final String PERSON_MSG_NET_READ_FLAG="net_read_flag";

	public static final String PERSON_MSG_LOCAL_READ_FLAG="local_read_flag";

	/**
	 * Unlike the write path, this projection includes _id, so querying with it lets parser fill
	 * getId.
	 */
	public static final String[] COLUMNS = { PERSON_MSG_BASE_ID,  PERSON_MSG_ID, PERSON_MSG_SEND_ID, PERSON_MSG_TYPE, PERSON_MSG_UGC_ID,
		PERSON_MSG_UGC_IMG, PERSON_MSG_TEXT, PERSON_MSG_TIME, PERSON_MSG_NET_READ_FLAG, PERSON_MSG_LOCAL_READ_FLAG};
	
	// base ID
	private int _id;

	private long msgid;
    //发送者的ID；
	private long sendid;

	private int type;

	private long ugcid;
	
	private String ugcimg;

	private String text;

	/**
	 * Defaults to Long.MIN_VALUE rather than 0. A model whose time was never set therefore writes
	 * that value to the time column, and parser replaces it only when the cursor has a time
	 * column.
	 */
	private long time=Long.MIN_VALUE;

	private int msg_net_read_flag;

	private int msg_local_read_flag;

	/**
	 * Kept apart from sendid. No column backs it, so toContentValues and parser both ignore it.
	 */
	private long msgSendId;

	public void setMsgSendId(long msgSendId) {
		this.msgSendId = msgSendId;
	}

	public long getMsgSendId() {
		return msgSendId;
	}

	//头像
	private String  avatar;
	
	//用户名
	private String  username;


	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "   (  " +PERSON_MSG_BASE_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT,  " +PERSON_MSG_ID + 
			"  BIGINT NOT NULL,  " +PERSON_MSG_SEND_ID+ "  BIGINT NOT NULL, "
			+ PERSON_MSG_TYPE + "  SMALLINT NOT NULL DEFAULT 0, "
			+ PERSON_MSG_UGC_ID+ "  BIGINT , " + PERSON_MSG_UGC_IMG + "  NVARCHAR, "
			+ PERSON_MSG_TEXT + "  NVARCHAR, " + PERSON_MSG_TIME + "  BIGINT, " 
			+ PERSON_MSG_NET_READ_FLAG + "  SMALLINT NOT NULL DEFAULT 0, " 
			+ PERSON_MSG_LOCAL_READ_FLAG + "  SMALLINT NOT NULL DEFAULT 0);";

	/**
	 * Returns the SQLite-assigned _id, which stays 0 until setId or parser supplies it.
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

	public final long getSendid() {
		return sendid;
	}

	public final void setSendid(long sendid) {
		this.sendid = sendid;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final long getUgcid() {
		return ugcid;
	}

	public final void setUgcid(long ugcid) {
		this.ugcid = ugcid;
	}


	public final String getUgcimg() {
		return ugcimg;
	}

	public final void setUgcimg(String ugcimg) {
		this.ugcimg = ugcimg;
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
	 * 转换成ContentValues
	 */
	@Override
	public ContentValues toContentValues(){
		// Writes nine columns and leaves out _id, so the insert gets a new autoincrement key.
		// msgid and sendid are NOT NULL in the schema, and their long fields always supply a
		// value, 0 by default.
		ContentValues values = new ContentValues();
		values.put(PERSON_MSG_ID, msgid);
		values.put(PERSON_MSG_SEND_ID, sendid);
		values.put(PERSON_MSG_TYPE, type);
		values.put(PERSON_MSG_UGC_ID, ugcid);
		values.put(PERSON_MSG_UGC_IMG, ugcimg);
		values.put(PERSON_MSG_TEXT, text);
		values.put(PERSON_MSG_TIME, time);
		values.put(PERSON_MSG_NET_READ_FLAG, msg_net_read_flag);
		values.put(PERSON_MSG_LOCAL_READ_FLAG, msg_local_read_flag);
		return values;
	}
	/**
	 * Reads only the cursor's current row and returns null for a null cursor. Each of the ten
	 * columns is copied only when it is present in the projection; otherwise its field keeps its
	 * default of 0, null, or Long.MIN_VALUE for time.
	 */
	public static final PersonMsgModel parser(Cursor cursor){
		PersonMsgModel model = null;
		int columnIndex;
		if (cursor == null) {
			model = null;
		} else {
			model = new PersonMsgModel();
			columnIndex = cursor.getColumnIndex(PERSON_MSG_BASE_ID);
			if (columnIndex != -1) {
				model.setId(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_ID);
			if (columnIndex != -1) {
				model.setMsgid(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_SEND_ID);
			if (columnIndex != -1) {
				model.setSendid(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_TYPE);
			if (columnIndex != -1) {
				model.setType(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_UGC_ID);
			if (columnIndex != -1) {
				model.setUgcid(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_UGC_IMG);
			if (columnIndex != -1) {
				model.setUgcimg(cursor.getString(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_TEXT);
			if (columnIndex != -1) {
				model.setText(cursor.getString(columnIndex));
			}
			// With a projection that lacks time, the model reports Long.MIN_VALUE, so an absent
			// time column stays distinguishable from a stored 0.
			columnIndex = cursor.getColumnIndex(PERSON_MSG_TIME);
			if (columnIndex != -1) {
				model.setTime(cursor.getLong(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_NET_READ_FLAG);
			if (columnIndex != -1) {
				model.setMsgnetreadflag(cursor.getInt(columnIndex));
			}
			columnIndex = cursor.getColumnIndex(PERSON_MSG_LOCAL_READ_FLAG);
			if (columnIndex != -1) {
				model.setMsglocalreadflag(cursor.getInt(columnIndex));
			}
			
		}
		return model;
	}
	
}
