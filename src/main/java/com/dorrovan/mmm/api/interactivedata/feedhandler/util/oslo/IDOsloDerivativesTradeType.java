/*
 * Lists trade types by numeric id, each with a useTrade flag, and indexes them in the public
 * tradeTypes map, which is filled once at class load. Callers resolve an id with
 * tradeTypes.get(id) and then read isUseTrade.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.oslo;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDOsloDerivativesTradeType  implements IDTradeType {

   /**
    * Only NormalTrade sets useTrade to true. Ids start at 0x01, so a lookup of 0 returns null.
    */
   NormalTrade                 (0x01, true),
   ImpliedTrade                (0x02, false),
   LateTrade                   (0x03, false),
   ExchangeGranterTrade        (0x04, false),
   AsOfTrade                   (0x05, false),
   StrategyTrade               (0x06, false),
   BlockTrade                  (0x07, false);

   public final int id;
   public final boolean useTrade;
   public static Map<Integer, IDOsloDerivativesTradeType> tradeTypes;

   static {
       tradeTypes = new HashMap<Integer, IDOsloDerivativesTradeType>();
       for (IDOsloDerivativesTradeType tradeType: IDOsloDerivativesTradeType.values()) {
           tradeTypes.put(tradeType.id, tradeType);
       }
   }


    @Override
    public boolean isUseTrade() {
        return useTrade;
    }

   IDOsloDerivativesTradeType(int id, boolean useTrade) {
      this.id = id;
      this.useTrade = useTrade;
   }
}
