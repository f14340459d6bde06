/*
 * Writes through SimpleLogger, SplitLogger and the static Logger entry points, then reads the
 * files back to check line format, level filtering, reopening and splitting. setUpContext gives
 * each test a fresh context and the INFO level, and the filtering asserts depend on it.
 */
package ch.std.logger;

import ch.std.app.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoggerTest {

	/**
	 * Matches the date, time and space that logReal puts before the level, for example "2026-12-17
	 * 08:15:30 ".
	 */
	private static final String DATE_TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUpContext() {
		AppContext.setContext(new AppContext());
		LoggerFactory.setLogLevel(Level.INFO);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aSimpleLoggerWritesALineAnEntryForTheLevelsItAcceptsAndReopensARemovedFile() throws Exception {
		File file = new File(folder.getRoot(), "logs/test.log");
		SimpleLogger logger = new SimpleLogger(file.getParent(), "test.log");
		logger.log(Level.WARN, "a warning");
		// DEBUG is below INFO, so this entry is dropped and the file has only two lines.
		logger.log(Level.DEBUG, "a detail");
		logger.log("an info");

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).matches(DATE_TIME + "WRN a warning"));
		assertTrue(lines.get(1).matches(DATE_TIME + "INF an info"));

		// After the delete the writer still points to the removed file; verifyExistance reopens
		// it, so the next entry creates the file again.
		Files.delete(file.toPath());
		logger.verifyExistance();
		logger.log("again");
		assertTrue(read(file).endsWith("INF again" + System.lineSeparator()));
	}

	@Test
	public void aSplitLoggerMovesAFullFileAside() throws Exception {
		File file = new File(folder.getRoot(), "split.log");
		// The first entry is longer than the limit of 10, so checkSplit moves the file to
		// split.1.log and the next entry starts a new split.log.
		SplitLogger logger = new SplitLogger(folder.getRoot().getPath(), "split.log", 10);
		logger.log("more than ten bytes");
		logger.checkSplit();
		logger.log("next");

		assertTrue(read(new File(folder.getRoot(), "split.1.log")).contains("INF more than ten bytes"));
		assertTrue(read(file).contains("INF next"));
		assertFalse(read(file).contains("more than ten bytes"));
	}

	@Test
	public void theEntryPointsWriteToTheFactorysLoggers() throws Exception {
		AppContext.initArgs(new String[0]);
		// The factory's files sit in the shared log folder, so the nanoTime mark keeps this run's
		// entries apart from those of earlier runs.
		String mark = "mark " + System.nanoTime();
		Logger.logError("error " + mark);
		Logger.logDebug("debug " + mark);
		Logger.logException("failed " + mark + " ", new IllegalStateException("bad"));

		// Two spaces after ERR come from the log head " " that initArgs sets, as ConfigTest shows.
		assertTrue(read(Paths.get("log", "log.error.log").toFile()).contains("ERR  error " + mark));
		// The debug entry is below INFO and so is missing.
		assertFalse(read(Paths.get("log", "log.log").toFile()).contains("debug " + mark));
		assertTrue(read(Paths.get("log", "log.exceptions.log").toFile()).contains("failed " + mark + " java.lang.IllegalStateException: bad"));
		// logException also writes a stack trace, and its frames name this test class.
		assertTrue(read(Paths.get("log", "log.stacktrace.log").toFile()).contains("at ch.std.logger.LoggerTest"));
	}
}
