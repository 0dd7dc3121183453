/*
 * Holds the public-notification callbacks that NewSivronMessageListener calls: tradable, phase and
 * indices changes come from NEW_DATA, and ticker changes come from message 1029 with wParam 4.
 * Each field defaults to a no-op, and callers replace it to receive events.
 */
package com.dorrovan.mmm.api.sivron.agent.sml;

import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.IndicesChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TickerChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TradableChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushpublic.TradingPhaseChangedMsgHandler;

public class PushPublicMsgsHandler {
  public TradableChangedMsgHandler tradableChangedMsgHandler = new TradableChangedMsgHandler.EmptyTradableChangedMsgHandler();
  public TickerChangedMsgHandler tickerChangedMsgHandler = new TickerChangedMsgHandler.EmptyTickerChangedMsgHandler();

  public TradingPhaseChangedMsgHandler phaseChangedMsgHandler = new TradingPhaseChangedMsgHandler.EmptyTradingPhaseChangedMsgHandler();
  public IndicesChangedMsgHandler indicesChangedMsgHandler = new IndicesChangedMsgHandler.EmptyIndicesChangedMsgHandler();
}
