/*
 * Lists the message kinds, each tied to a one-character type code, and builds a static map from
 * code to constant so getByType can turn a received code into its constant. The two length
 * constants are shared sizes beside the type codes.
 */
package com.dorrovan.mmm.api.itch;

import java.util.HashMap;
import java.util.Map;

public enum ITCHMessageTypes {
    SecondsMessage('T'),
    EndOfSnapshot('G'),

    OrderBookDirectory('R'),
    CombinationOrderBookLeg('M'),
    TickSize('L'),

    SystemEvent('S'),
    OrderBookState('O'),
    AddOrder('A'),
    AddOrderMPID('F'),
    OrderExecuted('E'),
    OrderExecutedWithPrice('C'),
    OrderReplace('U'),
    OrderDelete('D'),

    Trade('P'),
    EquilibriumPriceUpdate('Z'),

    OpenInterest('o'),
    PriceMessage('p'),
    BrokenTrade('B'),
    ReportedTrade('r'),

    QuoteRequest('q');

    public static final short UDP_HEADER_LENGTH = 2;
    public static final short MAX_MESSAGE_BODY_LENGTH = 30000;

    private final char id;

    ITCHMessageTypes(char id)
    {
        this.id=id;
    }

    public char getId() {
        return id;
    }

    private static Map<Character,ITCHMessageTypes> msgTypeMap;

    /**
     * Runs after every constant exists, so values() is complete; all twenty codes differ, with
     * 'O'/'o', 'P'/'p' and 'R'/'r' kept apart by case, so no entry overwrites another.
     */
    static
    {
        msgTypeMap = new HashMap<Character, ITCHMessageTypes>();
        for (ITCHMessageTypes itchMessageTypes : ITCHMessageTypes.values())
            msgTypeMap.put(itchMessageTypes.getId(),itchMessageTypes);
    }

    public static ITCHMessageTypes getByType(char typeCode)
    {
        // Codes not in the map give null, so 'A' gives AddOrder but 'a' gives null; callers must
        // check before switching on the result.
        return (msgTypeMap.containsKey(typeCode)) ? msgTypeMap.get(typeCode) : null;
    }
}
