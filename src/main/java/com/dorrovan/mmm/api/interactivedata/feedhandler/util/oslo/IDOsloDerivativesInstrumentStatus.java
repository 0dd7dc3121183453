/*
 * Translates a numeric instrument status id into one of nine status constants, each tied to a
 * TradingPhase fixed in its constructor. The static block fills a 150-slot lookup array once when
 * the class loads, and fromId indexes that array directly. Callers then read getTradingPhase or
 * getName from the returned constant.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDInstrumentStatus;

public enum IDOsloDerivativesInstrumentStatus  implements IDInstrumentStatus {
        Trading(TradingPhase.Normal),
        PreOpen(TradingPhase.PreTrade),
        Opening(TradingPhase.Open),
        Halted(TradingPhase.TradingBreak),
        Reserved(TradingPhase.TradingBreak),
        Suspended(TradingPhase.TradingBreak),
        Intervention(TradingPhase.TradingBreak),
        PreOpenIntervention(TradingPhase.TradingBreak),
        Closed(TradingPhase.Closed);

        private static IDOsloDerivativesInstrumentStatus[] phasesById;

        static {
            // Slots that get no assignment stay null, so fromId returns null for them; 0x07 and
            // every id from 0x0A up to 0x95 fall in this case.
            phasesById = new IDOsloDerivativesInstrumentStatus[0x96];
            phasesById[0x00] = IDOsloDerivativesInstrumentStatus.Trading;
            phasesById[0x01] = IDOsloDerivativesInstrumentStatus.PreOpen;
            phasesById[0x02] = IDOsloDerivativesInstrumentStatus.Opening;
            phasesById[0x03] = IDOsloDerivativesInstrumentStatus.Halted;
            phasesById[0x04] = IDOsloDerivativesInstrumentStatus.Reserved;
            phasesById[0x05] = IDOsloDerivativesInstrumentStatus.Suspended;
            phasesById[0x06] = IDOsloDerivativesInstrumentStatus.Intervention;
            phasesById[0x08] = IDOsloDerivativesInstrumentStatus.PreOpenIntervention;
            phasesById[0x09] = IDOsloDerivativesInstrumentStatus.Closed;

        }
        private TradingPhase tradingPhase;
        IDOsloDerivativesInstrumentStatus(TradingPhase tradingPhase) {
            this.tradingPhase = tradingPhase;
      }

      public TradingPhase getTradingPhase() {
          return tradingPhase;
      }

      /**
       * Returns the constant's declared name, so renaming a constant changes the text callers
       * receive.
       */
      @Override
      public String getName() {
          return this.name();
      }

      /**
       * Indexes the array with no range check: a negative id, or one of 0x96 or more, throws
       * ArrayIndexOutOfBoundsException instead of returning null.
       */
      public static IDOsloDerivativesInstrumentStatus fromId(int id) {
          return phasesById[id];
      }
}
