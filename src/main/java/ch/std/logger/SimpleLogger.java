/*
 * Writes log entries as lines to a UTF-8 file opened in append mode. The log overloads turn their
 * argument into text and pass it to log(Level, String), which drops entries below the factory's
 * level. logReal writes and flushes each accepted line. open, close, logReal and verifyExistance
 * synchronize on the instance around the shared writer and openDay. open must run before the first
 * write, and logReal reopens the file when the day has changed.
 */
package ch.std.logger;

import ch.std.app.AppContext;
import ch.std.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Appends each entry as one line, "date time LVL log head message", to the file fileName in the
 * folder logPath, and prints the line too when the config asks for print out.
 */
public class SimpleLogger implements ILogger {

	/**
	 * Kept so that open can reopen the same path after close, and so verifyExistance can test
	 * whether the file still exists.
	 */
	protected File logFile;

	/**
	 * Set by open and cleared by close; logReal writes to it and expects it to be open.
	 */
	private Writer writer;

	/**
	 * The day the file was opened on; an entry on another day calls dayDidChange first.
	 */
	private Date openDay;

	/**
	 * mkdirs creates missing parent folders and its result is not checked; if the folder can't be
	 * made, opening the stream throws an IOException from here.
	 */
	public SimpleLogger(String logPath, String fileName) throws Exception {
		File folder = new File(logPath);
		folder.mkdirs();
		this.logFile = new File(folder, fileName);
		open();
	}

	protected synchronized void open() throws IOException {
		// The true flag appends, so lines from an earlier run or from before a reopen stay in the
		// file.
		writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
		openDay = new Date();
	}

	protected synchronized void close() throws IOException {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	/**
	 * Closes and reopens the same path, which resets openDay to today; it is protected so a
	 * subclass can override it.
	 */
	protected void dayDidChange() throws IOException {
		close();
		open();
	}

	@Override
	public void log(String logMessage) throws IOException {
		log(Level.INFO, logMessage);
	}

	@Override
	public void log(Level level, String logMessage) throws IOException {
		// Level filtering happens here and not in logReal, so logStacktrace, which calls logReal
		// directly, writes whatever the level.
		if (LoggerFactory.isLogLevel(level)) {
			logReal(level, logMessage);
		}
	}

	@Override
	public void log(Throwable e) throws IOException {
		log(Level.EXCEPTION, String.valueOf(e));
	}

	@Override
	public void log(Object object) throws IOException {
		log(String.valueOf(object));
	}

	@Override
	public void log(byte[] bytes, int offset, int length) throws IOException {
		log(new String(bytes, offset, length, StandardCharsets.UTF_8));
	}

	@Override
	public synchronized void logReal(Level level, String logMessage) throws IOException {
		if (!DateUtil.isSameDay(openDay)) {
			dayDidChange();
		}
		// The log head is joined to the message with no separator, so a head of " " gives two
		// spaces after the level.
		String line = DateUtil.getCurrentDateTimeAsString() + " " + level.getLevel() + " " + AppContext.getLogHead() + logMessage;
		writer.write(line + System.lineSeparator());
		// Flushing each line puts it in the file at once.
		writer.flush();
		// The null check lets the logger run before any config has been read.
		if (AppContext.getConfig() != null && AppContext.getConfig().isPrintOut()) {
			System.out.println(line);
		}
	}

	@Override
	public void logStacktrace() throws IOException {
		logStacktrace(new Throwable("stacktrace"));
	}

	@Override
	public void logStacktrace(Throwable e) throws IOException {
		StringWriter stacktrace = new StringWriter();
		// printStackTrace fills the StringWriter, so the whole multi-line trace becomes one entry.
		e.printStackTrace(new PrintWriter(stacktrace));
		logReal(Level.STACKTRACE, stacktrace.toString());
	}

	@Override
	public synchronized void verifyExistance() throws IOException {
		// Reopening makes the writer leave the deleted file and creates a new one at logFile's
		// path.
		if (!logFile.exists()) {
			close();
			open();
		}
	}
}
