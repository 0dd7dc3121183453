/*
 * Recognises Vienna future symbols and turns a month code character into an expiry month name,
 * using the Eurex call-month code table.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.utils.ExpiryMonth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * e.g."ATF15M"
 *
 */
public class ViennaExchangeParser extends IDExchangeAbstractParser {

    /**
     * Requires "AT", then X or F, exactly two digits and one uppercase letter. "ATF15M" matches,
     * while "ATF5M" or a lowercase last letter does not.
     */
    private static final Pattern futureSymbolPattern = Pattern.compile("^AT[XF][0-9]{2}[A-Z]$");

    @Override
    public String getFutureMonthFromSymbol(char monthCode) {
        ExpiryMonth month = EurexMonthCodes.CallExpiryMonths.translate(monthCode);
        return month.name();
    }

    @Override
    public boolean shouldParseFuture(String symbol) {
        Matcher matcher = futureSymbolPattern.matcher(symbol);
        return matcher.matches();
    }

}
