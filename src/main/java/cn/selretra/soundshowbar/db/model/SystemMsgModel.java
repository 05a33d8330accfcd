/*
 * Maps one row of the msg_system SQLite table to a plain object and back. CREATE_TABLE gives the
 * schema. toContentValues turns the fields into a ContentValues for an insert or update, and parse
 * builds a new object from the cursor's current row by looking up each column by name. parse reads
 * _id but toContentValues never writes it, so SQLite assigns the key through AUTOINCREMENT and it
 * reaches the object only when a row is read back. Getters and setters are plain field access with
 * no checks.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SystemMsgModel extends AbstractModel<SystemMsgModel> {

	public static final String TABLE_NAME = "msg_system";


	public static final String SYSTEM_MSG_BASE_ID = "_id";
	public static final String SYSTEM_MSG_ID = "msgid";
	public static final String SYSTEM_MSG_DATATYPE = "datatype";
	public static final String SYSTEM_MSG_CONTENTTYPE = "contenttype";
	public static final String SYSTEM_MSG_DATA = "data";
	public static final String SYSTEM_MSG_TEXT = "text";
	public static final String SYSTEM_MSG_TIME = "time";
	public static final String SYSTEM_MSG_TYPE = "type";
	public static final String SYSTEM_MSG_NET_READ_FLAG = "net_read_flag";
	public static final String SYSTEM_MSG_LOCAL_READ_FLAG = "local_read_flag";

	/**
	 * SQLite gives BIGINT and SMALLINT integer affinity and NVARCHAR text affinity, so the
	 * declared widths are not enforced and a SMALLINT column accepts any 64-bit value. msgid is
	 * NOT NULL, and toContentValues always supplies it as a long, so an object whose msgid was
	 * never set is inserted with 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + "  ( "
			+ SYSTEM_MSG_BASE_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SYSTEM_MSG_ID + "  BIGINT NOT NULL, "
			+ SYSTEM_MSG_DATATYPE + "  SMALLINT, "
			+ SYSTEM_MSG_DATA + "  NVARCHAR,"
			+ SYSTEM_MSG_TEXT + "  NVARCHAR,"
			+ SYSTEM_MSG_TIME + "  BIGINT, "
			+ SYSTEM_MSG_TYPE + "  SMALLINT,"
			+ SYSTEM_MSG_NET_READ_FLAG + "  SMALLINT,"
			+ SYSTEM_MSG_LOCAL_READ_FLAG + "  SMALLINT" + ");";
			
	
	/**
	 * Holds every column of the table except _id. A query that projects only these names gives
	 * parse no _id column, so the parsed id stays at its default 0.
	 */
	public static final String COLUMNS[] = { 
		SYSTEM_MSG_ID,
		SYSTEM_MSG_DATATYPE,
		SYSTEM_MSG_DATA,
		SYSTEM_MSG_TEXT,
		SYSTEM_MSG_TIME,
		SYSTEM_MSG_TYPE, 
		SYSTEM_MSG_NET_READ_FLAG,
		SYSTEM_MSG_LOCAL_READ_FLAG };
	
	
	/**
	 * Filled only by parse from the AUTOINCREMENT key; an object built in code has 0 here until it
	 * is read back from the table.
	 */
	private int _id;
	private long msgid;
	private int datatype;
	private String data;
	private String text;
	private long time;
	private int type;
	/**
	 * The two read flags are plain ints; nothing in this class limits them to 0 or 1.
	 */
	private int msg_net_read_flag;
	private int msg_local_read_flag;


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

	public final int getDatatype() {
		return datatype;
	}

	public final void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public final String getData() {
		return data;
	}

	public final void setData(String data) {
		this.data = data;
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

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getMsgNetreadflag() {
		return msg_net_read_flag;
	}

	public final void setMsgNetreadflag(int msg_net_read_flag) {
		this.msg_net_read_flag = msg_net_read_flag;
	}

	public final int getMsgLocalreadflag() {
		return msg_local_read_flag;
	}

	public final void setMsgLocalreadflag(int msg_local_read_flag) {
		this.msg_local_read_flag = msg_local_read_flag;
	}


	/**
	 * Puts the eight data columns and skips _id, so an insert lets SQLite choose the key and an
	 * update leaves the existing key unchanged. A null data or text goes in as SQL NULL.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(SYSTEM_MSG_ID, msgid);
		values.put(SYSTEM_MSG_DATATYPE, datatype);
		values.put(SYSTEM_MSG_DATA, data);
		values.put(SYSTEM_MSG_TYPE, type);
		values.put(SYSTEM_MSG_TEXT, text);
		values.put(SYSTEM_MSG_TIME, time);
		values.put(SYSTEM_MSG_NET_READ_FLAG, msg_net_read_flag);
		values.put(SYSTEM_MSG_LOCAL_READ_FLAG, msg_local_read_flag);
		return values;
	}

	/**
	 * Returns null only for a null cursor; otherwise it always returns a new object. It reads the
	 * row the cursor currently points to, so the caller must move the cursor onto a valid row
	 * first. A column that is absent from the result set makes getColumnIndex return -1, and that
	 * field is skipped and keeps its default. For example, a query for msgid and text alone yields
	 * an object with time 0 and data null.
	 */
	public static final SystemMsgModel parse(Cursor cursor) {
		SystemMsgModel systemMsgModel = null;
		if (cursor == null) {
			return systemMsgModel;
		}
		systemMsgModel = new SystemMsgModel();
		int idx = 0;
		idx = cursor.getColumnIndex(SYSTEM_MSG_BASE_ID);
		if (idx != -1)
			systemMsgModel.setId(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(SYSTEM_MSG_ID);
		if (idx != -1)
			systemMsgModel.setMsgid(cursor.getLong(idx));

		idx = cursor.getColumnIndex(SYSTEM_MSG_DATATYPE);
		if (idx != -1)
			systemMsgModel.setDatatype(cursor.getInt(idx));
		
		idx = cursor.getColumnIndex(SYSTEM_MSG_CONTENTTYPE);
		
		idx = cursor.getColumnIndex(SYSTEM_MSG_DATA);
		if (idx != -1)
			systemMsgModel.setData(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(SYSTEM_MSG_TEXT);
		if (idx != -1)
			systemMsgModel.setText(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(SYSTEM_MSG_TIME);
		if (idx != -1)
			systemMsgModel.setTime(cursor.getLong(idx));

		idx = cursor.getColumnIndex(SYSTEM_MSG_TYPE);
		if (idx != -1)
			systemMsgModel.setType(cursor.getInt(idx));

		idx = cursor.getColumnIndex(SYSTEM_MSG_NET_READ_FLAG);
		if (idx != -1)
			systemMsgModel.setMsgNetreadflag(cursor.getInt(idx));

		idx = cursor.getColumnIndex(SYSTEM_MSG_LOCAL_READ_FLAG);
		if (idx != -1)
			systemMsgModel.setMsgLocalreadflag(cursor.getInt(idx));

		return systemMsgModel;
	}

}
