/*
 * Maps a numeric stock instrument status id to one of twelve status constants and the TradingPhase
 * each carries. The static block fills a 150-slot array once, and fromId reads it directly. The
 * trailing comments on the constants record the id each is stored under, and they must be kept in
 * step with the table.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.six;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDSIXStocksInstrumentStatus  implements IDInstrumentStatus {

        /**
         * PreOpen maps to TradingPhase.Open and Open maps to TradingPhase.Normal, so a status name
         * does not match its phase name.
         */
        StartOfDay(TradingPhase.Closed),                  // 0x0
        PreOpen(TradingPhase.Open),                      // 0x1
        Open(TradingPhase.Normal),                        // 0x2
        Holiday(TradingPhase.Closed),                     // 0x3
        AcceptingOrders(TradingPhase.Closed),             // 0x4
        PostTrading(TradingPhase.Closed),                 // 0x7
        ClosingAuction(TradingPhase.Closing),             // 0x9
        PostClose(TradingPhase.Closed),                   // 0xa
        EndOfDay(TradingPhase.Closed),                    // 0xb
        Suspended(TradingPhase.TradingBreak),             // 0xd
        IntraDayAuction(TradingPhase.Auction),            // 0xe
        UnderlyingHalt(TradingPhase.TradingBreak);        // 0x10

        private static IDSIXStocksInstrumentStatus[] phasesById;

        static {
            // Ids 0x05, 0x06, 0x08, 0x0c, 0x0f and 0x11 through 0x95 are left null, so fromId
            // returns null for them.
            phasesById = new IDSIXStocksInstrumentStatus[0x96];
            phasesById[0x00] = IDSIXStocksInstrumentStatus.StartOfDay;
            phasesById[0x01] = IDSIXStocksInstrumentStatus.PreOpen;
            phasesById[0x02] = IDSIXStocksInstrumentStatus.Open;
            phasesById[0x03] = IDSIXStocksInstrumentStatus.Holiday;
            phasesById[0x04] = IDSIXStocksInstrumentStatus.AcceptingOrders;
            phasesById[0x07] = IDSIXStocksInstrumentStatus.PostTrading;
            phasesById[0x09] = IDSIXStocksInstrumentStatus.ClosingAuction;
            phasesById[0x0a] = IDSIXStocksInstrumentStatus.PostClose;
            phasesById[0x0b] = IDSIXStocksInstrumentStatus.EndOfDay;
            phasesById[0x0d] = IDSIXStocksInstrumentStatus.Suspended;
            phasesById[0x0e] = IDSIXStocksInstrumentStatus.IntraDayAuction;
            phasesById[0x10] = IDSIXStocksInstrumentStatus.UnderlyingHalt;

        }
        private TradingPhase tradingPhase;

        IDSIXStocksInstrumentStatus(TradingPhase tradingPhase) {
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
        * An id outside 0 to 0x95 throws ArrayIndexOutOfBoundsException rather than returning null.
        */
       public static IDSIXStocksInstrumentStatus fromId(int id) {
            return phasesById[id];
        }
}
