/*
 * Holds a match clock reading as whole minutes and seconds, parsed from text such as 45:02 or
 * built from numbers, and prints it back in that form.
 */
package ch.std.util;

/**
 * Sports usually show the time with minutes and seconds.
 * E.g. 45:02. Syntax: minutes:seconds.
 */
public class MatchTime {
	private int minutes;
	private int seconds;
	
	private String strMatchTime = null;
	
	public MatchTime(String strMatchTime) throws MatchTimeFormatException {
		// One or two minute digits and exactly two second digits: "5:07" and "45:02" pass, while
		// "105:00" and "45:2" throw.
		if(! strMatchTime.matches("\\d?\\d:\\d\\d")) {
			throw new MatchTimeFormatException("invalid format "+strMatchTime);
		}
		this.strMatchTime = strMatchTime;
		String[] timePair = strMatchTime.split(":");
		this.minutes = Integer.parseInt(timePair[0]);
		this.seconds = Integer.parseInt(timePair[1]);
	}

	public MatchTime(int minutes) {
		this(minutes, 0);
	}

	public MatchTime(int minutes, int seconds) {
		this.minutes = minutes; 
		this.seconds = seconds;
		this.strMatchTime = null;
	}
	
	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public String toString() {
		// Seconds are padded to two digits, so minutes 45 and seconds 2 print as 45:02.
		return String.format("%d:%02d", minutes,seconds);
	}
}
