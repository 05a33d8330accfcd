/*
 * Checked exception for a server that gave no response; it adds no fields, and each of its four
 * constructors forwards the optional message and cause to Exception unchanged.
 */
package cn.selretra.soundshowbar.exception;

public class ServerNotResponseException extends Exception {
	private static final long serialVersionUID = 7269168911043977443L;

	public ServerNotResponseException() {
        super();
    }

    public ServerNotResponseException(String strDetailMessage) {
        super(strDetailMessage);
    }

    public ServerNotResponseException(Throwable throwable) {
        super(throwable);
    }

    public ServerNotResponseException(String strDetailMessage, Throwable throwable) {
        super(strDetailMessage, throwable);
    }
}
