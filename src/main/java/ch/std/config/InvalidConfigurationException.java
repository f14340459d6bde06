/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package ch.std.config;

public class InvalidConfigurationException extends RuntimeException {

    public InvalidConfigurationException() {
        super();
    }

    public InvalidConfigurationException(final String message) {
        super(message);
    }

    private static final long serialVersionUID = -7282091302035444047L;

}
