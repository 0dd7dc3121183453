/*
 * Turns numeric BME instrument status codes into enum constants, each paired with the TradingPhase
 * it maps to. The static block indexes every constant by its code in a fixed array, and fromId
 * reads that array directly. For example, fromId(0x18) is fromId(24), which gives Open with phase
 * Normal. Codes in the gaps between constants (such as 8 to 10) return null, and negative codes or
 * codes of 150 and above throw ArrayIndexOutOfBoundsException.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.bme;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDBMEInstrumentStatus implements IDInstrumentStatus {

    ProvisionalListing(0x0001, TradingPhase.Closed),
    PreTrading(0x0002, TradingPhase.PreTrade),
    Closed(0x0003, TradingPhase.Closed),
    PreOpenFreeze(0x0004, TradingPhase.TradingBreak),
    PreClosedFreeze(0x0005, TradingPhase.TradingBreak),
    EndOfDay(0x0006, TradingPhase.Closed),
    ManualAuction(0x0007, TradingPhase.Auction),
    OpeningAuctionCall(0x000B, TradingPhase.Open),
    ClosingAuctionCall(0x000C, TradingPhase.Closing),
    AuctionExtensionMarket(0x000D, TradingPhase.Auction),
    Deleted(0x000E, TradingPhase.Closed),
    OpeningAuctionUncrossing(0x000F, TradingPhase.Open),
    ClosingAuctionUncrossing(0x0010, TradingPhase.Closing),
    AuctionExtensionUncrossing(0x0011,TradingPhase.TradingBreak),
    ScheduledAuction(0x0014, TradingPhase.Auction),
    AuctionExtension(0x0015, TradingPhase.Auction),
    VolatilityAuction(0x0016, TradingPhase.Auction),
    Suspended(0x0017, TradingPhase.TradingBreak),
    Open(0x0018, TradingPhase.Normal),
    Unavailable(0x0019, TradingPhase.Closed),
    KnockedOut(0x001A, TradingPhase.Closed),
    KnockInPending(0x001B, TradingPhase.Closed),
    IntradayAuctionCall(0x001E, TradingPhase.Auction),
    IntradayAuctionUncrossing(0x001F, TradingPhase.Auction),
    ClosingPriceTrading(0x0020, TradingPhase.Closing),
    EndOfClosingAuction(0x0029, TradingPhase.Closed),
    ClosingPriceCalculation(0x002A, TradingPhase.Closed),
    PostTrading(0x002B, TradingPhase.Closed),

    OpeningAuctionExtended(0x002C, TradingPhase.Open),
    ClosingAuctionExtended(0x002D, TradingPhase.Closing);

    private final int id;
    private TradingPhase tradingPhase;
    /**
     * A code larger than 149 added to the list would make class initialization fail with
     * ArrayIndexOutOfBoundsException.
     */
    private static IDBMEInstrumentStatus[] phasesById = new IDBMEInstrumentStatus[150]; // highest id is 0x002D (45)

    static {
        // Enum static blocks run after all constants are constructed, so values() is complete
        // here; the code values are distinct, so no entry overwrites another.
        for (IDBMEInstrumentStatus status : IDBMEInstrumentStatus.values()) {
            phasesById[status.id] = status;
        }
    }

    IDBMEInstrumentStatus(int a_id, TradingPhase a_tradingPhase) {
        id = a_id;
        tradingPhase = a_tradingPhase;
    }

    @Override
    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * There is no range check; the caller must handle a null result and keep the id within the
     * array bounds.
     */
    public static IDBMEInstrumentStatus fromId(int id) {
        return phasesById[id];
    }
}
