/*
 * Checked exception that UCPParser throws for malformed input and uses to wrap every other
 * failure; each constructor forwards to the matching Exception constructor.
 */
package ch.std.parser.ucp;

public class UCPParserException extends Exception {
	
	private static final long serialVersionUID = 6015515640482172888L;

	public UCPParserException() {
		
	}

	public UCPParserException(String message) {
		super(message);
	}

	public UCPParserException(Throwable cause) {
		super(cause);
	}

	public UCPParserException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
