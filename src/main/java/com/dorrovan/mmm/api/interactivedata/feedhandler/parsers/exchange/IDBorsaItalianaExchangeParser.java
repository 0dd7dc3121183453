package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

import java.util.Calendar;

/**
 * Uses one-digit-year spread symbols.
 */
public class IDBorsaItalianaExchangeParser extends IDExchangeAbstractParser {
     @Override
    public Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt) {
         // The expiry is a year digit (the first year ending in it not before the current one)
         // followed by a month letter;
         // the second leg is taken as three months after the first.
         System.out.println("***"+ symbol);
         // monthCharIndex must point at the year digit, and at least two characters must follow
         // it.
         String monthStr = symbol.substring(spreadExt.monthCharIndex);
         Month month1 = Month.fromId(EurexMonthCodes.CallExpiryMonths.translate(monthStr.charAt(1)).index);
         // For example, March 2015 gives a second leg of June 2015, and November gives February of
         // the next year.
         Month month2 = month1.next().next().next();
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int year1 = currentYear - currentYear % 10 + Integer.parseInt(String.valueOf(monthStr.charAt(0)));
        if (year1 < currentYear) {
            year1 += 10;
        }
         int year2 = month2.getId() > month1.getId() ? year1 : year1 + 1;
         return Pair.pairOf(new MonthYear(month1, year1), new MonthYear(month2, year2));

    }
}
