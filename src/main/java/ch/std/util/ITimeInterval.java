package ch.std.util;

import java.util.Date;

public interface ITimeInterval {
	abstract long getInterval();

	abstract String getText();
	/**
	 * @param dt the date to be tested
	 * @return boolean true if the date is matching the interval
	 */
	abstract boolean matches(Date dt);

	/**
	 * @param intervalDatetime
	 * @return true if input and this interval are overlapping in time
	 */
	public abstract boolean overlaps(ITimeInterval intervalDatetime);

	/** the start time of this interval
	 */
	public abstract Date getStart();

	/** the end time of this interval
	 */
	public abstract Date getEnd();

	/** the clock time of this interval, exceeding from 00:00:00 to 23:59:59, if an interval has a clock time then the start is generated referencing this clock time
	 * @return null if not given by some settings
	 */
	public abstract Date getClock();

	/**
	 * Callers can test this before using getClock, which returns null when no clock time is set.
	 */
	public abstract boolean hasClock();

}
