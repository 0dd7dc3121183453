/*
 * Maps single-character MDEntryType codes to named entry kinds, with a static table for lookup by
 * character.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs;

import java.util.HashMap;
import java.util.Map;

public enum CMEEntryType {
    Bid('0'), Offer('1'), Trade('2'), OpeningPrice('4'), SettlementPrice('6'), TradingSessionHighPrice('7'), TradingSessionLowPrice('8'),
    TradeVolume('B'), OpenInterest('C'), SimulatedSell('E'), SimulatedBuy('F'), ImpliedBid('E'), ImpliedAsk('F'), EmptyTheBook('J'),
    SessionHighBid('N'), SessionLowOffer('O'), FixingPrice('W'), CashNote('X'), ElectronicVolume('e'), ThresholdLimitsAndPriceBandVariation('g');

    private char id;
    /**
     * Filled in declaration order, so where ids repeat the later constant wins: 'E' finds
     * ImpliedBid and 'F' finds ImpliedAsk.
     */
    private static Map<Character, CMEEntryType> marketUpdateMap = new HashMap<>();
    static {
        for (CMEEntryType update : CMEEntryType.values()) {
            marketUpdateMap.put(update.id, update);
        }
    }

    CMEEntryType(char id) {
        this.id = id;
    }

    public char getId() {
        return id;
    }


    /**
     * Returns null for any character with no constant.
     */
    public static CMEEntryType valueOf(char id) {
        return marketUpdateMap.get(id);
    }
}
