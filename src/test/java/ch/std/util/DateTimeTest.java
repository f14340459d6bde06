/*
 * Checks DateUtil formatting and parsing, also from a pool of threads, then the TimeUtil and
 * MatchTime time texts and TimeInterval matching against the current time.
 */
package ch.std.util;

import ch.std.app.AppContext;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DateTimeTest {

	@Test
	public void datesAreFormattedAndParsedBackAlsoFromManyThreads() throws Exception {
		Date date = DateUtil.getStringAsDateTime("2026-12-17 08:15:30");
		assertEquals("2026-12-17 08:15:30", DateUtil.getDateTimeAsString(date));
		assertEquals("2026-12-17", DateUtil.getDateAsString(date));
		assertEquals("08:15:30", DateUtil.formatTimeHourMinutes(date));
		assertTrue(DateUtil.formatFullMonthDate(date).matches("17\\. \\S+ 2026"));
		// getNextDate adds one day and keeps the time.
		assertEquals("2026-12-18 08:15:30", DateUtil.getDateTimeAsString(DateUtil.getNextDate(date)));
		assertFalse(DateUtil.isDateTimeString("17.12.2026"));

		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			// i % 12 + 1 gives months 1 to 12 and i % 28 + 1 gives days 1 to 28, which are valid
			// in every month; for example, i = 30 gives 2026-07-03 10:30:00.
			String text = String.format("2026-%02d-%02d 10:%02d:00", i % 12 + 1, i % 28 + 1, i % 60);
			// Each task parses its own text and formats it back, so a mix-up between threads shows
			// as false.
			results.add(pool.submit(() -> text.equals(DateUtil.getDateTimeAsString(DateUtil.getStringAsDateTime(text)))));
		}
		for (Future<Boolean> result : results) assertTrue(result.get());
		pool.shutdown();
	}

	@Test
	public void timesAndMatchTimes() throws Exception {
		// 3725000 ms is 3600000 + 120000 + 5000, which is 1 h, 2 min and 5 s.
		assertEquals("1h 2'5''", TimeUtil.formatTimeFromMillis(3725000));
		// The negative -3630000 is shown as 60 minutes and 30 seconds, with the minutes not
		// carried into hours.
		assertEquals("60'30''", TimeUtil.formatTimeFromMillis(-3630000));
		MatchTime matchTime = new MatchTime("45:02");
		assertEquals(45, matchTime.getMinutes());
		assertEquals("5:07", new MatchTime(5, 7).toString());
		try {
			new MatchTime("120:00");
			fail("three minute digits are refused");
		} catch (MatchTimeFormatException expected) {
		}
	}

	@Test
	public void timeIntervalsMatchTheCurrentTime() {
		AppContext.setContext(new AppContext());
		AppContext.initArgs(new String[0]);
		// Spans nearly the whole day with an interval text of 60000 ms, so it matches the current
		// time.
		TimeInterval allDay = new TimeInterval("00:00", "23:59:59", "60000");
		// The fourth argument "daily" gives the clock that hasClock reports. Its window is only
		// the first second of the day, so getInterval picks allDay even though daily was added
		// first.
		TimeInterval daily = new TimeInterval("00:00", "00:00:01", "06:00", "daily");
		TimeIntervals intervals = new TimeIntervals();
		intervals.add(daily);
		intervals.add(allDay);

		assertTrue(allDay.matches(new Date()));
		assertEquals(60000, allDay.getInterval());
		// "daily" stands for 24 * 60 * 60 * 1000 = 86400000 ms.
		assertEquals(24 * 60 * 60 * 1000L, TimeInterval.getIntervalFromString("daily"));
		assertTrue(daily.hasClock());
		assertTrue(daily.getClock().after(new Date()));
		assertEquals(allDay, intervals.getInterval());
	}
}
