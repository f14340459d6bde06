/*
 * Represents a match score as home and external goals, built from two numbers or parsed from text
 * such as 2:1. From these it derives outcome tips, an ordering and handicap sums. Equality and
 * hashing use only the two goal counts, while toString returns the text the score came from.
 */
package ch.std.util;

public class Result implements Comparable<Result> {
	/**
	 * Kept as given, so "02:1" prints as 02:1 yet equals a score built from 2 and 1.
	 */
	private final String resultAsString;

	private int home = 0;
	private int external = 0;

	private int goals = 0;

	public Result(int goalHome, int goalExternal) {
		this.home = goalHome;
		this.external = goalExternal;
		this.goals = this.home + this.external;

		this.resultAsString = String.valueOf(goalHome) + ":" + String.valueOf(goalExternal);
	}

	public Result(String result) throws ResultFormatException {
		this.resultAsString = result;
		// A non-numeric side such as "a:1" throws NumberFormatException from parseInt, unchecked
		// and not wrapped.
		this.splitResult();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + external;
		result = prime * result + home;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Result other = (Result) obj;
		if (external != other.external)
			return false;
		if (home != other.home)
			return false;
		return true;
	}

	@Override
	public int compareTo(Result other) {
		// Orders by total goals, then home goals, then external goals: 1:0 < 0:2 < 1:1 < 2:0, and
		// 0 exactly when equals holds.
		if (this.home == other.home && this.external == other.external) {
			return 0;
		}
		
		if(this.goals != other.goals) {
			return this.goals - other.goals;
		}
		
		if(this.home != other.home) {
			return this.home - other.home;
		}
		
		return this.external - other.external;
	}

	public boolean isVisible() {
		// True only inside a grid of home up to 3 with at most 3 external, home 4 with at most 2,
		// or home 5 with at most 1; 4:3 and 6:0 give false, 5:1 gives true.
		if (home <= 3 && external > 3) {
			return false;
		}
		if (home == 4 && external > 2) {
			return false;
		}
		if (home == 5 && external > 1) {
			return false;
		}
		if (home > 5) {
			return false;
		}
		return true;
	}

	public int getHome() {
		return this.home;
	}

	public int getExternal() {
		return this.external;
	}

	public int getGoals() {
		return this.goals;
	}

	public String getTip1X2() {
		if (isHomeWinner()) {
			return "1";
		}
		if (isDraw()) {
			return "X";
		}
		if (isExternalWinner()) {
			return "2";
		}
		return "";
	}

	public String getTip123() {
		if (isHomeWinner()) {
			return "1";
		}
		if (isDraw()) {
			// Same outcomes as getTip1X2, but a draw is 2 here and an external win is 3.
			return "2";
		}
		if (isExternalWinner()) {
			return "3";
		}
		return "";
	}

	public boolean isHomeWinner() {
		return this.home > this.external;
	}

	public boolean isHomeWinner(Result additionalResult) {
		// The given score is added to each side before comparing, e.g. 1:2 with 1:0 becomes 2:2.
		return this.home + additionalResult.home > this.external + additionalResult.external;
	}

	public boolean isExternalWinner() {
		return this.home < this.external;
	}

	public boolean isExternalWinner(Result additionalResult) {
		return this.home + additionalResult.home < this.external + additionalResult.external;
	}

	public boolean isDraw() {
		return this.home == this.external;
	}

	public boolean isDraw(Result additionalResult) {
		return this.home + additionalResult.home == this.external + additionalResult.external;
	}

	public Result getHandicapResult(Result additionalResult) throws ResultFormatException {
		// The summed score is built as text and reparsed, so 1:2 plus 1:0 yields a Result printing
		// 2:2.
		return new Result(String.valueOf(this.home + additionalResult.home) + ":" + String.valueOf(this.external + additionalResult.external));
	}

	public String toString() {
		return this.resultAsString;
	}

	public static Result commentResult(final String result) {
		if (result == null) {
			return null;
		}
		// Any text that does not parse gives null rather than an exception; surrounding blanks are
		// trimmed, and text with further words, such as "2:1 n.V.", gives null.
		String resultStr = result.trim();
		// short format
		try {
			return new Result(resultStr);
		} catch (Exception e) {
		}
		// long format
		String[] resultArray = null;
		try {
			resultArray = resultStr.split(" ");
			// - check format
			if (resultArray.length != 1) {
				return null;
			}
			return new Result(resultArray[0]);
		} catch (Exception e) {
		}
		return null;
	}

	private void splitResult() throws ResultFormatException {
		if (this.resultAsString == null) {
			throw new ResultFormatException("invalid result format (null)");
		}
		String[] resultSplit = this.resultAsString.split(":");
		// Exactly one colon pair is required: "2:1:0" fails, "2:" fails too because split drops
		// the trailing empty part, and ":1" passes but fails in parseInt.
		if (resultSplit.length != 2) {
			throw new ResultFormatException("invalid result format for " + this.resultAsString);
		}
		this.home = Integer.parseInt(resultSplit[0]);
		this.external = Integer.parseInt(resultSplit[1]);
		this.goals = this.home + this.external;
	}

	public static class ResultFormatException extends Exception {

		public ResultFormatException(String msg) {
			super(msg);
		}
	}
}
