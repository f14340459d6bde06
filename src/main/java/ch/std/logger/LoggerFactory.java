package ch.std.logger;

import ch.std.factory.Factory;
import ch.std.util.StringUtil;

import java.io.IOException;

/**
 * 
 * Extend this Factory to provide other loggers
 * 
 *
 */
public class LoggerFactory extends Factory {

	/**
	 * the logName is added to each logFileName
	 * usually, a logFileName looks like fileName.logName.log
	 * 
	 */
	protected static String logName = "";

	/**
	 * Stays ERROR until setLogLevel is called; DefaultLoggerFactory.init sets it to INFO.
	 */
	protected static Level logLevel = Level.ERROR;

	/**
	 * The log name, which gets inserted into the file names of all loggers
	 * example:
	 * with the log name "cms" the file names become
	 * "log.cms.log"
	 * "log.error.cms.log"
	 * "log.exceptions.cms.log"
	 * 
	 * @param logName
	 */

	public static void setLogName(String logName) {
		LoggerFactory.logName = logName;
	}

	public static String getLogName() {
		return logName;
	}

	/**
	 * For example, "log.error" with log name "cms" gives "log.error.cms.log". When the name is
	 * empty, the name part and its dot are left out, giving "log.error.log".
	 */
	public static String getLogFileName(String fileName) {

		if (StringUtil.isEmpty(logName)) {
			return fileName + ".log";
		} else {
			return fileName + "." + logName + ".log";
		}
	}

	public static void setLogLevel(Level level) {
		logLevel = level;
	}

	public static Level getLogLevel() {
		return logLevel;
	}

	/**
	 * returns true if the level is logLevel or higher...
	 * 
	 * @param level
	 * @return
	 */
	public static boolean isLogLevel(Level level) {
		// A null level never counts as enabled.
		if (level == null)
			return false;

		// True when level is at least as severe as logLevel. With INFO (3), WARN (2) gives 1 and
		// is true; DEBUG (4) gives -1 and is false.
		return (logLevel.compare(level) >= 0);
	}

	public ILogger getLogger() {
		return (ILogger) factoryMap.get(SimpleLogger.class);
	}

	public ILogger getLogger(Object preferenceKey) {
		return (ILogger) factoryMap.get(preferenceKey);
	}

	public ILogger getErrorLogger() {
		return (ILogger) factoryMap.get(Level.ERROR);
	}

	public ILogger getExceptionLogger() {
		return (ILogger) factoryMap.get(Level.EXCEPTION);
	}

	public ILogger getStacktraceLogger() {
		return (ILogger) factoryMap.get(Level.STACKTRACE);
	}

	public ILogger getPerformanceLogger() {
		return (ILogger) factoryMap.get(Level.PERFORMANCE);
	}

	public ILogger getMemoryTraceLogger() {
		return (ILogger) factoryMap.get(Level.MEMORYTRACE);
	}

	/*
	 * verifies existance of each logger
	 * and splits the files of splitable loggers if needed
	 */
	public void verify() {

		// Works on the map values only; keys play no part.
		Object[] entries = getEntries();
		for (Object obj : entries) {
			// An IOException from one logger is printed, and the loop goes on with the rest.
			try {
				if (obj instanceof ILogger) {
					((ILogger) obj).verifyExistance();
				}

				// The split check runs after the existence check on the same object.
				if (obj instanceof Splitable) {
					((Splitable) obj).checkSplit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void init() {

	}

}
