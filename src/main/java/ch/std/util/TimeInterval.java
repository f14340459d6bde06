package ch.std.util;

import ch.std.app.AppContext;
import ch.std.config.Mode;
import ch.std.logger.Logger;

import java.util.Date;

/**
 * This classes represents a time interval
 * 
 * @see TimeIntervals
 */
public class TimeInterval implements ITimeInterval {

	/** clock time at which monitor will be checked */
	private long clock = -1;

	/** check interval */
	private long interval = -1;

	/**
	 * Set from the raw interval string; null when it names no daily or weekly type, and then no
	 * clock date is ever computed.
	 */
	private INTERVAL_TYPE intervalType = null;

	/** date for currently active interval */
	private Date currentDate = null;
	/**
	 * Next occurrence of the clock time; only set for a daily or weekly type with a positive
	 * clock, so hasClock is false otherwise.
	 */
	private Date clockDate = null;

	/** start date for currently active interval */
	private Date startDate = null;
	/**
	 * End date for the currently active interval; for an overnight interval it lies on the day
	 * after startDate.
	 */
	private Date endDate = null;

	/**
	 * Milliseconds since midnight, -1 when missing or unparseable; start greater than end means
	 * the interval spans midnight.
	 */
	private long start = -1;
	private long end = -1;
	private String text = "";

	/**
	 * use one of the factories to construct a TimeInterval - constructor private
	 */
	private TimeInterval() {

	}

	/**
	 * constructor for a TimeInterval
	 * 
	 * @param start
	 *            start of time interval as String hh:mm[:ss]
	 * @param end
	 *            end of time inteval as String hh:mm[:ss]
	 * @param interval
	 *            duration
	 */
	public TimeInterval(String start, String end, String interval) {
		this(start, end, null, interval);
	}

	/**
	 * constructor for a TimeInterval
	 * 
	 * @param start
	 *            start of time interval as String hh:mm[:ss]
	 * @param end
	 *            end of time inteval as String hh:mm[:ss]
	 * @param clock
	 *            clock time when monitoring will occur
	 * @param interval
	 *            duration
	 */
	public TimeInterval(String start, String end, String clock, String interval) {
		this();
		// A null clock, as passed by the three-argument constructor, becomes -1 and so gives no
		// clock date.
		this.clock = stringTimeToTimestamp(clock);
		this.start = stringTimeToTimestamp(start);
		this.end = stringTimeToTimestamp(end);
		this.interval = getIntervalFromString(interval);
		this.intervalType = INTERVAL_TYPE.getIntervalType(interval);
		this.text = clock + " " + interval;
		computeDate();
	}

	/**
	 * Interval length in milliseconds: DAILY gives 86,400,000, a weekly type 604,800,000, anything
	 * else the string parsed as a long; -1 for null or non-numeric input.
	 */
	public static long getIntervalFromString(String interval) {
		long longInterval = -1;
		if (interval == null) {
			return longInterval;
		}
		INTERVAL_TYPE ivalType = INTERVAL_TYPE.getIntervalType(interval);
		if (ivalType == null) {// no intervaltype defined for string
			// set interval if it is given
			longInterval = stringIntervalToLong(interval);
		} else {// interval defined by daily or weekly interval
				// set interval for daily and weekly
			if (ivalType == INTERVAL_TYPE.DAILY) {
				longInterval = 24 * 60 * 60 * 1000L;
			} else if (ivalType.isWeekly()) {
				longInterval = 7 * 24 * 60 * 60 * 1000L;
			}
		}
		return longInterval;
	}

	@Override
	public boolean hasClock() {
		return this.clockDate != null;
	}

	@Override
	public Date getClock() {
		return this.clockDate;
	}

	@Override
	public Date getStart() {
		return this.startDate;
	}

	@Override
	public Date getEnd() {
		return this.endDate;
	}

