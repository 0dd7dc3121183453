/*
 * Callback for orders-changed notifications, with a no-op default used until one is assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushprivate;

public interface OrdersChangedMsgHandler {
  void handle();

  public static class EmptyOrdersChangedMsgHandler implements OrdersChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
