/*
 * Maps Omnet trading session numbers to the platform's TradingPhase and TradingStatus, so a status
 * message's stateNumber can become the values set on tradables and base assets. Each constant
 * holds its Omnet id, a priority and the phase and status pair. A static map keyed by id, filled
 * once when the enum loads, backs the int lookup, which returns null for ids it does not know.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

/*
    Omnet trading sessions with their priority and the trading phase and status they map to
*/
public enum OmnetTradingStatus {
    /**
     * Arguments are (Omnet id, priority, phase, status). The 44 ids are distinct, so the lookup
     * map holds one entry per constant; a repeated id would let the later constant replace the
     * earlier one. Example: id 45 resolves to AllHalt, giving TradingBreak for both phase and
     * status.
     */
    AllHalt         (45, 200, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    A_AuctionClosing(11, 131, TradingPhase.Auction, TradingStatus.Traded),
    A_AuctionClosing2(74, 134, TradingPhase.Auction, TradingStatus.Traded),
    A_AuctionEnd    (12, 41, TradingPhase.Closed, TradingStatus.NotTraded),
    A_CalcSP        (75, 44, TradingPhase.Closed, TradingStatus.NotTraded),
    A_CollectTrade  (76, 47, TradingPhase.Closed, TradingStatus.NotTraded),
    A_PreClose      (10, 24, TradingPhase.Closing, TradingStatus.Traded),
    /**
     * Pre-open sessions differ in status: this one and J_NetHalt_PreOpen report
     * TradingBreakPreTrade, while M_PreOpen, M_PreOpenNo_J_Net and N_PreOpen report Traded with
     * the same PreTrade phase.
     */
    A_PreOpen       (88, 22, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    A_Zaraba        (9, 14, TradingPhase.Normal, TradingStatus.Traded),
    Close           (1, 240, TradingPhase.Closed, TradingStatus.NotTraded),
    DayEnd          (15, 221, TradingPhase.Closed, TradingStatus.NotTraded),
    DCB             (23, 120, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    Halt            (46, 187, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetEnd        (14, 217, TradingPhase.Closed, TradingStatus.NotTraded),
    J_NetHalt_A_Zaraba(67, 111, TradingPhase.Normal, TradingStatus.Traded),
    J_NetHalt_CLS(63, 151, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetHalt_M_Zaraba(66, 107, TradingPhase.Normal, TradingStatus.Traded),
    J_NetHaltNoOrders(31, 154, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    J_NetHalt_N_Zaraba(68, 114, TradingPhase.Normal, TradingStatus.Traded),
    J_NetHalt_Pre_A_CL(80, 103, TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_Pre_M_CL(92, 102, TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_Pre_N_CL(81, 105, TradingPhase.PreTrade, TradingStatus.Traded),
    J_NetHalt_PreOpen (79, 101, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
    M_AuctionClosing( 85, 127, TradingPhase.Auction, TradingStatus.Traded),
    M_AuctionClosing2(86, 129, TradingPhase.Auction, TradingStatus.Traded),
    M_AuctionEnd    (87, 39, TradingPhase.Closed, TradingStatus.NotTraded),
    M_PreClose      ( 84, 23, TradingPhase.Closing, TradingStatus.Traded),
    M_PreOpen       ( 2, 21, TradingPhase.PreTrade, TradingStatus.Traded),
    M_PreOpenNo_J_Net( 83, 197, TradingPhase.PreTrade, TradingStatus.Traded),
    M_Zaraba        ( 4, 11, TradingPhase.Normal, TradingStatus.Traded),
    NoOrdHalt       ( 54, 191, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    N_AuctionClosing(48, 137, TradingPhase.Auction, TradingStatus.Traded),
    N_AuctionClosing2(77, 141, TradingPhase.Auction, TradingStatus.Traded),
    N_AuctionEnd    (49, 211, TradingPhase.Closed, TradingStatus.NotTraded),
    N_Close         (50, 214, TradingPhase.Closed, TradingStatus.NotTraded),
    N_PreClose      (51, 27, TradingPhase.Closing, TradingStatus.Traded),
    N_PreOpen       (52, 50, TradingPhase.PreTrade, TradingStatus.Traded),
    N_Zaraba        (53, 17, TradingPhase.Normal, TradingStatus.Traded),
    OrderRemove     (82, 224, TradingPhase.Closed, TradingStatus.NotTraded),
    Pend            (91, 161, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendCLS         (90, 171, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendCLSNo_J_Net (89, 181, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    PendNo_J_Net    (61, 177, TradingPhase.TradingBreak, TradingStatus.TradingBreak),
    SCB             (25, 184, TradingPhase.TradingBreak, TradingStatus.TradingBreak);



    private final int omnetId;
    private final int priority;
    /**
     * Public and final, so callers read the pair directly when applying a session.
     */
    public final TradingPhase phase;
    public final TradingStatus status;

    /**
     * Filled in the static block rather than the constructor because an enum constructor may not
     * read non-constant static fields; the constants are created before this field, so every one
     * exists when the block runs.
     */
    private static Map<Integer, OmnetTradingStatus> tradingSessionMap = new HashMap<>();
    static {
        for (OmnetTradingStatus instance : OmnetTradingStatus.values()) {
            tradingSessionMap.put(instance.omnetId, instance);
        }
    }

    OmnetTradingStatus(int omnetId, int priority, TradingPhase phase, TradingStatus status) {
        this.omnetId = omnetId;
        this.priority = priority;
        this.phase = phase;
        this.status = status;
    }


    // Look up by Omnet id, null if unknown
    public static OmnetTradingStatus valueOf(int omnetId) {
        // Overloads the implicit valueOf(String) by parameter type and returns null instead of
        // throwing; for example 46 gives Halt and 99 gives null.
        return tradingSessionMap.get(omnetId);
    }
}
