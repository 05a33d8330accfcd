/*
 * Checked exception for a network request that timed out; its four constructors only forward an
 * optional message and cause to Exception, so it differs from its parent only by type.
 */
package cn.selretra.soundshowbar.exception;

public class NetworkTimeoutException extends Exception {
	private static final long serialVersionUID = -3778214725103592938L;

	public NetworkTimeoutException() {
		super();
	}

	public NetworkTimeoutException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public NetworkTimeoutException(Throwable throwable) {
		super(throwable);
	}

	public NetworkTimeoutException(String strDetailMessage, Throwable throwable) {
		super(strDetailMessage, throwable);
	}
}
