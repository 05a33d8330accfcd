package cn.selretra.soundshowbar.exception;

public class ReLoginException extends Exception {
    private static final long serialVersionUID = 756896921449345266L;

    /** token error*/
    public static final int TOKEN_ERROR_TYPE = 0;

    /** the account info can not found error*/
    public static final int ACCOUNT_INFO_NOT_FOUND_TYPE = 1;

    /** password error */
    public static final int PASSWORD_ERROR_TYPE = 2;

	/**
	 * Every constructor overwrites this, so callers must pass one of the TYPE constants. Nothing
	 * rejects other values.
	 */
	private int mType = 0; // 0-token error 1 : account info can not found error

	public ReLoginException(String strDetailMessage, int iType) {
		super(strDetailMessage);
		mType = iType;
	}

	public ReLoginException(Throwable throwable, int iType) {
		super(throwable);
		mType = iType;
	}

	public ReLoginException(String strDetailMessage, Throwable throwable, int iType) {
		super(strDetailMessage, throwable);
		mType = iType;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
}
