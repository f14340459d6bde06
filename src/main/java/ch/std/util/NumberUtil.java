/*
 * Small numeric helpers: decimal-comma conversion, amount formatting, BigDecimal rounding and
 * counting digits after a dot.
 */
package ch.std.util;

import java.math.BigDecimal;

public class NumberUtil {

	public static String formatDoubleString(String doubleStr) {
		if (doubleStr == null) {
			return null;
		}
		return doubleStr.replace(",", ".");
	}

	public static String formatAmount(double amount) {
		// Whole values print without decimals, others with two: 12.0 gives "12", 12.5 gives
		// "12.50".
		if (Math.round(amount) != amount) {
			return String.format("%.2f", amount);
		}
		return String.format("%.0f", amount);
	}

	/**
	 * Rounds the number as it is written, so 1.005 to two digits gives 1.01.
	 */
	public static double round(double number, int digits) {
		return BigDecimal.valueOf(number).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double round(double number, int digits, int roundMode) {
		return BigDecimal.valueOf(number).setScale(digits, roundMode).doubleValue();
	}
	
	public static int getScale(String strNumber) {
		// Counts characters after the first dot: "1.25" gives 2, and "12" gives 0 because the tail
		// is then empty.
		String afterStr = StringUtil.getStringTail(strNumber, ".");
		if(afterStr != null) {
			return afterStr.length();
		}
		return 0;
	}
}
