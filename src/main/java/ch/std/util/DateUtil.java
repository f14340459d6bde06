package ch.std.util;

import ch.std.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * DateUtil class provides a collection of some helpful
 *            methods doing usual date made tasks.
 */
public class DateUtil
{
	/**
	 * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one, e.g. 2 (Monday) maps to index 1.
	 */
	private static String[] strWeekDays =
	{
		"Sunday",
		"Monday",
		"Tuesday",
		"Wednesday",
		"Thursday",
		"Friday",
		"Saturday"
	};
	// Date stuff
	private static final DateFormatterThreadSafe SDF = new DateFormatterThreadSafe("yyyy-MM-dd HH:mm:ss");
	/**
	 * These patterns are shared by every method below, so changing one changes all parsing and
	 * formatting that uses it.
	 */
	private static final DateFormatterThreadSafe SDFDATE = new DateFormatterThreadSafe("yyyy-MM-dd");
	private static final DateFormatterThreadSafe XMLSDF = new DateFormatterThreadSafe("yyyy-MM-dd'T'HH:mm:ss");

	private static final DateFormatterThreadSafe SDF2 = new DateFormatterThreadSafe("d.M.yyyy HH:mm:ss");
	/**
	 * hh is the 12-hour clock and M is the month number, e.g. a Monday at 13:05 in March prints as
	 * "Mon 3 01:05" in English.
	 */
	private static final DateFormatterThreadSafe SDF3 = new DateFormatterThreadSafe("E M hh:mm"); // localized
	private static final DateFormatterThreadSafe SDF4 = new DateFormatterThreadSafe("HH:mm:ss"); // localized
	private static final DateFormatterThreadSafe SDF5 = new DateFormatterThreadSafe("d. MMMM yyyy"); // localized

