/*
 * Numeric field tags of the feed as an enum, with a constant-time reverse lookup from tag to
 * constant through a preallocated array; toString yields the numeric tag.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util;

@SuppressWarnings("UnusedDeclaration")
public enum FNXToken {
    Username(15028),
    Password(15029),
    QueryCommand(15022),
    QueryTag(15026),
    QueryStatus(15001),
    SrcID(10004),
    Symbol(10005),
    ExpirationDate(262),
    YestTradeClosePrice(436),
    TradePrice(481),
    TradeSize(488),
    TotalVolume(475),
    WeirdOTCTradeInd(2742),
    AskL1(109),
    AskAmountL1(110),
    BidL1(237),
    BidAmountL1(238),
    UpdateType(5000),
    SrcTime(465),
    ;

    public final int id;

    FNXToken(final int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    /**
     * Returns null for tags outside 0..49999 and for in-range tags with no constant, e.g. 10005
     * gives Symbol and 10006 gives null.
     */
    public static FNXToken translate(final int token) {
        if (token < 0 || token >= tokenMappings.length) {
            return null;
        }
        return tokenMappings[token];
    }

    private static final FNXToken[] tokenMappings = new FNXToken[50000];
    static {
        for (int i = 0; i < tokenMappings.length; i++) {
            tokenMappings[i] = null;
        }

        // Each id indexes the table directly, so every id must stay below 50000 or class
        // initialisation fails.
        for (FNXToken token : FNXToken.values()) {
            tokenMappings[token.id] = token;
        }
    }
}
