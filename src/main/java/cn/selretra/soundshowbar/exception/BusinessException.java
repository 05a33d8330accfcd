/*
 * Checked exception for business-level failures that can carry an integer code alongside its
 * message; the code is 0 unless passed to the (int, String) constructor or set later through
 * setCode, and callers compare it with constants such as CODE_WECHAT_ACCESS_TOKEN_ERROR.
 */
package cn.selretra.soundshowbar.exception;

public class BusinessException extends Exception {
	private static final long serialVersionUID = 5912157353098152340L;

	public BusinessException() {
		super();
	}

	public BusinessException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public BusinessException(String strDetailMessage, Throwable throwable) {
		super(strDetailMessage, throwable);
	}

	public BusinessException(Throwable throwable) {
		super(throwable);
	}

	public BusinessException(int code, String strDetailMessage) {
		this(strDetailMessage);
		mCode = code;
	}

    /** 微信Access token错误 */
    public static final int CODE_WECHAT_ACCESS_TOKEN_ERROR = -1;
	
	private int mCode = 0;

	public void setCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
