package ch.std.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One SimpleDateFormat per thread for the given pattern, so a single instance can be shared
 * between threads.
 */
public class DateFormatterThreadSafe {

	private final ThreadLocal<SimpleDateFormat> formatter;

	public DateFormatterThreadSafe(final String pattern) {
		formatter = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern));
	}

	public String format(Date date) {
		return formatter.get().format(date);
	}

	public Date parse(String source) throws ParseException {
		return formatter.get().parse(source);
	}
}
