/*
 * Checks several helpers: LockUtil running work under a lock and abandoning a traced wait, Factory
 * creating only from Factoryable entries, ReflectionUtil naming callers and loading classes, and
 * string, number and language helpers. It also covers Result scoring and PerformancePoint logging.
 * setUpContext installs a fresh AppContext before each test.
 */
package ch.std.util;

import ch.std.app.AppContext;
import ch.std.concurrency.LockException;
import ch.std.concurrency.LockUtil;
import ch.std.concurrency.Lockable;
import ch.std.factory.Factory;
import ch.std.factory.FactoryException;
import ch.std.factory.Factoryable;
import ch.std.logger.Level;
import ch.std.logger.LoggerFactory;
import ch.std.logger.SimpleLogger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HelpersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUpContext() {
		AppContext.setContext(new AppContext());
	}

	/**
	 * Builds a Lockable that gives LockUtil the given lock and returns "done" from its locked
	 * work.
	 */
	private static Lockable<String> lockable(Lock lock) {
		return new Lockable<String>() {
			public Lock getConcurrentLock() {
				return lock;
			}

			public String runLocked() {
				return "done";
			}
		};
	}

	@Test
	public void lockedWorkRunsAndATracedWaitAbortsAfterTheGivenCycles() throws Exception {
		Lock lock = LockUtil.newLockInstance();
		assertEquals("done", LockUtil.runLocked(lockable(lock)));

		// held tells the test that the holder thread owns the lock, and release lets it unlock, so
		// the lock stays taken during the traced call.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			lock.lock();
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			lock.unlock();
		});
		holder.start();
		held.await();
		try {
			// Each try waits 10 ms; after 2 failed tries runLockedTraced gives up with a
			// LockException.
			LockUtil.runLockedTraced(lockable(lock), 10, TimeUnit.MILLISECONDS, 2);
			fail("the lock stays held");
		} catch (LockException expected) {
			assertEquals("LockUtil.runLockTraced, tryLock did abort after 2 failed tries", expected.getMessage());
		}
		// Releasing and joining ends the holder thread, so the lock is free after the test.
		release.countDown();
		holder.join();
	}

	@Test
	public void aFactoryCreatesFromFactoryablesOnly() throws Exception {
		// An instance initializer of the anonymous subclass fills the protected factoryMap with
		// one Factoryable and one plain String.
		Factory factory = new Factory() {
			{
				factoryMap.put("list", new Factoryable() {
					public String getKey() {
						return "list";
					}

					public Object newInstance() {
						return new ArrayList<String>();
					}
				});
				factoryMap.put("plain", "text");
			}
		};
		// Two creates give two distinct lists, so each call builds a new object.
		assertNotSame(factory.create("list"), factory.create("list"));
		assertNull(factory.create("missing"));
		// get returns a stored value as it is, while create throws FactoryException for a value
		// that isn't a Factoryable.
		assertEquals("text", factory.get("plain"));
		try {
			factory.create("plain");
			fail("a plain value is not Factoryable");
		} catch (FactoryException expected) {
		}
	}

	@Test
	public void reflectionNamesTheCallerAndLoadsClasses() {
		// getCurrentMethod names the method that calls it.
		assertEquals("reflectionNamesTheCallerAndLoadsClasses", ReflectionUtil.getCurrentMethod());
		assertEquals(getClass() + ".reflectionNamesTheCallerAndLoadsClasses", ReflectionUtil.getCurrentClassMethod(this));
		assertTrue(ReflectionUtil.load("java.util.ArrayList", List.class) instanceof ArrayList);
		// A class name that can't be found gives null rather than an exception.
		assertNull(ReflectionUtil.load("no.such.Class", List.class));
	}

	@Test
	public void stringsNumbersAndLanguages() throws Exception {
		assertEquals("0235206F6666", StringUtil.toHex(new byte[]{0x02, 0x35, 0x20, 0x6F, 0x66, 0x66}));
		// '€' is in the GSM extension table, so it becomes the escape 0x1B followed by its code
		// 0x65.
		assertEquals("1B65", StringUtil.toHex(SmsPduUtil.toGsmCharset("€")));
		assertTrue(StringUtil.isEmptyOrZero("0"));
		assertEquals("dir/", StringUtil.appendIfNotEndsWith("dir", "/"));
		assertTrue(StringUtil.containsIgnoreCase("Anna Muster", "anna"));
		// Takes the text between the first "[" and the next "]" after it, so "]a[bc]" gives "bc"
		// and the leading "]" is ignored.
		assertEquals("bc", StringUtil.getStringBetween("]a[bc]", "[", "]"));
		// With no "]" after the "[", the input comes back unchanged.
		assertEquals("]a[", StringUtil.getStringBetween("]a[", "[", "]"));
		assertEquals("3", NumberUtil.formatAmount(3.0));
		assertEquals(2, NumberUtil.getScale("3.14"));
		assertEquals(1.3, NumberUtil.round(1.25, 1), 0.0);
		// As a double, 1.005 lies just below 1.005, yet it rounds to 1.01; a plain
		// multiply-and-round would give 1.0.
		assertEquals(1.01, NumberUtil.round(1.005, 2), 0.0);
		assertEquals("5600", FormatUtil.formatDouble(5600));
		assertEquals(Language.DE, Language.getLanguageFromStringOrNull("de"));
		// An unknown code falls back to EN.
		assertEquals(Language.EN, Language.getLanguageFromStringOrDefault("xx"));
	}

	@Test
	public void resultsTellWinnersAndHandicaps() throws Exception {
		Result result = new Result("2:1");
		assertTrue(result.isHomeWinner());
		assertEquals("1", result.getTip1X2());
		// 1:2 with the handicap 1:0 gives 2:2, because the handicap's home goals are added.
		assertEquals(new Result(2, 2), new Result("1:2").getHandicapResult(new Result(1, 0)));
		assertTrue(new Result(1, 0).compareTo(new Result(0, 2)) < 0);
		// A text that isn't a score gives null.
		assertNull(Result.commentResult("no result"));
	}

	@Test
	public void performancePointsLogTheirDurations() throws Exception {
		LoggerFactory.setLogLevel(Level.INFO);
		// The on flag is static, so it is switched off again at the end of the test.
		PerformancePoint.setOn(true);
		PerformancePoint point = new PerformancePoint();
		point.begin("send");
		point.end("send");
		// After begin and end, this point is the current one and holds one measurement.
		assertSame(point, PerformancePoint.getCurrentPerformancePoint());
		assertEquals(1, point.getSize());

		point.log(Level.INFO, new SimpleLogger(folder.getRoot().getPath(), "perf.log"));
		List<String> lines = Files.readAllLines(new File(folder.getRoot(), "perf.log").toPath());
		assertEquals(3, lines.size());
		// The middle line holds ";duration;send", for example "INF ;3;send".
		assertTrue(lines.get(1).matches(".* INF ;\\d+;send"));
		PerformancePoint.setOn(false);
		assertFalse(PerformancePoint.isOn());
	}
}
