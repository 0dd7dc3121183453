/*
 * Accepts as futures only OMXS30 symbols followed by a digit and a letter, and as options the same
 * with trailing digits. Futures month codes are decoded with the call-option month table rather
 * than the futures one.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.exchange;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.utils.ExpiryMonth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NasdaqOMXS30ExchangeParser extends IDExchangeAbstractParser {

    private static final Pattern futureSymbolPattern = Pattern.compile("^OMXS30[0-9][A-Z]$");
    private static final Pattern optionSymbolPattern = Pattern.compile("^OMXS30[0-9][A-Z][\\d]+$");

    @Override
    public String getFutureMonthFromSymbol(char monthCode) {
        ExpiryMonth month = EurexMonthCodes.CallExpiryMonths.translate(monthCode);
        return month.name();
    }

    @Override
    public boolean shouldParseFuture(String symbol) {
        // Both patterns are anchored, so a symbol matches at most one of them: "OMXS305H" is a
        // future and "OMXS305H1800" an option.
        Matcher matcher = this.futureSymbolPattern.matcher(symbol);
        return matcher.matches();
    }

    /**
     *  If the symbol looks like OMXS30[digit][month_letter][strike]
     * @param symbol To check if it should be parsed.
     * @return whether the symbol is an option symbol
     */
    @Override
    public boolean shouldParseOption(String symbol) {
        Matcher matcher = this.optionSymbolPattern.matcher(symbol);
        return matcher.matches();
    }
}