	/**
	 * Compares year, month and day of td with today in the default time zone; the time of day is
	 * ignored.
	 */
	public static boolean isSameDay(Date td){
		Date currentDate = Calendar.getInstance().getTime();

		int dayCurrentDate = currentDate.getDate();
		int monthCurrentDate = currentDate.getMonth();
		int yearCurrentDate = currentDate.getYear();

		int dayTD = td.getDate();
		int monthTD = td.getMonth();
		int yearTD = td.getYear();

		if(yearTD!=yearCurrentDate)
			return false;
		else if(monthTD!=monthCurrentDate)
			return false;
		else if(dayTD!=dayCurrentDate)
			return false;

		return true;
	}
	/**
	 * Both dates are read in the default time zone, so two instants can fall on different days in
	 * one zone and on the same day in another.
	 */
	public static boolean isSameDay(Date d1, Date d2){
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(d1);
		c2.setTime(d2);

		int days1 = c1.get(Calendar.DAY_OF_MONTH);
		int months1 = c1.get(Calendar.MONTH);
		int years1 = c1.get(Calendar.YEAR);

		int days2 = c2.get(Calendar.DAY_OF_MONTH);
		int months2 = c2.get(Calendar.MONTH);
		int years2 = c2.get(Calendar.YEAR);

		if(years1!=years2)
			return false;
		else if(months1!=months2)
			return false;
		else if(days1!=days2)
			return false;

		return true;
	}
	public static boolean isDateTimeBetween( Date dtDateToTest, Date dtDI, Date dtTA )
	{
		// Any null argument yields false; both bounds are inclusive.
		if( (dtDI == null) || (dtTA == null) || (dtDateToTest == null) ) return false;
		return( (dtDateToTest.compareTo(dtDI) >= 0) && (dtDateToTest.compareTo(dtTA) <= 0) );
	}
	public static boolean isDateTimeBetweenIgnoreMillis( Date dtDateToTest, Date dtDI, Date dtTA )
	{
		if( (dtDI == null) || (dtTA == null) || (dtDateToTest == null) ) return false;
		// Integer division cuts to whole seconds, e.g. 12:00:00.999 and 12:00:00.000 compare
		// equal, so a time up to 999 ms past dtTA still matches.
		long lDateToTest = dtDateToTest.getTime() / 1000; //we ignore milliseconds
		long lDI = dtDI.getTime() / 1000;//we ignore milliseconds
		long lTA = dtTA.getTime() / 1000;//we ignore milliseconds
		return( (lDateToTest >= lDI) && (lDateToTest <= lTA) );
	}
	public static long getCurrentTimestamp()
	{
		return getCurrentTime().getTime();
	}
	public static String getCurrentTimestampAsString()
	{
		return String.valueOf(getCurrentTime().getTime());
	}
	public static String getCurrentDateTimeAsString()
	{
		Date d = new Date();
		return SDF.format(d);
	}
	public static String getCurrentDateTimeAsStringXML(char cSeparator)
	{
		Date d = new Date();
		// Replacing ':' gives a string usable in file names, e.g. with '-' the time 01:53:45
		// becomes 01-53-45.
		return XMLSDF.format(d).replace(':', cSeparator );
	}
	public static String getCurrentDateAsString()
	{
		Date d = new Date();
		return SDFDATE.format(d);
	}
	public static String getDateTimeAsString(Date d)
	{
		return SDF.format(d);
	}
	public static String getDateTimeAsStringXML(Date d)
	{
		return XMLSDF.format(d);
	}
	public static String getDateTimeAsStringXML(Date d, char cSeparator)
	{
		String s = getDateTimeAsStringXML(d);
    	if( s ==  null ) return null;
		return s.replace(':', cSeparator );
	}
	public static String getDateAsString(Date d)
	{
		return SDFDATE.format(d);
	}
	public static String getDateTimeAsString(long date)
	{
		Date d = new Date( date );
		return SDF.format(d);
	}
	public static Date getDateFromTimestamp(long date)
	{
		return new Date(date);
	}
	/** parses a date time string like 2005-01-01 00:00:07
	 * @param date
	 * @return the parsed date
	 * @throws ParseException
	 */
	public static Date getDateFromString(String date) throws ParseException
	{
		return SDF.parse(date);
	}
	/** parses a date time string, falls back to the current date if it is null or not parseable
	 * @param date
	 * @return the parsed date
	 * @throws ParseException
	 */
	public static Date getStringAsDateTime(String date) throws ParseException
	{
		// Null and unparseable input both fall back to today at midnight; because every exception
		// is caught, the declared ParseException is never thrown from here.
		if (date == null)
        {
			return getCurrentDate();
        }
		Date dtRC;
		try
		{
			dtRC = SDF.parse(date);
		}
		catch( Exception ex )
		{
			Logger.logException(ex);
			dtRC = getCurrentDate();
		}
		return dtRC;
	}
	/**
	 * @param date
	 * @return true if the string is a parseable date time
	 */
	public static boolean isDateTimeString(String date)
	{
		// Any exception counts as "not a date time string".
		try{
			SDF.parse(date);
		}catch(Exception e){
			return false;
		}
		return true;
	}
	public static Date getStringAsDate(String date) throws ParseException
	{
		return SDFDATE.parse(date);
	}

