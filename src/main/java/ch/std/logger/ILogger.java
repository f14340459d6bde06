/*
 * Contract for loggers that write messages, levelled messages, throwables, objects, byte ranges
 * and stack traces, each possibly failing with IOException.
 */
package ch.std.logger;

import java.io.IOException;

public interface ILogger {

	void log(String logMessage) throws IOException;
	
	void log(Level level, String logMessage) throws IOException;
	
	void log(Throwable e) throws IOException;
	
	void log(Object object) throws IOException;
	
	void log(byte[] bytes, int offset, int length) throws IOException;
	
	void logReal(Level level, String logMessage) throws IOException;
	
	void logStacktrace() throws IOException;
	
	void logStacktrace(Throwable e) throws IOException;
	
	/**
	 * LoggerFactory.verify calls this on each registered logger.
	 */
	void verifyExistance() throws IOException;
}
