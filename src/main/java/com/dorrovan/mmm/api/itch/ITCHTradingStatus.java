/*
 * Maps each trading status code received on the feed to a platform TradingPhase and TradingStatus.
 * A static map keyed by the upper-cased code supports lookup by code text. getStatusByPhase goes
 * the other way and picks a constant whose phase matches. Codes do not always match constant
 * names, for example A_Zaraba has code "A_Zaraba_E" and J_NetEnd has code "J-Net_End", so lookups
 * must use the code and not name().
 */
package com.dorrovan.mmm.api.itch;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

public enum ITCHTradingStatus {
    Open("OPEN", TradingPhase.Normal, TradingStatus.Traded),
    Closed("CLOSED", TradingPhase.Closed, TradingStatus.NotTraded),
    PreOpen("PRE_OPEN", TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    PostClose("POST_CLOSE", TradingPhase.Closing, TradingStatus.Traded),
    AllHalt("AllHalt", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    A_AuctionClosing("A_Auction_Closing", TradingPhase.Auction, TradingStatus.Traded),
    A_AuctionClosing2("A_Auction_Closing2", TradingPhase.Auction, TradingStatus.Traded),
    A_AuctionEnd("A_Auction_End", TradingPhase.Closed, TradingStatus.NotTraded),
    A_CalcSP("A_Calc_SP", TradingPhase.Closed, TradingStatus.NotTraded),
    A_CollectTrade("A_Collect_Trade", TradingPhase.Closed, TradingStatus.NotTraded),
    A_PreClose("A_Pre_Close", TradingPhase.Closing, TradingStatus.Traded),
    A_PreOpen("A_Pre_Open", TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    A_Zaraba("A_Zaraba_E", TradingPhase.Normal, TradingStatus.Traded),
    Close("Close", TradingPhase.Closed, TradingStatus.NotTraded),
    DayEnd("Day_End", TradingPhase.Closed, TradingStatus.NotTraded),
    DCB("DCB", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    Halt("Halt", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetEnd("J-Net_End", TradingPhase.Closed, TradingStatus.NotTraded),
    J_NetHalt_A_Zaraba("J-Net_Halt_A_Zaraba", TradingPhase.Normal, TradingStatus.Traded),
    J_NetHalt_CLS("J-Net_Halt_CLS", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetHalt_M_Zaraba("J-Net_Halt_M_Zaraba", TradingPhase.Normal, TradingStatus.Traded),
    J_NetHaltNoOrders("J-Net_HaltNoOrders", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetHalt_N_Zaraba("J-Net_Halt_N_Zaraba", TradingPhase.Normal, TradingStatus.Traded),
    J_NetHalt_Pre_A_CL("J-Net_Halt_Pre_A_CL", TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_Pre_M_CL("J-Net_Halt_Pre_M_CL", TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_Pre_N_CL("J-Net_Halt_Pre_N_CL", TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_PreOpen("J-Net_Halt_PreOpen", TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    M_AuctionClosing("M_AuctionClosing", TradingPhase.Auction, TradingStatus.Traded),
    M_AuctionClosing2("M_AuctionClosing2", TradingPhase.Auction, TradingStatus.Traded),
    M_AuctionEnd("M_AuctionEnd", TradingPhase.Closed, TradingStatus.NotTraded),
    M_PreClose("M_Pre_Close", TradingPhase.Closing, TradingStatus.Traded),
    M_PreOpen("M_Pre_Open", TradingPhase.PreTrade, TradingStatus.Traded),
    M_PreOpenNCP("M_Pre_Open_NCP", TradingPhase.PreTrade, TradingStatus.Traded),
    M_PreOpenNo_J_Net("M_Pre_Open_No_J-Net", TradingPhase.PreTrade, TradingStatus.Traded),
    M_Zaraba("M_Zaraba", TradingPhase.Normal, TradingStatus.Traded),
    NoOrdHalt("NoOrdHalt", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    N_AuctionClosing("N_Auction_Closing", TradingPhase.Auction, TradingStatus.Traded),
    N_AuctionClosing2("N_Auction_Closing2", TradingPhase.Auction, TradingStatus.Traded),
    N_AuctionEnd("N_Auction_End", TradingPhase.Closed, TradingStatus.NotTraded),
    N_Close("N_Close", TradingPhase.Closed, TradingStatus.NotTraded),
    N_PreClose("N_Pre_Close", TradingPhase.Closing, TradingStatus.Traded),
    N_PreOpen("N_Pre_Open", TradingPhase.PreTrade, TradingStatus.Traded),
    N_PreOpen_NCP("N_Pre_Open_NCP", TradingPhase.PreTrade, TradingStatus.Traded),
    N_Zaraba("N_Zaraba", TradingPhase.Normal, TradingStatus.Traded),
    OrderRemove("Order_Remove", TradingPhase.Closed, TradingStatus.NotTraded),
    Pend("Pend", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendCLS("PendCLS", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendCLSNo_J_Net("PendCLSNo_J-Net", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendNo_J_Net("PendNo_J-Net", TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    SCB("SCB", TradingPhase.TradingBreak, TradingStatus.TradingBreak)
    ;

    /**
     * Status text exactly as declared; it is upper-cased only for the map key.
     */
    public final String code;
    /**
     * The same phase can pair with different statuses, for example PreTrade with
     * TradingBreakPreTrade for PreOpen but with Traded for M_PreOpen. Code that needs the status
     * must take it from the constant, not derive it from the phase.
     */
    public final TradingPhase phase;
    public final TradingStatus status;

    ITCHTradingStatus(String code, TradingPhase phase, TradingStatus status)
    {
        this.code = code;
        this.phase = phase;
        this.status = status;
    }

    private static Map<String,ITCHTradingStatus> tradingSessionMap;

    static
    {
        // All fifty codes stay distinct after upper-casing ("CLOSE" and "CLOSED" differ, as do
        // "HALT" and "ALLHALT"), so each constant has its own entry. Code and lookup key both use
        // the same default-locale toUpperCase.
        tradingSessionMap = new HashMap<String,ITCHTradingStatus>();
        for (ITCHTradingStatus tradingSession : ITCHTradingStatus.values())
            tradingSessionMap.put(tradingSession.code.toUpperCase(),tradingSession);
    }

    /**
     * The code is upper-cased before lookup, so it matches regardless of case; unknown codes give
     * null.
     */
    public static ITCHTradingStatus getStatusByCode(String id)
    {
        // A null id looks up the null key, which is never stored, so it returns null too. For
        // example, "j-net_end" finds J_NetEnd, which has phase Closed and status NotTraded.
        return tradingSessionMap.get(id == null ? null : id.toUpperCase());
    }

    /**
     * Returns the first constant with this phase in HashMap iteration order, which is unspecified
     * and not declaration order. Many constants share a phase, for example Normal is held by Open,
     * A_Zaraba, M_Zaraba, N_Zaraba and three J_NetHalt ones, so any one of them may come back.
     */
    public static ITCHTradingStatus getStatusByPhase(TradingPhase phase)
    {
        for (ITCHTradingStatus itchTradingStatus : tradingSessionMap.values()) {
            if (itchTradingStatus.phase.equals(phase)) {
                return itchTradingStatus;
            }
        }

        // Reached when no constant has the given phase, and also for a null phase, since
        // equals(null) is false.
        return Open;
    }

}
