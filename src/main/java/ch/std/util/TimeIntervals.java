package ch.std.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages a list of time intervals
 * 
 * @see ITimeInterval
 * @see TimeInterval
 */
public class TimeIntervals implements Iterable<ITimeInterval> {

	/**
	 * Order matters: getInterval returns the first interval that matches.
	 */
	private List<ITimeInterval> timeIntervalList = new ArrayList<ITimeInterval>();

	/**
	 * add a TimeInterval to a list of time interval
	 * 
	 * @param ti
	 */
	public void add(TimeInterval ti) {
		this.timeIntervalList.add(ti);
	}

	/**
	 * get the time interval that matches the current date
	 * 
	 * @return TimeInterval that includes the current date
	 */
	public ITimeInterval getInterval() {
		// The first interval matching now wins, else the first one with a clock, else null; each
		// matches call also refreshes that interval's dates.
		Date date = DateUtil.getCurrentTime();
		for (ITimeInterval ti : timeIntervalList) {
			if (ti.matches(date)) {
				return ti;
			}
		}
		// no matching interval found, try to find one with a clock
		for (ITimeInterval ti : timeIntervalList) {
			if (ti.hasClock()) {
				return ti;
			}
		}
		return null;
	}

	@Override
	public Iterator<ITimeInterval> iterator() {
		return new Itr();
	}

	/**
	 * Read-only iterator: remove is refused, so the list only grows through add.
	 */
	class Itr implements Iterator<ITimeInterval> {

		private Iterator<ITimeInterval> iterator = timeIntervalList.iterator();

		public Itr() {
		}

		@Override
		public boolean hasNext() {
			return this.iterator.hasNext();
		}

		@Override
		public ITimeInterval next() {
			return this.iterator.next();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("not supported");
		}

	}

}
