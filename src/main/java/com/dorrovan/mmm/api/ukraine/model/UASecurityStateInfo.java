/*
 * Maps security trading states to pairs of the platform's TradingPhase and TradingStatus. Both
 * Stoped and Stopped map to a closed, not-traded pair, and Trading maps to a normal, traded one.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

public enum UASecurityStateInfo
{
    Stoped(TradingPhase.Closed, TradingStatus.NotTraded),                                          // [Остановлена]
    Stopped(TradingPhase.Closed, TradingStatus.NotTraded),                                         // [Остановлена]
    Trading(TradingPhase.Normal, TradingStatus.Traded);    // [Тридится]

    private final TradingPhase tradingPhase;
    private final TradingStatus tradingStatus;


    UASecurityStateInfo(TradingPhase tradingPhase, TradingStatus tradingStatus)
    {
        this.tradingPhase = tradingPhase;
        this.tradingStatus = tradingStatus;
    }


    public TradingPhase getTradingPhase()
    {
        return tradingPhase;
    }


    public TradingStatus getTradingStatus()
    {
        return tradingStatus;
    }


    public static UASecurityStateInfo parseSecurityStateInfo(String str)
    {
        // Matches the exact, case-sensitive name. Either spelling of the stopped state parses, and
        // anything else throws IllegalArgumentException.
        return valueOf(str);
    }
};
