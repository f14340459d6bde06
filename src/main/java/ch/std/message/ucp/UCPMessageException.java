/*
 * Checked exception for UCP message failures, such as rendering without a data bean.
 */
package ch.std.message.ucp;

public class UCPMessageException extends Exception {

	public UCPMessageException(String message, Throwable cause) {
		super(message, cause);
	}

	public UCPMessageException() {
	}

	public UCPMessageException(String message) {
		super(message);
	}

}
