/*
 * Checked exception that SocketClient throws when connecting or disconnecting fails, wrapping the
 * original cause with host and port in its message.
 */
package ch.std.client;

public class ClientException extends Exception {

    public ClientException() {
        super();
    }

    public ClientException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ClientException(final String message) {
        super(message);
    }

    public ClientException(final Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 8247222588742033346L;
}
