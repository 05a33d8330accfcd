/*
 * Checked exception for network failures, with the four usual Exception constructors, each passing
 * its optional message and cause straight to the superclass and adding no state.
 */
package cn.selretra.soundshowbar.exception;

public class NetworkException extends Exception {
	private static final long serialVersionUID = 8088853901338492854L;

	public NetworkException() {
		super();
	}

	public NetworkException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
	}

	public NetworkException(String strDetailMessage, Throwable throwable) {
		super(strDetailMessage, throwable);
	}
}
