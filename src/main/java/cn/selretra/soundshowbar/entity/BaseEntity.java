package cn.selretra.soundshowbar.entity;

/**
 * The server's answer code and message, which every entity carries.
 */
public class BaseEntity {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
