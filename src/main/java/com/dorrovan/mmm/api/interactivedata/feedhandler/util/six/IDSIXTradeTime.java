/*
 * Maps a trade time id to ContinuousTrading or Auction through the tradeTypes map built at class
 * load. Both constants set useTrade to true, so isUseTrade returns true for every entry in the
 * map. Any other id gives null from tradeTypes.get.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.six;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeTime;

import java.util.HashMap;
import java.util.Map;

public enum IDSIXTradeTime implements IDTradeTime {

  ContinuousTrading(0, true),
  Auction(1,  true);


  public final int id;
  public final boolean useTrade;
  public static Map<Integer, IDSIXTradeTime> tradeTypes;

  static {
    tradeTypes = new HashMap<Integer, IDSIXTradeTime>();
    for (IDSIXTradeTime tradeTime: IDSIXTradeTime.values()) {
      tradeTypes.put(tradeTime.id, tradeTime);
    }
  }

  IDSIXTradeTime(int id, boolean useTrade) {
    this.id        = id;
    this.useTrade  = useTrade;
  }

  @Override
  public boolean isUseTrade() {
    return useTrade;
  }
}
