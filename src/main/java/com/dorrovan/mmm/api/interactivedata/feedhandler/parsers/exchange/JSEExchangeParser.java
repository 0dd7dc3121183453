/*
 * Builds the expiry for option contracts from the per-asset option expiration days held by the
 * options fix-data parser, and otherwise keeps the shared default behaviour.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDOptionsFixDataParser;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.Map;

public class JSEExchangeParser extends IDExchangeAbstractParser {
    @Override
    public String addOptionContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        // contract.strike must already be parsed; a strike of exactly 0 yields null without
        // touching contract.year. Otherwise the year is read from the two characters after the
        // month letter, and the result is the year, jpMonthIndex and day concatenated.
        if(contract.strike == 0.f){
            return null;
        }
        if (IDOptionsFixDataParser.optionsExpirationDays.containsKey(baseAsset)) {
            Map<Month, String> monthIntegerMap = IDOptionsFixDataParser.optionsExpirationDays.get(baseAsset);
            if (monthIntegerMap != null) {
                Month month = Month.fromString(contract.month);
                String day = monthIntegerMap.get(month);
                if (day != null && !symbol.equals("")) {
                    contract.year = "20" + symbol.substring(monthIndex + 1, monthIndex + 3);
                    return contract.year + month.jpMonthIndex + day;
                }
            }
        }
        return null;
    }
}
