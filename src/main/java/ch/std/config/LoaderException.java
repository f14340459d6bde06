/*
 * Checked exception with an optional message, declared by ILoader.load for loading failures.
 */
package ch.std.config;

public class LoaderException extends Exception {

    public LoaderException() {
        super();
    }

    public LoaderException(final String message) {
        super(message);
    }

    private static final long serialVersionUID = -279744179954078141L;

}
