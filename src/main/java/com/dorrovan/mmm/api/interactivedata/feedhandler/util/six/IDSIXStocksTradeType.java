/*
 * Lists ten stock trade types by id with a useTrade flag and fills the public tradeTypes map from
 * id to constant once at class load. Callers look a type up with tradeTypes.get(id) and read
 * isUseTrade; ids outside 0 to 9 return null.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.six;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDSIXStocksTradeType implements IDTradeType {

  /**
   * Only StandardTrade and NostroCross set useTrade to true.
   */
  StandardTrade(0, true),
  NostroCross(1, true),
  NegotiatedTrade(2, false),
  SpecialPrice(3, false),
  DelayedPublication(4, false),
  SpecialPriceWithDelayedPublication(5, false),
  OffExchangeTrade(6, false),
  OffExchangeTradeWithDelayedPublication(7, false),
  LiquidnetTrade(8, false),
  SwissBlockTrade(9, false);

  public final int id;
  public final boolean useTrade;
  public static Map<Integer, IDSIXStocksTradeType> tradeTypes;
  static {
      tradeTypes = new HashMap<Integer, IDSIXStocksTradeType>();
      for (IDSIXStocksTradeType tradeType: IDSIXStocksTradeType.values()) {
          tradeTypes.put(tradeType.id, tradeType);
      }
  }

    IDSIXStocksTradeType(int id, boolean useTrade) {
        this.id = id;
        this.useTrade = useTrade;
    }

    @Override
    public boolean isUseTrade() {
        return useTrade;
    }
}
