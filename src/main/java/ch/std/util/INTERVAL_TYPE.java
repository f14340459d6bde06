/*
 * Names a schedule interval, daily or one weekday, by a lowercase name and a weekday index from 1
 * for Sunday to 7 for Saturday, matching Calendar.DAY_OF_WEEK.
 */
package ch.std.util;

enum INTERVAL_TYPE {
	DAILY("daily"),
	SUNDAY("sunday", 1),
	MONDAY("monday", 2),
	TUESDAY("tuesday", 3),
	WEDNESDAY("wednesday", 4),
	THURSDAY("thursday", 5),
	FRIDAY("friday", 6),
	SATURDAY("saturday", 7);
	private String value;
	private int index;

	private INTERVAL_TYPE(String value) {
		// DAILY gets index -1, so isWeekly is false for it and isWeekday matches no day.
		this(value, -1);
	}

	private INTERVAL_TYPE(String value, int index) {
		this.value = value;
		this.index = index;
	}

	/**
	 * @return true if the index is a weekday 1..7
	 */
	public boolean isWeekly() {
		return index >= 1 && index <= 7;
	}

	public String getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	public static INTERVAL_TYPE getIntervalType(String typeName) {
		for (INTERVAL_TYPE type : INTERVAL_TYPE.values()) {
			// The match is exact and case-sensitive, so "Sunday" finds no type and the method
			// returns null.
			if (type.getValue().equals(typeName)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @param weekday
	 * @return true if weekday index matches type
	 */
	public boolean isWeekday(int weekday) {
		return index == weekday;
	}

}
