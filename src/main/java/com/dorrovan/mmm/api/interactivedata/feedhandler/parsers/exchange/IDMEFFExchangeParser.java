/*
 * Decodes calendar-spread symbols in which each leg is a month letter followed by a two-digit
 * year, using the futures month codes.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;

public class IDMEFFExchangeParser extends IDExchangeAbstractParser{

    @Override
    public Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt) {
        // Offsets from monthCharIndex are: letter at +1, year at +2 and +3, second letter at +5,
        // year at +6 and +7. The characters at +0 and +4 are skipped. Years are always 2000 plus
        // the digits, so "99" gives 2099.
        Month month1 =  Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(symbol.charAt(spreadExt.monthCharIndex + 1)).index);
        int year1 = 2000 + Integer.parseInt(symbol.substring(spreadExt.monthCharIndex + 2, spreadExt.monthCharIndex + 4));
        Month month2 =  Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(symbol.charAt(spreadExt.monthCharIndex + 5)).index);
        int year2 = 2000 + Integer.parseInt(symbol.substring(spreadExt.monthCharIndex + 6, spreadExt.monthCharIndex + 8));
        return Pair.pairOf(new MonthYear(month1, year1), new MonthYear(month2, year2));
    }
}
