/*
 * Default behaviour shared by the exchange parsers, which override only the steps where their
 * symbols differ. Symbols are always accepted, the option period is monthly and the strike is 0.
 * Spreads are decoded by the generic spread parser. Contract-specific fields are filled only for
 * futures whose base asset has configured expiration days.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDSpreadsFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;

public abstract class IDExchangeAbstractParser implements  IDExchangeParserIfc {

    /**
     * Loaded once when the class initialises; maps a base asset to the expiry day configured for
     * each month.
     */
    private static final Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance().getFuturesExpirationDays();

    @Override
    public String addOptionContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        return null;
    }

    @Override
    public String getFutureMonthFromSymbol(char monthCode) {
        ExpiryMonth month = EurexMonthCodes.FutureExpiryMonths.translate(monthCode);
        return month.name();
    }

    @Override
    public boolean shouldParseFuture(String symbol) {
        return true;
    }

    @Override
    public boolean shouldParseOption(String symbol) {
        return true;
    }

    @Override
    public Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt) {
        return IDSpreadsFixDataParser.parseMonthYear(symbol, spreadExt);
    }

    @Override
    public OptionPeriodType addOptionPeriodType(String symbol, String month) {
        return OptionPeriodType.Monthly;
    }

    @Override
    public String addFutureContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex) {
        // Builds the expiry by concatenating the year, the month's jpMonthIndex and the configured
        // day as strings, and sets contract.year as a side effect. The two characters after the
        // month letter are read as the year, so with monthIndex 5 and "25" at positions 6 and 7
        // the year is "2025". contract.month must already be set. Null comes back when the asset
        // or month has no configured day, or when the symbol is empty.
        if (futuresExpirationDays != null && futuresExpirationDays.get(baseAsset) != null) {
            Map<Month, String> monthIntegerMap = futuresExpirationDays.get(baseAsset);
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

    @Override
    public int getOptionMonthIndex(String symbol, int monthIndex) {
        return monthIndex;
    }

    @Override
    public float parseStrike(String symbol, Integer monthIndex) {
        return 0;
    }
}
