package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDOptionsFixDataParser;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Calendar;
import java.util.Map;

public class WarsawExchangeParser extends IDExchangeAbstractParser {

    //<editor-fold desc="Overrides">
    @Override public String addOptionContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        // Both the key check and the null check are needed, since the map may hold the asset with
        // a null value.
        if (IDOptionsFixDataParser.optionsExpirationDays.containsKey(baseAsset)) {
            final Map<Month, String> monthIntegerMap = IDOptionsFixDataParser.optionsExpirationDays.get(baseAsset);
            if (monthIntegerMap != null) {
                final Month month = Month.fromString(contract.month);
                final String day = monthIntegerMap.get(month);
                if (day != null && !symbol.equals("")) {
                    // One digit after the month letter is the year within the decade, taken as the
                    // first such year not before the current one; the rest of the symbol, times ten, is the strike.
                    final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    int year = currentYear - currentYear % 10 + Integer.parseInt(symbol.substring(monthIndex + 1, monthIndex + 2));
                    if (year < currentYear) {
                        year += 10;
                    }
                    contract.year = String.valueOf(year);
                    contract.strike = Float.parseFloat(symbol.substring(monthIndex + 2))*10F;

                    // The result joins year, month index and day, e.g. "2015" + month index +
                    // "17"; null is returned when the asset has no expiry-day table, the month has
                    // no day or the symbol is empty.
                    return contract.year + month.jpMonthIndex + day;
                }
            }
        }

        return null;
    }
//</editor-fold>
}
