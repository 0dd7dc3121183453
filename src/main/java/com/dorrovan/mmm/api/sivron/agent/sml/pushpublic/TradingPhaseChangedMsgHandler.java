/*
 * Callback for trading-phase-changed notifications, with a no-op default used until a real one is
 * assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushpublic;

public interface TradingPhaseChangedMsgHandler {
  void handle();

  public static class EmptyTradingPhaseChangedMsgHandler implements TradingPhaseChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