	@Override
	public long getInterval() {
		return interval;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean matches(Date date) {
		// Dates are recomputed first so that a change of day is picked up; both ends count as
		// inside, and missing dates never match.
		this.computeDate();
		Mode mode = AppContext.getConfig().getMode();
		if (startDate != null && endDate != null) {
			if (startDate.before(date) && endDate.after(date)) {
				Logger.logInfo("[" + mode.getMode() + "] Monitor time interval does match (1), startDate = " + startDate + ", endDate = " + endDate + ", date = " + date);
				return true;
			} else if (startDate.equals(date)) {
				Logger.logInfo("[" + mode.getMode() + "] Monitor time interval does match (1), startDate = " + startDate + ", endDate = " + endDate + ", date = " + date);
				return true;
			} else if (endDate.equals(date)) {
				Logger.logInfo("[" + mode.getMode() + "] Monitor time interval does match (1), startDate = " + startDate + ", endDate = " + endDate + ", date = " + date);
				return true;
			}
			Logger.logInfo("[" + mode.getMode() + "] Monitor time interval does NOT match, startDate = " + startDate + ", endDate = " + endDate + ", date = " + date);
		}
		return false;
	}

	@Override
	public boolean overlaps(ITimeInterval i) {
		// Needs start and end dates on both intervals; touching ends count as overlapping.
		if (this.startDate.equals(i.getEnd()) || this.startDate.before(i.getEnd())) {
			if (this.endDate.before(i.getStart())) {
				return false;
			}
		} else if (this.endDate.equals(i.getStart()) || this.endDate.after(i.getStart())) {
			if (this.startDate.after(i.getEnd())) {
				return false;
			}
		}
		return true;
	}

	// timestamp as string has the format hh:mm[:ss]
	// will be converted in milliseconds
	private long stringTimeToTimestamp(String timestamp) {
		// timestamp is not given
		if (timestamp == null) {
			return -1;
		}
		// "08:30" splits into two parts and "08:30:15" into three; one part or more than three
		// give -1.
		String[] parts = timestamp.split(":");
		// format is not correct
		if (parts.length <= 1) {
			return -1;
		}
		String hourStr = parts[0];
		String minStr = parts[1];
		if (parts.length > 3) {
			return -1;
		}
		String secStr = parts.length == 3 ? parts[2] : "0";
		long hours = 0;
		long min = 0;
		int sec = 0;
		// some numbers have failed to be interpreted
		try {
			hours = Integer.parseInt(hourStr);
			min = Integer.parseInt(minStr);
			sec = Integer.parseInt(secStr);
		} catch (Exception ee) {
			ee.printStackTrace();
			return -1;
		}
		// Example: 08:30:15 gives (8*3600 + 30*60 + 15)*1000 = 30,615,000; the parts are not range
		// checked.
		return (hours * 60 * 60 + min * 60 + sec) * 1000;
	}

	private static long stringIntervalToLong(String interval) {
		long longInterval;
		try {
			longInterval = Long.parseLong(interval);
		} catch (NumberFormatException nfe) {
			longInterval = -1;
		}
		return longInterval;
	}

	/**
	 * Recomputes clockDate on every call, but startDate and endDate only when the day changed or
	 * the active interval has expired.
	 */
	private void computeDate() {
		long now = System.currentTimeMillis();
		// clock > 0 means a clock at exactly 00:00 counts as no clock.
		if (clock > 0 && intervalType == INTERVAL_TYPE.DAILY) {
			clockDate = new Date(DateUtil.getCurrentDateWithoutTime().getTime() + this.clock);
			long clockTime = clockDate.getTime();
			// daily, clock already passed -> advance clockDate to the next occurrence
			if (now >= clockTime && interval > 0) {
				// Bounded to ten steps; with the one-day interval DAILY yields, the first step
				// already lands on tomorrow.
				for (int d = 0; d < 10; d++) {
					clockTime += interval;
					if (now < clockTime) {
						clockDate = new Date(clockTime);
						break;
					}
				}
			}

		}
		if (clock > 0 && intervalType != null && intervalType.isWeekly()) {
			clockDate = new Date(DateUtil.getCurrentDateWithoutTime().getTime() + this.clock);
			// Walks at most seven days from today for the first matching weekday; if that is today
			// and the time has passed, it moves one week on.
			for (int i = 0; i < 7; i++) {
				if (intervalType.isWeekday(DateUtil.getWeekDay(clockDate))) {
					if (now >= clockDate.getTime()) {
						clockDate = DateUtil.shiftDateByDays(clockDate, 7);
					}
					break;
				}
				clockDate = DateUtil.getNextDate(clockDate);
			}
		}
		if (currentDate == null) {
			currentDate = DateUtil.getCurrentDateWithoutTime();
		} else {
			Date today = DateUtil.getCurrentDateWithoutTime();
			// Both dates are midnight of their day, so differing strings mean the day has changed.
			if (!today.toString().equals(currentDate.toString())) {
				currentDate = today;
				// date has changed, reset endDate and enforce recomputing of dates
				startDate = null;
				endDate = null;
			} else if (this.start > this.end) {
				// endDate was set by an earlier call, since currentDate is only non-null after
				// one.
				if (now <= this.endDate.getTime()) {
					// day has not changed and the overnight interval is still active
					return;
				}
				// day has not changed but interval is overnight and last interval has expired
				startDate = null;
				endDate = null;
			}
		}
		if (startDate != null && endDate != null) {
			if (this.start < this.end) { // usual simple case, does not span over midnight
				// we are still in an interval and nothing has changed
				return;
			} else if (this.start > this.end) { // interval spans over midnight
				if (now <= this.endDate.getTime()) {
					// we are still somewhere in an intraday interval of an overnight interval
					return;
				}
			}
		}
		// now compute new interval endpoints
		if (this.start <= this.end) { // daily, start and end are fromtimeto
			// Equal start and end also land here, giving a zero-length interval on the current
			// day.
			this.startDate = new Date(currentDate.getTime() + this.start);
			this.endDate = new Date(currentDate.getTime() + this.end);
		} else { // start-time is bigger than end-time -> interval spans over 00:00
			this.startDate = new Date(currentDate.getTime() + this.start);
			// Example: 22:00 to 05:00 on day D gives D 22:00 to D+1 05:00.
			this.endDate = new Date(currentDate.getTime() + this.end + 1000 * 60 * 60 * 24); // + 1 day + end
			if (now < this.startDate.getTime()) {
				// e.g. interval is ]22:00 to 05:00]
				// if now is at 00:01 , this is before 22:00 -> shift back 1 day to obtain active interval
				Date shiftedStartDate = new Date(currentDate.getTime() + this.start - (1000 * 60 * 60 * 24));
				Date shiftedEndDate = new Date(currentDate.getTime() + this.end);
				// Before D 22:00 but not past D 05:00, the active interval is the one that began
				// the previous evening; later, the upcoming one is kept.
				if (now <= shiftedEndDate.getTime()) { // implies now > shiftedStartDate.getTime()
					this.startDate = shiftedStartDate;
					this.endDate = shiftedEndDate;
				}
			}
		}
	}

	@Override
	public String toString() {
		return "TimeInterval [interval=" + interval + ", startDate=" + startDate + ", endDate=" + endDate + "]";
	}

}
