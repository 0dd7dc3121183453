/*
 * Enumerates twenty-five stock trade types by numeric id, each with a useTrade flag, and builds
 * the public tradeTypes map from id to constant once at class load. Callers resolve an incoming id
 * with tradeTypes.get and then read isUseTrade. An id outside 0 to 24 gives null.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDOsloStocksTradeType implements IDTradeType {

      /**
       * Only AutomaticTrade and AuctionTrade set useTrade to true. Every other type is false,
       * including OrdinaryTrade and each WithDelayedPublication variant.
       */
      AutomaticTrade                                                      ( 0, true),
      AuctionTrade                                                        ( 1, true),
      NonPrintableExecution                                               ( 2, false),
      OrdinaryTrade                                                       ( 3, false),
      OrdinaryTradeWithDelayedPublication                                 ( 4, false),
      NegotiatedTrade                                                     ( 5, false),
      NegotiatedTradeWithDelayedPublication                               ( 6, false),
      DerivativeRelatedTrade                                              ( 7, false),
      VWAPTrade                                                           ( 8, false),
      OTCTrade                                                            ( 9, false),
      OTCTradeWithDelayedPublication                                      (10, false),
      SLTrade                                                             (11, false),
      SLTradeWithDelayedPublication                                       (12, false),
      NonStandardSettlement                                               (13, false),
      NonStandardSettlementWithDelayedPublication                         (14, false),
      OutsideOpeningHours                                                 (15, false),
      OutsideOpeningHoursWithDelayedPublication                           (16, false),
      OddLotTrade                                                         (17, false),
      OddLotTradeWithDelayedPublication                                   (18, false),
      Repo                                                                (19, false),
      RepoWithDelayedPublication                                          (20, false),
      ExchangeGrantedTrade                                                (21, false),
      ExchangeGrantedTradeWithDelayedPublication                          (22, false),
      Other                                                               (23, false),
      OtherWithDelayedPublication                                         (24, false);

      /**
       * Ids run consecutively from 0 and must stay unique. The put in the static block lets a
       * later constant with the same id replace an earlier one in the map.
       */
      public final int id;
      public final boolean useTrade;
      public static Map<Integer, IDOsloStocksTradeType> tradeTypes;

      static {
          tradeTypes = new HashMap<Integer, IDOsloStocksTradeType>();
          for (IDOsloStocksTradeType tradeType: IDOsloStocksTradeType.values()) {
              tradeTypes.put(tradeType.id, tradeType);
          }
      }

    @Override
    public boolean isUseTrade() {
        return useTrade;
    }

    /**
     * Enum constructors are private, so the declared constants are the only instances and each
     * one's id and useTrade are fixed.
     */
    IDOsloStocksTradeType(int id, boolean useTrade) {
          this.id = id;
          this.useTrade = useTrade;
      }
}
