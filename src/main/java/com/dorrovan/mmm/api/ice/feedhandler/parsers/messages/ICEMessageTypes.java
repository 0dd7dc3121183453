/*
 * Names each single-character message type code of the feed and builds a code-to-constant table
 * once when the enum loads, so getByType can turn a header's type byte into a constant. Codes
 * missing from the table fall back to UnknownTestMessage, which also owns '?' itself.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages;

import java.util.HashMap;
import java.util.Map;

public enum ICEMessageTypes
{
    Login('1'),
    ProductDefinition('2'),
    HistoricalReplay('7'),
    Debug('5'),
    Logout('6'),
    LoginResponse('A'),
    FutureDefinitionResponse('B'),
    StripInfoMessage('i'),
    OptionsDefinitionResponse('p'),
    OptionsStrategyDefinitionResponse('q'),
    FuturesStrategyDefinitionResponse('d'),
    HistoricalReplayResponse('8'),
    DebugResponse('P'),
    
    Heartbeat('Q'),
    ErrorResponse('S'),
    
    SystemTextMessage('L'),
    
    MarketSnapshot('C'),
    Trade('G'),
    SpotMarketTrade('Y'),
    InvestigatedTrade('H'),
    CancelledTrade('I'),
    MarketStatistics('J'),
    MarketStateChange('K'),
    OpenInterest('M'),
    OpenPrice('N'),
    ClosePrice('c'),
    SettlementPrice('O'),
    MarkerPrices('z'),
    EndOfDayMarketSummary('u'),
    MarketEventMessage('f'),
    PreOpenPriceIndicator('g'),
    IntervalPriceLimitNotification('V'),
    NewFuturesStrategyDefinition('9'),
    NewExpiry('R'),
    
    UnknownTestMessage('?'),
    
    SnapshotOrderMessage('D'),
    AddModifyOrder('E'),
    DeleteOrder('F'),
    MessageBundleMarker('T'),
    
    SnapshotPriceLevel('m'),
    AddPriceLevel('t'),
    ChangePriceLevel('s'),
    DeletePriceLevel('r'),
    
    NewOptionsStrategyDefinition('U'),
    NewOptionsMarketDefinition('l'),
    RFQMessage('k'),
    OptionOpenInterest('v'),
    OptionSettlementPrice('w'),
    OldStyleOptionsTradeAndMarketStats('W');

    /**
     * 30000 stays below the short maximum of 32767, so it fits the short body-length fields.
     */
    public static final short MAX_MESSAGE_BODY_LENGTH = 30000;
    public static final short HEADER_LENGTH = 3;
    
    private char id;
    
    ICEMessageTypes(char id)
    {
        this.id = id;
    }
    
    public char getId()
    {
        return this.id;
    }

    /**
     * Filled by the static block below; every constant has a distinct id, so no put replaces
     * another.
     */
    private static Map<Character,ICEMessageTypes> msgTypeMap = new HashMap<Character,ICEMessageTypes>();
    
    static
    {
        for(ICEMessageTypes iceMessageType : ICEMessageTypes.values())
        {
            msgTypeMap.put(iceMessageType.getId(), iceMessageType);
        }
    }
    
    public static ICEMessageTypes getByType(char typeCode)
    {
        // Example: 'E' gives AddModifyOrder and 'x' gives UnknownTestMessage, so the result is
        // never null and a switch on it cannot throw for an unknown code.
        return msgTypeMap.containsKey(typeCode) ? msgTypeMap.get(typeCode) : UnknownTestMessage;
    }
}
