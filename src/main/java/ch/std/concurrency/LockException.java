/*
 * Checked exception that LockUtil throws when a traced lock attempt gives up after too many failed
 * tries.
 */
package ch.std.concurrency;

public class LockException extends Exception {

        public LockException() {}

        public LockException(final String message) {
                super(message);
        }

        private static final long serialVersionUID = 5619158779338557977L;

}
