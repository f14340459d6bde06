/*
 * Formats a millisecond duration as seconds, minutes or hours text, ignoring its sign.
 */
package ch.std.util;

public class TimeUtil {

	public static Object formatTimeFromMillis(long ms) {
		long seconds = Math.abs(ms) / 1000;
		if (seconds < 60) {
			return seconds + "''";
		}
		// Minutes are used up to 60'59''; 3661000 ms gives 1h 1'1''.
		if (seconds < 60 + 60 * 60) {
			return (seconds / 60) + "'" + (seconds % 60) + "''";
		}
		return seconds / 3600 + "h " + (seconds % 3600) / 60 + "'" + (seconds % 60) + "''";
	}

}
