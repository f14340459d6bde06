package ch.std.logger;

import ch.std.app.AppContext;
import ch.std.util.DateUtil;
import ch.std.util.PerformancePoint;

/**
 * Static entry points which forward log entries to the loggers
 * of the application's LoggerFactory.
 */
public class Logger {

	/**
	 * Forwards a logger based on the application role.
	 * 
	 * @return ILogger
	 */
	public static ILogger getLogger(Object preferenceKey) {
		// Returns null when nothing is registered under the key.
		return AppContext.getContext().getLoggerFactory()
				.getLogger(preferenceKey);
	}

	/*
	 * Forwards exceptions based on the application role.
	 */
	public static void logException(Throwable t) {
		// With an empty prefix, the entry is just t.toString().
		logException("", t);
	}

	/*
	 * Forwards exceptions based on the application role.
	 */
	public static void logException(String message, Throwable t) {
		// Printed before any check, so the exception shows even when no factory or logger exists.
		t.printStackTrace();
		if (AppContext.getContext().getLoggerFactory() == null) {
			return;
		}
		ILogger logger = AppContext.getContext().getLoggerFactory().getLogger();
		ILogger exceptionLogger = AppContext.getContext().getLoggerFactory()
				.getExceptionLogger();

		ILogger stacktraceLogger = AppContext.getContext().getLoggerFactory()
				.getStacktraceLogger();

		// All three loggers are required; if any one is missing, nothing is written to any of
		// them.
		if (logger == null || exceptionLogger == null || stacktraceLogger == null) {
			return;
		}

		// A failing write skips the writes after it. The exception is printed here and never
		// reaches the caller.
		try {
			logger.log(message + t);
			exceptionLogger.log(message + t);
			stacktraceLogger.logStacktrace(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Forwards error log entries based on the application role.
	 */
	public static void logError(String logMessage) {
		if (AppContext.getContext().getLoggerFactory() == null)
			return;
		ILogger logger = AppContext.getContext().getLoggerFactory().getLogger();
		ILogger errorLogger = AppContext.getContext().getLoggerFactory()
				.getErrorLogger();

		// An error goes to both the normal and the error logger, so both must exist.
		if (logger == null || errorLogger == null) {
			return;
		}

		try {
			logger.log(Level.ERROR, logMessage);
			errorLogger.log(Level.ERROR, logMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * log a warning
	 * 
	 * @param logMessage
	 */
	public static void logWarn(String logMessage) {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();

		if (loggerFactory == null)
			return;

		ILogger logger = loggerFactory.getLogger();

		if (logger == null) {
			return;
		}

		try {
			logger.log(Level.WARN, logMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * log a trace
	 * 
	 * @param logMessage
	 */
	public static void logTrace(String logMessage) {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();

		if (loggerFactory == null)
			return;

		ILogger logger = loggerFactory.getLogger();

		if (logger == null) {
			return;
		}

		try {
			logger.log(Level.TRACE, logMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * log a stactrace
	 */
	public static void logStacktrace() {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();

		if (loggerFactory == null)
			return;

		ILogger logger = loggerFactory.getLogger();

		if (logger == null) {
			return;
		}

		try {
			logger.logStacktrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * log an info
	 * 
	 * @param logMessage
	 */
	public static void logInfo(String logMessage) {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();
		if (loggerFactory == null)
			return;

		ILogger logger = loggerFactory.getLogger();

		if (logger == null) {
			return;
		}

		try {
			logger.log(Level.INFO, logMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * duration logger for performance enhancement.
	 * a duration is usually the difference between 2 timestamps...
	 * especially when a process is logging its start and its end, 
	 * which is usually handled with a try{...}finally{...}
	 * 
	 * @param message
	 *            the message of the duration, usually the caller...
	 * @param start
	 *            the start date
	 * @param end
	 *            the end date
	 * @param maxDuration
	 *            if this maximum is exceeded, the duration is logged as a
	 *            warning, otherwise as an info. the duration is handled in
	 *            milliseconds...
	 */
	public static void logDuration(String message, long start, long end,
			long maxDuration) {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();
		if (loggerFactory == null)
			return;

		// Uses the performance logger, not the normal one. When none is registered, nothing is
		// logged.
		ILogger logger = loggerFactory.getPerformanceLogger();

		if (logger == null) {
			return;
		}

		try {
			// A negative start marks an instant event, so only the bare message is logged.
			if (start < 0) {
				// instant...
				logger.log(Level.INFO, message);
				return;
			}

			// Only the start is known here. The leading ";;" leaves the duration column empty,
			// keeping the same semicolon layout as ";250;job;duration=250;...".
			if (end < 0) {
				logger.log(Level.INFO,
						";;" + message + ";start="
								+ DateUtil.getDateTimeAsString(start));
				return;
			}

			// calculation
			long duration = end - start;

			// A maxDuration of 0 or less turns off the warning. With maxDuration 200, a duration
			// of 250 is logged as WARN.
			if (maxDuration > 0 && duration > maxDuration) {
				logger.log(Level.WARN,
						";" + duration + ";" + message + ";duration="
								+ duration + ";start="
								+ DateUtil.getDateTimeAsString(start) + ";end="
								+ DateUtil.getDateTimeAsString(end));

				// After the entry, the current performance point is logged at the same level.
				PerformancePoint curPoint = PerformancePoint
						.getCurrentPerformancePoint();
				curPoint.log(Level.WARN, logger);

				return;
			}

			logger.log(Level.INFO,
					";" + duration + ";" + message + ";duration=" + duration
							+ ";start=" + DateUtil.getDateTimeAsString(start)
							+ ";end=" + DateUtil.getDateTimeAsString(end));

			PerformancePoint curPoint = PerformancePoint
					.getCurrentPerformancePoint();
			curPoint.log(Level.INFO, logger);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Forwards log entries based on the application role.
	 */
	public static void logDebug(String logMessage) {
		LoggerFactory loggerFactory = AppContext.getContext()
				.getLoggerFactory();
		if (loggerFactory == null)
			return;

		ILogger logger = loggerFactory.getLogger();

		if (logger == null) {
			return;
		}

		try {
			logger.log(Level.DEBUG, logMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
