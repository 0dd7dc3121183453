/*
 * Converts feed timestamps, given as milliseconds into the trading week, to epoch milliseconds.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class LiffeTimeUtils {

	private static final DateTimeZone GMT = DateTimeZone.forID("GMT");

	public static long convertToMillis(int liffeTime) {
			DateTime dateTime = new DateMidnight(MarketTimeManager.instance.getInitMarketTime(), GMT).toDateTime();
			DateTime sunday = dateTime.withDayOfWeek(DateTimeConstants.SUNDAY);
			
			// withDayOfWeek picks the Sunday of the same Monday-to-Sunday week, which lies ahead
			// unless the day is already Sunday. For example, a Wednesday market date steps back to
			// the previous Sunday at 00:00 GMT, and a liffeTime of 3600000 then gives 01:00 on
			// that Sunday.
			if (sunday.isAfter(dateTime)) {
				sunday = sunday.minusWeeks(1);
			}
			
			DateTime liffeDateTime = sunday.plusMillis(liffeTime);
			return liffeDateTime.getMillis();
	}

}
