/*
 * Maps a msg_private_session row, which holds only a message id and the other party's id, to and
 * from an object. Most fields, among them avatar, unReadNum, uname, type, text, state and time,
 * have no column. toContentValues drops them and parse leaves them unset, so they live only in
 * memory. The _id autoincrement key is neither written nor read.
 */
package cn.selretra.soundshowbar.db.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PrivateSessionModel extends AbstractModel<PrivateSessionModel>{
	
	public static final String  TABLE_NAME = "msg_private_session";
	
    public static final String SESSION_MSG_BASE_ID = "_id";
    
	public static final String SESSION_MSG_ID = "msgid";

	public static final String SESSION_MSG_OTHER_ID = "otherid";

	/**
	 * Two columns without _id, exactly what toContentValues writes and parse reads.
	 */
	public static final String[] COLUMNS = { SESSION_MSG_ID,
		SESSION_MSG_OTHER_ID };
	
	/**
	 * 头像地址
	 */
	private String avatar;
	
	/**
	 * 未读数量
	 */
    private int unReadNum;
    
	/**
	 * 用户名称
	 */
	private String uname;
	
	/**
	 * 消息类型
	 */
	private int type;
	
	/**
	 * 文本消息
	 */
	private String text;
	
	/**
	 * 会话状态
	 */
	private int state;

	/**
	 * 时间
	 */
	private long time;
	
	/**
	 * 会话消息ID
	 */
	private long msgid;
	
	/**
	 * 会话用户ID
	 */
	private long uid;

	public final int getUnReadNum() {
		return unReadNum;
	}

	public final void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}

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

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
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

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "  ( "+SESSION_MSG_BASE_ID +"  INTEGER PRIMARY KEY AUTOINCREMENT, "+SESSION_MSG_ID + "  BIGINT, "
			+ SESSION_MSG_OTHER_ID + "  BIGINT); ";
	
	/**
	 * Writes msgid and uid, the latter into the otherid column. Nothing in the schema is unique,
	 * so repeated inserts for one session add rows.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(SESSION_MSG_ID, msgid);
		values.put(SESSION_MSG_OTHER_ID, uid);
		return values;
	}
	/**
	 * 解析成PrivateSessionModel
	 */
	public static final PrivateSessionModel parse(Cursor cursor) {
		// Reads the current row without moving or closing the cursor. A null cursor gives null,
		// and missing columns leave msgid and uid at 0.
		PrivateSessionModel model = null;
		int columnIndex;
		if(cursor == null) {
			model = null;
		}else{
			model = new PrivateSessionModel();
			columnIndex = cursor.getColumnIndex(SESSION_MSG_ID);
			if(columnIndex != -1) {
				model.setMsgid(cursor.getLong(columnIndex));
			}
			// otherid fills uid, the inverse of the mapping in toContentValues.
			columnIndex = cursor.getColumnIndex(SESSION_MSG_OTHER_ID);
			if(columnIndex != -1) {
				model.setUid(cursor.getLong(columnIndex));
			}
		}
		return model;
	}

}
