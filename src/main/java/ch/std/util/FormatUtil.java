package ch.std.util;

import java.text.DecimalFormat;

/**
 * FormatUtil class provides a collection of some formatting methods doing usual formatting tasks.
 */
public class FormatUtil
{
	/** formats the given value to a string without decimals, e.g. 5600
	 *
	 * @param dValue
	 * @return String in the format "###"
	 */
	public static String formatDouble( double dValue )
	{
		// DecimalFormat rounds half-even without grouping, so 2.5 gives "2", 3.5 gives "4" and
		// 5600 gives "5600".
		DecimalFormat decimalFormatter = new DecimalFormat("###");
		return decimalFormatter.format( dValue );
	}
}
