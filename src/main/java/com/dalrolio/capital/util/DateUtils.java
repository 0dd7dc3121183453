/*
 * Static helpers that parse, format and compare dates, convert 100-nanosecond ticks to Java time,
 * and build times of day on the current date. Most "now" values come from getTime(), which asks
 * the replaceable DateProvider, so swapping it through setDateProvider moves every method built on
 * getTime. Other methods read the system clock, Joda's default clock or MarketTimeManager's market
 * time directly. The five shared static formatters get the GlobalProperties time zone in the
 * static block, while formatters created inside methods use the JVM default zone unless a zone is
 * passed. The stringToDate variants wrap parse failures in RuntimeException, while the time-string
 * helpers return -1 or null instead.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.dates.CalendarCalculations;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {
	private static Logger log = Logger.getLogger(DateUtils.class);

	/**
	 * These five formatters are shared by all callers, and each format* method near the end of the
	 * class uses one of them.
	 */
	public static SimpleDateFormat hourTimeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat millisTimeFormat = new SimpleDateFormat("mm:ss.SSS");
	public static SimpleDateFormat fullTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	public static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Source of the current time for getTime(); starts as DefaultDateProvider and is replaced
	 * through setDateProvider.
	 */
	private static DateProvider dateProvider;
	/**
	 * Ticks are 100-nanosecond units counted from 01/01/0001, while java millis count from 01/01/1970.
	 * TICKS_AT_EPOCH is the tick count at 01/01/1970.
	 */
	public static final long TICKS_AT_EPOCH = 621355968000000000L;
	/**
	 * A tick is 100 ns, so one millisecond holds 10,000 ticks and one second 10,000,000.
	 */
	public static final long TICKS_PER_MILLISECOND = 10000L;
	public static final long TICKS_PER_SECOND = TICKS_PER_MILLISECOND * 1000L;
	
	static {
		// Only the shared formatters take the configured zone; formatters made inside the methods
		// below use the JVM default zone.
		TimeZone timeZone = GlobalProperties.getInstance().getTimeZone().toTimeZone();
		hourTimeFormat.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		millisTimeFormat.setTimeZone(timeZone);
		fullTimeFormat.setTimeZone(timeZone);
		fullDateFormat.setTimeZone(timeZone);
        
		dateProvider = new DefaultDateProvider();
	}

	// dateFormat must be yyyy-MM-dd HH:mm:ss
	public static int calcDayDiffFromToday(String expirationDate) {
		// A null pattern makes the overload below fall back to the one-argument stringToDate.
		return calcDayDiffFromToday(expirationDate, null);
	}

	/**
	 * A null pattern means yyyy-MM-dd HH:mm:ss. The millisecond gap is divided by a whole day and
	 * truncated toward zero, so 36 hours ahead gives 1 and 36 hours behind gives -1. A parse
	 * failure propagates as RuntimeException.
	 */
	public static int calcDayDiffFromToday(String expirationDate, String dateFormat) {
		Date date;
		if (dateFormat != null) {
			date = stringToDate(dateFormat, expirationDate);
		} else {
			date = stringToDate(expirationDate);
		}
		
		Date today = getTime();
		return (int) ((date.getTime() - today.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Parses with a new formatter per call in the JVM default zone, not the configured zone; a
	 * ParseException is rethrown wrapped in RuntimeException.
	 */
	public static Date stringToDate(String stringDate) {

		try {
			String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			return sdf.parse(stringDate);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Same as the two-argument form, but the string is read in tz instead of the default zone.
	 */
	public static Date stringToDate(String pattern, String stringDate, TimeZone tz) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setTimeZone(tz);
			return sdf.parse(stringDate);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public static Date stringToDate(String pattern, String stringDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.parse(stringDate);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * SimpleDateFormat.parse(String) throws rather than returning null on failure, so this is true
	 * whenever parsing succeeds and false on any exception, a bad pattern included. Parsing is
	 * lenient by default, so out-of-range fields such as month 13 can still pass.
	 */
	public static boolean validate(String pattern, String stringDate) {
		try {
			Date date = stringToDate(pattern, stringDate);
			return date != null;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Joda parse in the default zone; unlike stringToDate, a mismatch throws Joda's
	 * IllegalArgumentException unwrapped.
	 */
	public static DateTime newStringToDate(String pattern, String stringDate) {
		DateTimeFormatter timeFormatter = DateTimeFormat.forPattern(pattern);
		return timeFormatter.parseDateTime(stringDate);
	}

	/**
	 * DateMidnight drops the time of day in the default zone, so any parsed time yields that day's
	 * midnight.
	 */
	public static DateMidnight stringToDateMidnight(String pattern, String stringDate) {
		// The string is parsed with the given pattern.
		return new DateMidnight(stringToDate(pattern, stringDate));
	}

	/**
	 * The float day count is cast to int, which truncates toward zero.
	 */
	public static int calcDayDiffFromToday(Date targetDate) {
		return (int) calcDayDiffBetweenDates(getTime().getTime(), targetDate.getTime());
	}
	
	/**
	 * Without business days this is elapsed milliseconds over 86,400,000, so 12 hours gives 0.5;
	 * with useBusinessDays the count comes from CalendarCalculations.diff instead.
	 */
	public static float calcDayDiffBetweenDates(long srcDate, long targetDate) {
		if (!GlobalProperties.getInstance().useBusinessDays()) {
			return (targetDate - srcDate) / 8.64E07F;
		}
		return CalendarCalculations.diff(new Date(srcDate), new Date(targetDate));
	}

	public static double calcDayDiffFromTodayD(Date experationDate) {
		double diff = 0.0;
		Date today = getTime();
		// The division is done in double arithmetic, so the fraction is kept: 1.5 days yields
		// 1.5.
		diff = (experationDate.getTime() - today.getTime())
				/ 86400000D;
		return diff;
	}

	/**
	 * Returns milliseconds elapsed since from, positive when from is in the past; it reads the
	 * system clock, not the DateProvider.
	 */
	public static long calcDayDiffFromNowInMili(long from) {
		long diff = 0;
		diff = System.currentTimeMillis() - from;
		return diff;
	}
	
	/**
	 * delta shifts now before subtracting, so delta 1000 with from equal to now gives 1000.
	 */
	public static long calcDayDiffFromNowInMili(long delta, long from) {
		long diff = 0;
		diff = System.currentTimeMillis() + delta - from;
		return diff;
	}

    public static String getFullTime()
    {
        // Formats the market clock, not getTime(), with the shared HH:mm:ss.SSS formatter.
        return formatFullTime(MarketTimeManager.instance.getMarketTime());
    }

	/**
	 * Instance method; Calendar months are zero-based, so a March date gives 2.
	 */
	public int getMonth(String expirationDate) {
		Date date = stringToDate(expirationDate);
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(java.util.Calendar.MONTH);
	}

	/**
	 * Looks up Calendar's own constants by name prefix, so "JAN" matches JANUARY and gives 0.
	 * Every field whose name starts with month is read and the last one wins, and
	 * getDeclaredFields has no fixed order, so a short prefix can hit non-month constants. No
	 * match leaves -1; values outside 0–11 are logged but still returned.
	 */
	public static int getMonthToInt(String month) {
		int monthNum = -1;
		Field[] fields = Calendar.class.getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().startsWith(month)) {
				try {
					monthNum = field.getInt(null);
				} catch (IllegalAccessException e) {
					log.error(e);
				}

			}
		}
		if (monthNum < 0 || monthNum > 11) {
			log.error("can't convert string :" + month + " to month number");
		}
		return monthNum;
	}

	/**
	 * Reads through getTime(), in the default calendar zone.
	 */
	public static int getDay() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public static int getDay(Date date) {
		java.util.Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getSecond() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.SECOND);
	}

	public static int getMinute() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.MINUTE);
	}

	public static int getHour() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.HOUR_OF_DAY);
	}

	public static int getYear() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.YEAR);
	}

	public static int getMonth() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(getTime());
		return calendar.get(java.util.Calendar.MONTH);
	}

	/**
	 * Fixed dd/MM/yyyy in the JVM default zone, unlike the yyyy-MM-dd used elsewhere in this
	 * class.
	 */
	public static String dateToString(Date theDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		return dateFormat.format(theDate);
	}

	public static String dateToString(Date theDate, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(theDate);
	}

	public static String dateToString(Date theDate, String format, Locale locale) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
		return dateFormat.format(theDate);
	}

	/**
	 * Passes a fresh formatter, so the zone change made below touches nothing shared.
	 */
	public static String dateToString(Date theDate, String format, TimeZone timeZone) {
		return dateToString(theDate, new SimpleDateFormat(format), timeZone);
	}

	public static String dateToString(Date theDate, SimpleDateFormat format) {
		return format.format(theDate);
	}
	
	public static String dateToString(Date theDate, SimpleDateFormat format, DateTimeZone timeZone) {
		return dateToString(theDate, format, timeZone.toTimeZone());
		
	}
	/**
	 * Sets the zone on the caller's formatter, so it stays in timeZone after the call.
	 */
	public static String dateToString(Date theDate, SimpleDateFormat format, TimeZone timeZone) {
		format.setTimeZone(timeZone);
		return format.format(theDate);
	}

	public static Long getTimeDateAsLong() {
		Date date = getTime();
		return date.getTime();
	}

	/**
	 * Adds daysToExpiration calendar days to getTime(), carrying into month and year, and formats
	 * as yyyy-MM-dd HH:mm:ss; a negative count gives a past date.
	 */
	public static String getExpirationDate(int daysToExpiration) {
		String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
		java.util.Calendar cal = Calendar.getInstance();
		cal.setTime(getTime());
		Calendar dateInPast = GregorianCalendar.getInstance();
		dateInPast.setTime(cal.getTime());
		dateInPast.add(Calendar.DAY_OF_MONTH, daysToExpiration);

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(dateInPast.getTime());
	}

	/**
	 * Adds days, carrying into month and year. If setTime fails, the error goes to
	 * PlatformEnvironment and, should that return, the calendar still holds the time it was
	 * created with, so days are added to now.
	 */
	public static Date incDayToDate(Date date, int days) {

		Calendar c = java.util.Calendar.getInstance();
		try {
			c.setTime(date);
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(
					new PlatformException("Error while trying to ParseDate "
							+ e.getMessage(), e));
		}
		c.add(java.util.Calendar.DATE, days);
		return c.getTime();
	}

	public static String getTimeDate(Date date) {
		String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(date.getTime());
	}

	public static String getTimeDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date.getTime());
	}

	/**
	 * Locks the formatter so callers sharing one instance, such as the static formatters here, do
	 * not format through it at the same moment.
	 */
	public static String getTimeDate(Date date, SimpleDateFormat sdf) {
		synchronized (sdf) {
			return sdf.format(date.getTime());
		}
	}

	/**
	 * Mutates the given Date in place; milliseconds are left as they were, and an hour of 24 rolls
	 * into the next day because Calendar is lenient.
	 */
	public static void changeHour(Date date, int hour, int minut, int second) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
		cal.set(java.util.Calendar.MINUTE, minut);
		cal.set(java.util.Calendar.SECOND, second);
		date.setTime(cal.getTime().getTime());
	}

	public static int getMonth(Date date) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(java.util.Calendar.MONTH);
	}

	/**
	 * Expects "HH:mm"; only the first two colon parts are used and fewer than two throws. The date
	 * comes from getTime(), but cal starts from the real clock, so seconds and milliseconds are
	 * the current ones: "09:30" gives today at 09:30 with the clock's seconds.
	 */
	public static String stringToDateTime(String stringTime) {
		String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		String[] fields = stringTime.split(":");
		java.util.Calendar cal = Calendar.getInstance();
		cal.set(getYear(), getMonth(), getDay(),
				Integer.parseInt(fields[0]),
				Integer.parseInt(fields[1]));
		return sdf.format(cal.getTime());
	}

	public static String getTimeDate() {
		return getTimeDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String getSimpleTime()
	{
		// Compact HHmmss, so 09:05:03 gives 090503.
		return getTimeDate("HHmmss");
	}
	
	/**
	 * The parameter is the pattern; the current time comes from getTime().
	 */
	public static String getTimeDate(String DATE_FORMAT_NOW) {
		java.util.Calendar cal = Calendar.getInstance();
		cal.setTime(getTime());
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());
	}
	
	public static String getTimeDate(long millis, String DATE_FORMAT_NOW) {
		return getTimeDate(millis, new SimpleDateFormat(DATE_FORMAT_NOW));
	}
	
	/**
	 * The Calendar only wraps millis here; the output follows sdf's zone.
	 */
	public static String getTimeDate(long millis, SimpleDateFormat sdf) {
		java.util.Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Rolls each field back by its current value, and roll never carries, so 14:25:07 becomes
	 * 00:00:00 on the same day; milliseconds are not reset. getHour, getMinute and getSecond each
	 * read getTime() again.
	 */
	public static Date getDate() {
		java.util.Calendar cal = Calendar.getInstance();
		Date date = getTime();
		cal.setTime(date);
		cal.roll(Calendar.HOUR_OF_DAY, -getHour());
		cal.roll(Calendar.MINUTE, -getMinute());
		cal.roll(Calendar.SECOND, -getSecond());
		return cal.getTime();
	}

	/**
	 * h, m and s are offsets from the current time, not a time of day; getEladTimeDateToday sets
	 * an absolute time instead.
	 */
	public static Date getTimeDateToday(int h, int m, int s) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(getTime());
		// add counts forward from the current time, each field carrying into the larger ones, so
		// 11:30 plus an hour is 12:30 and 23:30 plus an hour is 00:30 the next day.
		cal.add(java.util.Calendar.HOUR_OF_DAY, h);
		cal.add(java.util.Calendar.MINUTE, m);
		cal.add(java.util.Calendar.SECOND, s);
		return cal.getTime();
	}
	
	public static Timestamp getTimeDateTimeStamp(int h, int m, int s) {
		return new Timestamp(getTimeDateToday(h, m, s).getTime());
	}

	public static String getTimeDateIn(int h, int m, int s, String DATE_FORMAT_NOW) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(getTimeDateToday(h, m, s).getTime());
	}

	/**
	 * Zero-pads each field to two digits in the default zone, so 9:05:03 gives "09:05:03".
	 */
	public static String getTimeDate(long date) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new Date(date));
		int h = c.get(java.util.Calendar.HOUR_OF_DAY);
		int m = c.get(java.util.Calendar.MINUTE);
		int s = c.get(java.util.Calendar.SECOND);

		return ((h < 10) ? "0" : "") + h + ":" + ((m < 10) ? "0" : "") + m + ":" + ((s < 10) ? "0" : "") + s;
	}
	
	/**
	 * Clock abstraction behind getTime(); installing another through setDateProvider changes every
	 * method that reads getTime().
	 */
	static public interface DateProvider {
		Date getTime();
	}
	
	static public class DefaultDateProvider implements DateProvider {

		@Override
		public Date getTime() {
			// Reads the system clock.
			return Calendar.getInstance().getTime();
		}
	}
	
	
	static public Date getTime() {
		return dateProvider.getTime();
	}
	
	static public void setDateProvider(DateProvider dateProvider) {
		DateUtils.dateProvider = dateProvider;
	}
	
	
	/**
	 * Reads the system clock directly, not getTime(). Joda numbers Monday 1 through Sunday 7, so
	 * only on Sunday does this return 3; every other day gives 1.
	 */
	static public Integer getDayDiffFromLastTradingDay() {
		DateMidnight date = new DateMidnight();
		if (date.getDayOfWeek() != 7) { // 7 is Sunday in Joda
			return 1;
		}
		return 3;
	}

	/**
	 * Anchors the time at the market date's midnight in the JVM default zone.
	 */
	public static long getTime(String timeStr) {
		return getTime(timeStr, DateTimeZone.getDefault());
	}
	
	public static long getTime(String timeStr, DateTimeZone timeZone) {
		return getTime(new DateMidnight(MarketTimeManager.instance.getMarketTime(), timeZone), timeStr);
	}
	
	/**
	 * Splits on ':' or '.', counts missing parts as zero and adds them to dateMidnight:
	 * "09:30:15.250" gives 09:30:15.250 and "9" gives 09:00. The last part is read as a plain
	 * integer, so "10:00:00.5" adds 5 ms, not 500. A null string or any parse error gives -1.
	 */
	public static long getTime(DateMidnight dateMidnight, String timeStr) {
		if (timeStr != null) {
			try {
				DateTime today = new DateTime(dateMidnight);
				String[] split = timeStr.trim().split("[:.]");
				int hours = split.length > 0 ? Integer.parseInt(split[0]) : 0;
				int minutes = split.length > 1 ? Integer.parseInt(split[1]) : 0;
				int seconds = split.length > 2 ? Integer.parseInt(split[2]) : 0;
				int milliSec = split.length > 3 ? Integer.parseInt(split[3]) : 0;
		
				return today.plusHours(hours).plusMinutes(minutes).plusSeconds(seconds).plusMillis(milliSec).getMillis();
			} catch (Exception e) {
				// Fall through
			}
		}
		return -1;
	}

	public static DateTime stringToTime(String timeString){
		// A result of -1 from getTime becomes null.
		long time = getTime(timeString);
		if(time!= -1L)
			return new DateTime(time);
		else return null;
	}


    public static String getYesterdayDate(){
    	return getYesterdayDate("yyyy-MM-dd HH:mm:ss");
	}
    
    /**
     * Uses Joda's system clock and default zone, not getTime().
     */
    public static String getYesterdayDate(String DATE_FORMAT_NOW){
    	DateTime dateTime= new DateTime();
      	DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT_NOW);
     	return fmt.print(dateTime.minusDays(1));
    }

    public static String todayDate() {
        return todayDate("yyyy-MM-dd");
    }

	public static String getTodayDate(String s)
	{
		return todayDate(s);
	}
    public static String todayDate(String DATE_FORMAT_NOW){
    	DateTime dateTime= new DateTime();
      	DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_FORMAT_NOW);
     	return fmt.print(dateTime);
    }

    /**
     * Sets an absolute time of day on getTime()'s date with milliseconds zeroed: 9, 30, 0 gives
     * 09:30:00.000 today.
     */
    public static Date getEladTimeDateToday(int h, int m, int s) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(getTime());
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, s);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date timeStrToTargetDate(String timeStr, Date targetDate) {
    	return timeStrToTargetDate(timeStr, targetDate, DateTimeZone.getDefault());
    }
    
    /**
     * The date fields come from targetDate in the default zone. timeStr is parsed in tz as a time
     * on 1970-01-01, and the calendar reads that instant in the default zone, so when tz differs
     * the carried time of day is shifted by the two zones' offset on that day. Any failure returns
     * null.
     */
    public static Date timeStrToTargetDate(String timeStr, Date targetDate, DateTimeZone tz) {
        try {
            Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(targetDate);
            int y = cal.get(Calendar.YEAR);
            int m = cal.get(Calendar.MONTH);
            int d = cal.get(Calendar.DAY_OF_MONTH);

            Date timeDate = stringToDate("HH:mm:ss", timeStr, tz.toTimeZone());
            cal = java.util.Calendar.getInstance();
            cal.setTime(timeDate);
            cal.set(Calendar.YEAR, y);
            cal.set(Calendar.MONTH, m);
            cal.set(Calendar.DAY_OF_MONTH, d);
            cal.set(Calendar.MILLISECOND, 0);

            return cal.getTime();
        } catch (Exception ex) {
            return null;
        }
    }

    public static String monthIntToAbr(String date){
        // Characters 4 and 5 are the month, as in a yyyyMMdd string: "03" gives "MAR". Values
        // outside 1–12 give an empty string; a shorter string or non-digits throw.
        int monthIndex = Integer.valueOf(date.substring(4, 6));
        if(monthIndex == 1)
            return "JAN";
        if(monthIndex == 2)
            return "FEB";
        if(monthIndex == 3)
            return "MAR";
        if(monthIndex == 4)
            return "APR";
        if(monthIndex == 5)
            return "MAY";
        if(monthIndex == 6)
            return "JUN";
        if(monthIndex == 7)
            return "JUL";
        if(monthIndex == 8)
            return "AUG";
        if(monthIndex == 9)
            return "SEP";
        if(monthIndex == 10)
            return "OCT";
        if(monthIndex == 11)
            return "NOV";
        if(monthIndex ==12)
            return "DEC";
        return "";
    }

    /**
     * Minutes, seconds and milliseconds only, so a time of 10:02:03.004 shows as "02:03.004".
     */
    public static String formatMillis(long time)
	{
		return millisTimeFormat.format(time);
	}
	
    public static String formatHour(long time)
	{
		return hourTimeFormat.format(time);
	}
    
	public static String formatDay(long time)
	{
		return dateFormat.format(time);
	}

	public static String formatFullDate(long time)
	{
		return fullDateFormat.format(time);
	}

    public static String formatFullTime(long time)
	{
		return fullTimeFormat.format(time);
	}
    
    /**
     * Needs exactly three colon parts. The date is the market clock's day at midnight in the
     * default zone, so milliseconds are zero; out-of-range fields make Joda throw, which gives
     * null.
     */
    public static Date createDateFromTime(String timeStr)
    {
        String[] split = timeStr.split(":");
        if (split.length == 3)
        {
            try
            {
                int hour = Integer.parseInt(split[0]);
                int minute = Integer.parseInt(split[1]);
                int second = Integer.parseInt(split[2]);
                
                return new DateMidnight(MarketTimeManager.instance.getMarketTime())
                            .toDateTime().withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(second).toDate();
            }
            catch (Exception e)
            {
                return null;
            }
        }
        
        return null;
        
    }

	/**
	 * weekday uses Joda numbering (1 Monday to 7 Sunday) and month is 1-based. withDayOfWeek stays
	 * in the Monday-based week of the 1st, so it can land in the previous month; then week weeks
	 * are added instead of week - 1. Third Friday (5, 3) in a month starting on Wednesday: the 3rd
	 * plus two weeks gives 17; in a month starting on Saturday: the day before the 1st plus three
	 * weeks gives 21.
	 */
	public static int getDayInMonth(int weekday, int week, int year, int month) {

		LocalDate firstOfMonth = new LocalDate(year, month, 1);
		LocalDate date = firstOfMonth.withDayOfWeek(weekday);
		date = date.isBefore(firstOfMonth) ? date.plusWeeks(week) : date.plusWeeks(week - 1);
		return date.getDayOfMonth();
	}
	
	/**
	 * Latest midnight on weekDayIx that is not after today's midnight in tz; on that weekday
	 * itself it returns today.
	 */
	public static DateTime getLastWeekDay(long now, int weekDayIx, DateTimeZone tz) {
		DateTime dateTime = new DateMidnight(now, tz).toDateTime();
		DateTime weekDay = dateTime.withDayOfWeek(weekDayIx);
		if (weekDay.isAfter(dateTime))
			weekDay = weekDay.minusWeeks(1);
		return weekDay;
	}
	
	public static java.sql.Date getDateFromTicks(long ticks)   {
		// Subtracts the epoch offset and truncates to whole milliseconds, dropping sub-millisecond
		// ticks.
		return new java.sql.Date((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);
	}

	public static Timestamp getTimestampFromTicks(long ticks)   {
		Timestamp timestamp = new Timestamp((ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND);
		// setNanos replaces the fractional second, restoring the sub-millisecond part: a remainder
		// of 1,234,567 ticks becomes 123,456,700 ns. For ticks before TICKS_AT_EPOCH the remainder
		// is negative, and setNanos rejects negative values.
		timestamp.setNanos((int)((ticks - TICKS_AT_EPOCH) % TICKS_PER_SECOND) * 100);
		
		return timestamp;
	}

	/**
	 * Works on raw ticks; TICKS_AT_EPOCH is exactly 719,162 days, so this time of day agrees with
	 * the UTC date from getDateFromTicks. Prepending zeros and keeping the last 2 or 7 characters
	 * pads each field: 3,661 seconds plus 5 ticks gives "01:01:01.0000005".
	 */
	public static String getTimeFromTicks(long ticks)   {
		String hours = "0" + (int)Math.floor((ticks / TICKS_PER_SECOND / 3600) % 24);
		String mins = "0" + (int)Math.floor((ticks / TICKS_PER_SECOND / 60) % 60);
		String secs = "0" + (int)Math.floor((ticks / TICKS_PER_SECOND) % 60);
		String nsecs = "00000000" + ticks % TICKS_PER_SECOND;
		
		return hours.substring(hours.length() - 2) + ":" + 
				mins.substring(mins.length() - 2) + ":" + 
				secs.substring(secs.length() - 2) + "." + 
				nsecs.substring(nsecs.length() - 7) ;
	}
	
	public static String getDateTimeFromTicks(long ticks)   {
		// The date part is formatted in UTC so it lines up with the UTC time of day from
		// getTimeFromTicks.
		return dateToString(getDateFromTicks(ticks), "yyyy-MM-dd", TimeZone.getTimeZone("UTC")) + " " + getTimeFromTicks(ticks);
	}
	
	/**
	 * Prints one sample tick value through getTimestampFromTicks and getTimeFromTicks; Timestamp
	 * prints in the JVM default zone, so the hours on the two lines can differ.
	 */
	public static void main(String[] args) {
		long ticks = 636002279083179101L;
		
		Timestamp time = getTimestampFromTicks(ticks);
		System.out.println(time);
		System.out.println(getTimeFromTicks(ticks));
	}

}
