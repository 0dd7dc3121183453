/*
 * Maps a numeric stock instrument status id to one of twenty status constants, each carrying a
 * TradingPhase fixed in its constructor. Several statuses share a phase: Closed, PostClose,
 * NoActiveSession, InActive, Admin and OrderEntry all give TradingPhase.Closed, so a phase cannot
 * be turned back into a single status. A 150-slot array, filled in the static block, backs fromId.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDOsloStocksInstrumentStatus  implements IDInstrumentStatus{

        Trading(TradingPhase.Normal),
        OpeningAuctionCall(TradingPhase.Open),
        PostClose(TradingPhase.Closed),
        Closed(TradingPhase.Closed),
        ClosingAuctionCall(TradingPhase.Closing),
        ReOpeningAuctionCall(TradingPhase.Auction),
        IssuingBuyBackAuctionCall(TradingPhase.Auction),
        NoActiveSession(TradingPhase.Closed),
        EndOfPostClose(TradingPhase.EndOfPostClose),
        PreTrading(TradingPhase.PreTrade),
        ClosingPricePublication(TradingPhase.ClosingPricePublication),
        Suspended(TradingPhase.TradingBreak),
        InActive(TradingPhase.Closed),
        PreOpenOrderEntry(TradingPhase.PreTrade),
        PreCloseOrderEntry(TradingPhase.Closing),
        Halted(TradingPhase.TradingBreak),
        Admin(TradingPhase.Closed),
        IssuingBuyBackSpecialEntry(TradingPhase.Auction),
        Pause(TradingPhase.Auction),
        OrderEntry(TradingPhase.Closed);

        private static IDOsloStocksInstrumentStatus[] phasesById;

        static {
            // The ids are sparse, running from 0x00 to 0x71 with gaps such as 0x06-0x07, 0x09-0x16
            // and 0x1b-0x62. Those slots, and 0x72 through 0x95, stay null, so fromId returns null
            // for them.
            phasesById = new IDOsloStocksInstrumentStatus[0x96];
            phasesById[0x00] = IDOsloStocksInstrumentStatus.Trading;
            phasesById[0x01] = IDOsloStocksInstrumentStatus.OpeningAuctionCall;
            phasesById[0x02] = IDOsloStocksInstrumentStatus.PostClose;
            phasesById[0x03] = IDOsloStocksInstrumentStatus.Closed;
            phasesById[0x04] = IDOsloStocksInstrumentStatus.ClosingAuctionCall;
            phasesById[0x05] = IDOsloStocksInstrumentStatus.ReOpeningAuctionCall;
            phasesById[0x08] = IDOsloStocksInstrumentStatus.IssuingBuyBackAuctionCall;
            phasesById[0x17] = IDOsloStocksInstrumentStatus.NoActiveSession;
            phasesById[0x18] = IDOsloStocksInstrumentStatus.EndOfPostClose;
            phasesById[0x19] = IDOsloStocksInstrumentStatus.PreTrading;
            phasesById[0x1a] = IDOsloStocksInstrumentStatus.ClosingPricePublication;
            phasesById[0x63] = IDOsloStocksInstrumentStatus.Suspended;
            phasesById[0x64] = IDOsloStocksInstrumentStatus.InActive;
            phasesById[0x6a] = IDOsloStocksInstrumentStatus.PreOpenOrderEntry;
            phasesById[0x6b] = IDOsloStocksInstrumentStatus.PreCloseOrderEntry;
            phasesById[0x6c] = IDOsloStocksInstrumentStatus.Halted;
            phasesById[0x6d] = IDOsloStocksInstrumentStatus.Admin;
            phasesById[0x6e] = IDOsloStocksInstrumentStatus.IssuingBuyBackSpecialEntry;
            phasesById[0x6f] = IDOsloStocksInstrumentStatus.Pause;
            // This is the highest mapped id. The array size leaves room above it, so a new status
            // with an id up to 0x95 needs only its constant and one more assignment here.
            phasesById[0x71] = IDOsloStocksInstrumentStatus.OrderEntry;

        }
        private TradingPhase tradingPhase;

        IDOsloStocksInstrumentStatus(TradingPhase tradingPhase) {
            this.tradingPhase = tradingPhase;
        }

        public TradingPhase getTradingPhase() {
            return tradingPhase;
        }

        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Reads the array without a range check. A negative id, or one of 0x96 or more, throws
         * ArrayIndexOutOfBoundsException, while an unmapped id in range yields null.
         */
        public static IDOsloStocksInstrumentStatus fromId(int id) {
            return phasesById[id];
        }
}
