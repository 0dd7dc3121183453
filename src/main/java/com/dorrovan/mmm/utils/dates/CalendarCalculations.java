package com.dorrovan.mmm.utils.dates;

import java.util.Date;

public class CalendarCalculations {
	private static final int DAY_TIME_UNIT = 86400000;
	private static final int DAYS_IN_WEEK = 7;

	/**
	 * Counts Monday to Friday days from d1 to d2, using UTC day boundaries, and is negative when
	 * d2 is earlier. For example, 25.05.2012 to 15.06.2012, both Fridays, gives 15.
	 */
	public static long diff(Date d1, Date d2) {
		long wdnum2 = wdnum(d2);
		long wdnum1 = wdnum(d1);
		return wdnum2 - wdnum1;
	}

	private static long wdnum(Date date) {
		// Get days from 1st of January 1970
		long[] DaysSince1970 = div(date.getTime(), DAY_TIME_UNIT);
		/*
		 * 1st of January 1970 was a Thursday; shifting by 3 days makes
		 * each week start on Monday.
		 */
		long days = (DaysSince1970[0] + 3);
		// 0 ==> number of whole weeks, 1 ==> days into the current week
		// (Monday = 0 ... Sunday = 6)
		long[] stub = div(days, DAYS_IN_WEEK);
		long numberOfWeeks = stub[0];
		long additionalDays = stub[1];
		/* Five working days are in workWeek */
		return ((numberOfWeeks * 5) + Math.min(additionalDays, 5));
	}

	/**
	 * Division with rounding towards smaller number (normally, the Java will
	 * round towards zero)
	 */
	public static long[] div(long days, long d) {
		// div(-1, 7) gives {-1, 6}, which keeps dates before 1970 on the same week grid.
		long q = days / d;
		long r = days % d;

		if (r < 0) {
			q -= 1;
			r += d;
		}
		long[] returnArray = new long[2];
		returnArray[0] = q;
		returnArray[1] = r;
		return returnArray;
	}
}
