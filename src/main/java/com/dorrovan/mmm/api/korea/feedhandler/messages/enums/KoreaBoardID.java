/*
 * Maps two-character board codes to board constants and, for each board, maps board events to a
 * TradingPhase. Both tables are static HashMaps filled once during class initialization.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import com.dalrolio.capital.model.enums.TradingPhase;

import java.util.HashMap;
import java.util.Map;

public enum KoreaBoardID {
    Normal("G1"),
    AllMarket("AL"),
    EFP("E1"),
    ABlockNormal("I1"),
    ABlockOffHourBeforeMarket("I2"),
    AgreedBlockNormal("N1"),
    AgreedBlockOffHourBeforeMarket("U2");

    /**
     * The code is a public final field, so callers can read it directly.
     */
    public final String id;

    private static Map<String, KoreaBoardID> map = new HashMap<>();

    /**
     * The outer key is the board and the inner key the event; only Normal receives an inner map.
     */
    private static Map<KoreaBoardID, Map<KoreaBoardEventID, TradingPhase>> tradingPhaseMap = new HashMap<>();

    static {
        for (KoreaBoardID operation : values()) {
            map.put(operation.id, operation);
        }
        // Four events are mapped for Normal: opening auction to Open, normal start to Normal,
        // closing auction start to Closing and closing auction end to Closed.
        HashMap<KoreaBoardEventID, TradingPhase> normalMap = new HashMap<>();
        tradingPhaseMap.put(Normal, normalMap);
        normalMap.put(KoreaBoardEventID.StartOpeningPriceAuction, TradingPhase.Open);
        normalMap.put(KoreaBoardEventID.NormalTradingStart, TradingPhase.Normal);
        normalMap.put(KoreaBoardEventID.StartClosingAuction, TradingPhase.Closing);
        normalMap.put(KoreaBoardEventID.EndOfClosingAuction, TradingPhase.Closed);

    }

    KoreaBoardID(String id) {
        this.id = id;
    }

    public static KoreaBoardID getBoardID(String id) {
        return map.get(id);
    }

    /**
     * Two-step lookup: (Normal, StartClosingAuction) gives Closing, (Normal, NormalTradingStart2)
     * gives null because that event is not mapped, and (AllMarket, any event) gives null because
     * the board has no inner map.
     */
    public static TradingPhase getTradingPhase(KoreaBoardID boardID, KoreaBoardEventID eventID){
        Map<KoreaBoardEventID, TradingPhase> map = tradingPhaseMap.get(boardID);
        if(map != null){
            return map.get(eventID);
        }
        return null;
    }
}
