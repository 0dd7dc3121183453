/*
 * Pairs each session state with a TradingPhase and a TradingStatus. Active is normal trading,
 * Paused and ForceStopped are a trading break, and Assigned and Ended are closed.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

public enum UASessionState
{
    Assigned(TradingPhase.Closed, TradingStatus.NotTraded),    // [Установлены параметры сессии]
    Active(TradingPhase.Normal, TradingStatus.Traded),      // [Активна]
    Paused(TradingPhase.TradingBreak, TradingStatus.TradingBreak),      // [Приостановлена]
    ForceStopped(TradingPhase.TradingBreak, TradingStatus.TradingBreak),     // [Принудительно остановлена]
    Ended(TradingPhase.Closed, TradingStatus.NotTraded);       // [Закончена]


    /**
     * The pair is public and final, so callers read it directly. With no parse method here, name
     * lookup uses the built-in valueOf.
     */
    public final TradingPhase tradingPhase;
    public final TradingStatus tradingStatus;



    UASessionState(TradingPhase tradingPhase, TradingStatus tradingStatus)
    {
        this.tradingPhase = tradingPhase;
        this.tradingStatus = tradingStatus;
    }
}
