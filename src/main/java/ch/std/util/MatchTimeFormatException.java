/*
 * Checked exception for text that lacks the minutes:seconds form MatchTime parses.
 */
package ch.std.util;

public class MatchTimeFormatException extends Exception {
	private static final long serialVersionUID = -4446409188536525107L;

	public MatchTimeFormatException() {
		super();
	}

	public MatchTimeFormatException(String s) {
		super(s);
	}
}
