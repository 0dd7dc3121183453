/*
 * Maps three-character board event codes to named constants covering auction starts and ends,
 * normal trading, circuit-breaker and sidecar notices, halts and restarts. A static HashMap built
 * once during class initialization serves getBoardEventID, and KoreaBoardID pairs these constants
 * with a board to look up a TradingPhase.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaBoardEventID {
    StartOpeningPriceAuction("AA1"),
    NormalTradingStart("BB1"),
    NormalTradingStart2("AB1"),
    UnitTradingStart("CD1"),
    UnitTradingFills("CD3"),
    StartClosingAuction("BC1"),
    StartUnitTradingClosingPrice("CC1"),
    StartFinalTradingDayClosingSinglePriceAuction("DC1"),
    EndOfClosingAuction("AC2"),
    EndOfFinalTradingDay("DC2"),
    EndOfNormalTrading("AB2"),
    FinalForMarketTradingFills("AQ2"),
    FinalTradingDayEndOfNormalTradings("DB2"),
    NormalTradingStart3("N01"),
    EndOfRejectionInstrument("N02"),
    EndOfNormalTrading2("N03"),
    TemporaryMarketHalt("AE8"),
    RestartMarketAfterTemporaryHalt("AE1"),
    RestartMarketAfterTemporaryHalt2("BE9"),
    EquitiesCBNotice("AF6"),
    WaiveOfEquitiesCBNotice("AF7"),
    EquitiesCBHalt("AF8"),
    StartTradeAfterEquitiesCBHalt("AF1"),
    RestartOfTradesAfterEquitiesCBHalt("BF9"),
    FuturesCBNotice("AG6"),
    WaiveOfFuturesCBNotice("AG7"),
    FuturesCBHalt("AG8"),
    StartOfTradeAfterFuturesCBHalt("AG1"),
    ReTradeAfterFuturesCBHalt("BG9"),
    SIDECARSellNotice("AN6"),
    WaiveOfSIDECARSellNotice("AN7"),
    SIDECARSellInAction("AN8"),
    WaiveOfActivatingSIDECARSSell("AN9"),
    SIDECARBuyNotice("A06"),
    SIDECARBuyNotice2("A07"),
    SIDECARBuyInAction("A08"),
    WaiveOfActivatingSIDECARBuy("A09"),
    IndividualProductTradeHalt("EI8"),
    RestartAfterIndividualProductTradeHalt("EI1"),
    RestartTradeAfterHaltOfIndividualProductTrade("EI9"),
    HaltOfReceivingQuotesFromMarket("AH8"),
    StartOfReceiptOfMarketQuotes("AH9"),
    ProductHaltOfReceivingQuotes("EH8"),
    StartOfReceiptOfQuotesForProduct("EH9");

    private final String id;

    /**
     * Filled in the static block after every constant exists; while the constants are being
     * constructed this field is still null, so the constructor must not use it.
     */
    private static Map<String, KoreaBoardEventID> map = new HashMap<>();

    static {
        // Every code in the list is distinct, so no put replaces another; a new constant reusing a
        // code would silently overwrite the earlier entry.
        for (KoreaBoardEventID operation : values()) {
            map.put(operation.id, operation);
        }
    }

    KoreaBoardEventID(String id) {
        this.id = id;
    }

    /**
     * Exact, case-sensitive match with no trimming: "AB1" returns NormalTradingStart2, while
     * "ab1", " AB1" or null return null.
     */
    public static KoreaBoardEventID getBoardEventID(String id) {
        return map.get(id);
    }
}
