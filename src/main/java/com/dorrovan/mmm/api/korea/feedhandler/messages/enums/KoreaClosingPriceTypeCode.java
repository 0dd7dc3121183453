/*
 * Maps the one-character codes "1", "2" and "3" to closing price type constants.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaClosingPriceTypeCode {
    TradingPrice("1"),
    QuoteWithNoTrade("2"),
    NoTrade("3");

    KoreaClosingPriceTypeCode(String s) {

    }

    /**
     * Trims and compares case-insensitively, so " 2 " returns QuoteWithNoTrade; any other code
     * returns null, and null throws NullPointerException.
     */
    public static KoreaClosingPriceTypeCode getClosingPriceTypeCode(String s) {
        if (s.trim().equalsIgnoreCase("1")) {
            return TradingPrice;
        } else if (s.trim().equalsIgnoreCase("2")) {
            return QuoteWithNoTrade;
        } else if (s.trim().equalsIgnoreCase("3")) {
            return NoTrade;
        } else {
            return null;
        }
    }
}
