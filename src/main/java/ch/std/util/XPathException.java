/*
 * Checked exception for an xpath that cannot be parsed; XPath's segment splitting throws it, with
 * a message that gives the path and a column, when a ']' has no matching '['.
 */
package ch.std.util;

/**
 * Exception thrown when an xpath cannot be parsed
 * 
 */
public class XPathException extends Exception {
	private static final long serialVersionUID = -1662904543935298235L;

	public XPathException() {
	}

	public XPathException(String message, Throwable cause) {
		super(message, cause);
	}

	public XPathException(String message) {
		super(message);
	}

	public XPathException(Throwable cause) {
		super(cause);
	}

}
