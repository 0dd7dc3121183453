/*
 * Parses this exchange's spread symbols, which carry a single year digit. Only option symbols of
 * the form O:NK225\, two year digits, a month letter, day digits and a backslash are recognised.
 * For those options the month letter sits at a fixed index, and the day in the symbol decides
 * whether the contract is the monthly or a weekly expiry.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class IDOsakaExchangeParser extends IDExchangeAbstractParser {
    private static final Logger log = Logger.getLogger(IDOsakaExchangeParser.class);

    @Override
    public Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt) {
        // Two month letters followed by one year digit, for example "HM5" gives March and June of
        // the first year ending in 5 that is not before the current one.
        String monthStr = symbol.substring(spreadExt.monthCharIndex);
        Month month1 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(0)).index);
        Month month2 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(1)).index);
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The digit picks a year in the current decade, moved ten years ahead if that year is
        // already past: in 2024 the digit 3 gives 2033 and 7 gives 2027.
        int year1 = currentYear - currentYear % 10 + Integer.parseInt(String.valueOf(monthStr.charAt(2)));
        if (year1 < currentYear) {
            year1 += 10;
        }
        // A second month not later in the year than the first belongs to the following year, so a
        // December first leg with a March second leg spans two years.
        int year2 = month2.getId() > month1.getId() ? year1 : year1 + 1;
        return Pair.pairOf(new MonthYear(month1, year1), new MonthYear(month2, year2));
    }

    private static final Pattern newOptionSymbolPattern = Pattern.compile("O:NK225\\\\([0-9]{2})([A-Z])([0-9]+)\\\\.*");

    @Override
    public boolean shouldParseOption(String symbol) {
        return newOptionSymbolPattern.matcher(symbol).matches();
    }

    @Override
    public int getOptionMonthIndex(String symbol, int monthIndex) {
        // In "O:NK225\" followed by two year digits, the month letter is the eleventh character,
        // at index 10.
        return 10;
    }

    @Override
    public OptionPeriodType addOptionPeriodType(String symbol, String month) {
        Matcher matcher = newOptionSymbolPattern.matcher(symbol);
        if(matcher.matches()){
            String yearStr = matcher.group(1);
            String dayStr = matcher.group(3);
            int year = 2000 + Integer.parseInt(yearStr);
            int monthId = Month.fromString(month).getId();
            int day = Integer.parseInt(dayStr);
            DateMidnight expirationDate = new DateMidnight().withYear(year).withMonthOfYear(monthId).withDayOfMonth(day);
            // count the week of the month the expiration falls in
            int counter = 0;
            // Stepping back one week at a time until the month changes gives counter = ceil(day /
            // 7). Day 10 steps to 3 and then out of the month, so counter is 2.
            while(expirationDate.getMonthOfYear() == monthId){
                expirationDate = expirationDate.minusWeeks(1);
                counter++;
            }
            // Days 1 to 7 give W1, days 8 to 14 the monthly contract, and later weeks
            // getByIndex(counter - 1), so day 17 maps to index 2.
            return counter == 2 ? OptionPeriodType.Monthly :
                    counter == 1 ? OptionPeriodType.W1 : OptionPeriodType.getByIndex(counter - 1);
        }
        else{
            return OptionPeriodType.Monthly;
        }
    }

}
