/*
 * Per-exchange hooks the feed handler calls while turning symbol strings into futures, options and
 * spreads. Filters decide which symbols to parse, decoders read month, strike and spread legs, and
 * other methods fill contract fields and return an expiry string.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

public interface IDExchangeParserIfc {
    String getFutureMonthFromSymbol(char monthCode);

    boolean shouldParseFuture(String symbol);

    boolean shouldParseOption(String symbol);

    Pair<MonthYear, MonthYear> parseSpreadMonthYearFromSymbol(String symbol, IDSpreadExt spreadExt);

    OptionPeriodType addOptionPeriodType(String symbol, String month);

    String addFutureContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex);
    String addOptionContractSpecificFields(BaseAsset baseAsset, Contract contract, String symbol, Integer monthIndex);

    /**
     * Returns the position of the option month letter in the symbol; the default hands back the
     * index it is given.
     */
    int getOptionMonthIndex(String symbol, int monthIndex);

    float parseStrike(String symbol, Integer monthIndex);
}
