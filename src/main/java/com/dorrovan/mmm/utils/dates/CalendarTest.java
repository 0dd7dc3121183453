/*
 * Prints the working-day difference between two fixed UTC dates. It reuses one Calendar for every
 * date and keeps only the last two results. It formats them and passes them to
 * CalendarCalculations.diff.
 */
package com.dorrovan.mmm.utils.dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarTest {

	public static void main(String[] args) {
		// Only year, month and day are set afterwards, so every date keeps the same current time
		// of day. This keeps the whole-day counts in diff consistent.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 10-1);
		cal.set(Calendar.DATE, 1);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 12-1);
		cal.set(Calendar.DATE, 1);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 3);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 6);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 20);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 6-1);
		cal.set(Calendar.DATE, 15);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 6-1);
		cal.set(Calendar.DATE, 2);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 7);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 8);
		cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 5-1);
		cal.set(Calendar.DATE, 25);
		Date d8 = cal.getTime();
		cal.set(Calendar.YEAR, 2012);
		cal.set(Calendar.MONTH, 6-1);
		cal.set(Calendar.DATE, 15);
		Date d9 = cal.getTime();
		
		new CalendarCalculations();
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		System.out.println(simpleDateformat.format(d9) + "-" + simpleDateformat.format(d8) + " should be 1 ");
		// 25.05.2012 and 15.06.2012 are both Fridays, 21 days apart. Each has 4 days into its
		// week, so diff returns 3 weeks × 5 = 15.
		System.out.println("Calculating days (no holiday) between " + sdf.format(d8) + " and " + sdf.format(d9) + " = " + CalendarCalculations.diff(d8, d9));
	}

}
