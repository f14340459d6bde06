package ch.std.concurrency;

import ch.std.logger.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockUtil {

        // TODO make configurable
        private static final long DEFAULT_LOCK_TRACE_TIMEOUT_SECONDS = 10;
        private static final int DEFAULT_TRY_LOCK_ABORT_AFTER_FAILED_CYCLES = 10;

        /**
         * A reentrant lock lets the thread holding it enter runLocked again on the same lock
         * without blocking itself.
         */
        public static Lock newLockInstance() {
                return new ReentrantLock();
        }

        /**
         * Runs the action as defined in the {@code runLocked()} method and
         * returns on complete as locking content that is locked from
         * {@link Lockable#getConcurrentLock()}
         * </p>
         * An exception within the locking content is taken and logged.
         *
         * @param lockable the lockable with the locking content to be executed
         * @return The object defined by Interface {@link Lockable}
         */
        public static <E> E runLocked(final Lockable<E> lockable) {
                // A null lock fails before any locking. Exceptions from runLocked are logged and
                // swallowed, and then null is returned.
                E object = null;
                Lock lock = lockable.getConcurrentLock();
                if (lock == null) {
                        throw new NullPointerException("lock is null");
                }
                try {
                        try {
                                lock.lock();
                                object = lockable.runLocked();
                        } catch (Exception e) {
                                Logger.logException(e);
                        }
                } finally {
                        lock.unlock();
                }
                return object;
        }

        /**
         * </p>
         * Same as {@link #runLocked(Lockable)} but with a chances to break the
         * locking content after a mandatory time limit of {@value
         * #DEFAULT_LOCK_TRACE_TIMEOUT_SECONDS} by {@link TimeUnit#SECONDS} and
         * performing an additional {@code stacktrace} in the log file. This
         * helps locating dead-lock issues and other errors.
         *
         * @see {@link #runLocked(Lockable)}
         */
        public static <E> E runLockedTraced(final Lockable<E> lockable) throws Exception {
                return runLockedTraced(lockable, DEFAULT_LOCK_TRACE_TIMEOUT_SECONDS, TimeUnit.SECONDS,
                                DEFAULT_TRY_LOCK_ABORT_AFTER_FAILED_CYCLES);
        }

        /**
         * </p>
         * Same as {@link #runLocked(Lockable)} but with a chances to break the
         * locking content after a mandatory time limit of {@code MAX_WAIT}
         * defined by the {@code timeout} and the {@code unit} parameter and
         * performing an additional {@code stacktrace} in the log file. This
         * helps locating dead-lock issues and other errors.
         * </p>
         * After more than {@code maxFailedCycles} failed lock tries a
         * {@link LockException} is thrown and the thread leaves the code block.
         *
         * @see {@link #runLocked(Lockable)}
         */
        public static <E> E runLockedTraced(final Lockable<E> lockable, final long timeout, final TimeUnit unit, final int maxFailedCycles) throws Exception {
                // Each cycle waits up to timeout for the lock. With the defaults of 10 seconds and
                // 10 cycles, the LockException comes on the 11th failed try, after about 110
                // seconds.
                E object = null;
                Lock lock = lockable.getConcurrentLock();
                if (lock == null) {
                        throw new NullPointerException("lock is null");
                }
                int i = 0;
                while (true) {
                        i = i + 1;
                        try {
                                // Exceptions from runLocked other than InterruptedException
                                // propagate to the caller after the finally block unlocks.
                                if (lock.tryLock(timeout, unit)) {
                                        try {
                                                // lock success, run lock activity
                                                object = lockable.runLocked();
                                                // The finally block releases the lock before the
                                                // break leaves the loop.
                                                break;
                                        } catch (InterruptedException e) {
                                                // An interrupt inside runLocked is logged only, and
                                                // null is returned.
                                                Logger.logException(e);
                                        } finally {
                                                lock.unlock();
                                        }
                                        break;
                                } else {
                                        Logger.logWarn("LockUtil.runLockedTraced, tryLock did fail, index = " + i + ", see stacktrace in this log");
                                        Logger.logStacktrace();
                                        // The abort check runs only after a timed-out try. A try
                                        // interrupted while waiting still counts toward the index.
                                        if (i > maxFailedCycles) {
                                                // a deadlock likely happened, so abort this thread
                                                // as during tryLock there is always a timeout
                                                Logger.logError("LockUtil.runLockedTraced, tryLock did fail, index = " + i + ", see stacktrace in log");
                                                throw new LockException("LockUtil.runLockTraced, tryLock did abort after " + maxFailedCycles
                                                                + " failed tries");
                                        }
                                }
                        } catch (InterruptedException e) {
                                // interrupted while waiting for the lock, try again
                                Logger.logException(e);
                        }
                }
                return object;
        }

}
