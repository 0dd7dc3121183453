package com.dorrovan.mmm.api.nlx.marketdata;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;

import java.util.HashMap;
import java.util.Map;

public enum NLXTradingSession {

        /**
         * Each constant maps an NLX session id to a trading phase and status. The ids must be
         * unique, or the lookup map keeps only the last constant with that id.
         */
        Open(3, TradingPhase.Normal, TradingStatus.Traded),
        Closed(11, TradingPhase.Closed, TradingStatus.NotTraded),
        PreOpen(1, TradingPhase.PreTrade, TradingStatus.TradingBreakPreTrade),
        PostClose(7, TradingPhase.Closing, TradingStatus.Traded),

        ;

        private final int nlxId;
        public final TradingPhase phase;
        public final TradingStatus status;

        /**
         * Static map from NLX id to session
         */

        private static Map<Integer, NLXTradingSession> tradingSessionMap = new HashMap<Integer, NLXTradingSession>();
        static {
                // Built once at class load from all constants, so lookups cost no iteration.
                for (NLXTradingSession tradingSession : NLXTradingSession.values()) {
                        tradingSessionMap.put(tradingSession.nlxId, tradingSession);
                }
        }

        /**
         * Main constructor
         * @param nlxId
         * @param phase
         * @param status
         */
        NLXTradingSession(int nlxId, TradingPhase phase, TradingStatus status) {
                this.nlxId = nlxId;
                this.phase = phase;
                this.status = status;
        }

        /**
         * Map retriever
         * @param id NLX session id
         * @return the matching session, or null if unknown
         */
        public static NLXTradingSession getByNLXId(int id) {
                // An id not listed among the constants returns null, and callers must handle that.
                return tradingSessionMap.get(id);
        }

}
