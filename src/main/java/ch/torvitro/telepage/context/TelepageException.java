package ch.torvitro.telepage.context;

/**
 * Checked exception for application errors. Its constructors mirror those of Exception.
 */
public class TelepageException extends Exception {

	/**
	 * Creates a new instance of <code>TelepageException</code> without detail
	 * message.
	 */
	public TelepageException() {
	}

	/**
	 * Constructs an instance of <code>TelepageException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public TelepageException(String msg) {
		super(msg);
	}

	public TelepageException(String message, Throwable cause) {
		super(message, cause);
	}

	public TelepageException(Throwable cause) {
		super(cause);
	}
}