	/** the XML-Date is represented from the format : 2007-12-06T16:18:43 v. 2006-12-05 11:42:43
	 * @param date - a Date in XML-Format
	 * @return JavaDate representing the same time, date
	 * @throws ParseException
	 */
	public static Date getXMLStringAsDateTime(String date) throws ParseException
	{
		return XMLSDF.parse(date);
	}
	/**
	 * @param timeUTC this time is UTC (GMT) formatted with yyyy-MM-dd'T'HH:mm:ss
	 * @return the local time converted from UTC
	 */
	public static String getLocalTimeFromUTC(String timeUTC) throws ParseException
	{
		// Do Parsing using UTC
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// Do output using the default
		TimeZone defaultTZ= TimeZone.getDefault();
		// A new formatter is made on each call because its time zone is switched between parse and
		// format; in a UTC+1 default zone T12:00:00 becomes T13:00:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateFormat.setTimeZone(utc);
		Date date = dateFormat.parse(timeUTC);
		dateFormat.setTimeZone(defaultTZ);
		return dateFormat.format(date);
	}
	/**
	 * @param countryCode the time zone id used for the output
	 * @param timeUTC this time is UTC (GMT) formatted with yyyy-MM-dd'T'HH:mm:ss
	 * @return the local time converted from UTC/GMT to the given time zone
	 */
	public static String getCountryTimeFromUTC(String countryCode, String timeUTC) throws ParseException
	{
		// Do Parsing using UTC
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// Do output using the given time zone
		TimeZone tz= TimeZone.getTimeZone(countryCode);
		// TimeZone.getTimeZone returns GMT for an unknown id, so the output then equals the input.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    dateFormat.setTimeZone(utc);
	    Date date = dateFormat.parse(timeUTC);
	    dateFormat.setTimeZone(tz);
	    return dateFormat.format(date);
	}
	/**
	 * @return the current time including date as java.util.Date
	 */
	public static Date getCurrentTime()
	{
		Calendar today = Calendar.getInstance();
    	return today.getTime();
	}
	/**
	 * @return the current midnight time yyyy-MM-dd 00:00:00.000 as java.util.Date
	 */
	public static Date getCurrentMidnightTime()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTime();
	}
	/**
	 * @return the current date including only date as java.util.Date
	 */
	public static Date getCurrentDate()
	{
		// Gives the same result as getCurrentMidnightTime: today at 00:00:00.000 in the default
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTime();
	}
	/**
	 * @return the current date including only date as java.util.Date
	 */
	public static Date getCurrentDateWithoutTime()
	{
		return getCurrentDate();
	}
	/** converts an XML date time string to the format yyyy-MM-dd HH:mm:ss
	 * @param source
	 * @return the converted string
	 * @throws ParseException
	 */
	public static String convertXMLStringDateToStringDate(String source) throws ParseException
	{
		Date d = getXMLStringAsDateTime(source);
		return SDF.format(d);
	}
	/** formats the input in the format d.M.yyyy HH:mm:ss
	 * @param source
	 * @return the formatted string
	 * @throws ParseException
	 */
	public static String formatStringDate(String source) throws ParseException
	{
        // Because parsing goes through getStringAsDateTime, null or bad input formats today's
        // midnight instead of failing.
        Date d = getStringAsDateTime(source);
        return SDF2.format(d);
	}
	/** formats the input in a human readable week day and time format
	 * @param source
	 * @return the formatted string
	 * @throws ParseException
	 */
	public static String formatWeekTime(String source) throws ParseException
	{
        // Because parsing goes through getStringAsDateTime, null or bad input formats today's
        // midnight instead of failing.
        Date d = getStringAsDateTime(source);
        return SDF3.format(d);
	}
	/** formats the input in a human readable format v. English: 19:22:33
	 * @param source
	 * @return the formatted string
	 * @throws ParseException
	 */
	public static String formatTimeHourMinutes(String source) throws ParseException
	{
        // Because parsing goes through getStringAsDateTime, null or bad input formats today's
        // midnight instead of failing.
        Date d = getStringAsDateTime(source);
        return formatTimeHourMinutes(d);
	}
    public static String formatTimeHourMinutes(Date d)
    {
        return SDF4.format(d);
    }
    public static String formatFullMonthDate(Date d)
    {
        return SDF5.format(d);
    }
    /** returns the next date to the input date
     * @return - the date one day after the input date
     */
	public static Date getNextDate(Date date)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		// Adding to DAY_OF_MONTH rolls into the next month and year, e.g. 31 January becomes 1
		// February. The wall-clock time is kept, so across a DST change the gap is 23 or 25 hours.
		tmpCal.add(Calendar.DAY_OF_MONTH, 1);
		return tmpCal.getTime();
	}
    /** returns the date before the input date
     * @return - the date one day before the input date
     */
	public static Date getPreviousDate(Date date)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.add(Calendar.DAY_OF_MONTH, -1);
		return tmpCal.getTime();
	}
	/**
	 * @param date start date to shift by given numbers of days
	 * @param days number of days to shift given date, also negative number possible to get back in time
	 * @return the date shifted by the given number of days
	 */
	public static Date shiftDateByDays(Date date, int days)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.add(Calendar.DAY_OF_MONTH, days);
		return tmpCal.getTime();
	}
	/**
	 * @param date start date to shift by given numbers of seconds
	 * @param seconds number of seconds to shift given date, also negative number possible to get back in time
	 * @return the date shifted by the given number of seconds
	 */
	public static Date shiftDateBySeconds(Date date, int seconds)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.add(Calendar.SECOND, seconds);
		return tmpCal.getTime();
	}
	/**
	 * @param date start date to shift by given numbers of minutes
	 * @param minutes number of minutes to shift given date, also negative number possible to get back in time
	 * @return the date shifted by the given number of minutes
	 */
	public static Date shiftDateByMinutes(Date date, int minutes)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		tmpCal.add(Calendar.MINUTE, minutes);
		return tmpCal.getTime();
	}
	/**
	 * @param date start date to shift by given numbers of hours
	 * @param hours number of hours to shift given date, also negative number possible to get back in time
	 * @return the date shifted by the given number of hours
	 */
	public static Date shiftDateByHours(Date date, int hours)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		// For add, HOUR shifts by whole hours just as HOUR_OF_DAY does.
		tmpCal.add(Calendar.HOUR, hours);
		return tmpCal.getTime();
	}
	/**
	 * @param date start date to shift by given numbers of milli-seconds
	 * @param millis number of milli-seconds to shift given date, also negative number possible to get back in time
	 * @return the date shifted by the given number of milli-seconds
	 */
	public static Date shiftDateByMillis(Date date, int millis)
	{
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(date);
		// An int limits the shift to about ±24.8 days (2^31 ms).
		tmpCal.add(Calendar.MILLISECOND, millis);
		return tmpCal.getTime();
	}
	/** calculates the duration from d1 to d2 or vice versa depending on which date lies earlier and returns the difference in milliseconds
	 * @param d1
	 * @param d2
	 * @return the duration in milliseconds
	 */
	public static long getDuration(Date d1, Date d2)
	{
		long l1, l2;
		// The result is never negative: the later time minus the earlier, e.g. 10:00:05 and
		// 10:00:00 give 5000 in either order, and equal dates give 0.
		if( d1.before(d2) )
		{
			l1 = d2.getTime();
			l2 = d1.getTime();
		}
		else
		{
			l1 = d1.getTime();
			l2 = d2.getTime();
		}
		return l1-l2;
	}
    /** returns the current year.
     * @return the current year string yyyy
     */
    public static String getCurrentYear()
    {
        Date d2 = getCurrentDate();
        // getYear counts from 1900, so a value of 125 gives "2025".
        int nYear = d2.getYear();
        return String.valueOf(nYear+1900);
    }   
    /** returns the day of week, 1=sunday, 7=saturday
     * 
     * @param day
     * @return the day of week
     */
    public static int getWeekDay( Date day )
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// Returns 1 for Sunday through 7 for Saturday, matching strWeekDays and the INTERVAL_TYPE
		// indexes.
		return cal.get(Calendar.DAY_OF_WEEK);
	}
    	/** <BR>
	 * @param weekday a date's weekday from 1='SUNDAY' to 7='SATURDAY'
	 * @return a string representing a weekday, "undefined" outside 1-7
	 */
	public static String getWeekDayAsString( int weekday )
	{
		String sRC = "undefined";
		if( (weekday>=1) && (weekday<=7) )
		{
			sRC = strWeekDays[weekday-1];
		}
		return sRC;
	} // getWeekDayAsString
}
