/*
 * Maps three-digit market operation codes to named constants covering single-price sessions, halts
 * and resumptions, circuit-breaker notices, block and off-hours sessions, and other session
 * events. A static HashMap built once during class initialization turns a raw code into its
 * constant in constant time.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaMarketOperation {
    StartOfOpeningSinglePriceSession("110"),
    EndOfOpeningSinglePriceSession("112"),
    StartOfClosingSinglePriceSession("121"),
    EndOfClosingSinglePriceSession("129"),
    EndOfInTradeSinglePriceSession("162"),
    MarketTemporaryHalt("164"),
    ResumeAfterTemporaryHalt("165"),
    EndOfSinglePriceSessionAfterCircuitBreaker("172"),
    TradingHaltByCircuitBreaker("174"),
    TradingResumptionAfterCircuitBreaker("175"),
    EndOfSinglePriceSessionAfterCircuitBreakerFutures("182"),
    TradingHaltByCircuitBreakerFutures("184"),
    TradingResumptionAfterCircuitBreakerFutures("185"),
    EndOfInTradeSinglePriceSession2("192"),
    TradingHalt("194"),
    TradingResumption("195"),
    StartOfLastTradingDateClosingPrice("231"),
    EndLastTradingDate("239"),
    OrderReceptionHalt("354"),
    OrderReceptionResumption("355"),
    NoticeOfCircuitBreaker("417"),
    RemovalOfCircuitBreakerNotice("419"),
    NoticeOfCircuitBreakerFutures("427"),
    RemovalOfCircuitBreakerNoticeFutures("429"),
    StartOfEstimatedPriceCalculation("311"),
    UnitTradingExecutionCommand("226"),
    StartOfUnitTradingClosingPrice("221"),
    StartOfBlockTrading("371"),
    EndOfBlockTrading("373"),
    MarketClosing("459"),
    StartOfPreOffHoursSession("130"),
    EndOfPreOffHoursSession("139"),
    FlexStart("361"),
    FlexEnd("363"),
    FlexHalt("364"),
    FlexRestart("365"),
    SendKBloxDetails("300"),
    StartOfKBloxTrading("301"),
    AnnouncementOfNonSubmittedKBloxReport("306"),
    NoticeOfRefusalOfKBloxConsignmentEnd("307"),
    EndOfRefusalOfKBloxConsignment("302"),
    EndOfKBloxTrading("303");

    private final String id;

    /**
     * Filled in the static block after every constant exists; the constructor runs while this
     * field is still null, so it must not use it.
     */
    private static Map<String, KoreaMarketOperation> map = new HashMap<>();

    static {
        // The codes are all distinct, so each put adds a new entry; a duplicate code in a new
        // constant would silently replace the earlier one.
        for (KoreaMarketOperation operation : values()) {
            map.put(operation.id, operation);
        }
    }

    KoreaMarketOperation(String id) {
        this.id = id;
    }

    /**
     * Exact match with no trimming: "459" returns MarketClosing, while " 459", an unlisted code or
     * null return null.
     */
    public static KoreaMarketOperation getMarketOperation(String id) {
        return map.get(id);
    }
}
