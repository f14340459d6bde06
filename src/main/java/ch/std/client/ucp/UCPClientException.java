/*
 * Checked exception that UCPClient throws when a message cannot be turned into a request string or
 * a reply lacks its leading STX byte.
 */
package ch.std.client.ucp;

public class UCPClientException extends Exception {

      public UCPClientException() {
                super();
        }

        public UCPClientException(final String message, final Throwable cause) {
                super(message, cause);
        }

        public UCPClientException(final String message) {
                super(message);
        }

        public UCPClientException(final Throwable cause) {
                super(cause);
        }

        private static final long serialVersionUID = -2778250707587996298L;
}
