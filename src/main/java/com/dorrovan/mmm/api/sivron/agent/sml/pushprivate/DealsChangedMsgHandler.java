/*
 * Callback for deals-changed notifications, with a no-op default used until one is assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushprivate;

public interface DealsChangedMsgHandler {
  void handle();

  public static class EmptyDealsChangedMsgHandler implements DealsChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
