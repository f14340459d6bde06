/*
 * Checks that the command line read by AppContext gives argument values, integers, flags and the
 * mode, and that ConfigPath creates its folder, joins file names and splits patterns.
 */
package ch.std.config;

import ch.std.app.AppContext;
import ch.std.util.CommandLine;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigTest {

	@Test
	public void theConfigGivesArgumentsFlagsAndItsMode() {
		AppContext.setContext(new AppContext());
		// -v is followed by another option and -console comes last, yet hasArg reports both.
		AppContext.initArgs(new String[]{"-v", "-h", "host", "-p", "1234", "-console"});
		AppConfig config = AppContext.getConfig();

		assertEquals("host", config.getArg("-h"));
		assertEquals(1234, config.getIntArg("-p"));
		assertTrue(config.hasArg("-v"));
		assertTrue(config.hasArg("-console"));
		assertFalse(config.hasArg("-x"));
		// No mode is given on the command line, so the mode is EMPTY.
		assertEquals(Mode.EMPTY, config.getMode());
		assertEquals(" ", AppContext.getLogHead());
		assertEquals("file.txt", new CommandLine(new String[]{"file.txt"}).getArgument());
	}

	@Test
	public void aConfigPathIsCreatedAndJoinsFileNames() {
		ConfigPath path = new ConfigPath("{$user.dir}/target/config-path-test");

		assertTrue(new File(path.getPath()).isDirectory());
		assertEquals(path.getPath() + File.separator + "app.xml", path.makePath("app.xml"));
		// A count of 2 shows that ',' and ';' both separate patterns and that the empty piece
		// between them is not kept.
		assertEquals(2, new ConfigPath(null, "a,;b").getPatterns().length);
		assertEquals(Mode.PROD, Mode.getModeFromString("prod"));
		// Mode names are matched case-sensitively, so upper case gives null.
		assertNull(Mode.getModeFromString("PROD"));
	}
}
