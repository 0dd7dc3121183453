/*
 * Maps the feed's single-character market status codes to the platform's TradingPhase and
 * TradingStatus pair, looked up through a table filled once when the enum loads.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

public enum ICETradingStatus
{
    Open('O', TradingPhase.Normal, TradingStatus.Traded),
    Close('C', TradingPhase.Closed, TradingStatus.NotTraded),
    Expired('E', TradingPhase.Closed, TradingStatus.NotTraded),
    PreOpen('1', TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    PreClose('2', TradingPhase.Closing, TradingStatus.Traded);
    
    private final char code;
    public final TradingPhase phase;
    public final TradingStatus status;

    ICETradingStatus(char code, TradingPhase phase, TradingStatus status)
    {
        this.code = code;
        this.phase = phase;
        this.status =  status;
    }
    
    private static Map<Character,ICETradingStatus> tradingSessionMap = new HashMap<Character,ICETradingStatus>();
    
    static
    {
        for(ICETradingStatus tradingSession : ICETradingStatus.values())
        {
            tradingSessionMap.put(tradingSession.code, tradingSession);
        }
    }
    
    /**
     * Returns null for any code not listed, e.g. 'X', unlike ICEMessageTypes.getByType, so check
     * before reading phase or status; this char overload sits beside the generated
     * valueOf(String), which still matches constant names.
     */
    public static ICETradingStatus valueOf(char id)
    {
        return tradingSessionMap.get(id);
    }
}
