/*
 * Callback for ticker-changed notifications, with a no-op default used until one is assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushpublic;

public interface TickerChangedMsgHandler {
  void handle();

  public static class EmptyTickerChangedMsgHandler implements TickerChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
