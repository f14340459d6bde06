/*
 * Plain checked exception with an optional message and no constructor that takes a cause.
 */
package ch.std.config;

public class ConfigException extends Exception {

    private static final long serialVersionUID = 7628505022602722679L;

    public ConfigException() {
        super();
    }

    public ConfigException(final String message) {
        super(message);
    }

}
