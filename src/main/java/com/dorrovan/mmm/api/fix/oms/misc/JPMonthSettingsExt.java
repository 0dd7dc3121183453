/*
 * Builds the FIX MaturityMonthYear value for an option month by joining the year of the settings'
 * expiration date with the month's jpMonthIndex. The result is computed once in the constructor
 * and kept in a public final field.
 */
package com.dorrovan.mmm.api.fix.oms.misc;

import com.dalrolio.capital.model.entity.MonthSettingsExt;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.enums.Month;

import org.joda.time.DateTime;

import quickfix.field.MaturityMonthYear;

public class JPMonthSettingsExt implements MonthSettingsExt {

	public final MaturityMonthYear mmy;
	
	public JPMonthSettingsExt(OptionMonthSettings monthSettings) {
		mmy = new MaturityMonthYear(getYYYYMMString(monthSettings));
	}

	/**
	 * @return Maturity month-year in the format yyyymm
	 */
	public static String getYYYYMMString(OptionMonthSettings monthSettings) {
		Month month = Month.fromString(monthSettings.getMonth());
		// The year comes from the expiration date, not from the month settings, and Joda converts
		// that date in the default time zone.
		int year = new DateTime(monthSettings.getExpirationDate()).getYear();
		return String.valueOf(year) + month.jpMonthIndex;
	}
}
