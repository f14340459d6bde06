/*
 * Fills the inherited logger map in init with file loggers under the configured log path: a
 * general logger keyed by the SimpleLogger class, and error, exception, stacktrace and
 * memory-trace loggers keyed by their Level. The getters look these keys up and return null until
 * init has stored them.
 */
package ch.std.logger;

import ch.std.app.AppContext;

public class DefaultLoggerFactory extends LoggerFactory {

	@Override
	public void init() {
		try {

			// Without configuration no logger is registered, so every getter returns null; this
			// return also skips setting the log level.
			if (AppContext.getConfig() == null) {
				return;
			}

			// Logger
			SimpleLogger normalLogger = new SimpleLogger(
					AppContext.getConfig().getLogPath(), getLogFileName("log"));
			factoryMap.put(SimpleLogger.class, normalLogger);

			// ErrorLogger
			SimpleLogger errorLogger = new SimpleLogger(
					AppContext.getConfig().getLogPath(), getLogFileName("log.error"));
			factoryMap.put(Level.ERROR, errorLogger);

			// ExceptionLogger
			SimpleLogger exceptionLogger = new SimpleLogger(AppContext
					.getConfig().getLogPath(), getLogFileName("log.exceptions"));
			factoryMap.put(Level.EXCEPTION, exceptionLogger);

			// StacktraceLogger
			SimpleLogger stacktraceLogger = new SimpleLogger(AppContext
					.getConfig().getLogPath(), getLogFileName("log.stacktrace"));
			factoryMap.put(Level.STACKTRACE, stacktraceLogger);

			// MemorytraceLogger
			SimpleLogger memoryTraceLogger = new SimpleLogger(AppContext
					.getConfig().getLogPath(), getLogFileName("log.memorytrace"));
			factoryMap.put(Level.MEMORYTRACE, memoryTraceLogger);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when creating a logger fails, since exceptions above are only printed.
		LoggerFactory.setLogLevel(Level.INFO);

	}

	@Override
	public ILogger getLogger() {
		return (ILogger) factoryMap.get(SimpleLogger.class);
	}

	@Override
	public ILogger getLogger(Object preferenceKey) {
		return (ILogger) factoryMap.get(preferenceKey);
	}

	@Override
	public ILogger getErrorLogger() {
		return (ILogger) factoryMap.get(Level.ERROR);
	}

	@Override
	public ILogger getExceptionLogger() {
		return (ILogger) factoryMap.get(Level.EXCEPTION);
	}

}
