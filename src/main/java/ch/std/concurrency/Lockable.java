package ch.std.concurrency;

import java.util.concurrent.locks.Lock;

/**
 * Pairs a lock with the work to run while holding it, for use by LockUtil.
 */
public interface Lockable<E> {

        /**
         * Returns the lock to be used in the runLocked (Lockable Lockable)
         * method while calling {@code runLocked()}.
         * 
         * @return the lock instance
         */
        public Lock getConcurrentLock();

        /**
         * A subclass implements the locking context in this method.
         */
        public E runLocked() throws Exception;
}
